/*
 * Builds a plain alert with an optional title, an optional message and up to two buttons,
 * configured entirely through an argument bundle. SimpleDialogBuilder writes the bundle in
 * prepareArguments, and onCreateDialog reads the same keys back, leaving out every element whose
 * id is 0. On each button click, the parent fragment and then the activity are notified if they
 * implement ClickListener, with the request code read in onActivityCreated. A fragment result is
 * sent after that.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Dialog fragment that has a title, a message, 'OK' button and 'Cancel' button.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Request code echoed back to ClickListener; it stays 0 when there are no arguments or no
     * "request_code" key.
     */
    public int mRequestCode;

    @NonNull
    public static SimpleDialogBuilder createBuilder(@NonNull FragmentActivity activity) {
        // Uses the application context, not the activity, and adds the dialog through the
        // activity's support fragment manager.
        return new SimpleDialogBuilder(activity.getApplicationContext(), activity.getSupportFragmentManager(), SimpleDialogFragment.class);
    }

    @NonNull
    public static SimpleDialogBuilder createBuilder(@NonNull Fragment fragment) {
        // Adds the dialog through the manager the given fragment is attached to, with the app-wide
        // context from CoreApp.
        return new SimpleDialogBuilder(CoreApp.getAppContext(), fragment.getFragmentManager(), SimpleDialogFragment.class);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getInt("request_code", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Bundle arguments = getArguments();

        // Absent ids read as 0, which the checks below treat as not set, so that element is left
        // out.
        final int titleId = arguments.getInt("title_id");
        if (titleId != 0) {
            builder.setTitle(titleId);
        }

        // A non-empty message string wins over message_id. For example, a null message with
        // message_id set shows the resource text; with both set, only the string is shown.
        final String message = arguments.getString("message");
        if (!TextUtils.isEmpty(message)) {
            // is_html defaults to false when missing, which keeps the text plain instead of
            // parsing it as HTML.
            final CharSequence text = arguments.getBoolean("is_html", false) ? UiUtils.getHtmlFromString(message) : message;
            builder.setMessage(text);
        } else {
            final int messageId = arguments.getInt("message_id");
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
        }
        final int positiveButtonId = arguments.getInt("positive_button_id");
        if (positiveButtonId != 0) {
            builder.setPositiveButton(positiveButtonId, (dialog, which) -> {
                // The parent fragment is notified first, then the activity, each only if it
                // implements ClickListener.
                Fragment listener = getParentFragment();
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).onDialogClicked(Button.POSITIVE, mRequestCode);
                }
                Activity activity = getActivity();
                if (activity instanceof ClickListener) {
                    ((ClickListener) activity).onDialogClicked(Button.POSITIVE, mRequestCode);
                }
                // The answer also goes out as the "simpleDialogButtonClicked" fragment result.
                new SimpleDialogFragmentPositiveClickListener(this).onClick(dialog, which);
            });
        }
        final int negativeButtonId = arguments.getInt("negative_button_id");
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, (dialog, which) -> {
                Fragment listener = getParentFragment();
                if (listener instanceof ClickListener) {
                    ((ClickListener) listener).onDialogClicked(Button.NEGATIVE, mRequestCode);
                }
                Activity activity = getActivity();
                if (activity instanceof ClickListener) {
                    ((ClickListener) activity).onDialogClicked(Button.NEGATIVE, mRequestCode);
                }
                // The answer also goes out as the "simpleDialogButtonClicked" fragment result.
                new SimpleDialogFragmentNegativeClickListener(this).onClick(dialog, which);
            });
        }
        return builder.create();
    }

    /**
     * Tells ClickListener which of the two buttons was pressed.
     */
    public enum Button {POSITIVE, NEGATIVE}

    public static class SimpleDialogBuilder extends BaseDialogBuilder {

        /**
         * Copied into the bundle by prepareArguments; any id left at 0 leaves that element out of
         * the dialog.
         */
        public String mMessage;
        public int mMessageId;
        public int mTitleId;
        public int mPositiveButtonTextId;
        public int mNegativeButtonTextId;

        public SimpleDialogBuilder(final Context context, final FragmentManager fragmentManager, final Class<? extends DialogFragment> dialogFragment) {
            super(context, fragmentManager, dialogFragment);
        }

        @NonNull
        @Override
        public SimpleDialogBuilder self() {
            return this;
        }

        @NonNull
        @Override
        public Bundle prepareArguments() {
            // With no positive label, the negative button is given R.string.positive, so a builder
            // that sets only a message yields one button with that text. With a positive label but
            // no negative one, the negative button defaults to R.string.negative.
            if (mPositiveButtonTextId == 0) {
                mNegativeButtonTextId = R.string.positive;
            } else if (mNegativeButtonTextId == 0) {
                mNegativeButtonTextId = R.string.negative;
            }
            final Bundle bundle = new Bundle();
            bundle.putBoolean("is_html", false);
            bundle.putString("message", mMessage);
            bundle.putInt("message_id", mMessageId);
            bundle.putInt("title_id", mTitleId);
            bundle.putInt("positive_button_id", mPositiveButtonTextId);
            bundle.putInt("negative_button_id", mNegativeButtonTextId);
            return bundle;
        }
    }
}
