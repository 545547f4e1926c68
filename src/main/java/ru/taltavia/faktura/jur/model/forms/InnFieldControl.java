/*
 * Text field that checks an entered INN against a client report. Once the text passes validation
 * and typing stops for 1250 ms, it requests the report and shows one colored icon per report item
 * beside the input. Tapping the icons opens InnCheckFragment with the report and the INN. When a
 * host is set, the control drives that host fragment's views and sends the request through it, and
 * tapping is disabled. The report and INN are saved with the view state and redrawn on restore.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetClientReportRequest;
import ru.taltavia.faktura.jur.model.InnCheckReport;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.InnReportAdapter;
import ru.taltavia.faktura.jur.ui.fragment.InnCheckFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class InnFieldControl extends TextboxControl implements View.OnClickListener, Handler.Callback {
    /**
     * Message code for the delayed report request; any pending message with it is dropped on each
     * text change.
     */
    private static final int MSG_GET_REPORT = 1;
    public LinearLayout circlesLayout;
    /**
     * The report last shown and the INN it belongs to; afterTextChanged returns early while the
     * text still equals reportInn.
     */
    public ArrayList<InnCheckReport> reportList;
    public String reportInn;
    /**
     * Set by setHost and cast to InnCheckFragment wherever it is used.
     */
    public InnCheckHost host;
    public Handler requestHandler = new Handler(this);

    public InnFieldControl(Context context) {
        super(context, null);
    }

    public InnFieldControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void findViews() {
        super.findViews();
        inflate(getContext(), R.layout.form_inn_circles_layout, findViewById(R.id.container));
        circlesLayout = findViewById(R.id.circles);
        circlesLayout.setOnClickListener(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) circlesLayout.getLayoutParams();
        layoutParams.topToTop = R.id.value_input_layout;
        layoutParams.bottomToBottom = R.id.value_input_layout;
        layoutParams.rightToLeft = R.id.hint_btn;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        // Text set while the base class is still being built, before this class's fields exist.
        if (requestHandler == null) return;
        String inn = value.getText().toString();
        // An unchanged INN keeps the current icons and sends nothing.
        if (inn.equals(reportInn)) {
            return;
        }
        // Any change clears the icons and cancels a pending request, so only the text left after a
        // 1250 ms pause is sent. For example, typing 77 and then 770 within that pause sends one
        // request, for 770.
        reportInn = inn;
        boolean sendRequest = false;
        circlesLayout.setVisibility(GONE);
        circlesLayout.setTag(R.id.tag_req_key, null);
        circlesLayout.removeAllViews();
        requestHandler.removeMessages(MSG_GET_REPORT);
        // One-character texts never send. With a host, the host decides validity. Without one,
        // when checkValidators is false the result is null, which TextUtils.isEmpty treats as
        // valid, so any longer text is sent; otherwise the validators must return an empty result.
        if (inn.length() > 1) {
            String fieldValue = getValue();
            sendRequest = host != null ? ((InnCheckFragment) host).isInnValid(fieldValue) : TextUtils.isEmpty(checkValidators() ? Validator.validate(getContext(), validators, fieldValue, Field.Type.TEXT, true) : null);
        }

        // the report is requested once typing pauses
        if (sendRequest) {
            requestHandler.sendEmptyMessageDelayed(MSG_GET_REPORT, 1250);
        }
        // With a host, its button, list and previous requests are reset. A valid INN also switches
        // the host to its progress state while the request is pending.
        if (host != null) {
            InnCheckFragment innCheckFragment = (InnCheckFragment) host;
            innCheckFragment.button.setVisibility(GONE);
            innCheckFragment.recyclerView.setAdapter(new InnReportAdapter(null));
            innCheckFragment.requestList.clear();
            innCheckFragment.viewState.setEmptyShow(null);
            if (innCheckFragment.isInnValid(inn)) {
                ViewState viewState = innCheckFragment.viewState;
                viewState.emptyHide();
                if (viewState.content.getVisibility() == VISIBLE) {
                    viewState.content.setVisibility(GONE);
                }
                viewState.progressShow();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reads the text when the message fires, not when it was queued. With a host, the request
        // goes through the fragment and its listener, and the host records the INN. Otherwise the
        // request runs through RequestManager with an InnRequestListener.
        if (msg.what == MSG_GET_REPORT) {
            String inn = value.getText().toString();
            if (host != null) {
                InnCheckFragment innCheckFragment = (InnCheckFragment) host;
                Request request = new GetClientReportRequest(inn);
                request.listener = new InnCheckFragment.InnReportListener(innCheckFragment);
                innCheckFragment.sendRequest(request);
                innCheckFragment.inn = inn;
            } else {
                Request request = new GetClientReportRequest(inn);
                request.listener = new InnRequestListener();
                RequestManager.getInstance().execute(request);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a report has arrived, or when there is no fragment.
        if (reportList == null || fragment == null) {
            return;
        }
        UiUtils.hideKeyboard(fragment.getActivity());
        Fragment innCheckFragment = new InnCheckFragment();
        Bundle bundle = new Bundle();
        // The report and INN go to the new fragment under the same keys that InnRequestListener
        // reads.
        bundle.putParcelableArrayList("json/clientEvaluation/getReport", reportList);
        bundle.putString("payeeInn", reportInn);
        innCheckFragment.setArguments(bundle);
        fragment.innerClick(innCheckFragment);
    }

    /**
     * Stores the report and INN and adds one icon per item, tagged with its drawable id. Returns
     * false for a null or empty report. It also returns false at the first GRAY or BLACK item, and
     * later items then get no icon. Returns true only when no item is GRAY or BLACK. Existing
     * icons are not removed here.
     */
    public boolean setResult(ArrayList<InnCheckReport> report, String inn) {
        reportList = report;
        reportInn = inn;
        if (reportList != null && !reportList.isEmpty()) {
            circlesLayout.setVisibility(VISIBLE);
            for (InnCheckReport item : reportList) {
                int resId = item.getColorIcon();
                ImageView icon = (ImageView) LayoutInflater.from(circlesLayout.getContext())
                    .inflate(R.layout.item_inn_check, circlesLayout, false);
                icon.setImageResource(resId);
                icon.setTag(resId);
                circlesLayout.addView(icon);

                if ("GRAY".equals(item.color) ||
                    "BLACK".equals(item.color)
                ) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Makes the icons inert when the control is embedded in a host.
     */
    public void setHost(InnCheckHost host) {
        this.host = host;
        circlesLayout.setOnClickListener(null);
        circlesLayout.setClickable(false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The base state is built and discarded. The saved state wraps the view super state and
        // adds the report, the INN and the fake server value.
        super.onSaveInstanceState();
        InnSavedState savedState = new InnSavedState(getViewSuperState());
        savedState.reportList = reportList;
        savedState.reportInn = reportInn;
        savedState.value = getFakeServerValue();
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A base-class state is restored normally; an InnSavedState also redraws the icons through
        // setResult.
        if (!(state instanceof InnSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        InnSavedState savedState = (InnSavedState) state;
        super.onRestoreInstanceState(savedState);
        setResult(savedState.reportList, savedState.reportInn);
    }

    /**
     * Parcels the base fields first, then the report list, then the INN. The parcel constructor
     * reads them in that order, so the writer and reader must change together.
     */
    public static class InnSavedState extends ValidateControl.SavedState {
        public static final Parcelable.Creator<InnSavedState> CREATOR = new Parcelable.Creator<InnSavedState>() {
            @Override
            public InnSavedState createFromParcel(Parcel in) {
                return new InnSavedState(in);
            }

            @Override
            public InnSavedState[] newArray(int size) {
                return new InnSavedState[size];
            }
        };
        public ArrayList<InnCheckReport> reportList;
        public String reportInn;

        public InnSavedState(Parcelable in) {
            super(in);
        }

        private InnSavedState(Parcel source) {
            super(source);
            reportList = source.createTypedArrayList(InnCheckReport.CREATOR);
            reportInn = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(reportList);
            dest.writeString(reportInn);
        }
    }

    public interface InnCheckHost {
    }

    /**
     * An inner class, so its results go into the control that created it.
     */
    public class InnRequestListener extends NotVisibleRequestListener {
        @Override
        public void setBundle(Bundle bundle) {
            // A response for an INN other than the current reportInn is ignored, so a late reply
            // for older text shows nothing.
            String inn = bundle.getString("payeeInn", "");
            if (inn.equals(reportInn)) {
                setResult(bundle.getParcelableArrayList("json/clientEvaluation/getReport"), inn);
            }
        }

        @Override
        public void onError(Request request) {
            // On error the stored report and reportInn are cleared, so the next text change is
            // handled as new.
            InnFieldControl.this.setResult(null, null);
        }
    }
}
