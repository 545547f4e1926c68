/*
 * Shows a counterparty check by INN. The screen either displays a report passed in its arguments
 * under "json/clientEvaluation/getReport" together with "payeeInn", or, with no report, shows an
 * input field and an empty state. InnFieldControl gets this fragment as its host.
 * InnReportListener stores a fetched report in the report field and redraws through showData,
 * which lets the field accept or reject it. The button then asks for a detailed report URL through
 * UrlReportListener, which either asks the user to confirm an offer and resends the request with
 * its flag set, or opens the returned URL.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetClientUrlReportRequest;
import ru.taltavia.faktura.jur.model.InnCheckReport;
import ru.taltavia.faktura.jur.model.forms.InnFieldControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.InnReportAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class InnCheckFragment extends DataDroidFragment implements View.OnClickListener, InnFieldControl.InnCheckHost {
    public InnFieldControl innField;
    public RecyclerView recyclerView;
    public Button button;
    public ViewState viewState;
    /**
     * Report entries from the arguments or from InnReportListener; null until one arrives, and
     * passed to the field by showData.
     */
    public ArrayList<InnCheckReport> report;
    /**
     * Number the report belongs to; both URL requests are built from it.
     */
    public String inn;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * True only for a length of 10 or 12, so an 11-character string gives false. Only the length
     * is checked, so the characters themselves are not validated.
     */
    public boolean isInnValid(String inn) {
        return inn.length() == 10 || inn.length() == 12;
    }

    @Override
    public void onClick(View v) {
        // The second argument is false on this first request; the dialog's continue button repeats
        // the request with true.
        GetClientUrlReportRequest request = new GetClientUrlReportRequest(inn, false);
        request.listener = new UrlReportListener(this);
        sendRequest(request);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_inn_check, container, false);
        viewState = new ViewState(root, savedInstanceState, false, R.drawable.ic_inn_check);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(root, false, true, true);
        // Both arguments are optional; without a report the screen starts in input mode below.
        report = getArguments() != null ? getArguments().getParcelableArrayList("json/clientEvaluation/getReport") : null;
        inn = getArguments() != null ? getArguments().getString("payeeInn") : null;
        innField = root.findViewById(R.id.inn_field);
        innField.setHost(this);
        recyclerView = root.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
        button = root.findViewById(R.id.btn);
        button.setOnClickListener(this);
        TextView innTitle = root.findViewById(R.id.inn_title);
        // With a report, the field and its title are hidden and the result can't be re-entered
        // here. Without one, the button stays hidden until showData accepts a report.
        if (report != null) {
            showData();
            innField.setVisibility(View.GONE);
            innTitle.setVisibility(View.GONE);
        } else {
            innField.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            viewState.setEmptyShow(0);
        }
        return root;
    }

    public final void showData() {
        viewState.setContentShow();
        // When setResult rejects the report, the list is cleared and the first entry's hint is
        // shown when the report holds at least one entry.
        if (innField.setResult(report, inn)) {
            recyclerView.setAdapter(new InnReportAdapter(report));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            recyclerView.setAdapter(new InnReportAdapter(null));
            if (report != null && !report.isEmpty()) {
                viewState.setEmptyShow(report.get(0).hint);
            } else {
                viewState.setEmptyShow(0);
            }
        }
        // Runs on both branches, after the adapter and empty state are set.
        UiUtils.hideKeyboard(getActivity());
    }

    public static class InnReportListener extends InsteadOfContentRequestListener<InnCheckFragment> {
        public InnReportListener(InnCheckFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle responseData) {
            // Replaces any earlier report before redrawing.
            fragment.report = responseData.getParcelableArrayList("json/clientEvaluation/getReport");
            fragment.showData();
        }
    }

    public static class UrlReportListener extends OverContentRequestListener<InnCheckFragment> {
        public UrlReportListener(InnCheckFragment fragment) {
            super(fragment);
        }

        @Override
        public void setBundle(Bundle responseData) {
            // Both keys are read, but a non-empty offer text takes priority over the URL.
            String url = responseData.getString("json/clientEvaluation/getDetailedReport");
            String offerText = responseData.getString("json/clientEvaluation/confirmServiceEnable");

            if (!TextUtils.isEmpty(offerText) && fragment.getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                Spanned message = UiUtils.getHtmlFromString(fragment.getString(R.string.inn_check_offer_message, offerText));
                builder.setMessage(message);
                builder.setPositiveButton(R.string.text_continue, (dialog, which) -> {
                    // Confirming resends for the same inn with the flag set. The new listener
                    // handles the reply the same way, so another offer text would show the dialog
                    // again.
                    GetClientUrlReportRequest request = new GetClientUrlReportRequest(fragment.inn, true);
                    request.listener = new UrlReportListener(fragment);
                    fragment.sendRequest(request);
                });
                builder.setNegativeButton(R.string.negative, null);
                AlertDialog alert = builder.create();
                alert.show();
                // The message view exists only after show(), so links in the HTML message are made
                // clickable here. Without the movement method they would render but not respond to
                // taps.
                TextView dialogContent = alert.findViewById(android.R.id.message);
                if (dialogContent != null) {
                    dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if (url != null) {
                // Reached only when there is no offer text (or no activity) and a URL came back;
                // otherwise nothing happens.
                AppUtils.actionView(fragment.getActivity(), url);
            }
        }
    }
}
