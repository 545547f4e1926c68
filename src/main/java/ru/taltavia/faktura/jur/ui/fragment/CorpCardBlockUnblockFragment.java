/*
 * Shows a screen that blocks or unblocks one corporate card, taken from the fragment arguments.
 * The "BLOCK_KEY" flag chooses the texts and the action. A request loads the possible reasons into
 * a view-model LiveData, which an observer feeds to the reason combobox. The action button stays
 * disabled until a reason is chosen. Pressing it sends a block or unblock request. If the server
 * asks for confirmation, onHandleNeedConfirm builds confirmBundle and opens the confirm screen,
 * and later OTP messages are written into that same bundle, so addOtpMessage depends on
 * onHandleNeedConfirm having run first.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CorpCardBlockUnblockRequest;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardBlockUnblockReasonsRequest;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.CorpCardBlockUnblockConfirmationInfo;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.forms.ComboboxControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardBlockUnblockReasonsViewModel;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardBlockUnblockReasonsViewModelRequestListener;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardBlockUnblockFragment
        extends DataDroidFragment
        implements View.OnClickListener, ValidateControl.ChangeEventHost, DataDroidFragment.ConfirmListener {

    /**
     * Created in onCreateView and returned by getViewState, so it is null until the view has been
     * created.
     */
    public ViewState viewState;
    public Button blockButton;
    public ComboboxControl blockUnblockReasonControl;
    public TextboxControl additionalInfoControl;
    /**
     * Replaced with a new Bundle on each confirmation request; until the first one it is null, and
     * addOtpMessage passes that null on.
     */
    public Bundle confirmBundle;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_corp_card_block, container, false);
        // Read once per view creation; with no arguments it is false, so the screen falls back to
        // unblock mode.
        boolean block = isBlock();
        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        toolbar.setTitle(block ? R.string.corp_card_block_title : R.string.card_unblock_title);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        // Built before the card check, so getViewState has a value even when the screen returns
        // early below.
        viewState = new ViewState(fragmentView, savedInstanceState, false);

        CorporateCard card = getCard();
        // On this early return the reason, extra-info and button fields stay null, and the screen
        // shows only the toolbar.
        if (card == null)
            return fragmentView;

        //Reason
        blockUnblockReasonControl = fragmentView.findViewById(R.id.blocking_reason);
        blockUnblockReasonControl.setFragment(this);
        blockUnblockReasonControl.setName(block ? R.string.corp_card_blocking_reason : R.string.corp_card_unblocking_reason);

        CorpCardBlockUnblockReasonsViewModel viewModel = new ViewModelProvider(this).get(CorpCardBlockUnblockReasonsViewModel.class);
        // Reload the reasons on a fresh start, reuse the loaded ones after recreation
        if (viewModel.blockReasonsLiveData == null || savedInstanceState == null) {
            viewModel.blockReasonsLiveData = new MutableLiveData<>();
            // Loading is published before the request is sent, so the observer registered below
            // first sees the loading state.
            viewModel.blockReasonsLiveData.setValue(Resource.loadingResource());
            Request reasonsRequest = new GetCorpCardBlockUnblockReasonsRequest(card.accountId, card.id);
            reasonsRequest.listener = new CorpCardBlockUnblockReasonsViewModelRequestListener(viewModel, viewModel.blockReasonsLiveData);
            RequestManager.getInstance().executeInSession(reasonsRequest);
        }
        // The saved reason is restored once the reasons are set, on every emission while
        // savedInstanceState is non-null.
        viewModel.blockReasonsLiveData
                .observe(getViewLifecycleOwner(), new CorpCardBlockUnblockFragmentDataObserver(this, savedInstanceState));

        //CorpCard
        View cardInfoHolder = fragmentView.findViewById(R.id.card_info);
        cardInfoHolder.setBackground(null);
        ImageView icon = cardInfoHolder.findViewById(R.id.icon);
        CorporateCard.Status status = card.status;
        // Closed cards get a fixed icon; any other card's image is loaded by Glide, which shows
        // the default card drawable until the image arrives.
        if (status == CorporateCard.Status.CLOSED) {
            icon.setImageResource(R.drawable.ic_card_closed);
        } else {
            Glide.with(fragmentView.getContext())
                    .load(card.getImageUrl())
                    .placeholder(R.drawable.ic_card_default)
                    .into(icon);
        }
        String text = getString(R.string.corp_card_system_pan, card.paymentSystem, card.panTail);
        TextView name = cardInfoHolder.findViewById(R.id.name);
        name.setText(text);
        ((TextView) cardInfoHolder.findViewById(R.id.holder)).setText(card.holder);
        TextView statusView = cardInfoHolder.findViewById(R.id.status);

        // Looked up in the whole fragment view, not in cardInfoHolder like the neighbouring views.
        ImageView statusIcon = fragmentView.findViewById(R.id.status_icon);

        UiUtils.setCardStatus(status, card.showExpiredNotification, statusIcon, statusView, name);

        //Extra info
        additionalInfoControl = fragmentView.findViewById(R.id.extra_info);
        additionalInfoControl.setFragment(this);

        TextView description = fragmentView.findViewById(R.id.description);
        description.setText(block ? R.string.corp_card_block_description : R.string.corp_card_unblock_description);

        //Buttons
        blockButton = fragmentView.findViewById(R.id.block_btn);
        blockButton.setOnClickListener(this);
        blockButton.setText(block ? R.string.corp_card_action_block : R.string.corp_card_action_unblock);
        // Sets the starting state from the current reason value; after that, onChangeEvent keeps
        // it up to date.
        blockButton.setEnabled(!TextUtils.isEmpty(blockUnblockReasonControl.getValue()));
        Button cancelButton = fragmentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(fragmentView.findViewById(R.id.content));
        AppUtils.applyBottomInset(fragmentView.findViewById(R.id.bottom), true);

        return fragmentView;
    }

    /**
     * Returns null when there are no arguments or when nothing is stored under "json/card/list".
     */
    public final CorporateCard getCard() {
        Bundle arguments = getArguments();
        return arguments != null
                ? getArguments().getParcelable("json/card/list")
                : null;
    }

    /**
     * Missing arguments or a missing "BLOCK_KEY" both give false, which means unblock.
     */
    public final boolean isBlock() {
        Bundle arguments = getArguments();
        return arguments != null
                ? getArguments().getBoolean("BLOCK_KEY")
                : false;
    }

    /**
     * Handles no request errors here and returns false for every one.
     */
    @Override
    public boolean onHandleRequest(CustomRequestException e, Request request) {
        return false;
    }

    /**
     * Each call replaces confirmBundle. The confirm screen gets the reason's display text and the
     * extra-info string resource. The method returns true even when there is no activity to show
     * the screen.
     */
    @Override
    public boolean onHandleNeedConfirm(CustomRequestException exc, Request request) {
        confirmBundle = new Bundle();
        ConfirmFragment.putArguments(confirmBundle, exc.getMessage(), request, exc.details);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && confirmBundle != null) {
            String className = blockUnblockReasonControl.getDisplayValue();
            activity.showConfirmFragment(this, confirmBundle, className, R.string.corp_card_block_extra_info);
        }
        return true;
    }

    @Override
    public boolean addOtpMessage(OtpMessage otpMessage) {
        // Writes the OTP into whatever bundle the last confirmation request built.
        return ConfirmFragment.setOtpToArguments(confirmBundle, otpMessage);
    }

    @Override
    public boolean isUpdatingForm() {
        return false;
    }

    /**
     * Stores the chosen reason code under "REASON_KEY"; this saved state is what the reasons
     * observer receives in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (blockUnblockReasonControl != null)
            outState.putString("REASON_KEY", blockUnblockReasonControl.getValue());
    }

    @Override
    public boolean onChangeEvent(String name, boolean firstTime) {
        // Runs on every control change, whatever its name or firstTime, and enables the button
        // only for a non-empty reason code.
        blockButton.setEnabled(blockUnblockReasonControl != null &&
                !TextUtils.isEmpty(blockUnblockReasonControl.getValue()));
        return true;
    }

    @Override
    public boolean stealNextAction(ValidateControl control) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.block_btn) {
            // The reason value is the code that is later parsed with Long.parseLong. The button is
            // enabled only when this value is non-empty.
            String reasonCode = blockUnblockReasonControl.getValue();
            String reasonName = blockUnblockReasonControl.getDisplayValue();
            String additionalInfo = additionalInfoControl.getValue();
            CorporateCard card = getCard();
            if (card != null) {
                boolean block = isBlock();
                Action action = block ? Action.BLOCK_CORP_CARD : Action.UNBLOCK_CORP_CARD;
                // Keeps what the confirmation step shows: the action, this fragment's simple class
                // name, the block flag, the card's payment system and PAN tail, and the reason's
                // display text.
                CorpCardBlockUnblockConfirmationInfo confirmationInfo = new CorpCardBlockUnblockConfirmationInfo(action,
                        CorpCardBlockUnblockFragment.class.getSimpleName(),
                        block,
                        card.paymentSystem,
                        card.panTail,
                        reasonName);
                Request request = new CorpCardBlockUnblockRequest(card.accountId, additionalInfo, block, Long.parseLong(reasonCode), card.id, action);
                // When a saved bundle is set, the action name stored under "saved_bundle_data"
                // replaces confirmationInfo.action before the base class handles the bundle, so
                // the restored action wins over the one built above.
                request.listener = new ConfirmationRequestListener<CorpCardBlockUnblockFragment>(this, confirmationInfo) {
                    @Override
                    public void setBundle(Bundle bundle) {
                        String value = bundle.getString("saved_bundle_data");
                        Action action = Action.getActionByName(value);
                        confirmationInfo.action = action;
                        super.setBundle(bundle);
                    }
                };
                sendRequest(request);
            }
        } else if (view.getId() == R.id.cancel_btn) {
            // Cancel leaves the screen the same way the toolbar's back arrow does.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
}
