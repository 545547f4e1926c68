/*
 * Handles a warning dialog result. The NEXT button calls onNextClicked; any other button opens the
 * result's uri in a viewing activity when one is present.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment;

public final class DataDroidFragmentWarningResultListener implements FragmentResultListener {

    public final DataDroidFragment fragment;

    public DataDroidFragmentWarningResultListener(DataDroidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // valueOf throws IllegalArgumentException for an unknown button name and
        // NullPointerException when the key is missing.
        if (WarningDialogFragment.Button.valueOf(result.getString("warningDialogButtonClicked"))
                == WarningDialogFragment.Button.NEXT) {
            fragment.onNextClicked();
        } else {
            String uri = result.getString("uri");
            // TextUtils.isEmpty skips both a null and an empty uri, so no intent is started then.
            if (!TextUtils.isEmpty(uri)) {
                fragment.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(uri)));
            }
        }
    }
}
