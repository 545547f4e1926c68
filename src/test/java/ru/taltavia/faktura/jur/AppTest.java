package ru.taltavia.faktura.jur;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.AbstractSession;
import stub.host.Host;

/**
 * The app as the user meets it: started from its launcher activity against the bank server
 * stand-in, driven through its views (clicks and typed text).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String LOGIN = "demo";
    public static final String PASSWORD = "demo123";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() {
        Host.start();
        AbstractSession.instance = null; // each test is a new process of the app: nobody is logged in yet
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idleFor(1000);
        return activity;
    }

    /** Launches the app and logs in with login and password; a PIN offer that follows is declined. */
    protected MainActivity loggedIn() {
        launch();
        login(LOGIN, PASSWORD);
        return activity;
    }

    /** Logged in, the PIN offer skipped (its close button), the push offer put off: the dashboard. */
    protected MainActivity dashboard() {
        loggedIn();
        click(R.id.pin_code_cancel);
        Host.idleFor(1500);
        if (top() instanceof ru.taltavia.faktura.jur.ui.fragment.PushActivateFragment) click(R.id.later_btn);
        top(ru.taltavia.faktura.jur.ui.fragment.DashboardFragment.class);
        return activity;
    }

    /** Picks the organization whose name holds this text in the dashboard's organization list. */
    protected void switchOrganization(String name) {
        android.widget.Spinner spinner = view(R.id.org_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(name) || i == spinner.getCount() - 1) {
                spinner.setSelection(i);
                break;
            }
        }
        Host.idleFor(1500);
    }

    protected void login(String login, String password) {
        type(R.id.login, login);
        type(R.id.password, password);
        click(R.id.sign_in);
    }

    /** The topmost fragment that shows a view: dialogs first, then the screens in the order added. */
    protected Fragment top() {
        List<Fragment> all = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), all);
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return f;
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (f.isVisible() && f.getView() != null && f.getView().isShown() && !(f instanceof DialogFragment)) return f;
        }
        return null;
    }

    private static void collect(FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            if (f.isAdded()) collect(f.getChildFragmentManager(), out);
        }
    }

    protected <F extends Fragment> F top(Class<F> type) {
        Fragment f = top();
        assertTrue("on top: " + f, type.isInstance(f));
        return type.cast(f);
    }

    /** A shown view with this id: in the latest dialog, else in the topmost screen, else anywhere in the activity. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = dialog.findViewById(id);
            if (v != null) return (V) v;
        }
        Fragment f = top();
        View v = f != null && f.getView() != null ? f.getView().findViewById(id) : null;
        if (v == null) v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        return (V) v;
    }

    protected void click(int id) {
        View v = view(id);
        assertTrue(v.performClick());
        Host.idleFor(700);
    }

    /** Turns the device: the activity is built again from its saved state. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        Host.idleFor(1000);
    }

    /** Taps the up arrow of the topmost screen's toolbar. */
    protected void up() {
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) assertTrue(toolbar.getChildAt(i).performClick());
        }
        Host.idleFor(700);
    }

    /** Clicks the nearest clickable holder of the last shown text that contains this text (a list row, a button). */
    protected void clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View v = findText(root, text);
        if (v == null) v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no text " + text + " in\n" + screenText(), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        Host.idleFor(700);
    }

    protected static View findText(View v, String text) {
        if (!v.isShown()) return null;
        View found = v instanceof TextView && ((TextView) v).getText().toString().contains(text) ? v : null;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) found = f;
        }
        return found;
    }

    protected void type(int id, String text) {
        TextView v = view(id);
        v.setText(text);
        Host.idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every shown text on the screen, in view order. */
    protected String screenText() {
        StringBuilder sb = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        texts(activity.getWindow().getDecorView(), sb);
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Types the digits on the PIN screen's keyboard. */
    protected void pin(String digits) {
        for (char c : digits.toCharArray()) {
            ViewGroup keys = view(R.id.keyboard);
            for (int i = 0; i < keys.getChildCount(); i++) {
                View k = keys.getChildAt(i);
                if (k instanceof TextView && ((TextView) k).getText().toString().equals(String.valueOf(c))) k.performClick();
            }
            Host.idle();
        }
        Host.idleFor(1000);
    }
}
