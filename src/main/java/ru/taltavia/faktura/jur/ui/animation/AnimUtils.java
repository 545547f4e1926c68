package ru.taltavia.faktura.jur.ui.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Вспомогательные методы для анимаций view.<br>
 * Основная задача класса описать объект анимации, установить параметры.
 */
public class AnimUtils {

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Both durations are read once, when the class is first loaded, so the application context
     * must already be available by then.
     */
    public static final long SHORT_DURATION = FakturaApp.getContext().getResources().getInteger(
            android.R.integer.config_shortAnimTime);
    public static final long LONG_DURATION = FakturaApp.getContext().getResources().getInteger(
            android.R.integer.config_longAnimTime);

    /**
     * Анимированное изменение высоты объекта view.<br>
     * Анимация проходит с использованием {@link ValueAnimator}.
     *
     * @param view       View объект, высоту которого нужно анимировать,
     * @param fromHeight начальное значение высоты,
     * @param toHeight   конечное значение высоты.
     */

    public static void animateHeight(View view, int fromHeight, int toHeight) {
        // The view must already have layout params. Each frame writes the height into them
        // directly, and requestLayout is what makes the new height take effect.
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(SHORT_DURATION);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }

    /**
     * Анимация "Подпрыгивание" иконки.
     *
     * @param itemContainerView контейнер,
     * @param itemView          иконка,
     * @param startY            смещение контейнера по вертикали,
     * @param deltaY            отклонение координаты иконки,
     * @param delay             задержка анимации.
     */
    public static void bounceItemIcon(View itemContainerView, View itemView, int startY, int deltaY, int delay) {
        // With a single value, the animator starts from the container's current translationY and
        // moves to startY over 150 ms.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(itemContainerView, "translationY", new float[]{startY});
        translationAnimator.setInterpolator(new DecelerateInterpolator());
        translationAnimator.setDuration(150);
        translationAnimator.start();

        // After the delay, this moves the container back to 0 over 400 ms, in step with the icon
        // bounce below.
        ObjectAnimator returnAnimator = ObjectAnimator.ofFloat(itemContainerView, "translationY", new float[]{0});
        returnAnimator.setInterpolator(new DecelerateInterpolator());
        returnAnimator.setStartDelay(delay);
        returnAnimator.setDuration(400);
        returnAnimator.start();

        final float iconTranslationY = 0f;
        // The icon goes 0 → deltaY → 0. For example, with deltaY -20 it rises 20 px and lands
        // back.
        ObjectAnimator translationIconAnimator = ObjectAnimator.ofFloat(itemView, "translationY",
                new float[]{iconTranslationY, deltaY, iconTranslationY});
        translationIconAnimator.setInterpolator(new DecelerateInterpolator());
        translationIconAnimator.setStartDelay(delay);
        translationIconAnimator.setDuration(400);
        translationIconAnimator.start();
    }

    /**
     * Анимация view.
     *
     * @param view             View, который анимируем,
     * @param isFadeOut        Динамика alpha, если true view исчезает, иначе появляется на экране,
     * @param changeVisibility Изменение видимости объекта view,
     * @param duration         Длительность анимации.
     */
    public static void fade(final View view, final boolean isFadeOut, final boolean changeVisibility, final long duration) {
        // The tag marks a running fade: 200 while fading out, 100 while fading in. A repeated call
        // in the same direction is ignored until the fade ends and clears the tag, so the view's
        // tag must not be used for anything else.
        final int fadeEndTag = isFadeOut ? 200 : 100;
        if (view.getTag() != null && view.getTag().equals(fadeEndTag)) {
            return;
        }
        final float currentAlpha = view.getAlpha();
        // Starts from the current alpha, so a reversed fade continues smoothly. For example,
        // fading in from alpha 0.4 gives diff 0.6.
        final float diff = (isFadeOut ? 0f : 1f) - currentAlpha;
        if (changeVisibility) {
            view.setVisibility(View.VISIBLE);
        }
        Animation fade = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                view.setAlpha(currentAlpha + diff * interpolatedTime);

                // GONE is applied only at the last frame, so the view stays visible while it fades
                // out.
                if (interpolatedTime == 1f) {
                    view.setTag(null);
                    if (changeVisibility) {
                        view.setVisibility(isFadeOut ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
        fade.setDuration(duration);
        view.startAnimation(fade);
        view.setTag(fadeEndTag);
    }

    /**
     * Вращение объекта с шагом 180 градусов (влево, вправо).<br>
     * Например, в закрытом состоянии (в начале анимации)
     * иконка объекта смотрит влево, в конце анимации
     * иконка развернётся на 180 градусов.
     *
     * @param view       View, который вращаем,
     * @param isExpanded Состояние "раскрыто",
     * @param duration   Длительность анимации.
     */
    public static void rotate(View view, boolean isExpanded, long duration) {
        // Starts from a fixed angle rather than the current rotation. Expanded turns 0 → 180 and
        // collapsed turns 180 → 0.
        final float fromDegrees = isExpanded ? 0f : 180f;
        final float toDegrees = isExpanded ? 180f : 0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * HeightAnimation casts a non-null Callback to ExpandableLayout, so only that type may be
     * passed there.
     */
    public interface Callback {
    }

}
