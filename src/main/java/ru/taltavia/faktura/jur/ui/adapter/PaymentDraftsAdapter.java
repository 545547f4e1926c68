/*
 * Lists saved payment drafts, each with its payment type title and icon, its sum in RUB, its payee
 * and the time it was last modified. Sum and payee are not stored fields; they are read from the
 * draft's request values by key. Each row's holder handles two clicks. The action button deletes
 * the draft from PaymentDraftStorage and updates the list, and the row opens a TransferFragment
 * loaded with the draft. Both casts require the listener to be a DraftPaymentsFragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.model.forms.FieldToServer;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.DraftPaymentsFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class PaymentDraftsAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public List<PaymentDraft> dataList;
    public Listener listener;

    public interface Listener {
        Context getContext();
    }

    public PaymentDraftsAdapter(@NonNull Listener listener, List<PaymentDraft> dataList) {
        this.inflater = LayoutInflater.from(listener.getContext());
        this.listener = listener;
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DraftHolder draftHolder = ((DraftHolder) holder);
        PaymentDraft item = dataList.get(position);
        draftHolder.item.setTag(R.id.tag_operation, item);
        draftHolder.number.setText(item.type.title);
        // The currency shown is RUB whatever the draft holds.
        draftHolder.amount.setText(NumberUtils.formatSumCur(getSumFromDraft(item), "RUB"));
        draftHolder.payee.setText(getPayeeFromDraft(item));
        UiUtils.setPaymentTypeIcon(draftHolder.icon, item.type);

        long time = item.lastModified;
        // lastModified is formatted as epoch milliseconds.
        String timeString = TimeUtils.SERVER_OUT_DATE_TIME_FORMAT.format(time);
        draftHolder.stateText.setText(draftHolder.itemView.getContext().getString(R.string.status_draft, timeString));
        draftHolder.stateIcon.setImageResource(R.drawable.ic_status_ready);
    }

    private String getPayeeFromDraft(PaymentDraft item) {
        String payee = null;
        // Fields are scanned in order and the first usable payee wins; keys compare without case,
        // and empty values are skipped.
        for (FieldToServer fieldToServer : item.requestValues) {
            if (!TextUtils.isEmpty(fieldToServer.value)) {
                if ("payee".equalsIgnoreCase(fieldToServer.reqKey)) {
                    payee = fieldToServer.value;
                    break;
                } else if ("payeeId".equalsIgnoreCase(fieldToServer.reqKey)) {
                    SelectItem selectItem = null;
                    try {
                        // A payeeId value holds a JSON SelectItem; malformed JSON is ignored and
                        // the scan goes on.
                        selectItem = new Gson().fromJson(fieldToServer.value, SelectItem.class);
                    } catch (JsonSyntaxException ignored) {}
                    if (selectItem != null) {
                        // Only the first line of the name is shown, so "A\nB" gives "A".
                        payee = selectItem.name.split("\n")[0];
                        break;
                    }
                }
            }
        }
        // Null when no field yields a payee.
        return payee;
    }

    private BigDecimal getSumFromDraft(PaymentDraft item) {
        // Zero is returned when no non-empty sum field exists.
        BigDecimal sum = BigDecimal.ZERO;
        for (FieldToServer fieldToServer : item.requestValues) {
            String value = fieldToServer.value;
            if ("sum".equalsIgnoreCase(fieldToServer.reqKey) && !TextUtils.isEmpty(value)) {
                // Only the first non-empty sum field counts; a value that cannot be parsed gives
                // whatever NumberUtils.parseBigDecimal returns with null as its second argument.
                sum = NumberUtils.parseBigDecimal(value, null);
                break;
            }
        }
        return sum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_payment_draft, parent, false);
        return new DraftHolder(view, listener);
    }

    /**
     * Holder for one draft row; the text and icon views come from BasePaymentHolder.
     */
    public static class DraftHolder extends PaymentsAdapter.BasePaymentHolder<PaymentDraft> implements View.OnClickListener {

        public Listener listener;
        public View item;

        public DraftHolder(View view, Listener listener) {
            super(view);
            item = view.findViewById(R.id.tag_operation);
            this.listener = listener;

            // Both the tagged item view and the action button route to onClick, which tells them
            // apart by id.
            item.setOnClickListener(this);
            view.findViewById(R.id.action).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.action) {
                int adapterPosition = getAdapterPosition();
                // NO_POSITION means the holder is not bound to a position, for example while its
                // removal is pending, so nothing is deleted.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                DraftPaymentsFragment fragment = (DraftPaymentsFragment) listener;
                ArrayList<PaymentDraft> storedDrafts = PaymentDraftStorage.getDrafts();
                if (storedDrafts != null) {
                    // The adapter position is used as the index into the stored list, so row order
                    // must match storage order.
                    storedDrafts.remove(adapterPosition);
                    // Ids of the drafts after the removed one follow their new positions
                    for (int i = adapterPosition; i < storedDrafts.size(); i++) {
                        // For example, removing position 1 from four drafts gives the former
                        // drafts 2 and 3 the ids 1 and 2, keeping each id equal to its index.
                        storedDrafts.get(i).id = i;
                    }
                    PaymentDraftStorage.instance.saved = false;
                }
                ArrayList<PaymentDraft> fragmentDrafts = fragment.drafts;
                // Only the storage list is changed above; fragment.drafts is read afterwards to
                // decide whether the list has emptied.
                if (fragmentDrafts != null && !fragmentDrafts.isEmpty()) {
                    if (fragment.recyclerView.getAdapter() != null) {
                        fragment.recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
                    }
                } else {
                    if (fragment.recyclerView.getAdapter() != null) {
                        fragment.recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
                    }
                    // Once no drafts remain, the fragment's empty state is shown 300 ms later on
                    // the view's queue.
                    fragment.recyclerView.postDelayed(fragment::showEmptyState, 300L);
                }
            } else if (id == R.id.tag_operation) {
                PaymentDraft draft = (PaymentDraft) v.getTag(R.id.tag_operation);
                if (draft != null) {
                    DraftPaymentsFragment fragment = (DraftPaymentsFragment) listener;
                    Fragment transferFragment = new TransferFragment();
                    Bundle bundle = new Bundle();
                    // The target fragment receives the payment type's enum name and the draft
                    // itself.
                    bundle.putString("type_key", draft.type.name());
                    bundle.putParcelable("draft", draft);
                    transferFragment.setArguments(bundle);
                    fragment.innerClick(transferFragment);
                }
            }
        }
    }
}
