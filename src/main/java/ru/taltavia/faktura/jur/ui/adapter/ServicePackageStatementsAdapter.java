/*
 * Lists service package statements in a RecyclerView with one row type, one row per statement.
 * Each bound row stores its statement as a view tag. A tap reads the tag back, puts the statement
 * into a Bundle for a new ServicePackageStatementPopupFragment and hands that fragment to
 * ServicePackageStatementsFragment.popupClick. The listener passed in must be that fragment,
 * because onClick casts to it.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementsFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageStatementsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public ArrayList<ServicePackageStatement> statements;
    public LayoutInflater inflater;
    public ClickListener listener;

    /**
     * The inflater is only set when the listener already has a context; onCreateViewHolder uses it
     * without checking.
     */
    public ServicePackageStatementsAdapter(ClickListener listener, ArrayList<ServicePackageStatement> statements) {
        this.statements = statements;
        this.listener = listener;
        if (listener.getContext() != null){
            this.inflater = LayoutInflater.from(listener.getContext());
        }
    }

    @Override
    public int getItemCount() {
        // Null statements give an empty list.
        return statements == null ? 0 : statements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so every holder here was created as an InstallationHolder.
        InstallationHolder installationHolder = (InstallationHolder) holder;
        ServicePackageStatement statement = statements.get(position);

        // onClick takes the statement from this tag, so every bound row carries one.
        installationHolder.itemView.setTag(R.id.tag_position, statement);
        installationHolder.date.setText(statement.date);
        installationHolder.number.setText(statement.accountNumber);
        installationHolder.name.setText(statement.servicePackageName);

        // A statement with a state shows its name and date separated by a space, coloured by the
        // state code's colour resource.
        State state = statement.currentState;
        if (state != null){
            installationHolder.stateDate.setText(state.name + " " + state.date);
            installationHolder.stateDate.setTextColor(UiUtils.getColor(state.getCode().color));
        } else {
            // Recycled rows would otherwise keep the previous statement's state text.
            installationHolder.stateDate.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Every row gets its tag in onBindViewHolder, so a tapped row always has a statement here.
        ServicePackageStatement statement = (ServicePackageStatement) v.getTag(R.id.tag_position);
        ServicePackageStatementsFragment fragment = (ServicePackageStatementsFragment) listener;
        ServicePackageStatementPopupFragment popupFragment = new ServicePackageStatementPopupFragment();
        Bundle bundle = new Bundle();
        // The popup fragment reads the statement back under this same key.
        bundle.putParcelable("json/servicePackage/statements/getList", statement);
        popupFragment.setArguments(bundle);
        fragment.popupClick(popupFragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_package_statement, parent, false);
        return new InstallationHolder(view, this);
    }

    public interface ClickListener {
        Context getContext();
    }

    /**
     * Caches the four text views of a statement row and makes the adapter the row's click
     * listener.
     */
    public static class InstallationHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView number;
        public TextView name;
        public TextView stateDate;

        public InstallationHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            date = itemView.findViewById(R.id.date);
            number = itemView.findViewById(R.id.number);
            name = itemView.findViewById(R.id.name);
            stateDate = itemView.findViewById(R.id.state_date);
        }
    }
}
