/*
 * Applies a search screen's result to the form control whose id the result carries. If that
 * control is a SearchItemControl, its text becomes the returned key in new-item, raw-value mode,
 * and its error is then cleared.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.forms.SearchItemControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class FormSearchResultListener implements FragmentResultListener {
    public final FormFragment fragment;

    public FormSearchResultListener(FormFragment formFragment) {
        this.fragment = formFragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        int i = bundle.getInt("controlId");
        String searchKey = bundle.getString("searchKey");
        // An unknown id gives null, which fails the instanceof test, so the result is dropped.
        View view = fragment.formLayout.findViewById(i);
        if (view instanceof SearchItemControl) {
            SearchItemControl searchItemControl = (SearchItemControl) view;
            searchItemControl.isNewItemMode = Boolean.TRUE;
            searchItemControl.isNewItemSelected = false;
            searchItemControl.useRawValue = true;
            searchItemControl.value.setTag(R.id.tag_req_key, "");
            searchItemControl.value.setText(searchKey);
            // An unfocused field gets its change event fired by hand, with validation off only for
            // that call. A focused field just has its caret moved to the end of the new text.
            if (!searchItemControl.value.isFocused()) {
                searchItemControl.skipValidation = true;
                searchItemControl.onChangeEvent();
                searchItemControl.skipValidation = false;
            } else {
                EditText editText = searchItemControl.value;
                editText.setSelection(editText.getText().length());
            }
            searchItemControl.hideError(false);
        }
    }
}
