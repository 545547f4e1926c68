/*
 * Opens a downloaded document by handing the activity, the stored Uri and the popup's file name to
 * AppUtils.viewDocument.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.net.Uri;
import android.view.View;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public final class FreeDocDownloadClickListener implements View.OnClickListener {
    /**
     * Kept only to reach its fragment's freeDocInfo for the file name.
     */
    public final FreeDocPopupFragment.DownloadFileListener listener;
    public final MainActivity activity;
    /**
     * Fixed when the listener is built, unlike the name.
     */
    public final Uri uri;

    public FreeDocDownloadClickListener(FreeDocPopupFragment.DownloadFileListener downloadFileListener, MainActivity mainActivity, Uri uri) {
        this.listener = downloadFileListener;
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        // The file name is read from the popup at click time.
        AppUtils.viewDocument(activity, uri, listener.fragment.freeDocInfo.getFileName());
    }
}
