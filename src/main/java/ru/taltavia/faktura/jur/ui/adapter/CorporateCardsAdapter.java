/*
 * Shows corporate cards grouped under their accounts in one flat RecyclerView list. The
 * constructor flattens the input into cards, where a null entry marks an account header row, and
 * into accounts, which maps those header positions to their Account. getItemViewType and
 * onBindViewHolder both read these two structures by position. An optional filter-chip header
 * replaces position 0 while filter.getIfDefined() is non-null. balanceMap starts empty, and an
 * account row shows its loading indicator until a non-empty entry for that account's persistentId
 * is present.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CorporateCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;

    public final Listener listener;
    public OnFilterChangedListener filterChangedListener;
    public FilterResultListener filterResultListener;

    /**
     * Holds a null at each account header position and a card at every other position. Position i
     * is a header exactly when accounts holds a value at key i.
     */
    public ArrayList<CorporateCard> cards;
    public SparseArrayCompat<Account> accounts;
    /**
     * Holds online balance text keyed by account persistentId. An account with no entry, or an
     * empty one, keeps its loading indicator visible.
     */
    public ArrayMap<Long, String> balanceMap;
    public CorpCardsFilter filter;

    public CorporateCardsAdapter(@NonNull ArrayList<CorporateCard> cards,
                                 @NonNull ArrayList<Account> accounts,
                                 @NonNull Context context,
                                 @NonNull Listener listener,
                                 @NonNull OnFilterChangedListener filterChangedListener,
                                 @NonNull FilterResultListener filterResultListener) {
        this.listener = listener;

        inflater = LayoutInflater.from(context);

        this.filterChangedListener = filterChangedListener;
        this.filterResultListener = filterResultListener;

        this.cards = new ArrayList<>(cards.size());
        this.accounts = new SparseArrayCompat<>(accounts.size());
        this.balanceMap = new ArrayMap<>();

        // Example: accounts A (id 1) and B (id 2) with cards c1 (account 1), c2 (account 2) and c3
        // (account 1) give cards = [null, c1, c3, null, c2] and accounts = {0:A, 3:B}. An account
        // is added only once it matches a card, so accounts with no cards get no header. Cards
        // that match no account are left out, and card order within an account follows the input
        // list.
        for (Account account : accounts) {
            boolean added = false;
            for (CorporateCard card : cards) {
                if (card.accountId == account.persistentId) {
                    if (!added) {
                        this.accounts.put(this.cards.size(), account);
                        this.cards.add(null);
                        added = true;
                    }
                    this.cards.add(card);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because getItemCount() counts only cards, an active header takes the place of the row at
        // position 0.
        if (position == 0
            && filter != null
            && filter.getIfDefined() != null)
            return R.layout.filter_corp_cards_header;

        CorporateCard card = cards.get(position);
        if (card != null)
            return R.layout.item_corp_card;

        // if (card == null), check the account
        Account account = accounts.get(position, null);
        if (account != null)
            return R.layout.item_corp_card_account;

        return RecyclerView.INVALID_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        switch (type) {
            case R.layout.filter_corp_cards_header:
                return new CorpCardsFilterHolder(inflater.inflate(type, parent, false));
            case R.layout.item_corp_card:
                return new CardHolder(inflater.inflate(type, parent, false));
            // Every type other than the two above, INVALID_TYPE included, gets an AccountHolder.
            default:
                return new AccountHolder(inflater.inflate(type, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case R.layout.filter_corp_cards_header:
                CorpCardsFilterHolder h = (CorpCardsFilterHolder) holder;
                if (filter != null && filter.getIfDefined() != null) {
                    // formatOpenedRange and formatPeriod come from FilterWithRangeHolder. Each
                    // addFilterIfNeeded call gives the chip id, whether that criterion is set, its
                    // label, and the filter and listener used when the chip is closed.
                    h.formatOpenedRange(filter);

                    List<Account> filterAccounts = filter.accounts;
                    String accountsText;
                    if (filterAccounts != null && !filterAccounts.isEmpty()) {
                        int size = filterAccounts.size();
                        // One account shows its number. Several accounts show the plural string
                        // with the count used twice, so 2 accounts select the form for 2 and
                        // insert 2.
                        accountsText = size == 1 ? filterAccounts.get(0).getNumber()
                                : h.itemView.getContext().getResources()
                                .getQuantityString(R.plurals.filter_accounts_selected, size, size);
                    } else {
                        accountsText = "";
                    }
                    h.addFilterIfNeeded(R.id.accounts_filter, filterAccounts != null && !filterAccounts.isEmpty(),
                            accountsText, filter, filterChangedListener);
                    h.addFilterIfNeeded(R.id.pan_tail_filter, !TextUtils.isEmpty(filter.panTail),
                            filter.panTail, filter, filterChangedListener);
                    h.addFilterIfNeeded(R.id.card_holder_filter, !TextUtils.isEmpty(filter.cardHolder),
                            filter.cardHolder, filter, filterChangedListener);
                    h.addFilterIfNeeded(R.id.period_filter,
                            !TextUtils.isEmpty(filter.minDate) || !TextUtils.isEmpty(filter.maxDate),
                            h.formatPeriod(filter.minDate, filter.maxDate, true, null), filter,
                            filterChangedListener);

                    List<CorporateCard.Status> statuses = filter.statuses;
                    String statusesText = "";
                    if (statuses != null && !statuses.isEmpty()) {
                        Context context = h.itemView.getContext();
                        // A single status shows its title resource. Two or more show a plural
                        // count, as with the accounts.
                        statusesText = statuses.size() == 1 ? context.getString(statuses.get(0).title)
                                : context.getResources()
                                .getQuantityString(R.plurals.filter_statuses_selected, statuses.size(),
                                statuses.size());
                    }
                    h.addFilterIfNeeded(R.id.statuses_filter, statuses != null && !statuses.isEmpty(),
                            statusesText, filter, filterChangedListener);
                }
                break;

            case R.layout.item_corp_card:
                // This case is reached only for non-null cards, so the null check is always true
                // here.
                CorporateCard card = cards.get(position);
                if (card != null) {
                    ((CardHolder) holder).bind(card, listener);
                }
                break;

            case R.layout.item_corp_card_account:
                Account account = accounts.get(position, null);
                if (account != null) {
                    // A missing entry gives null, which leaves the loading indicator visible
                    // below.
                    String balance = balanceMap.get(account.persistentId);
                    AccountHolder ah = (AccountHolder) holder;
                    ah.nameView.setText(account.name);
                    ah.numberView.setText(account.getNumber());
                    BigDecimal saldo = account.saldo;
                    String currencyCode = account.getCurrencyCode();
                    // Example: saldo 1500.25 with some currency code is formatted by
                    // decimalFormat, then gets the currency text with a space, then
                    // R.style.Fractional_Medium is applied through setFractionSpan. A null saldo
                    // clears the text.
                    ah.accountBalanceView.setText(saldo != null
                            ? NumberUtils.setFractionSpan(NumberUtils.decimalFormat.format(saldo)
                            + NumberUtils.formatCurrencyWithSpace(currencyCode), R.style.Fractional_Medium, 0)
                            : null);
                    ah.onlineBalanceView.setText(NumberUtils.setFractionSpan(balance, R.style.Fractional_Medium, 0));
                    // The spinner is hidden only once a non-empty online balance string exists for
                    // this account.
                    ah.balanceLoadView.setVisibility(balance != null && !balance.isEmpty() ? View.GONE : View.VISIBLE);
                }
                break;

            default:
        }
    }

    public static class CardHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public ImageView statusIcon;
        public TextView nameView;
        public TextView holderView;
        public TextView statusView;

        public CardHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            statusIcon = itemView.findViewById(R.id.status_icon);
            nameView = itemView.findViewById(R.id.name);
            statusView = itemView.findViewById(R.id.status);
            holderView = itemView.findViewById(R.id.holder);
        }

        void bind(@NonNull CorporateCard card,
                  @NonNull Listener listener) {
            Context context = itemView.getContext();
            nameView.setText(context.getString(R.string.corp_card_system_pan, card.paymentSystem, card.panTail));
            holderView.setText(card.holder);

            // Clearing the Glide request cancels any image load still pending from this holder's
            // previous card. Without it, that load could replace the closed-card icon.
            if (card.status == CorporateCard.Status.CLOSED) {
                Glide.with(context).clear(iconView);
                iconView.setImageResource(R.drawable.ic_card_closed);
            } else {
                Glide.with(context)
                     .load(card.getImageUrl())
                     .placeholder(R.drawable.ic_card_default)
                     .into(iconView);
            }

            // UiUtils.setCardStatus sets the status icon and text, and also receives nameView,
            // together with the expired-notification flag.
            UiUtils.setCardStatus(card.status, card.showExpiredNotification, statusIcon, statusView, nameView);

            // The click handler is set again on every bind, so a recycled row always opens the
            // card it currently shows.
            itemView.setOnClickListener(v -> listener.onOpenCardDetails(card));
        }
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView numberView;
        public TextView accountBalanceView;
        public TextView onlineBalanceView;
        public ImageView balanceLoadView;

        public AccountHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            accountBalanceView = itemView.findViewById(R.id.account_balance);
            onlineBalanceView = itemView.findViewById(R.id.online_balance);
            balanceLoadView = itemView.findViewById(R.id.balance_loading);
            ((AnimationDrawable) balanceLoadView.getDrawable()).start();
        }
    }

    public interface Listener {
        void onOpenCardDetails(CorporateCard card);
    }

    /**
     * Fixes the generic filter type to CorpCardsFilter for CorpCardsFilterHolder's close
     * callbacks.
     */
    public interface OnFilterChangedListener extends FilterHolder.OnFilterChangedListener<CorpCardsFilter> {
    }

    public interface FilterResultListener {
        /**
         * @param empty true when the filter leaves no cards to show
         */
        void isEmptyResult(boolean empty);
    }
}
