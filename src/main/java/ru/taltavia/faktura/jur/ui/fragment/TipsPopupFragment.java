/*
 * Pops up a tip made of an image, a title and a text, given as resource ids. newInstance packs the
 * ids into the arguments, and onCreateView reads them back and applies only the non-zero ones over
 * the layout defaults. onViewCreated runs the background transition and slides the tip card up
 * from below, both over DURATION. The close and ok buttons are handled by separate listener
 * classes that receive this fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.Metrics;

public class TipsPopupFragment extends Fragment {
    public static final String IMAGE_KEY = "IMAGE_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String TEXT_KEY = "TEXT_KEY";


    /**
     * A single duration drives both the background transition and the slide, so the two finish
     * together.
     */
    public static final long DURATION = AnimUtils.SHORT_DURATION;

    /**
     * Passing 0 for any id keeps that part of the layout unchanged.
     */
    public static TipsPopupFragment newInstance(@DrawableRes int icon, @StringRes int title, @StringRes int text) {
        TipsPopupFragment fragment = new TipsPopupFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_KEY, icon);
        args.putInt(TITLE_KEY, title);
        args.putInt(TEXT_KEY, text);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_popup_tips,
                container, false);

        ImageView image = layout.findViewById(R.id.image);
        TextView title = layout.findViewById(R.id.title);
        TextView text = layout.findViewById(R.id.text);

        layout.findViewById(R.id.close).setOnClickListener(new TipsPopupFragmentCloseListener(this));
        layout.findViewById(R.id.ok).setOnClickListener(new TipsPopupFragmentBackListener(this));
        // Missing arguments or an absent key both give 0, which means nothing is overridden.
        int icon = (getArguments() != null ? getArguments().getInt(IMAGE_KEY, 0) : 0);
        int titleId = (getArguments() != null ? getArguments().getInt(TITLE_KEY, 0) : 0);
        int textId = (getArguments() != null ? getArguments().getInt(TEXT_KEY, 0) : 0);
        if (icon != 0) {
            image.setImageResource(icon);
        }
        if (titleId != 0) {
            title.setText(titleId);
        }
        if (textId != 0) {
            text.setText(textId);
        }
        AppUtils.applyInsets(layout, true, true, false);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the root background is a TransitionDrawable; startTransition fades its
        // first layer into its second over DURATION milliseconds.
        TransitionDrawable transitionDrawable = (TransitionDrawable) view.getBackground();
        transitionDrawable.startTransition((int) DURATION);
        // The card starts twice dpToPx(84) below its resting place and moves to 0; for example, if
        // dpToPx(84) returns 168 px, it starts 336 px lower and slows down as it arrives.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view.findViewById(R.id.tip), "translationY", 2 * Metrics.dpToPx(84), 0);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(DURATION);
        objectAnimator.start();
    }
}
