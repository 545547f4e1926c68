/*
 * Switches a screen's container between content, loading, empty/error and refresh states by
 * toggling the visibility of child views found by id inside the container. The constructor looks
 * up the views and sets an initial state: a fresh start shows the skeleton or the progress bar,
 * and a restore replays the flags written by saveState. The show/hide methods then move between
 * states. setState applies a whole ViewStateInfo at once. The progress, empty, skeleton, text,
 * image, swipe-refresh and repeat views are optional and skipped when absent. The content view
 * must resolve, because content is used without a null check.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Класс, контролирующий состояние view на экране
 */
public class ViewState implements ViewStateInterface {
    public ImageView emptyImage;
    public TextView emptyText;
    public View container; //можно хранить не весь view а только те что нам понадобятся
    public View content;
    public View progress;
    public View empty;
    public View skeleton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View repeatBtn;

    /**
     * The skeleton, swipe-refresh layout, repeat button and empty image always use fixed ids,
     * whatever ids are passed in, and the empty image is looked up only inside the empty view.
     */
    public ViewState(int contentId, int progressId, int emptyId, int emptyTextId, View container, Bundle savedInstanceState, boolean showProgress, int emptyImage) {
        this.container = container;
        this.content = container.findViewById(contentId);
        this.empty = container.findViewById(emptyId);
        this.progress = container.findViewById(progressId);
        this.skeleton = container.findViewById(R.id.skeleton);
        swipeRefreshLayout = container.findViewById(R.id.swipe_refresh_layout);
        if (this.progress != null) {
            // Raises the progress view above its siblings in the container, so it draws over
            // content that is still visible.
            this.progress.bringToFront();
        }
        this.emptyText = container.findViewById(emptyTextId);
        repeatBtn = container.findViewById(R.id.repeat_button);
        if (empty != null) {
            this.emptyImage = empty.findViewById(R.id.empty_img);
            if (this.emptyImage != null) {
                // A drawable of 0 means no image, so the image view is hidden instead of being
                // left with whatever the layout set.
                if (emptyImage == 0) {
                    this.emptyImage.setVisibility(View.GONE);
                } else {
                    this.emptyImage.setImageResource(emptyImage);
                }
            }
        }
        if (savedInstanceState == null) {
            // On a fresh start the skeleton wins. showProgress only matters when the layout has no
            // skeleton.
            if (skeleton != null) {
                skeleton.setVisibility(View.VISIBLE);
            } else if (this.progress != null && showProgress) {
                this.progress.setVisibility(View.VISIBLE);
            }
        } else {
            // Keys that saveState did not write read as false, so the matching view becomes GONE.
            // setAllVisibility also derives the skeleton's visibility from the content and
            // progress flags.
            setAllVisibility(
                    savedInstanceState.getBoolean("content_key_visible") ? View.VISIBLE : View.GONE,
                    savedInstanceState.getBoolean("progress_key_visible") ? View.VISIBLE : View.GONE,
                    savedInstanceState.getBoolean("empty_key_visible") ? View.VISIBLE : View.GONE);
            CharSequence errorText = savedInstanceState.getCharSequence("error_text_key");
            if (this.emptyText != null) {
                // The text is null when the empty frame was not visible at save time, and a
                // TextView treats null as empty text.
                this.emptyText.setText(errorText);
            }
            if (repeatBtn != null) {
                repeatBtn.setVisibility(savedInstanceState.getBoolean("error_btn_key_visible") ? View.VISIBLE : View.GONE);
            }
            if (this.emptyImage != null) {
                this.emptyImage.setVisibility(savedInstanceState.getBoolean("error_img_key") ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * @param container           FrameLayout контейнер состояний
     * @param savedInstanceState  бандл для Status restoring
     * @param showProgressIfNoSaveState показывать progress if {@param savedInstanceState == null}
     */
    public ViewState(View container, Bundle savedInstanceState, final boolean showProgressIfNoSaveState) {
        // Passes 0 as the drawable, so the empty image is hidden.
        this(R.id.content, R.id.progress, R.id.empty, R.id.empty_text, container, savedInstanceState, showProgressIfNoSaveState, 0);
    }

    /**
     * @param container           FrameLayout контейнер состояний
     * @param savedInstanceState  бандл для Status restoring
     * @param showProgressIfNoSaveState показывать progress if {@param savedInstanceState == null}
     * @param emptyDrawable нарисовать пустой список или ошибку
     */
    public ViewState(View container, Bundle savedInstanceState, final boolean showProgressIfNoSaveState,
                     @DrawableRes int emptyDrawable) {
        // Same lookup with the default ids, but the empty image shows the given drawable.
        this(R.id.content, R.id.progress, R.id.empty, R.id.empty_text, container, savedInstanceState, showProgressIfNoSaveState, emptyDrawable);
    }

    /**
     * Each show/hide helper checks the current visibility first and sets it only on a change. They
     * touch one view each and leave the others alone.
     */
    public void contentShow() {
        if (content.getVisibility() != View.VISIBLE) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void emptyHide() {
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            empty.setVisibility(View.GONE);
        }
    }

    public void emptyShow() {
        if (empty != null && empty.getVisibility() != View.VISIBLE) {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getRepeatBtn() {
        return repeatBtn;
    }

    @Override
    public void progressHide() {
        // The skeleton is hidden unconditionally, because it stands in for the progress bar
        // whenever it exists.
        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }
        if (skeleton != null) {
            skeleton.setVisibility(View.GONE);
        }
    }

    public void progressShow() {
        //если находим skeleton то используем его, если нет, то прогрессбар
        if (skeleton != null && content.getVisibility() != View.VISIBLE) {
            skeleton.setVisibility(View.VISIBLE);
        } else {
            if (progress != null && progress.getVisibility() != View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Only true flags are written. On restore an absent key reads as false, so every view not
        // marked here comes back GONE.
        if (content.getVisibility() == View.VISIBLE) {//контент нужен всегда
            outState.putBoolean("content_key_visible", true);
        }
        if (empty != null && empty.getVisibility() == View.VISIBLE) {//если empty то показываем сам текст error
            // The error text, image and repeat-button flags are saved only while the empty frame
            // is visible, because they only matter in that state.
            outState.putBoolean("empty_key_visible", true);
            if (emptyText != null) {
                outState.putCharSequence("error_text_key", emptyText.getText());
            }
            if ((emptyImage != null) && (emptyImage.getVisibility() == View.VISIBLE)) {
                outState.putBoolean("error_img_key", true);
            }
            if ((repeatBtn != null) && (repeatBtn.getVisibility() == View.VISIBLE)) {
                outState.putBoolean("error_btn_key_visible", true);
            }
        }
        if (progress != null && progress.getVisibility() == View.VISIBLE) {//если progress то все понятно
            outState.putBoolean("progress_key_visible", true);
        }
    }

    /**
     * The skeleton follows the progress argument unless content is visible. (GONE, VISIBLE, GONE)
     * shows the skeleton, while (VISIBLE, VISIBLE, GONE) hides it and shows only the progress bar.
     */
    public final void setAllVisibility(final int contentViewState, final int progressViewState, final int emptyViewState) {
        content.setVisibility(contentViewState);
        if (progress != null) {
            progress.setVisibility(progressViewState);
        }

        if (empty != null) {
            empty.setVisibility(emptyViewState);
        }
        if (skeleton != null) {
            skeleton.setVisibility((contentViewState == View.VISIBLE) ? View.GONE : progressViewState);
        }
    }

    public void setContentShow() {
        // Hides the loading views and the empty frame before showing the content, so only the
        // content stays visible.
        progressHide();
        emptyHide();
        contentShow();
    }

    public void setEmptyImage(@DrawableRes int emptyImageId) {
        if (emptyImage != null) {
            // setImageResource does not change visibility, so an image hidden earlier by an id of
            // 0 stays hidden until setEmptyShowWithoutText makes it visible again.
            if (emptyImageId > 0) {
                emptyImage.setImageResource(emptyImageId);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    public void setEmptyShow(@StringRes int stringRes) {
        // A resource of 0 keeps whatever text the empty view already has.
        if (stringRes != 0 && emptyText != null) {
            emptyText.setText(stringRes);
        }
        // The string variants always hide the repeat button and show the image.
        setEmptyShowWithoutText(View.GONE, View.VISIBLE);
    }

    public void setEmptyShow(String message) {
        if (emptyText != null) {
            emptyText.setText(message);
        }
        setEmptyShowWithoutText(View.GONE, View.VISIBLE);
    }

    /**
     * Sets the repeat-button and image visibilities, hides progress and skeleton, hides content,
     * then shows the empty frame, leaving only the empty/error state on screen.
     */
    public final void setEmptyShowWithoutText(int repeatBtnVisibility, int imageVisibility) {
        if (repeatBtn != null) {
            repeatBtn.setVisibility(repeatBtnVisibility);
        }
        if (emptyImage != null) {
            emptyImage.setVisibility(imageVisibility);
        }
        progressHide();
        if (content.getVisibility() == View.VISIBLE) {
            content.setVisibility(View.GONE);
        }
        emptyShow();
    }

    //добавляет progress
    @Override
    public void setProgressAdd() {
        // Content is left as it is, so progressShow picks the progress bar when content is visible
        // and the skeleton otherwise.
        emptyHide();
        progressShow();
    }

    @Override
    public void setProgressRemove() {
        // Does not hide the empty frame, so callers that showed an error must clear it separately.
        progressHide();
        contentShow();
    }

    /**
     * Shows progress with the empty frame hidden; hideContent also hides the content, so a
     * skeleton, if present, takes its place.
     */
    public void setProgressShow(boolean hideContent) {
        emptyHide();
        if (hideContent) {
            // Hiding content before progressShow is what lets a skeleton be chosen over the
            // progress bar.
            content.setVisibility(View.GONE);
        }
        progressShow();
    }

    public void setProgressShowImmediately() {
        // When the layout has both a skeleton and a progress bar, this makes both visible, because
        // setAllVisibility gives the skeleton the progress value while content is GONE.
        setAllVisibility(View.GONE, View.VISIBLE, View.GONE);
    }

    /**
     * Helper method that updates the visibility of the views in the content frame. Views that are missing
     * from the layout are skipped.
     *
     * @param viewInfo {@link ViewStateInfo} State to assign to all views
     */
    public void setState(@NonNull ViewStateInfo viewInfo) {
        // Swipe Refresh Layout
        if (swipeRefreshLayout != null) {
            // setRefreshing is called only when the requested state differs from the current one.
            if (viewInfo.showRefresh && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (!viewInfo.showRefresh && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        // Content Frame
        content.setVisibility(viewInfo.showContent ? View.VISIBLE : View.GONE);

        // Progress bar
        if (progress != null) {
            progress.setVisibility(viewInfo.showProgress ? View.VISIBLE : View.GONE);
        }

        // Empty Frame
        if (empty != null) {
            // The empty frame is shown whenever there is either a string or a resource id other
            // than -1. For example, ViewStateInfo.empty(id) shows only the empty frame.
            final boolean showEmpty = (viewInfo.emptyText != null) || (viewInfo.emptyTextId != -1);
            empty.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }

        // Skeleton loading. We should not show skeleton is content is being shown right now
        if (skeleton != null) {
            // The skeleton appears only while loading with no content, so a refresh over visible
            // content uses the progress bar alone.
            skeleton.setVisibility(viewInfo.showProgress && !viewInfo.showContent ? View.VISIBLE : View.GONE);
        }

        // Empty text
        if (emptyText != null) {
            // A resource id other than -1 takes precedence over the string, which is set, possibly
            // as null, only when the id is -1.
            if (viewInfo.emptyTextId != -1) {
                emptyText.setText(viewInfo.emptyTextId);
            } else {
                emptyText.setText(viewInfo.emptyText);
            }
        }

        // Repeat loading button
        if (repeatBtn != null) {
            // With showRepeat false the repeat button is hidden, even when the empty frame is
            // shown.
            repeatBtn.setVisibility(viewInfo.showRepeat ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Describes one full screen state for setState, with -1 in emptyTextId meaning no string
     * resource.
     */
    public static class ViewStateInfo {
        public String emptyText;
        public boolean showContent;
        public boolean showProgress;
        public boolean showRefresh;
        public boolean showRepeat;
        public int emptyTextId;

        /**
         * The argument order (content, progress, repeat, refresh) differs from the field order, so
         * check positions when passing flags.
         */
        public ViewStateInfo(boolean content, boolean progress, boolean repeat, boolean refresh, String text, int textId) {
            this.showContent = content;
            this.showProgress = progress;
            this.showRepeat = repeat;
            this.showRefresh = refresh;
            this.emptyText = text;
            this.emptyTextId = textId;
        }

        @NonNull
        public static ViewStateInfo empty(@StringRes int resId) {
            // Builds an empty/error state with every flag false and the text taken only from
            // resId.
            return new ViewStateInfo(false, false, false, false, null, resId);
        }
    }
}
