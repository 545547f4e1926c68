/*
 * Lists payments for group signing in one of two modes. In plain mode each row is a payment. In
 * result mode a header is inserted at row 0, followed by the first errors.size() payments and,
 * when some but not all payments failed, a second header before the rest. Header rows use a string
 * resource id as their view type, and that string is formatted with the count of failed or sent
 * payments. The action button on a payment row removes the payment from GroupSignFragment's list
 * and error map, notifies the adapter and asks the fragment to update.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.text.MessageFormat;
import java.util.List;

import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.GroupSignFragment;

public class SignPaymentsAdapter extends RecyclerView.Adapter {

    public List<Payment> payments;
    public LayoutInflater inflater;
    public boolean isResultView;
    public Listener listener;
    /**
     * Error text keyed by payment id; getItemCount and the header logic need it to be non-null.
     */
    public ArrayMap<Long, String> errors;

    public SignPaymentsAdapter(Listener listener, List<Payment> payments, ArrayMap<Long, String> errors, boolean isResultView) {
        inflater = LayoutInflater.from(listener.getContext());
        this.payments = payments;
        this.errors = errors;
        this.isResultView = isResultView;
        this.listener = listener;
    }

    /**
     * hasError is true only when some but not all payments failed. In result mode 5 payments with
     * 2 errors give 7 rows; with no errors, or with all 5 failed, they give 6.
     */
    @Override
    public int getItemCount() {
        int paymentsCount = payments != null ? payments.size() : 0;
        boolean hasError = !errors.isEmpty() && errors.size() != payments.size();
        int itemCount;
        if (isResultView)
            itemCount = paymentsCount + (hasError ? 2 : 1);
        else
            itemCount = paymentsCount;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 errors the rows are: 0 error header, 1–2 failed payments, 3 sent header, 4 and on
        // sent payments. With no errors only row 0 is a header, and it is the sent header.
        if (isResultView) {
            if (errors.isEmpty() && position == 0) {
                return R.string.group_sign_result_sent_header;
            } else if (position == 0) {
                return R.string.group_sign_result_error_header;
            } else if (!errors.isEmpty() && position == errors.size() + 1) {
                return R.string.group_sign_result_sent_header;
            }
        }
        // Payment rows use type 0, which no string resource id equals, so onCreateViewHolder can
        // tell the two kinds apart.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                SignPaymentHolder paymentHolder = (SignPaymentHolder) holder;
                if (isResultView) {
                    // skip the header rows before this payment
                    boolean hasError = !errors.isEmpty();
                    // With 2 errors, position 2 maps to payment 1 and position 4 to payment 2.
                    // With no errors, position 1 fails the first test and maps to payment 0.
                    if (position < errors.size() + 1 ) {
                        position -= 1;
                    } else {
                        position -= (hasError ? 2 : 1);
                    }
                }
                Payment item = payments.get(position);
                paymentHolder.setItem(item);
                // The error shown comes from the payment's own id, so the text and divider depend
                // on the map and not on which section the row sits in.
                String error = errors.get(item.id);
                boolean hasError = !TextUtils.isEmpty(error);
                paymentHolder.error.setText(error);
                paymentHolder.error.setVisibility(hasError ? View.VISIBLE : View.GONE);
                paymentHolder.divider.setVisibility(hasError ? View.VISIBLE : View.GONE);
                break;
            default:
                Context context = holder.itemView.getContext();
                // The error header at row 0 shows errors.size(); any other header shows payments
                // minus errors. With 5 payments and 2 errors the headers read 2 and 3.
                int total = errors.size();
                if (position != 0 || total == 0) total = payments.size() - total;
                ((TextView)holder.itemView.findViewById(R.id.header_name)).setText(MessageFormat.
                        format(context.getString(getItemViewType(position), total), total));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero type is a string resource id for a header, and gets the shared header
        // layout.
        if (viewType == 0) {
            return new SignPaymentHolder(inflater.inflate(R.layout.item_payment_for_sign, parent, false), listener);
        } else
            return new FakeHolder(inflater.inflate(R.layout.item_header, parent, false));
    }

    /**
     * Adds an error line and divider to a payment row, and removes the payment when its action
     * button is tapped.
     */
    public static class SignPaymentHolder extends PaymentsAdapter.PaymentHolder {

        public TextView error;
        public View divider;
        public Listener swipeListener;

        public SignPaymentHolder(View view, Listener swipeListener) {
            // The parent's two extra arguments are passed as null, and this holder handles only
            // the action button's clicks itself.
            super(view, null, null);
            error = view.findViewById(R.id.error);
            divider = view.findViewById(R.id.divider);
            this.swipeListener = swipeListener;
            itemView.findViewById(R.id.action).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (swipeListener != null && v.getId() == R.id.action) {
                // NO_POSITION means the row is no longer in the adapter, so there is nothing to
                // remove.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                GroupSignFragment fragment = (GroupSignFragment) swipeListener;
                int paymentPosition = adapterPosition;
                RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
                // Converts the adapter position to a list index with the same header offsets as
                // onBindViewHolder. With 2 errors, adapter position 4 becomes payment 2.
                if (adapter instanceof SignPaymentsAdapter && ((SignPaymentsAdapter) adapter).isResultView) {
                    // skip the header rows before this payment, as in onBindViewHolder
                    int errorCount = ((SignPaymentsAdapter) adapter).errors.size();
                    if (adapterPosition < errorCount + 1) {
                        paymentPosition -= 1;
                    } else {
                        paymentPosition -= (errorCount > 0 ? 2 : 1);
                    }
                }
                // The payment is removed from the fragment's list and error map before
                // notifyItemRemoved, so the adapter's counts already reflect the removal when it
                // redraws; updateData then runs last.
                Payment payment = fragment.payments.remove(paymentPosition);
                fragment.errors.remove(payment.id);
                if (fragment.recyclerView.getAdapter() != null) {
                    fragment.recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
                }
                fragment.updateData();
            }
        }
    }

    public interface Listener {
        Context getContext();
    }
}
