/*
 * Shows a rate-the-app prompt and records when it may be shown again in the shared preference
 * "show_time_key". A "yes" opens the store page. A "no" opens a dialog offering to email a review.
 * The dialog's answer comes back as a fragment result and is dispatched to the positive or cancel
 * handler. Every exit path logs an analytics event tagged with whether the key was still absent,
 * then closes through the activity's back handling and updates the stored time.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, ISimpleDialogListener, BackInterface {

    /**
     * True only while the preference key has never been written; any call to setShowAgain writes
     * it, so this flips to false after the first close of any kind.
     */
    public static boolean isFirstTime() {
        return !FakturaApp.getPrefs().contains("show_time_key");
    }

    public static void setShowAgain(boolean shouldShow) {
        // The only case that stores a future time is the first call with shouldShow true, which
        // stores now plus seven days. Every later call, and any call with false, stores -1. For
        // example, a first close schedules a week later, and a second close overwrites that with
        // -1.
        long time = shouldShow && isFirstTime() ? System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS : -1;
        FakturaApp.getPrefs().edit().putLong("show_time_key", time).apply();
    }

    @Override
    public boolean customBackBehaviour() {
        // Logs before setShowAgain so the event's first-time flag reflects the state before this
        // close writes the key.
        AppUtils.logFeedbackEvent("FBCollection_Close", isFirstTime());
        setShowAgain(true);
        return false;
    }

    @Override
    public boolean onCancelButtonClicked(int dialogRequestCode) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            AppUtils.logFeedbackEvent("FBCollection_Dislike_Close", isFirstTime());
            activity.onBackPressed();
            // Runs after onBackPressed, so the -1 written here is the last value this method
            // leaves in preferences.
            setShowAgain(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The three buttons are wired to this listener in onCreateView, so their ids are the only
        // cases handled here.
        switch (v.getId()) {
        case R.id.btn_yes:
            AppUtils.logFeedbackEvent("FBCollection_Like", isFirstTime());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=ru.taltavia.faktura.jur.razvitiestolica"));
            // Prefers the store app's market URI and falls back to the web page when no activity
            // can handle it.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {

                activity.startActivity(intent);
            } else {
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=ru.taltavia.faktura.jur.razvitiestolica"));
                activity.startActivity(intent);
            }
            activity.onBackPressed();
            setShowAgain(false);
            break;
        case R.id.btn_no:
            AppUtils.logFeedbackEvent("FBCollection_Dislike", isFirstTime());
            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
            builder.mPositiveButtonTextId = R.string.feedback_leave_review;
            // The layout id doubles as the dialog request code; onPositiveButtonClicked only acts
            // when it receives this same value back.
            SimpleDialogFragment.SimpleDialogBuilder requestBuilder =
                    (SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(R.layout.fragment_feedback);
            requestBuilder.mMessageId = R.string.feedback_we_are_sorry;
            requestBuilder.show();
            break;
        case R.id.close:
            AppUtils.logFeedbackEvent("FBCollection_Close", isFirstTime());
            activity.onBackPressed();
            setShowAgain(true);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog button clicks arrive as fragment results under this key and are routed through
        // onFragmentResult; registering with this fragment as lifecycle owner ties delivery to its
        // lifecycle.
        getParentFragmentManager().setFragmentResultListener("simpleDialogButtonClicked", this, this::onFragmentResult);
    }

    /**
     * Passes the clicked button of the simple dialog to the listener methods.
     */
    public final void onFragmentResult(String requestKey, Bundle result) {
        // Missing keys read as 0 and false, so a result without "positive" is treated as a cancel.
        int requestCode = result.getInt("request_code");
        if (result.getBoolean("positive")) {
            onPositiveButtonClicked(requestCode);
        } else {
            onCancelButtonClicked(requestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_feedback, container, false);
        content.findViewById(R.id.btn_yes).setOnClickListener(this);
        content.findViewById(R.id.btn_no).setOnClickListener(this);
        content.findViewById(R.id.close).setOnClickListener(this);
        AppUtils.applyInsets(content, true, true, false);
        return content;
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode) {
        // Ignores results from any dialog not opened with the feedback request code, returning
        // false so they count as unhandled.
        if (requestCode == R.layout.fragment_feedback) {
            boolean success = false;

            String subject = getString(R.string.feedback_review_subject, getString(R.string.single_bank_name) + getString(R.string.app_name), "2.9.1");
            Context context = getContext();
            String[] emails = {getString(R.string.feedback_email)};
            if (context != null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Builds a mailto URI with the comma-joined recipients and a URL-encoded subject,
                // so spaces and non-ASCII letters in the subject survive.
                intent.setData(Uri.parse("mailto:" + AppUtils.joinWith(", ", emails) + "?subject=" + Uri.encode(subject)));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    success = true;
                } else {
                    Toast.makeText(context, R.string.no_apps_for_email, Toast.LENGTH_LONG).show();
                }
            }

            // success is true only when a context existed and an email app resolved the intent;
            // otherwise the error event is logged.
            if (success) {
                AppUtils.logFeedbackEvent("FBCollection_Dislike_Mail", isFirstTime());
            } else {
                AppUtils.logFeedbackEvent("FBCollection_Dislike_Mail_ERROR", isFirstTime());
            }

            // The prompt closes and is marked not to reappear whether or not the email app opened.
            final MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
                setShowAgain(false);
            }
            return true;
        }
        return false;
    }
}
