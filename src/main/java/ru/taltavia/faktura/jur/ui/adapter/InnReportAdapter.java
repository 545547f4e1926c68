/*
 * Shows the results of an INN check as a list of rows, each with a hint text and an icon chosen by
 * the report item. It has no click handling. It builds its inflater from the parent's context in
 * each onCreateViewHolder call, so it needs no context when constructed.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.InnCheckReport;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class InnReportAdapter extends RecyclerView.Adapter {

    public ArrayList<InnCheckReport> report;

    public InnReportAdapter(ArrayList<InnCheckReport> report) {
        this.report = report;
    }

    @Override
    public int getItemCount() {
        // A null report counts as empty.
        return report != null ? report.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InnReportHolder reportHolder = (InnReportHolder) holder;
        InnCheckReport item = report.get(position);
        reportHolder.hintView.setText(item.hint);
        // getColorIcon's value is used as a drawable resource id. It is also stored as the icon's
        // tag, so the view carries the id of the icon it shows.
        int iconColorId = item.getColorIcon();
        reportHolder.iconView.setImageResource(iconColorId);
        reportHolder.iconView.setTag(iconColorId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new InnReportHolder(inflater.inflate(R.layout.item_inn_report, parent, false));
    }

    public static class InnReportHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView hintView;

        public InnReportHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            hintView = itemView.findViewById(R.id.hint);
        }

    }

}
