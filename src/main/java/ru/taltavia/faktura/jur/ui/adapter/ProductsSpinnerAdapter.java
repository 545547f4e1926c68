/*
 * Feeds the account selection list of SelectItemFragment with a copy of the given products. A null
 * entry in that copy becomes either an empty-value row or a section header, depending on whether
 * the fragment's selectControl allows an empty value. Product rows are bound by the nested
 * ViewHolder, marked selected when they appear in selectedProducts, and flagged when AppUtils
 * reports a restriction. Clicking a row updates selectedProducts in place, clearing it first in
 * single-choice mode, then calls onItemSelected and rebinds the whole list; header rows are not
 * clickable.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Special adapter for account spinner dialog {@link SelectItemFragment}
 */
public class ProductsSpinnerAdapter<Type extends Product> extends SelectItemFragment.AdapterWithSelectedItems<Type> implements View.OnClickListener {
  private static final int TYPE_ITEM = 1;
  private static final int TYPE_EMPTY = 2;
  private static final int TYPE_HEADER = 3;

  /**
   * A copy of the products passed in; a null entry stands for the empty-value or header row.
   */
  public ArrayList<Type> shownProducts;

  /**
   * With the first constructor this is the caller's own list, so the add, remove and clear calls
   * in onClick change it for the caller too.
   */
  public List<Type> selectedProducts;

  public SelectItemFragment<Type> listener;

  /**
   * String resource shown as the text of the empty-value row.
   */
  public int allProductsTitle;
  public boolean isMultipleChoiceEnabled;

  public LayoutInflater inflater;

  public List<AccountRestriction> restrictions;

  public ProductsSpinnerAdapter(ArrayList<Type> products, List<Type> selectedProducts,
                                SelectItemFragment<Type> listener, int allProductsTitle,
                                boolean isMultipleChoiceEnabled, ArrayList<AccountRestriction> restrictions) {
    this.selectedProducts = selectedProducts;
    this.shownProducts = new ArrayList<>(products);
    this.listener = listener;
    this.allProductsTitle = allProductsTitle;
    this.isMultipleChoiceEnabled = isMultipleChoiceEnabled;
    this.restrictions = restrictions;
    this.inflater = LayoutInflater.from(listener.getContext());
  }

  /**
   * Single-choice form: wraps checkedAccount in a new one-element list, which holds null if
   * checkedAccount is null.
   */
  public ProductsSpinnerAdapter(ArrayList<Type> products, Type checkedAccount, SelectItemFragment<Type> listener, int allProductsTitle, List<AccountRestriction> restrictions) {
    List<Type> checked = new ArrayList<>(1);
    checked.add(checkedAccount);
    this.selectedProducts = checked;
    this.shownProducts = new ArrayList<>(products);
    this.listener = listener;
    this.allProductsTitle = allProductsTitle;
    isMultipleChoiceEnabled = false;
    inflater = LayoutInflater.from(listener.getContext());
    this.restrictions = restrictions;
  }

  @Override
  public int getItemCount() {
    return shownProducts != null ? shownProducts.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    if (shownProducts.get(position) == null) {//null in shownProducts - inserted empty item
      // The same null marker has two meanings: if an empty value is allowed the row stands for
      // choosing nothing, otherwise it is only a header.
      return listener.selectControl.isEmptyValueAllowed() ? TYPE_EMPTY : TYPE_HEADER;
    } else {
      return TYPE_ITEM;
    }
  }

  @Override
  public List<Type> getSelectedItems() {
    return selectedProducts;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    int type = getItemViewType(position);
    if (type == TYPE_ITEM) {
      // Selection is tested with contains, so it follows the product's equals.
      final Product item = shownProducts.get(position);
      //if multiple choice is false - in getSelectedItems() list to be only item selectedItem
      boolean isSelected = (selectedProducts != null && selectedProducts.contains(item));
      ((ViewHolder) holder).setData(item, isSelected, true, AppUtils.isAccountRestricted(item, restrictions));

      // Only product rows are tagged, and onClick reads this tag, so a click on the empty-value
      // row passes null.
      holder.itemView.setTag(R.id.tag_req_key, item);
    } else if (getItemViewType(position) == TYPE_HEADER) {
      ((TextView) holder.itemView.findViewById(R.id.title)).setText(R.string.accounts_and_statements);
    } else {
      holder.itemView.setBackgroundColor(UiUtils.getColor(R.color.fr_light_accent_bg));
      ((TextView) holder.itemView.findViewById(R.id.text1)).setText(allProductsTitle);
      // The check mark on the empty-value row shows only when nothing is selected and an empty
      // value is allowed.
      boolean emptyChecked = (selectedProducts == null || selectedProducts.isEmpty()) && listener.selectControl.isEmptyValueAllowed();
      holder.itemView.findViewById(R.id.check).setVisibility(emptyChecked ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Product rows use item_list_account. Every type gets the same ViewHolder, whose fields stay
    // null where the layout lacks those ids; setData runs only for product rows.
    int layoutId = R.layout.item_list_account;
    if (viewType == TYPE_EMPTY) {
      layoutId = R.layout.simple_list_item;
    } else if (viewType == TYPE_HEADER) {
      layoutId = R.layout.item_search_title;
    }
    View view = inflater.inflate(layoutId, parent, false);
    if (viewType != TYPE_HEADER) view.setOnClickListener(this);
    return new ViewHolder(view, true);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onClick(View v) {
    Type tag = (Type) v.getTag(R.id.tag_req_key);
    // Because single choice clears first, clicking the product that is already selected finds it
    // absent and adds it back, so it stays selected.
    if (!isMultipleChoiceEnabled) {
      selectedProducts.clear();
    }
    // This is a toggle: a product already in the list is removed, otherwise it is added; in
    // multiple-choice mode a second click deselects.
    if (selectedProducts.contains(tag))
      selectedProducts.remove(tag);
    else selectedProducts.add(tag);
    listener.onItemSelected(tag);
    // Rebinding every row refreshes all check marks, including the one that lost its selection in
    // single-choice mode.
    notifyDataSetChanged();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView number;
    public TextView current;
    public boolean isCheckable;

    public View restriction;

    public ViewHolder(View itemView, boolean checkable) {
      super(itemView);
      restriction = itemView.findViewById(R.id.restriction);
      name = itemView.findViewById(R.id.name);
      number = itemView.findViewById(R.id.number);
      current = itemView.findViewById(R.id.current);
      isCheckable = checkable;
    }

    public void setData(Product item, boolean isSelected, boolean allowMultiline, boolean hasRestriction) {
      final Context ctx = itemView.getContext();
      // Selection is shown only for checkable holders, and every holder this adapter builds is
      // checkable.
      itemView.setSelected(isCheckable && isSelected);

      // Not every layout has the restriction view, so it is checked for null.
      if (restriction != null) {
        restriction.setVisibility(hasRestriction ? View.VISIBLE : View.GONE);
      }

      name.setText(item.getListSubtitle(ctx));
      // The subtitle and info lines collapse when their text is empty.
      name.setVisibility(name.getText().length() > 0 ? View.VISIBLE : View.GONE);

      number.setVisibility(View.VISIBLE);
      CharSequence listTitle;
      if (item.isTransit()) {
        // Transit accounts get a two-space gap and a short label, styled at 12 dp with a color
        // with 0x80 alpha from the last space to the end. For example, a 5-character title and a
        // 3-character label with no spaces give 10 characters, with the spans covering indexes 6
        // to 10. If the label contains a space, only the part after its last space is styled.
        String text = item.getListTitle(ctx) + "  " + ctx.getString(R.string.account_transit_short);
        listTitle = new SpannableString(text);
        final int accentIndex = text.lastIndexOf(" ");
        final int count = text.length();
        ((Spannable) listTitle).setSpan(new ForegroundColorSpan(Color.parseColor("#80454850")), accentIndex, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Spannable) listTitle).setSpan(new AbsoluteSizeSpan(12, true), accentIndex, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        listTitle = item.getListTitle(ctx);
      }
      number.setText(listTitle);

      current.setText(item.getListInfo(ctx));
      current.setVisibility(current.getText().length() > 0 ? View.VISIBLE : View.GONE);
      // The number line is single-line only for non-transit items when multiline is off;
      // onBindViewHolder always passes true.
      name.setSingleLine(!allowMultiline);
      boolean multiline = item.isTransit() || allowMultiline;
      number.setSingleLine(!multiline);
    }
  }
}
