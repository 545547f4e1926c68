/*
 * Base for screens shown before login that can carry a bottom sheet of actions: exchange rates,
 * bank contacts and a map. When a subclass reports hasBottomActions, onViewCreated treats the root
 * view as a BottomSwipeLayout, adds one action row per enabled item and wires the clicks. onClick
 * either opens the chosen screen or, while the sheet is not swiped, toggles the sheet instead. The
 * class also supplies the READ_PHONE_STATE permission with its denied-text resource, and a
 * LoginViewState created in onCreate.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.BottomSwipeLayout;
import ru.taltavia.faktura.jur.ui.view.LoginViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.PermissionUtilsHost;
import ru.taltavia.faktura.network.AbstractSession;

public abstract class EntryFragment extends BeforeLoginDataDroidFragment implements PermissionUtilsHost, AbstractSession.ResetHost, View.OnClickListener, BottomSwipeLayout.Listener {

    public BottomSwipeLayout layout;
    public ViewGroup itemLayout;
    public View shadowView;
    public LoginViewState viewState;

    public abstract boolean hasBottomActions();

    public SharedPreferences prefs;

    /**
     * Each row takes its text's string resource id as its view id. That is how onClick tells the
     * rows apart through the R.string cases.
     */
    public final void addActionItem(int icon, @StringRes int text) {
        View view = getLayoutInflater().inflate(R.layout.login_item, itemLayout, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        view.setId(text);
        view.setOnClickListener(this);
        itemLayout.addView(view);
    }

    @Override
    public boolean availableWithoutSession() {
        return needReset();
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(View v) {
        // Arrow and shadow always toggle the sheet, while the bottom bar toggles it only while
        // isSwiped is false. An action row opens its screen only when layout.isSwiped is true;
        // otherwise the tap just toggles the sheet.
        switch (v.getId()) {
            case R.id.arrow:
            case R.id.shadow:
                layout.toggle();
                break;
            case R.id.bottom:
                if (!layout.isSwiped)
                    layout.toggle();
                break;
            case R.string.courses:
                if (layout.isSwiped) {
                    CoursesPopupFragment coursesFragment = new CoursesPopupFragment();
                    coursesFragment.setPageNameExtra("exchange-rate-page", null);
                    popupClick(coursesFragment);
                } else {
                    layout.toggle();
                }
                break;
            case R.string.bank_contacts:
                if (layout.isSwiped) {
                    popupClick(ContactsPopupFragment.newInstance());
                } else {
                    layout.toggle();
                }
                break;
            case R.string.map:
                if (layout.isSwiped) {
                    innerClick(GoogleMapFragment.newInstance());
                } else {
                    layout.toggle();
                }
                break;
            case R.id.menu_testing:
                innerClick(new TestFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so getViewState already has a value once
        // the view hierarchy is built.
        viewState = new LoginViewState(getActivity());
        prefs = FakturaApp.getPrefs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses returning true must use a BottomSwipeLayout as their root view, since it is
        // cast directly. layout, itemLayout and shadowView are set only on this path.
        if (hasBottomActions()) {
            layout = (BottomSwipeLayout) view;
            layout.setListener(this);

            layout.findViewById(R.id.arrow).setOnClickListener(this);
            layout.findViewById(R.id.bottom).setOnClickListener(this);
            layout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            // the test-server item (handled in onClick) is offered in a build that starts with the test server
            layout.findViewById(R.id.menu_testing).setOnClickListener(this);
            layout.findViewById(R.id.menu_testing).setVisibility(
                    ru.taltavia.faktura.network.request.Request.START_WITH_TESTING_URL ? View.VISIBLE : View.GONE);

            itemLayout = layout.findViewById(R.id.actions);
            // The courses and map rows depend on boolean resources; the contacts row is always
            // added.
            if (getResources().getBoolean(R.bool.show_courses))
                addActionItem(R.drawable.ic_login_courses, R.string.courses);
            addActionItem(R.drawable.ic_login_contacts, R.string.bank_contacts);
            if (getResources().getBoolean(R.bool.show_map))
                addActionItem(R.drawable.ic_login_map, R.string.map);

            shadowView = layout.findViewById(R.id.shadow);
            // The shadow starts fully opaque when the sheet is already swiped and transparent
            // otherwise. setShowShadow then applies the matching fade and click handler.
            shadowView.animate().alpha(layout.isSwiped ? 1 : 0);
            setShowShadow(layout.isSwiped);
        }

        // Runs for every subclass, with or without bottom actions.
        AppUtils.openShortcut(this);
    }

    public final void setShowShadow(boolean show) {
        // The shadow takes clicks only while shown, so tapping it toggles the sheet through
        // onClick. A hidden shadow has no click listener.
        AnimUtils.fade(shadowView, !show, true, 300L);
        shadowView.setOnClickListener(show ? this : null);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public String getPermission() {
        return Manifest.permission.READ_PHONE_STATE;
    }

    @Override
    public int getDeniedText() {
        return R.string.perm_enter;
    }
}
