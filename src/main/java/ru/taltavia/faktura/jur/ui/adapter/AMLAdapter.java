/*
 * Shows scoring rules in a RecyclerView as a fixed help row, a fixed title row, and then one row
 * per ScoreRule. View types are layout resource ids, so getItemViewType chooses the layout from
 * the position alone and onCreateViewHolder inflates it. Rule rows split each rule's improveAction
 * text into a short status line and a longer description, and colour the row by score.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.ScoreRule;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class AMLAdapter extends RecyclerView.Adapter {

    /**
     * The adapter never assigns this itself; while it is null getItemCount returns 0, so even the
     * help and title rows are hidden until a list is set.
     */
    public ArrayList<ScoreRule> rules;
    public InfoClickListener infoClickListener;

    public AMLAdapter(InfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows come before the rules: with 3 rules the list has 5 rows, at positions 0
        // to 4.
        return rules == null ? 0 : rules.size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The title row, at position 1, has no bind step, so its content comes from the inflated
        // layout.
        if (type == R.layout.item_info) {
            HelpInfoHolder helpHolder = (HelpInfoHolder) holder;
            helpHolder.bind(infoClickListener);
        } else if (type == R.layout.item_white_account_description) {
            AMLItemHolder itemHolder = (AMLItemHolder) holder;
            // Positions 0 and 1 are the fixed rows, so position 2 maps to rules[0] and position 4
            // to rules[2].
            ScoreRule rule = rules.get(position - 2);
            itemHolder.bind(rule);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Position 0 maps to item_info and position 1 to item_white_account_title; every other
        // type falls to the rule-row holder.
        switch (viewType) {
            case R.layout.item_info:
                return new HelpInfoHolder(inflater.inflate(R.layout.item_info, parent, false));
            case R.layout.item_white_account_title:
                return new TitleHolder(inflater.inflate(R.layout.item_white_account_title, parent, false));
            default:
                return new AMLItemHolder(inflater.inflate(R.layout.item_white_account_description, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return R.layout.item_info;
            case 1:
                return R.layout.item_white_account_title;
            default:
                return R.layout.item_white_account_description;
        }
    }

    public static class AMLItemHolder extends RecyclerView.ViewHolder {
        public TextView status;
        public TextView title;
        public TextView description;

        public AMLItemHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }

        public void bind(ScoreRule rule) {
            // Splits on the first ". " only: "Check data. Send scan. Again" gives "Check data" and
            // "Send scan. Again". The text must contain ". ", because index 1 is read next.
            String[] improveAction = rule.improveAction.split("\\. ", 2);
            String improveActionTitle = improveAction[0];
            String improveActionDescription = improveAction[1];
            // Score 0 gives a green dot on a transparent background, and 1 gives orange. Any other
            // value, including a negative one, gives red.
            switch (rule.score){
                case 0:
                    status.setTextColor(UiUtils.getColor(R.color.success));
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green_dot, 0,0,0);
                    itemView.setBackgroundColor(UiUtils.getColor(android.R.color.transparent));
                    break;
                case 1:
                    status.setTextColor(UiUtils.getColor(R.color.attention));
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_orange_dot, 0,0,0);
                    itemView.setBackgroundColor(UiUtils.getColor(R.color.attention_alpha));
                    break;
                default: {
                    status.setTextColor(UiUtils.getColor(R.color.critical));
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_dot, 0,0,0);
                    itemView.setBackgroundColor(UiUtils.getColor(R.color.critical_alpha));
                }
            }
            // The row's title is the rule's description, while its status and description views
            // show the two halves of improveAction.
            title.setText(rule.description);
            status.setText(improveActionTitle);
            description.setText(improveActionDescription);
        }
    }

    public static class HelpInfoHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public HelpInfoHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }

        public void bind(InfoClickListener infoClickListener) {
            title.setText(R.string.how_it_works);
            // A new click wrapper is made on every bind, so a recycled holder always refers to the
            // adapter's current infoClickListener.
            icon.setOnClickListener(new HelpInfoClickListener(infoClickListener));
        }
    }

    public interface InfoClickListener {
    }

}
