/*
 * Shows a popup with the details of one card motion passed in the fragment arguments: date, hold
 * marker, title, signed amount, correspondent and details. The layout is inflated into the content
 * container provided by PopupFragment, and every view lookup goes through that container. The
 * title and the export row depend on whether the motion carries a linked operation.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CardMotionPopupFragment extends PopupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_card_motion, content);

        // Without a parcel under this key the popup returns with the inflated layout left
        // unfilled.
        CardMotion cardMotion = requireArguments().getParcelable("json/card/motions");
        if (cardMotion == null) {
            return rootView;
        }
        TextView tvTitle = content.findViewById(R.id.title);
        TextView tvDate = content.findViewById(R.id.date);
        String cardMotionDate = cardMotion.getDate();
        // Stays null when the server date is absent or cannot be parsed, and the label then gets
        // an empty string in place of the date.
        Date date = null;
        if (cardMotionDate != null) {
            try {
                date = TimeUtils.SERVER_OUT_DATE_TIME_FORMAT.parse(cardMotionDate);
            } catch (ParseException ignored) {
                date = null;
            }
        }
        String stringDate = date == null ? "" : TimeUtils.DATE_TIME_MONTH_FORMAT.format(date);
        tvDate.setText(getString(R.string.operation_from_date, stringDate));
        View textView = content.findViewById(R.id.hold);

        // The hold marker is shown only when the motion is on hold, and it is removed from the
        // layout otherwise.
        textView.setVisibility(cardMotion.isHold() ? View.VISIBLE : View.GONE);
        Operation operation = cardMotion.motion;
        // With a linked operation the title shows its document name and number, and the export row
        // with its two dividers is shown. Without one, a generic card-motion title is used and
        // those three views are hidden.
        if (operation != null) {
            tvTitle.setText(getString(R.string.operation_type_number, operation.docName, operation.number));
            content.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            content.findViewById(R.id.export).setVisibility(View.VISIBLE);
            content.findViewById(R.id.export_divider).setVisibility(View.VISIBLE);
            content.findViewById(R.id.export).setOnClickListener(v -> {
            });
        } else {
            tvTitle.setText(R.string.corp_card_motion);
            content.findViewById(R.id.divider).setVisibility(View.GONE);
            content.findViewById(R.id.export).setVisibility(View.GONE);
            content.findViewById(R.id.export_divider).setVisibility(View.GONE);
        }
        TextView sum = content.findViewById(R.id.sum);
        // Text and colour both come from the same amount, so the sign shown and the colour agree.
        sum.setText(NumberUtils.formatSignedSumCurWithSpan(cardMotion.getAmount(), cardMotion.getCurrencyCode()));
        sum.setTextColor(UiUtils.getSumColor(cardMotion.getAmount()));
        LinearLayout otherInfo = content.findViewById(R.id.other_info);
        // Each call appends a labelled row to other_info, so correspondent always comes before
        // details.
        PropsHelper.addPropsView(
                otherInfo.getContext().getString(R.string.corp_card_motion_correspondent),
                cardMotion.correspondentInfo, otherInfo);
        PropsHelper.addPropsView(
                otherInfo.getContext().getString(R.string.corp_card_motion_details),
                cardMotion.details, otherInfo);
        return rootView;
    }

    @Override
    public ViewStateInterface getViewState() {
        // The popup has no view state of its own, so null is returned.
        return null;
    }
}
