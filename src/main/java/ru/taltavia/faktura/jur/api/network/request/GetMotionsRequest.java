/*
 * Requests one page of account motions, optionally narrowed by an amount and date filter, and
 * returns them as a MotionsList in a Bundle. The constructor keeps accountId, the given Motion and
 * the lastId cursor in fields as well as sending the first and last, because parse needs all
 * three. accountId and whether lastId was set go into the Bundle, and the Motion is merged into
 * the parsed list through AppUtils.addAll. writeToParcel and the Parcel constructor carry these
 * fields in the same order after the base state.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetMotionsRequest extends Request {

    /**
     * Kept because parse passes it to AppUtils.addAll together with the parsed motions, so it must
     * survive parceling.
     */
    public Motion motion;
    public Long lastOperationId;
    public long accountId;

    public GetMotionsRequest(long accountId, String number, Filter filter, Integer pageSize, Long lastId, Motion motion) {
        super("json/getMotions", NetworkConnection.Method.POST);
        this.motion = motion;
        lastOperationId = lastId;

        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
        // pageSize must not be null, because unboxing it with intValue throws
        // NullPointerException.
        appendParameter("count", pageSize.intValue());
        // lastId may be null. It is also kept in lastOperationId so parse can report whether a
        // cursor was given.
        appendParameter("lastId", lastId);
        // With no filter, none of the four range parameters is appended.
        if (filter != null) {
            appendParameter("minAmount", filter.minAmount);
            appendParameter("maxAmount", filter.maxAmount);
            appendParameter("dateFrom", filter.dateFrom);
            appendParameter("dateTo", filter.dateTo);
        }
        this.accountId = accountId;
        appendParameter("accountId", accountId);
        appendParameter("type", number);
    }

	@Override
	public Bundle parse(String response) throws JSONException, CustomRequestException {
		JsonElement json = ErrorHandler.processErrors(response);

        Bundle result = new Bundle();
        result.putLong("motion_acc_ID", accountId);
        // True only when a lastId was supplied: lastId 42 gives true, and lastId null gives false.
        result.putBoolean("has_op", lastOperationId != null);

        Gson gson = new Gson();
        MotionsList motions = gson.fromJson(json, MotionsList.class);
        // The list returned by AppUtils.addAll replaces the parsed list before the MotionsList is
        // stored.
        motions.motions = AppUtils.addAll(null, motions.motions, motion);

        result.putParcelable("json/getMotions", motions);
        return result;
	}

	public static final Parcelable.Creator<GetMotionsRequest> CREATOR = new Parcelable.Creator<GetMotionsRequest>() {
		@Override
		public GetMotionsRequest createFromParcel(Parcel in) {
			return new GetMotionsRequest(in);
		}

		@Override
		public GetMotionsRequest[] newArray(int size) {
			return new GetMotionsRequest[size];
		}
	};

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(accountId);
        dest.writeParcelable(motion, flags);
        // writeValue can carry a null Long, which writeLong cannot. The Parcel constructor reads
        // these three values in exactly this order.
        dest.writeValue(lastOperationId);
    }

    public GetMotionsRequest(Parcel in) {
		super(in);
		accountId = in.readLong();
		motion = in.readParcelable(Motion.class.getClassLoader());
		lastOperationId = (Long) in.readValue(Long.class.getClassLoader());
	}
}
