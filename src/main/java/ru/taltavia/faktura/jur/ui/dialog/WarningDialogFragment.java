/*
 * Builds an alert with a message and up to three buttons from an argument bundle that
 * WarningDialogBuilder fills in prepareArguments. onCreateDialog reads the same keys, leaving out
 * any element whose id is 0 or whose message is empty. The positive button is wired to Button.NEXT
 * and the neutral button to Button.VIEW.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Alert whose positive and neutral buttons report to the activity and as a fragment result; the
 * negative button only closes.
 */
public class WarningDialogFragment extends DialogFragment {

    private static final String URI_BUTTON = "uri_button";
    /**
     * Bundle key for the neutral button label; 0 leaves that button out.
     */
    private static final String NEUTRAL_BUTTON_ID = "neutral_button_id";

    /**
     * Identifies which reporting button was pressed; the negative button has no entry because it
     * reports nothing.
     */
    public enum Button {NEXT, VIEW}

    public static class WarningDialogBuilder extends BaseDialogBuilder {

        /**
         * Copied into the bundle by prepareArguments; zero ids and an empty message leave the
         * matching element out.
         */
        public String mMessage;
        public int mMessageId;
        public int mPositiveButtonTextId;
        public int mNegativeButtonTextId;
        public int mNeutralButtonTextId;
        /**
         * Bundled under the "uri_button" key.
         */
        public String mUri;

        public WarningDialogBuilder(final Context context, final FragmentManager fragmentManager, final Class<? extends DialogFragment> dialogFragment) {
            super(context, fragmentManager, dialogFragment);
        }

        @NonNull
        @Override
        public WarningDialogBuilder self() {
            return this;
        }

        @NonNull
        @Override
        public Bundle prepareArguments() {
            if (mNegativeButtonTextId == 0) {
                // An explicit negative label is kept. Otherwise, a warning with no positive label
                // gets one negative button with the R.string.positive text, and one with a
                // positive label gets a negative button labelled R.string.negative.
                mNegativeButtonTextId = (mPositiveButtonTextId == 0) ? R.string.positive : R.string.negative;
            }
            final Bundle bundle = new Bundle();
            bundle.putString("message", mMessage);
            bundle.putInt("message_id", mMessageId);
            // Warnings built here carry no title, since onCreateDialog sets one only for a
            // non-zero title_id.
            bundle.putInt("title_id", 0);
            bundle.putInt("positive_button_id", mPositiveButtonTextId);
            bundle.putInt("negative_button_id", mNegativeButtonTextId);
            bundle.putInt(NEUTRAL_BUTTON_ID, mNeutralButtonTextId);
            bundle.putString(URI_BUTTON, mUri);
            return bundle;
        }

    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            args.getInt("request_code", 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int titleId = getArguments().getInt("title_id");
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        final String message = getArguments().getString("message");
        // A non-empty message string takes precedence; message_id is used only when the string is
        // null or empty.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            final int messageId = getArguments().getInt("message_id");
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
        }
        final int positiveButtonId = getArguments().getInt("positive_button_id");
        if (positiveButtonId != 0) {
            // The activity is notified with the enum ordinal as request code, 0 for NEXT and
            // 1 for VIEW.
            builder.setPositiveButton(positiveButtonId, (dialog, which) -> {
                Activity activity = getActivity();
                if (activity instanceof ClickListener) {
                    ((ClickListener) activity).onDialogClicked(Button.NEXT, Button.NEXT.ordinal());
                }
                // The answer also goes out as the "warningDialogButtonClicked" fragment result.
                new WarningDialogFragmentNextClickListener(this).onClick(dialog, which);
            });
        }
        final int negativeButtonId = getArguments().getInt("negative_button_id");
        if (negativeButtonId != 0) {
            // The empty listener still lets AlertDialog dismiss the dialog on click, with no
            // callback and no fragment result.
            builder.setNegativeButton(negativeButtonId,(dialog, which) -> {/*Cancel action*/});
        }
        final int neutralButtonId = getArguments().getInt(NEUTRAL_BUTTON_ID);
        if (neutralButtonId != 0) {
            // The neutral button reports the same way as the positive one, but with Button.VIEW.
            builder.setNeutralButton(neutralButtonId, (dialog, which) -> {
                Activity activity = getActivity();
                if (activity instanceof ClickListener) {
                    ((ClickListener) activity).onDialogClicked(Button.VIEW, Button.VIEW.ordinal());
                }
                // The answer also goes out as the "warningDialogButtonClicked" fragment result.
                new WarningDialogFragmentViewClickListener(this).onClick(dialog, which);
            });
        }
        return builder.create();
    }

}
