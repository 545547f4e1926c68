/*
 * Shows free-document groups in a RecyclerView list, each row with a name, a coloured icon
 * background and an optional count badge, and opens the chosen group's screen on tap. The adapter
 * is also the click listener for every row. onCreateViewHolder hands it to each holder, and
 * onBindViewHolder stores the bound group as a tag on the row. onClick reads that tag back to
 * build a FreeDocGroupFragment and passes it to the hosting fragment. The inflater is built once
 * in the constructor from the listener's context, and onCreateViewHolder reuses it.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocGroupsFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FreeDocGroupsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Palette cycled by position: row i takes COLORS[i % 7], so position 7 reuses the first
     * colour.
     */
    public static int[] COLORS = {
            R.color.free_doc_group_0,
            R.color.free_doc_group_1,
            R.color.free_doc_group_2,
            R.color.free_doc_group_3,
            R.color.free_doc_group_4,
            R.color.free_doc_group_5,
            R.color.free_doc_group_6
    };

    public ClickListener listener;
    public ArrayList<FreeDocGroup> groups;
    public LayoutInflater inflater;

    public FreeDocGroupsAdapter(ClickListener listener, ArrayList<FreeDocGroup> groups) {
        this.groups = groups;
        this.listener = listener;
        // A null context leaves inflater unset, and onCreateViewHolder depends on it.
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeDocGroupHolder itemHolder = (FreeDocGroupHolder) holder;
        FreeDocGroup group = groups.get(position);
        // The whole group object is stored under tag_position on itemView, the same view the click
        // listener is registered on, so onClick can read it back from the clicked view.
        itemHolder.itemView.setTag(R.id.tag_position, group);

        itemHolder.nameView.setText(group.name);
        itemHolder.nameView.setTag(group.id);

        // For example, position 9 gives 9 % 7 = 2 and so free_doc_group_2.
        int color = UiUtils.getColor(COLORS[position % COLORS.length]);
        // mutate() gives this row's background its own drawable state, so recolouring it does not
        // change other rows that share the same background resource; the cast requires the icon's
        // background to be a GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) itemHolder.icon.getBackground().mutate();
        gradientDrawable.setColor(color);

        int count = group.count;
        // A zero or negative count hides the badge; both branches set visibility because holders
        // are recycled and would otherwise keep the previous row's state.
        if (count > 0) {
            itemHolder.countView.setText(String.valueOf(count));
            itemHolder.countView.setVisibility(View.VISIBLE);

            boolean countWithCriticalStatus = group.countUrgent > 0;
            // The badge turns red when the group has at least one urgent item.
            itemHolder.countView.setBackgroundResource(countWithCriticalStatus ? R.drawable.rounded_count_red_bg : R.drawable.rounded_count_bg);
        } else {
            itemHolder.countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        FreeDocGroup group = (FreeDocGroup) v.getTag(R.id.tag_position);
        // This cast requires the listener given to the constructor to be a FreeDocGroupsFragment.
        FreeDocGroupsFragment fragment = (FreeDocGroupsFragment) listener;
        FreeDocGroupFragment groupFragment = new FreeDocGroupFragment();
        Bundle bundle = new Bundle();
        // The group reaches the new fragment as a Parcelable under this key, so the receiving
        // fragment must read the same key.
        bundle.putParcelable("json/freedocuments/groups/creatableTypes", group);
        groupFragment.setArguments(bundle);
        groupFragment.setPageNameExtra("freedoc-page", group.name);
        fragment.innerClick(groupFragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets this adapter as its row click listener.
        return new FreeDocGroupHolder(inflater.inflate(R.layout.item_free_doc_group, parent, false), this);
    }

    public interface ClickListener {
        Context getContext();
    }

    public static class FreeDocGroupHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameView;
        public TextView countView;

        public FreeDocGroupHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);

            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
        }
    }

}
