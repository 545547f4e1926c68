/*
 * Builds a row of tappable items from a menu resource named by the bottomMenu attribute, inflating
 * one bottom_nav_item per menu entry. Each item view takes the icon and title of its entry, and
 * its id is set to the menu item id. Tapping an item marks it activated, clears the previously
 * selected item and passes the id to the listener. The selected id and the isHidden flag are
 * written to SavedState so they survive a save and restore.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class BottomNavigationLayout extends LinearLayout implements View.OnClickListener {
	public interface Listener {

		void onNavigationItemSelected(int itemId);
	}

	public Listener listener;
	public int selectedItemId;
	public boolean isHidden;

	public BottomNavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationLayout, 0, 0);
		// The attribute must be set: when it is absent menuResId stays 0 and there is no menu to
		// inflate.
		final int menuResId = array.getResourceId(R.styleable.BottomNavigationLayout_bottomMenu, 0);
		array.recycle();

		// The PopupMenu is never shown; it only supplies a MenuBuilder that the menu XML can be
		// inflated into.
		PopupMenu popupMenu = new PopupMenu(context, this);
		MenuBuilder menu = (MenuBuilder) popupMenu.getMenu();
		new MenuInflater(getContext()).inflate(menuResId, menu);

		final LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			inflater.inflate(R.layout.bottom_nav_item, this, true);
			// inflate with attachToRoot true returns this layout rather than the new view, so the
			// new item is fetched as the last child.
			final View child = getChildAt(getChildCount() - 1);
			// Giving each child its menu item id lets findViewById(selectedItemId) find it later.
			// If two items share an id, findViewById returns the first of them.
			child.setId(item.getItemId());

			((ImageView)child.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
			((TextView)child.findViewById(R.id.text)).setText(item.getTitle());

			child.setOnClickListener(this);
		}
	}

	/**
	 * The previous item is found by the stored id, not by a reference. A null view clears the
	 * selection and reports id 0. The listener is called even when the same item is tapped again.
	 */
	private void setSelected(View view) {
		final int id = view != null ? view.getId() : 0;

		final View selected = findViewById(selectedItemId);
		if (selected != null) {
			selected.setActivated(false);
		}

		if (view != null) {
			view.setActivated(true);
		}

		selectedItemId = id;

		if (listener != null) {
			listener.onNavigationItemSelected(id);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while the layout is disabled or has no listener, so without a listener
		// the selection never changes.
		if (isEnabled() && listener != null) {
			setSelected(v);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the Parcelable produced by onSaveInstanceState. Restoring only
		// activates the item and does not notify the listener.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		selectedItemId = savedState.selectedId;
		isHidden = savedState.isHidden;
		final View child = findViewById(selectedItemId);
		if (child != null) {
			child.setActivated(true);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState savedState = new SavedState(super.onSaveInstanceState());
		savedState.selectedId = selectedItemId;
		savedState.isHidden = isHidden;
		return savedState;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * If no child has this id, the selection is cleared and the listener receives 0.
	 */
	public void setSelectedItemId(int id) {
		final View child = findViewById(id);
		setSelected(child);
	}

	public static class SavedState extends BaseSavedState {
		public boolean isHidden;
		public int selectedId;

		public SavedState(Parcelable source) {
			super(source);
		}

		public SavedState(Parcel source) {
			super(source);
			// The read order, int then byte, must match the write order in writeToParcel.
			selectedId = source.readInt();
			isHidden = source.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selectedId);
			out.writeByte((byte) (isHidden ? 1 : 0));
		}

		/**
		 * Android uses this creator to rebuild the state from a Parcel when it is restored.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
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
