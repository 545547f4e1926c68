package ru.taltavia.faktura.jur.ui.fragment;

import android.net.Uri;
import android.view.View;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.FragmentListener;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

/**
 * Opens a downloaded document from the popup.
 */
public final class FreeDocDownloadClickListener implements View.OnClickListener {
    public final FreeDocPopupFragment.DownloadFileListener listener;
    public final MainActivity activity;
    public final Uri uri;

    public FreeDocDownloadClickListener(FreeDocPopupFragment.DownloadFileListener downloadFileListener, MainActivity mainActivity, Uri uri) {
        this.listener = downloadFileListener;
        this.activity = mainActivity;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        FragmentListener downloadFileListener = this.listener;
        MainActivity mainActivity = this.activity;
        Uri uri = this.uri;
        // The file name is read from the popup at click time; the listener's fragment must be a
        // FreeDocPopupFragment or the cast throws.
        AppUtils.viewDocument(mainActivity, uri, ((FreeDocPopupFragment) downloadFileListener.fragment).freeDocInfo.getFileName());
    }
}
