/*
 * Base adapter for a search list that switches between two modes by comparing getSearchLength with
 * getMinSymbolsForSearch. Below the threshold it shows recent items under a title row; at or above
 * it, it shows the subclass's results. In either mode a single empty-view row appears when there
 * is nothing to show. Subclasses supply the holders, counts and empty view, and each item view's
 * tag must be a SelectItem, since the click handlers read it back.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.DeleteRecentDialog;
import ru.taltavia.faktura.jur.ui.fragment.SearchByServerFragment;

public abstract class SearchByServerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
  private static final int TYPE_TITLE = 0;
  private static final int TYPE_ITEM = 1;
  private static final int TYPE_RESULT_ITEM = 2;
  /**
   * Must be non-null whenever the query is below the threshold, since counting and row typing read
   * it.
   */
  public List<SelectItem> recentItems;
  public LayoutInflater inflater;
  public Listener listener;

  public SearchByServerAdapter(Listener listener) {
    this.inflater = LayoutInflater.from(listener.getContext());
    this.listener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    // With results, every row is a result row; without results, the single row from getItemCount
    // takes the -1 empty type.
    if (getSearchLength() >= getMinSymbolsForSearch()) {
      return getItemSize() > 0 ? TYPE_RESULT_ITEM : -1;
    } else {
      return recentItems.isEmpty() ? -1 : position == 0 ? TYPE_TITLE : TYPE_ITEM;
    }
  }

  @Override
  public int getItemCount() {
    // For example, with 3 recents and a short query there are 4 rows: the title at 0 and the
    // recents at 1 to 3.
    return getSearchLength() >= getMinSymbolsForSearch()
            ? Math.max(1, getItemSize()) : (recentItems.isEmpty() ? 1 : recentItems.size() + 1);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    if (type == TYPE_ITEM) {
      // Only recent rows are bound here, shifted by one for the title, so position 1 binds
      // recentItems[0]; result rows are not bound by this method.
      bindItemHolder(holder, recentItems.get(position - 1), position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case TYPE_RESULT_ITEM:
        RecyclerView.ViewHolder holder = getItemHolder(parent);
        holder.itemView.setOnClickListener(this);
        return holder;
      case TYPE_ITEM:
        holder = getItemHolder(parent);
        holder.itemView.setOnClickListener(this);
        // Only recent rows get a long-click handler, so only they can be offered for deletion.
        holder.itemView.setOnLongClickListener(this);
        return holder;
      case TYPE_TITLE:
        return new FakeHolder(inflater.inflate(R.layout.item_recents_title, parent, false));
      case -1:
        return new FakeHolder(getEmptyView(parent));
      default:
        // Any other view type gets an empty plain View.
        return new FakeHolder(new View(parent.getContext()));
    }
  }

  @Override
  public void onClick(View v) {
    listener.onItemClick((SelectItem) v.getTag());
  }

  @Override
  public boolean onLongClick(View v) {
    SelectItem tag = (SelectItem) v.getTag();
    // Requires the listener to be a SearchByServerFragment; the dialog receives the pressed item
    // under "recent".
    Fragment fragment = (SearchByServerFragment) listener;
    DeleteRecentDialog dialog = new DeleteRecentDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("recent", tag);
    dialog.setArguments(bundle);
    dialog.show(fragment.getParentFragmentManager(), "up");
    // Returns true, so the long press is reported as consumed.
    return true;
  }

  public abstract RecyclerView.ViewHolder getItemHolder(ViewGroup parent);

  public abstract int getItemSize();

  public abstract int getSearchLength();

  public abstract int getMinSymbolsForSearch();

  public abstract View getEmptyView(ViewGroup parent);

  public abstract void bindItemHolder(RecyclerView.ViewHolder holder, SelectItem item, int position);

  public interface Listener {
    Context getContext();

    void onItemClick(SelectItem tag);
  }
}
