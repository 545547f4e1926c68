/*
 * Shows one corporate card's details in a popup, built entirely in onCreateView from a card and an
 * account passed in the arguments. It fills the icon, name, status, holder, an expiry row or
 * warning, and a live balance row fed by an activity-scoped view model. It also adds block and
 * unblock buttons whose clicks come back to onClick. onClick rereads the card from the same
 * argument key and opens the block or unblock screen with a flag. The statements link replaces
 * this popup through startFrom, so going back returns to it; without both arguments the popup
 * stays unfilled.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.OnlineBalanceViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CorpCardPopupFragment extends PopupFragment {

    /**
     * Set in onCreateView before the argument check, so it exists even when the card or account is
     * missing.
     */
    public ViewState viewState;
    /**
     * Assigned only after the card and account were found, so it stays null on the unfilled popup.
     */
    public ViewGroup actionsView;

    /**
     * Returns the state built in onCreateView; it is null until the view has been created.
     */
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(View v) {
        // The card is read again from the arguments instead of being kept from onCreateView; with
        // no arguments it stays null and is passed on as null.
        CorporateCard card = null;
        if (getArguments() != null) {
            card = getArguments().getParcelable("json/card/list");
        }
        switch (v.getId()) {
            // Block and unblock open the same screen and differ only in the BLOCK_KEY flag, true
            // here and false below; the card travels under the same key this popup read it from.
            case R.id.block: {
                Fragment fragment = new CorpCardBlockUnblockFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BLOCK_KEY", true);
                bundle.putParcelable("json/card/list", card);
                fragment.setArguments(bundle);
                innerClick(fragment);
                break;
            }
            case R.id.unblock: {
                Fragment fragment = new CorpCardBlockUnblockFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("BLOCK_KEY", false);
                bundle.putParcelable("json/card/list", card);
                fragment.setArguments(bundle);
                innerClick(fragment);
                break;
            }
            // Any other view id is left to the base class.
            default: {
                super.onClick(v);
            }
        }
    }

    /**
     * Shows the next popup in place of this one with the given animations; back brings this one
     * back.
     */
    public final void startFrom(Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        // The simple class name is used as both the fragment tag and the back-stack name, so two
        // popups of one class share a tag. Hiding instead of removing keeps this popup and its
        // view alive, which is what lets popping the back stack show it again as it was.
        String tag = fragment.getClass().getSimpleName();
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .hide(this)
                .add(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base popup supplies the outer view and the content container that the card layout
        // goes into; most lookups below go through that container.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_card, content);

        CorporateCard card = null;
        if (getArguments() != null) {
            card = getArguments().getParcelable("json/card/list");
        }
        Account account = null;
        if (getArguments() != null) {
            account = getArguments().getParcelable("json/getAccounts");
        }

        // Built before the argument check so the popup has a view state even when it returns
        // early.
        viewState = new ViewState(view, savedInstanceState, false);

        // The card feeds every field and the account feeds the statement links and the balance, so
        // missing either leaves the inflated layout unfilled.
        if (card == null || account == null) {
            return view;
        }

        ImageView icon = (ImageView) content.findViewById(R.id.icon);
        CorporateCard.Status status = card.status;
        // A closed card gets a fixed icon; any other status, including null, loads the card image
        // with a default placeholder shown until it arrives.
        if (status == CorporateCard.Status.CLOSED) {
            icon.setImageResource(R.drawable.ic_card_closed);
        } else {
            Glide.with(view.getContext())
                    .load(card.getImageUrl())
                    .placeholder(R.drawable.ic_card_default)
                    .into(icon);
        }
        ((TextView) content.findViewById(R.id.name))
                .setText(getString(R.string.corp_card_system_pan, card.paymentSystem, card.panTail));
        if (status != null) {
            TextView statusTextView = (TextView) content.findViewById(R.id.status);
            statusTextView.setText(status.title);
            ImageView statusView = ((ImageView) content.findViewById(R.id.status_icon));
            // The status dot in the layout must be a GradientDrawable, since its color is set
            // directly below.
            GradientDrawable statusDrawable = (GradientDrawable) statusView.getDrawable();
            // For a closed card the dot keeps whatever visibility the layout gives it.
            if (status != CorporateCard.Status.CLOSED) {
                statusView.setVisibility(View.VISIBLE);
            }
            // Blocked and expired cards also turn the card name to the alert color; working cards
            // use the credit color and every other status the secondary one, on the label and dot
            // only.
            if (status == CorporateCard.Status.BLOCK || status == CorporateCard.Status.EXPIRED) {
                int color = UiUtils.getColor(R.color.alert_color);
                ((TextView) content.findViewById(R.id.name)).setTextColor(color);
                statusTextView.setTextColor(color);
                statusDrawable.setColor(color);
            } else if (status == CorporateCard.Status.WORK) {
                int color = UiUtils.CREDIT_TEXT;
                statusTextView.setTextColor(color);
                statusDrawable.setColor(color);
            } else {
                int color = UiUtils.SECONDARY_TEXT;
                statusTextView.setTextColor(color);
                statusDrawable.setColor(color);
            }
        }

        // The copies are needed because card and account are assigned after their declaration,
        // which keeps them from being used directly in the lambda.
        final CorporateCard finalC = card;
        final Account finalA = account;
        content.findViewById(R.id.statements).setOnClickListener(v -> {
            CorpCardPopupFragment.this.startFrom(
                    CorpCardStatementListPopupFragment.newInstance(finalC, finalA),
                    R.anim.abc_popup_enter, R.anim.abc_fade_out,
                    R.anim.abc_fade_in, R.anim.slide_out_bottom
            );
        });
        content.findViewById(R.id.motions).setOnClickListener(new CorpCardPopupOpenMotionsClickListener(this, finalC, finalA));
        // A date that does not parse leaves expiredDate null, and that null is passed on to the
        // rows below.
        Date date = TimeUtils.parseServerDate(card.expiredDate);
        String expiredDate = null;
        if (date != null) expiredDate = TimeUtils.CARD_EXPIRES_DATE_FORMAT.format(date);

        LinearLayout layout = (LinearLayout) content.findViewById(R.id.info);

        PropsHelper.addPropsView(layout.getContext().getString(R.string.card_holder), card.holder, layout);

        // Exactly one expiry block is added: a warning with days left when the card is flagged,
        // else an alert for an expired card, else a plain expiry row.
        if (card.showExpiredNotification) {
            View notificationView = inflater.inflate(R.layout.item_card_period, layout, false);
            notificationView.setBackgroundResource(R.color.warning_color_bg);
            ((TextView) notificationView.findViewById(R.id.value)).setText(expiredDate);
            // Days run from now to the expiry instant and are truncated toward zero: an expiry 36
            // hours ahead gives 1, and one already passed gives 0 or a negative count. The parse
            // uses a different parser than the displayed date.
            Calendar today = new GregorianCalendar();
            int days = 0;
            try {
                String json = card.expiredDate;
                if (json != null) {
                    Date currentDate = today.getTime();
                    Date expired = TimeUtils.SERVER_OUT_DATE_FORMAT.parse(json);
                    days = (int) TimeUnit.DAYS.convert(expired.getTime() - currentDate.getTime(), TimeUnit.MILLISECONDS);
                }
            } catch (ParseException e) {
                // A parse failure leaves days at 0, which still picks the plural form below.
                e.printStackTrace();
            }
            // days serves both as the plural quantity and as the format argument.
            String plural = getResources().getQuantityString(R.plurals.corp_card_expiring_info, days, days);
            ((TextView) notificationView.findViewById(R.id.info)).setText(plural);
            ((TextView) notificationView.findViewById(R.id.info)).setTextColor(UiUtils.getColor(R.color.warning_color));
            layout.addView(notificationView);
        } else if (status == CorporateCard.Status.EXPIRED) {
            View notificationView = inflater.inflate(R.layout.item_card_period, layout, false);
            notificationView.setBackgroundResource(R.color.alert_color_bg);
            ((TextView) notificationView.findViewById(R.id.value)).setText(expiredDate);
            ((TextView) notificationView.findViewById(R.id.info)).setText(status.title);
            ((TextView) notificationView.findViewById(R.id.info)).setTextColor(UiUtils.getColor(R.color.alert_color));
            layout.addView(notificationView);
        } else {
            PropsHelper.addPropsView(layout.getContext().getString(R.string.card_period_expires), expiredDate, layout);
        }
        // Scoped to the activity, so other fragments of that activity asking for it get the same
        // instance.
        OnlineBalanceViewModel balanceViewModel = new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);

        String name = getString(R.string.corp_card_balance);
        // View.inflate with a root attaches the row and returns the root, this layout, so the new
        // row is its last child; the index must be read right after each inflate.
        ViewGroup propName = (ViewGroup) View.inflate(layout.getContext(), R.layout.props_name, layout);
        ((TextView) propName.getChildAt(layout.getChildCount() - 1)).setText(name);
        ViewGroup propValue = (ViewGroup) View.inflate(layout.getContext(), R.layout.props_value, layout);
        TextView onlineBalance = (TextView) propValue.getChildAt(layout.getChildCount() - 1);
        // Empty until the balance LiveData emits; observing with the view lifecycle stops updates
        // once this view is destroyed.
        onlineBalance.setText("");
        balanceViewModel.getBalance(account).observe(getViewLifecycleOwner(), balance -> onlineBalance.setText(NumberUtils.formatCurrencyWithSpace(balance)));

        actionsView = view.findViewById(R.id.actions);
        // Each button's visibility follows the card's lock permissions, and its clicks go to
        // onClick, which rereads the card.
        actionsView.findViewById(R.id.block).setVisibility(card.canLock ? View.VISIBLE : View.GONE);
        actionsView.findViewById(R.id.block).setOnClickListener(this);
        actionsView.findViewById(R.id.unblock).setVisibility(card.canUnlock ? View.VISIBLE : View.GONE);
        actionsView.findViewById(R.id.unblock).setOnClickListener(this);

        return view;
    }
}
