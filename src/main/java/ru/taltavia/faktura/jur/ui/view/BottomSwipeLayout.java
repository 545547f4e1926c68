/*
 * Holds two children. Child 0 is the content and child 1 is a bottom panel that the user drags
 * vertically with ViewDragHelper. The panel moves between idleTop, where only bottomOffset plus
 * its bottom padding is visible, and swipedTop, where it is fully shown. The content is shifted by
 * every vertical step the panel makes, and both positions are recomputed in each onLayout. Changes
 * to isSwiped drive the item, arrow and shadow animations of the EntryFragment that is set as the
 * listener.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.fragment.EntryFragment;
import ru.taltavia.faktura.jur.utils.Metrics;

public class BottomSwipeLayout extends FrameLayout {
	public interface Listener {
	}

	public View contentView;
	public View bottomView;

	public ViewDragHelper dragHelper;
	public Listener listener;

	public int bottomOffset;
	public int bottomHeight;
	public int dragRange;

	public int idleTop;
	public int swipedTop;

	public boolean isSwiped;

	/**
	 * Any touched child can be captured while the panel is visible. onViewCaptured then moves the
	 * capture to bottomView, so a drag that starts on the content also moves the panel.
	 */
	public ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
		@Override
		public boolean tryCaptureView(@NonNull View child, int pointerId) {
			return bottomView.getVisibility() == VISIBLE;
		}

		@Override
		public int getViewVerticalDragRange(@NonNull View child) {
			return bottomHeight;
		}

		@Override
		public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
			if (child != bottomView) {
				return 0;
			}

			final float offsetFactor;
			if (top <= swipedTop) {
				// Past either limit the drag meets resistance. offsetFactor falls from 1 at the
				// limit to 0 at EDGE_MARGIN beyond it, and only that share of dy is applied.
				// Example: half an EDGE_MARGIN past swipedTop gives a factor of 0.5, so a dy of
				// -10 moves the panel by -5.
				offsetFactor = 1 - Math.min(1, (float) (swipedTop - top) / Metrics.EDGE_MARGIN);
				// Reaching a limit also sets the state without a bounce, but the background
				// transitions still run.
				setSwiped(true, false, false);
			} else if (top >= idleTop) {
				offsetFactor = 1 - Math.min(1, (float) (top - idleTop) / Metrics.EDGE_MARGIN);
				setSwiped(false, false, false);
			} else {
				return top;
			}

			return top - dy + (int) (dy * offsetFactor);
		}

		@Override
		public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
			if (capturedChild != bottomView) {
				dragHelper.captureChildView(bottomView, activePointerId);
			}
		}

		@Override
		public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
			// Shifting the content by the same dy keeps it attached to the top of the panel.
			ViewCompat.offsetTopAndBottom(contentView, dy);
		}

		@Override
		public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
			final int top = releasedChild.getTop();
			// The minimum velocity is set to 50 dp/s in the constructor, so a fling needs more
			// than 150 dp/s.
			final int minimumVelocity = (int) (dragHelper.getMinVelocity() * 3);
			if (Math.abs(yvel) < minimumVelocity) {
				// On a slow release the panel settles at the nearer end. Example: with dragRange
				// 200, a release 80 px below swipedTop gives 80 <= 100, so it settles swiped.
				final boolean settleSwiped = Math.abs(swipedTop - top) <= dragRange / 2;
				dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleSwiped ? swipedTop : idleTop);
				setSwiped(settleSwiped, false, false);
			} else if (yvel < -minimumVelocity) {
				dragHelper.settleCapturedViewAt(releasedChild.getLeft(), swipedTop);
				// The icon bounce, through smooth, runs only when the upward fling started more
				// than twice EDGE_MARGIN below swipedTop.
				setSwiped(true, (top - swipedTop) > (Metrics.EDGE_MARGIN * 2), false);
			} else if (yvel > minimumVelocity) {
				dragHelper.settleCapturedViewAt(releasedChild.getLeft(), idleTop);
				setSwiped(false, (idleTop - top) > Metrics.EDGE_MARGIN, false);
			}
			// The redraw triggers computeScroll, which steps the settle animation.
			invalidate();
		}
	};

	public BottomSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomSwipeLayout, 0, 0);
		bottomOffset = array.getDimensionPixelSize(R.styleable.BottomSwipeLayout_bottomOffset, 0);
		array.recycle();

		// A sensitivity of 2 halves the helper's touch slop, so a drag starts sooner.
		dragHelper = ViewDragHelper.create(this, 2f, callback);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		dragHelper.setMinVelocity(metrics.density * 50);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (dragHelper.continueSettling(true)) {
			// Keeps requesting frames until the settle animation finishes.
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return dragHelper.shouldInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// FrameLayout's layout resets children to their gravity positions, so the current tops are
		// read before super.onLayout.
		final int prevContentTop = contentView.getTop();
		final int prevBottomTop = bottomView.getTop();

		super.onLayout(changed, l, t, r, b);

		bottomHeight = bottomView.getMeasuredHeight();
		final int bottomPaddingBottom = bottomView.getPaddingBottom();

		// dragRange equals idleTop minus swipedTop. Example: height 1000, panel 300, offset 60,
		// padding 20 gives idleTop 920, swipedTop 700 and dragRange 220.
		dragRange = bottomHeight - bottomOffset - bottomPaddingBottom;

		idleTop = (b - t) - bottomOffset - bottomPaddingBottom;
		swipedTop = (b - t) - bottomHeight;

		// While a finger is dragging, both views keep their current tops so a relayout does not
		// make them jump.
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
			bottomView.layout(bottomView.getLeft(), prevBottomTop, bottomView.getRight(), prevBottomTop + bottomHeight);
			contentView.layout(contentView.getLeft(), prevContentTop, contentView.getRight(), prevContentTop + contentView.getMeasuredHeight());
			return;
		}

		if (isSwiped) {
			bottomView.layout(bottomView.getLeft(), swipedTop, bottomView.getRight(), swipedTop + bottomHeight);
			// When swiped, the content is lifted from its gravity position by the full dragRange
			// to follow the panel.
			contentView.layout(contentView.getLeft(), contentView.getTop() - dragRange, contentView.getRight(), contentView.getBottom() - dragRange);
			return;
		}

		// When idle, the content keeps the position that super.onLayout gave it.
		bottomView.layout(bottomView.getLeft(), idleTop, bottomView.getRight(), idleTop + bottomHeight);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The fields are set here, so they are null until the first measure. Child order defines
		// which view is the content and which is the panel.
		contentView = getChildAt(0);
		bottomView = getChildAt(1);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		if (savedState.isSwiped) {
			if (contentView != null && bottomView != null) {
				// bottomHeight comes from the last layout. The next onLayout positions both views
				// again from isSwiped.
				ViewCompat.offsetTopAndBottom(contentView, -bottomHeight);
				ViewCompat.offsetTopAndBottom(bottomView, -bottomHeight);
			}
			setSwiped(true, false, false);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.isSwiped = isSwiped;
		return savedState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		final int pointerId = event.getPointerId(event.getActionIndex());
		// An event is consumed when its pointer is the one the drag helper is tracking.
		return dragHelper.getActivePointerId() == pointerId || super.onTouchEvent(event);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing if the state is unchanged. The listener is cast to EntryFragment. Each item's
	 * background transition lasts 200 ms plus 200 ms per index, so item 2 takes 600 ms. Icons
	 * bounce only when smooth is set, and staggeredIcons delays each one by 100 ms per index.
	 */
	public void setSwiped(boolean swiped, boolean smooth, boolean staggeredIcons) {
		if (isSwiped == swiped) {
			return;
		}
		isSwiped = swiped;

		if (listener != null) {
			EntryFragment fragment = (EntryFragment) listener;
			final int offsetY = Metrics.dpToPx(84);
			for (int i = 0; i < fragment.itemLayout.getChildCount(); i++) {
				View view = fragment.itemLayout.getChildAt(i);
				View icon = view.findViewById(R.id.icon);
				TransitionDrawable background = (TransitionDrawable) view.findViewById(R.id.bg).getBackground();
				if (swiped) {
					if (smooth) {
						AnimUtils.bounceItemIcon(view, icon, offsetY, -Metrics.EDGE_MARGIN, staggeredIcons ? i * 100 : 0);
					}
					background.startTransition(200 + i * 200);
				} else {
					background.reverseTransition(200);
				}
			}

			fragment.layout.findViewById(R.id.arrow_icon).animate().rotation(swiped ? 180 : 0).setDuration(200).start();
			fragment.setShowShadow(swiped);
		}
	}

	public void toggle() {
		// Any drag or settle in progress is stopped first, then the panel slides to the opposite
		// end with staggered icon bounces.
		dragHelper.abort();
		if (dragHelper.smoothSlideViewTo(bottomView, bottomView.getLeft(), isSwiped ? idleTop : swipedTop)) {
			dragHelper.continueSettling(true);
			ViewCompat.postInvalidateOnAnimation(BottomSwipeLayout.this);
		}
		setSwiped(!isSwiped, true, true);
	}

	public static class SavedState extends BaseSavedState {
		public boolean isSwiped;

		public SavedState(Parcelable source) {
			super(source);
		}

		public SavedState(Parcel source) {
			super(source);
			// Must read the single byte that writeToParcel writes.
			isSwiped = source.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeByte((byte) (isSwiped ? 1 : 0));
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
