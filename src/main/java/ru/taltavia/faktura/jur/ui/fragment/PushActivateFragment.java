/*
 * Offers push notifications for the current organisation and manages the devices already
 * registered. With the "OFFER" argument the offer view shows at once. Otherwise the notification
 * channels are requested, and NotificationChannelsListener lists each PUSH device or falls back to
 * the offer view. The connect buttons send RegisterPushRequest through a confirmation listener, a
 * device's delete button sends UpdateChannelRequest after a dialog, and any other click goes back.
 * A preference keyed by login, bank and organisation records whether the offer is still needed; a
 * back press and a successful registration set it to false.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetNotificationChannelsRequest;
import ru.taltavia.faktura.jur.api.network.request.RegisterPushRequest;
import ru.taltavia.faktura.jur.api.network.request.UpdateChannelRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.model.ClientNotification;
import ru.taltavia.faktura.jur.model.NotificationChannel;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.PushConfirmationInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.request.Request;

/**
 * Фрагмент с предложением активировать пуш-уведомления
 */
public class PushActivateFragment extends DataDroidFragment implements View.OnClickListener, BackInterface {

    /**
     * deviceView lists registered devices and offerView holds the invitation text; the listener
     * shows one and hides the other.
     */
    public View deviceView, offerView;
    public View offerButton;
    public Button button;
    public String orgName;
    /**
     * Stays null unless restored from saved state or kept from a request that hit a connection
     * error; it is sent as is with RegisterPushRequest.
     */
    public String pushToken;
    public ArrayList<NotificationChannel> channels;
    /**
     * Created in onCreateView; offer mode and the channel listener switch it to content once the
     * views are filled.
     */
    public ViewState viewState;

    /**
     * Example: for bank id 5 and organisation id 12 the key is the saved login followed by
     * "need_push_5_12", so each login, bank and organisation has its own flag.
     */
    public static String getKey() {
        String bankId = String.valueOf(BanksHelper.getCurrentBankId());
        String orgId = String.valueOf(BanksHelper.getCurrentOrgId());
        return LoginFragment.getSavedLogin() + "need_push_" + bankId + "_" + orgId;
    }

    public static boolean isPushActivateRequired() {
        Bank bank = BanksHelper.getCurrentBank();
        BankSettings settings = bank != null ? bank.settings : null;
        // When the bank disallows push notifications the offer is not required. Otherwise a key
        // never written reads as true, so the offer stands until it is set to false.
        if (settings != null && settings.pushNotificationAllowed) {
            return FakturaApp.getPrefs().getBoolean(getKey(), true);
        }
        return false;
    }

    public static void setPushActivateRequired(boolean val) {
        Bank bank = BanksHelper.getCurrentBank();
        BankSettings settings = bank != null ? bank.settings : null;
        // Writes nothing when push notifications are not allowed, matching the false that
        // isPushActivateRequired returns in that case.
        if (settings != null && settings.pushNotificationAllowed) {
            FakturaApp.getPrefs().edit().putBoolean(getKey(), val).apply();
        }
    }

    @Override
    public boolean customBackBehaviour() {
        // Leaving the screen by back counts as declining, so the offer is no longer required for
        // this key.
        setPushActivateRequired(false);
        return false;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_push_offer, container, false);
        viewState = new ViewState(v, savedInstanceState, false);
        // Channels are restored too, though the non-offer path below requests them again.
        if (savedInstanceState != null) {
            pushToken = savedInstanceState.getString("pushId");
            channels = savedInstanceState.getParcelableArrayList("json/notifications/getList");
        }

        deviceView = v.findViewById(R.id.device_view);
        button = deviceView.findViewById(R.id.btn);
        button.setOnClickListener(this);

        Organization organization = BanksHelper.getCurrentOrganization();
        // With no current organisation, an empty name fills the hint and title strings.
        orgName = organization != null ? organization.name : "";
        String hint = getString(R.string.notifications_hint, orgName,
                getString(R.string.app_name));
        TextView hintTv = deviceView.findViewById(R.id.hint);
        hintTv.setText(hint);

        offerView = v.findViewById(R.id.offer_view);
        TextView titleTv = offerView.findViewById(R.id.title);
        titleTv.setText(getString(R.string.notifications_offer_title, orgName));
        TextView offerHint = offerView.findViewById(R.id.text);
        offerHint.setText(getString(R.string.notifications_offer_hint, orgName));

        offerButton = v.findViewById(R.id.connect_btn);
        offerButton.setOnClickListener(this);
        View laterButton = v.findViewById(R.id.later_btn);
        laterButton.setOnClickListener(this);

        // Missing arguments mean device mode.
        boolean showOffer = getArguments() != null && getArguments().getBoolean("OFFER");
        if (showOffer) {
            // Offer mode needs no server data, so the toolbar and device view are hidden and
            // content shows without a request.
            AppUtils.applyInsets(v, true, true, false);
            v.findViewById(R.id.toolbar).setVisibility(View.GONE);
            deviceView.setVisibility(View.GONE);
            offerView.setVisibility(View.VISIBLE);
            offerButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.VISIBLE);
            viewState.setContentShow();
        } else {
            Toolbar toolbar = v.findViewById(R.id.toolbar);
            // The toolbar's back button goes through the activity's back press.
            toolbar.setNavigationOnClickListener(v2 -> getActivity().onBackPressed());
            AppUtils.applyInsets(toolbar, true, false, false);
            AppUtils.applyInsets(v, false, true, false);
            // The content is filled in by NotificationChannelsListener when the channels arrive.
            Request request = new GetNotificationChannelsRequest();
            request.listener = new NotificationChannelsListener(this);
            sendRequest(request);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // pushToken is saved even when null.
        outState.putString("pushId", pushToken);
        if (channels != null) {
            outState.putParcelableArrayList("json/notifications/getList", channels);
        }
    }

    @Override
    public void onClick(View v) {
        // The device-list button and the offer button start the same registration, with the device
        // model as the name.
        if (v.getId() == R.id.connect_btn || v.getId() == R.id.btn) {
            PushConfirmationInfo info = new PushConfirmationInfo(orgName, Build.MODEL, true);
            Request request = new RegisterPushRequest(Build.MODEL, pushToken);
            request.listener = new RegisterRequestListener(this, info);
            sendRequest(request);

        } else if (v.getId() == R.id.delete) {
            // The channel was stored in the button's tag when the device list was built.
            NotificationChannel channel = (NotificationChannel) v.getTag(R.id.tag_req_key);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.notifications_disconnect_text);
            builder.setPositiveButton(R.string.notifications_disconnect, (dialog, which) -> {
                Request request = new UpdateChannelRequest(channel);
                request.listener = new DeleteRequestListener(this);
                sendRequest(request);
            });
            // The negative button only closes the dialog.
            builder.setNegativeButton(R.string.negative, null);
            builder.show();

        } else {
            // Any other click, such as the later button, leaves the screen; nothing happens while
            // the fragment has no activity.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    public static class NotificationChannelsListener
            extends InsteadOfContentRequestListener<PushActivateFragment> {

        public NotificationChannelsListener(PushActivateFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            ArrayList<ClientNotification> clientNotifications =
                    bundle.getParcelableArrayList("json/notifications/getList");
            // Only the first ClientNotification's channel list is used; a null or empty reply
            // gives no channels.
            ArrayList<NotificationChannel> channels = clientNotifications != null && !clientNotifications.isEmpty()
                    ? clientNotifications.get(0).notificationChannelList : null;

            PushActivateFragment fragment = this.fragment;
            fragment.channels = channels;

            LinearLayout devList = fragment.deviceView.findViewById(R.id.device_list);
            // Old rows are cleared so a repeated reply does not duplicate devices.
            devList.removeAllViews();
            boolean thisPush = false;
            if (channels != null && !channels.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(devList.getContext());
                for (NotificationChannel channel : channels) {
                    // A channel belongs to this device when its address equals the session
                    // instance id.
                    boolean current = Session.getInstanceId().equals(channel.address);
                    // Only PUSH channels get a row; other delivery types are skipped.
                    if ("PUSH".equals(channel.notificationDeliveryType)) {
                        thisPush |= current;
                        View item = inflater.inflate(R.layout.item_channel_device, devList, false);
                        View delBtn = item.findViewById(R.id.delete);
                        delBtn.setTag(R.id.tag_req_key, channel);
                        delBtn.setOnClickListener(fragment);
                        TextView titleTv = item.findViewById(R.id.name);
                        titleTv.setText(current
                                ? fragment.getString(R.string.notifications_current_device, Build.MODEL)
                                : fragment.getString(R.string.notifications_another_device));
                        devList.addView(item);
                    }
                }
            }

            // Example: two PUSH channels, one matching this device, give two rows, and thisPush
            // hides the connect button and the device hint. With no PUSH rows at all, even if
            // other channel types exist, the offer view is shown instead.
            if (devList.getChildCount() > 0) {
                fragment.button.setVisibility(thisPush ? View.GONE : View.VISIBLE);
                int devHintVisible = thisPush ? View.GONE : View.VISIBLE;
                fragment.deviceView.findViewById(R.id.device_hint).setVisibility(devHintVisible);
                fragment.deviceView.setVisibility(View.VISIBLE);
                fragment.offerView.setVisibility(View.GONE);
            } else {
                fragment.deviceView.setVisibility(View.GONE);
                fragment.offerView.setVisibility(View.VISIBLE);
                fragment.offerButton.setVisibility(View.VISIBLE);
            }

            fragment.viewState.setContentShow();
        }
    }

    public static class RegisterRequestListener
            extends ConfirmationRequestListener<PushActivateFragment> {

        public RegisterRequestListener(PushActivateFragment fragment, PushConfirmationInfo info) {
            super(fragment, info);
        }

        /**
         * After a connection error the request's pushId parameter is kept, so the next attempt and
         * the saved state reuse it.
         */
        @Override
        public void onRequestConnectionError(Request request, String error) {
            super.onRequestConnectionError(request, error);
            fragment.pushToken = request.getParameterValue("pushId");
        }

        @Override
        public void setBundle(Bundle bundle) {
            super.setBundle(bundle);
            // A successful registration clears the offer flag after the base confirmation
            // handling.
            setPushActivateRequired(false);
        }
    }

    public static class DeleteRequestListener
            extends OverContentRequestListener<PushActivateFragment> {

        public DeleteRequestListener(PushActivateFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Unlike registration, the info carries no device model and false as its last value.
            PushConfirmationInfo info = new PushConfirmationInfo(fragment.orgName, null, false);
            ConfirmedFragment confirmedFragment = new ConfirmedFragment();
            Bundle args = new Bundle();
            args.putParcelable("info_key", info);
            confirmedFragment.setArguments(args);
            // The confirmation screen is opened through popupClick when the update reply arrives.
            fragment.popupClick(confirmedFragment);
        }
    }
}
