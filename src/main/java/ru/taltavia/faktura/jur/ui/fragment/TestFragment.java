/*
 * Lets the user choose the server base URL that Request uses. onCreateView adds a radio button for
 * each non-empty entry of the schemes array and checks the one equal to Request.baseUrl. It also
 * wires a custom URL field, restored from the CUSTOM_URL preference, whose every edit is applied
 * at once. selectUrl writes Request.baseUrl and saves it under "selectedUrl". When a preset URL is
 * chosen while a session instance id exists, it shows a dialog offering removal. The fragment
 * reports itself as available without a session.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.request.Request;

public class TestFragment extends BaseFragment implements AbstractSession.AvailableHost {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        String[] schemes = getResources().getStringArray(R.array.schemes);
        // Falls back to the test_custom_url_prefix string when no custom URL has been saved yet.
        String customUrl = FakturaApp.getPrefs().getString("CUSTOM_URL", getString(R.string.test_custom_url_prefix));

        final RadioGroup radioGroup = view.findViewById(R.id.schemes_group);
        RadioButton customUrlBtn = view.findViewById(R.id.custom_url_btn);
        EditText customUrlView = view.findViewById(R.id.custom_url);

        for (String scheme : schemes) {
            if (!TextUtils.isEmpty(scheme)) {
                // Inflating with radioGroup as root attaches the new view and returns the group
                // itself, so the new button is fetched as its last child; the cast assumes
                // item_test_url has a RadioButton as its root.
                inflater.inflate(R.layout.item_test_url, radioGroup);
                View frameLayout = radioGroup.getChildAt(radioGroup.getChildCount() - 1);
                RadioButton rb = (RadioButton) frameLayout;
                rb.setChecked(Request.baseUrl.equals(scheme));
                // Labels of URLs containing "dev-new" get a symbol suffix chosen by port, one each
                // for ":9185" and ":9189" and a third for any other port; all other URLs are shown
                // as is.
                rb.setText(scheme.contains("dev-new") ?
                        (scheme.contains(":9185") ? scheme + " \uD83C\uDF4B" : scheme.contains(":9189") ? scheme + " \uD83C\uDF4A" : scheme + " \uD83C\uDF11") :
                        scheme);
                // The tag keeps the plain URL, because the label may carry a suffix.
                frameLayout.setTag(scheme);
            }
        }
        radioGroup.setOnCheckedChangeListener(new TestFragmentCheckedChangeListener(this, customUrlBtn));

        // The text is set before the watcher is added, so restoring the saved value does not call
        // selectUrl.
        customUrlView.setText(customUrl);
        customUrlView.setOnEditorActionListener(new TestFragmentEditorActionListener(this, customUrlView, customUrlBtn));
        customUrlView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke saves and selects the current text, partial URLs included;
                // custom is true, so no dialog appears.
                String url = customUrlView.getText().toString();
                selectUrl(url, true);
            }
        });

        customUrlBtn.setOnCheckedChangeListener(new TestUrlCheckedListener(this, customUrlView, radioGroup, customUrlBtn));
        // The checked-change listener is already attached, so it runs if this call checks the
        // button, which happens only when the saved custom URL is the current base URL.
        customUrlBtn.setChecked(Request.baseUrl.equals(customUrl));
        view.findViewById(R.id.reload_map).setOnClickListener(TestLocationUpdateClickListener.INSTANCE);
        view.findViewById(R.id.info_btn).setOnClickListener(new TestServerInfoClickListener(this));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new TestFragmentBackClickListener(this));
        AppUtils.applyInsets(toolbar, true, false, false);

        AppUtils.applyBottomInset(view.findViewById(R.id.view));

        return view;
    }

    /**
     * apply() writes the preferences asynchronously. For a custom URL, CUSTOM_URL is updated as
     * well as "selectedUrl", while Request.baseUrl changes immediately.
     */
    public final void selectUrl(String url, boolean custom) {
        Request.baseUrl = url;
        SharedPreferences.Editor editor = FakturaApp.getPrefs().edit();
        if (custom) {
            editor.putString("CUSTOM_URL", url);
        }
        editor.putString("selectedUrl", url).apply();

        // Only a preset choice made while a session instance id exists brings up the dialog; its
        // remove button is handled by TestLogoutDialogClickListener.
        if (!custom && !TextUtils.isEmpty(Session.getInstanceId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.test_message_delete_pin);
            builder.setPositiveButton(R.string.remove, new TestLogoutDialogClickListener(this));
            builder.show();
        }
    }


    /** Shows a long toast while the fragment is attached. */
    final void toast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returning true lets this screen open even when there is no session.
     */
    @Override
    public boolean availableWithoutSession() {
        return true;
    }
}
