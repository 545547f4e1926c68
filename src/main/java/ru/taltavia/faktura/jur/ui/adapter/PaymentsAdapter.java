/*
 * Shows payments in a RecyclerView list, handling only the default row type itself and passing
 * every other view type to OperationAdapter. Each default row gets a PaymentHolder that fills it
 * from a Payment, stores the payment as a view tag, and on click either toggles multiple selection
 * through a shared MultipleChoiceHelper or opens a detail popup through the hosting
 * PaymentsFragment. The adapter's choiceHelper is read when holders are created and isLimited when
 * rows are bound, so both must be set before rows appear. A holder created while choiceHelper is
 * null never gets selection behaviour.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.model.ClientAccount;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.OperationEndlessFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment;
import ru.taltavia.faktura.jur.utils.MultipleChoiceHelper;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Payment list adapter. Rows of view type TYPE_DEFAULT_ELEMENT get a PaymentHolder; every other
 * view type is handled by OperationAdapter.
 */
public class PaymentsAdapter extends OperationAdapter<Payment> {

  /**
   * Handed to each new PaymentHolder in onCreateViewHolder; holders already created keep whatever
   * value it had at that moment.
   */
  public MultipleChoiceHelper choiceHelper;
  /**
   * Read only in onBindViewHolder, so a change takes effect only after the rows are rebound.
   */
  public boolean isLimited;
  /**
   * Also cast to OperationEndlessFragment in getViewStateView and to PaymentsFragment in
   * PaymentHolder.onClick, so those paths need a listener of those fragment types.
   */
  public Listener listener;

  public PaymentsAdapter(Listener listener, boolean isDatesEnabled, boolean valueSumHidden) {
    super(listener.getContext(), isDatesEnabled, valueSumHidden);
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_DEFAULT_ELEMENT) {
      View v = inflater.inflate(R.layout.item_operation, parent, false);
      return new PaymentHolder(v, listener, choiceHelper);
    } else return super.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) == TYPE_DEFAULT_ELEMENT) {
      // dataList holds no header rows, so the adapter position is shifted back by headerOffset;
      // for example, with one header, position 3 reads dataList[2].
      Payment item = dataList.get(position - headerOffset);
      PaymentHolder paymentHolder = (PaymentHolder) holder;
      paymentHolder.setItem(item);
      // checkedArray is keyed by adapter position, not by data index, which matches
      // getAdapterPosition in the holder's click handlers.
      boolean checked = paymentHolder.helper != null && paymentHolder.helper.checkedArray.get(position);
      // Runs after setItem, so the checked drawable replaces the payment-type icon set there; the
      // icon's background must be a GradientDrawable or the cast fails.
      if (checked) {
        ImageView v = paymentHolder.icon;
        v.setImageResource(R.drawable.ic_checked);
        GradientDrawable bg = (GradientDrawable) v.getBackground();
        bg.setColor(UiUtils.CREDIT_TEXT);
      }
      if (paymentHolder.helper != null) {
        // while limited, only checked items stay enabled
        paymentHolder.itemView.setEnabled(!isLimited || checked);
      }
    } else super.onBindViewHolder(holder, position);
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public View getViewStateView() {
    // Requires the listener to be an OperationEndlessFragment.
    return ((OperationEndlessFragment) listener).viewState.container;
  }

  public interface Listener {
    Context getContext();
  }

  public abstract static class BasePaymentHolder<T> extends RecyclerView.ViewHolder {
    public TextView amount;
    public TextView number;
    public ImageView icon;
    public TextView payee;
    public TextView stateText;
    public ImageView stateIcon;

    public BasePaymentHolder(View itemView) {
      super(itemView);
      amount = itemView.findViewById(R.id.amount);
      number = itemView.findViewById(R.id.number);
      icon = itemView.findViewById(R.id.icon);
      payee = itemView.findViewById(R.id.payee);
      stateText = itemView.findViewById(R.id.state_text);
      stateIcon = itemView.findViewById(R.id.state_icon);
    }
  }

  /**
   * Click and long-click listeners are registered only for the collaborators that were non-null at
   * construction.
   */
  public static class PaymentHolder extends BasePaymentHolder<Payment> implements View.OnClickListener, View.OnLongClickListener {
    public MultipleChoiceHelper helper;
    public Listener listener;
    public View viewedIcon;

    public PaymentHolder(View itemView, Listener listener, MultipleChoiceHelper choiceHelper) {
      super(itemView);
      viewedIcon = itemView.findViewById(R.id.viewed_icon);
      if (listener != null) {
        this.listener = listener;
        itemView.setOnClickListener(this);
      }
      if (choiceHelper != null) {
        this.helper = choiceHelper;
        // A tap on the icon can check a row even when no action mode is active; see onClick.
        icon.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
      }
    }

    @Override
    public void onClick(View v) {
      if (helper != null) {
        int pos = getAdapterPosition();
        boolean checked = helper.checkedArray.get(pos);
        // The early return also skips opening the details, while rows that are already checked can
        // still be unchecked at the limit.
        if (helper.getCheckedCount() >= 20 && !checked) {
          // no more than 20 items can be checked
          return;
        }

        // In selection mode a click toggles the row; for example, a checked row at position 4
        // becomes unchecked.
        if (pos != RecyclerView.NO_POSITION && helper.actionMode != null) {
          helper.setPositionChecked(pos, !checked);
          return;
        } else if (v.getId() == R.id.icon) {
          helper.setPositionChecked(pos, true);
          return;
        }
      }
      // Reached when there is no helper, or when there is no action mode and the click was not on
      // the icon. The popup opens only if the listener is set, the row holds a payment tag from
      // setItem, and the clicked view's id equals R.id.tag_operation.
      Payment item = (Payment) itemView.getTag(R.id.tag_operation);
      if (listener != null && item != null && v.getId() == R.id.tag_operation) {
        PaymentsFragment paymentsFragment = (PaymentsFragment) listener;
        OperationPopupFragment fragment = new OperationPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("detail_operation_key", item);
        bundle.putBoolean("is_payment_key", true);
        fragment.setArguments(bundle);
        paymentsFragment.popupClick(fragment);
        // When view() returns true, the fragment's viewable adapter is refreshed and a count
        // change of -1 is broadcast for its eventType.
        if (item.view()) {
          RecyclerView.Adapter viewableAdapter = paymentsFragment.getViewableAdapter();
          if (viewableAdapter != null) {
            viewableAdapter.notifyDataSetChanged();
          }
          paymentsFragment.broadcastCountChanged(paymentsFragment.eventType, -1);
        }
      }
    }

    @Override
    public boolean onLongClick(View v) {
      // This listener is registered only when a helper exists, so helper is non-null here;
      // returning true consumes the press so no click follows.
      int pos = getAdapterPosition();
      if (pos != RecyclerView.NO_POSITION) {
        helper.setPositionChecked(pos, true);
        return true;
      }
      return false;
    }

    public void setItem(Payment item) {
      // onClick reads this tag back to build the popup.
      itemView.setTag(R.id.tag_operation, item);
      Context context = number.getContext();
      number.setText(context.getString(R.string.payment_from_date, item.number, item.date));
      amount.setText(NumberUtils.formatSumCur(item.amount, item.getCurrencyCode()));
      // Unviewed payments show the marker and a bold number; viewed ones hide the marker and use
      // normal weight, keeping the current typeface family.
      viewedIcon.setVisibility(item.isViewed ? View.GONE : View.VISIBLE);
      number.setTypeface(Typeface.create(number.getTypeface(), item.isViewed ? Typeface.NORMAL : Typeface.BOLD));

      ClientAccount payee = item.payee;
      this.payee.setText(payee == null ? null : payee.name);

      State state = item.state;
      // A missing state shows empty text and the unknown-status icon.
      stateText.setText(state != null ? state.getNameAndDate() : "");
      stateIcon.setImageResource(state != null ? state.getCode().icon : R.drawable.ic_status_unknown);
      UiUtils.setPaymentTypeIcon(icon, item.paymentType);
    }
  }
}
