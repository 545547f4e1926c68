/*
 * Supplies the confirmation texts for turning push notifications on or off for an organization on
 * a device. Titles and messages are picked from string resources by isActivate, with orgName and
 * deviceName filled in as arguments. No action is passed to ConfirmationInfo; the fragment's
 * simple class name fills the debug info slot instead. The three fields of this class travel in a
 * Parcel after the parent's fields.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.PushActivateFragment;

public class PushConfirmationInfo extends ConfirmationInfo {

    public String orgName;
    public String deviceName;
    public boolean isActivate;

    public PushConfirmationInfo(String orgName, String deviceName, boolean isActivate) {
        super(
                null,
                PushActivateFragment.class.getSimpleName()
        );
        this.orgName = orgName;
        this.deviceName = deviceName;
        this.isActivate = isActivate;
    }

    @Override
    public String getActionTitle(Context context) {
        return context.getString(R.string.reconfirmation);
    }

    @Override
    public String getConfirmTitle(Context context) {
        return context.getString(R.string.notifications_connect_msg, orgName);
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.notifications_device);
    }

    @Override
    public String getConfirmInfo(Context context) {
        return deviceName;
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // isActivate only selects between the connected and disconnected titles, and no argument
        // is inserted.
        return context.getString(isActivate ? R.string.notifications_connected_title : R.string.notifications_disconnected_title);
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_push_confirmed;
    }

    /**
     * The connected message takes both the organization and device names, while the disconnected
     * message takes only the organization name.
     */
    @Override
    public String getConfirmedMessage(Context context) {
        //noinspection ConstantConditions
        return isActivate
                ? context.getString(R.string.notifications_connected_msg, orgName, deviceName)
                : context.getString(R.string.notifications_disconnected_msg, orgName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(orgName);
        dest.writeString(deviceName);
        dest.writeByte((byte) (isActivate ? 1 : 0));
    }

    public PushConfirmationInfo(Parcel in) {
        super(in);
        this.orgName = in.readString();
        this.deviceName = in.readString();
        // Reads orgName, deviceName and the flag byte after the parent's fields, in the order
        // writeToParcel writes them; any byte other than 1 means deactivation.
        this.isActivate = in.readByte() == 1;
    }

    public static final Parcelable.Creator<PushConfirmationInfo> CREATOR
            = new Parcelable.Creator<PushConfirmationInfo>() {
        public PushConfirmationInfo createFromParcel(Parcel in) {
            return new PushConfirmationInfo(in);
        }

        public PushConfirmationInfo[] newArray(int size) {
            return new PushConfirmationInfo[size];
        }
    };
}
