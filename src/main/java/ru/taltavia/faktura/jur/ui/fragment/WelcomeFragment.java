/*
 * Shows a welcome screen that greets the current user by the names after the first word, plays an
 * entry animation of a device image over an animated vector background, and intercepts Back to
 * play an exit animation. The flags isEnterCompleted and isExitCalled are saved across recreation
 * and coordinate onResume with customBackBehaviour. A Back press during the entry only records the
 * request; the exit runs once the entry is marked complete, or on resume when both flags are
 * already set.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;

public class WelcomeFragment extends Fragment implements BackInterface {

    private static final String KEY_IS_ENTER_COMPLETED = "is_enter_key";

    private static final String KEY_IS_EXIT_CALLED = "is_exit_key";

    public ImageView device;

    public AnimatedVectorDrawableCompat bgDrawable;

    public boolean isNeedPushActivate;

    public boolean isEnterCompleted;

    public boolean isExitCalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewRoot = inflater.inflate(R.layout.fragment_welcome, container, false);
        User currentUser = BanksHelper.instance.user;
        // A missing user leaves the name empty, so the greeting still formats.
        String userMiddleName = currentUser != null ? currentUser.userName : null;
        String correctMiddleName = "";
        if (userMiddleName != null) {
            // Skip the first word (surname) and capitalize the rest, including hyphenated parts
            String[] parts = userMiddleName.trim().split("\\s+");
            // A single word is kept with its casing unchanged, and input that is blank after trim
            // splits into one empty part, so the name becomes "". With two or more words, "IVANOV
            // anna-MARIA" becomes "Anna-Maria".
            if (parts.length == 1) {
                correctMiddleName = parts[0];
            } else {
                // The result is never longer than the input, so its length is enough capacity.
                final StringBuilder sb = new StringBuilder(userMiddleName.length());
                for (int i = 1; i < parts.length; i++) {
                    if (i > 1) {
                        sb.append(' ');
                    }
                    final char[] chars = parts[i].toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        // chars[j - 1] has already been processed, but '-' has no case, so the
                        // check still sees the original hyphen.
                        if (j == 0 || chars[j - 1] == '-') {
                            chars[j] = Character.toUpperCase(chars[j]);
                        } else {
                            chars[j] = Character.toLowerCase(chars[j]);
                        }
                    }
                    sb.append(new String(chars));
                }
                correctMiddleName = sb.toString();
            }
        }
        final TextView welcomeText = viewRoot.findViewById(R.id.text);
        welcomeText.setText(getString(R.string.welcome_title, correctMiddleName));
        // The flags are restored so that a recreated fragment skips an entry that already finished
        // and still honours a pending Back.
        if (savedInstanceState != null) {
            isEnterCompleted = savedInstanceState.getBoolean(KEY_IS_ENTER_COMPLETED);
            isExitCalled = savedInstanceState.getBoolean(KEY_IS_EXIT_CALLED);
        }
        device = viewRoot.findViewById(R.id.device);
        final Context context = inflater.getContext();
        // If create returns null, the layout's own background stays and onResume skips starting
        // it.
        bgDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.img_welcome);
        if (bgDrawable != null) {
            final ImageView bg = viewRoot.findViewById(R.id.bg);
            bg.setImageDrawable(bgDrawable);
        }
        AppUtils.applyInsets(viewRoot, true, true, false);
        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so without this check the entry would
        // replay each time.
        if (!isEnterCompleted) {
            if (bgDrawable != null) {
                bgDrawable.start();
            }
            // The keyframes are spaced evenly over 1000 ms, 250 ms each: the device starts 400 px
            // low, overshoots up to -15, bounces to 10, then to -5, and settles at 0.
            final ObjectAnimator deviceAnimator = ObjectAnimator.ofFloat(device, View.TRANSLATION_Y, 400, -15, 10, -5, 0);
            deviceAnimator.setDuration(1000);
            deviceAnimator.start();
            // The flag flips 400 ms after the 1000 ms entry animation ends, so a state saved
            // during the entry still has it false and the entry replays on recreate. An exit
            // requested meanwhile starts then.
            device.postDelayed(new WelcomeEnterCompleteRunnable(this), 1400);
        } else if (isExitCalled) {
            runExitAnimation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_ENTER_COMPLETED, isEnterCompleted);
        outState.putBoolean(KEY_IS_EXIT_CALLED, isExitCalled);
    }

    @Override
    public boolean customBackBehaviour() {
        if (!isExitCalled) {
            isExitCalled = true;
            if (isEnterCompleted) {
                runExitAnimation();
            }
        }
        return true;
    }

    public final void runExitAnimation() {
        // The fade and the scale to 2x, from the view's current scale, run in parallel for the
        // same 600 ms.
        device.animate().alpha(0F).setDuration(600).start();
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 2F);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2F);
        final ObjectAnimator exitAnimator = ObjectAnimator.ofPropertyValuesHolder(device, scaleX, scaleY);
        exitAnimator.setDuration(600);
        exitAnimator.start();
        // When both 600 ms exit animations end, the welcome screen is removed and the next
        // screens are shown.
        device.postDelayed(new WelcomeShowScreensRunnable(this), 600);
    }
}
