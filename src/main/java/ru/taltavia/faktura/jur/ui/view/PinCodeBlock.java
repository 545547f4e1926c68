/*
 * Shows the progress of a four-digit PIN as four inflated circle views. The entered digits are
 * kept in pin, and next counts the filled circles. clearDigit removes the last digit and restores
 * its empty circle. flip rotates the block about the X axis and, when the animation starts, clears
 * every digit. The PIN survives saving and restoring of instance state through a Bundle.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class PinCodeBlock extends LinearLayout
implements Animator.AnimatorListener {

    public View[] views = new View[4];
    public String pin = "";
    /**
     * Index of the next empty circle, kept equal to pin.length().
     */
    public int next;
    /**
     * Selects the transparent variants of the circle drawables.
     */
    public boolean invert;

    public PinCodeBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pincode_block, this);
        views[0] = findViewById(R.id.one_pin_digit);
        views[1] = findViewById(R.id.two_pin_digit);
        views[2] = findViewById(R.id.three_pin_digit);
        views[3] = findViewById(R.id.four_pin_digit);

    }

    public void clearDigit() {
        if (next == 0) {
            return;
        }
        // The pre-decrement makes next point at the removed digit's circle. For example, pin "123"
        // with next 3 becomes pin "12" with next 2, and circle 2 is reset.
        pin = pin.substring(0, --next);
        views[next].setBackgroundResource(invert ? R.drawable.pin_circle_transparent : R.drawable.pin_circle);
    }

    public void flip() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "rotationX", 0.0f, -180.0f);
        animation.addListener(this);
        animation.start();
    }

    public String getPin() {
        return pin;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The loop ends because each clearDigit lowers next by one, down to 0.
        while (next != 0) {
            clearDigit();
        }

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    static final String KEY_PIN = "pin";
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.pin = bundle.getString(KEY_PIN, "");
            // The loop leaves next equal to the restored pin's length, with that many circles
            // shown as selected.
            for (next = 0; next < pin.length(); ++next) {
                views[next].setBackgroundResource(invert ? R.drawable.pin_circle_selected_transparent : R.drawable.pin_circle_selected);
            }
            super.onRestoreInstanceState(bundle.getParcelable("baseState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under "baseState" so that onRestoreInstanceState can hand
        // it back to the superclass.
        bundle.putParcelable("baseState", super.onSaveInstanceState());
        bundle.putString(KEY_PIN, pin);
        return bundle;
    }
}
