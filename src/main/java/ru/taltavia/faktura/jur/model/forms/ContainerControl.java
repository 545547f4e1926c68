/*
 * A form control that groups child controls and switches between a collapsed summary and the
 * expanded children. findViews hides the summary group and wires the arrow so each tap flips
 * isCollapsed and calls updateViews. updateViews fills each summary row from the control at the
 * same index in controls, then shows either the summaries and arrow or the children and name
 * label. The collapsed flag is carried through instance state by ContainerSavedState. The
 * container reports no value of its own, and validate returns true.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ContainerControl extends ValidateControl {
	public ViewGroup collapsedGroup;
	public View arrowView;
	public boolean isCollapsed = true;
	public ArrayList<ValidateControl> controls = new ArrayList<>();

	public ContainerControl(Context context) {
		super(context, null, 0);
	}

	@Override
	public int getLayout() {
		return R.layout.form_container;
	}

	@Override
	public void findViews() {
		collapsedGroup = findViewById(R.id.collapsed);
		arrowView = findViewById(R.id.arrow);

		// The summary group starts hidden even though isCollapsed starts true, so it appears only
		// once updateViews runs.
		collapsedGroup.setVisibility(GONE);
		arrowView.setOnClickListener(v -> {
			isCollapsed = !isCollapsed;
			updateViews();
		});
	}

	@Override
	public String getReqKey() {
		String key = super.getReqKey();
		// When no request key is configured, the label text is used as the key, converted from the
		// TextView's CharSequence to a String.
		if (key == null || key.isEmpty()) {
			return name.getText() + "";
		}
		return key;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof ContainerSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		ContainerSavedState ss = (ContainerSavedState) state;
		super.onRestoreInstanceState(ss);
		// Only the flag is restored here, so the views match it only after the next updateViews
		// call.
		isCollapsed = ss.isCollapsed;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		ContainerSavedState ss = new ContainerSavedState(getViewSuperState());

		ss.isCollapsed = isCollapsed;
		ss.value = getFakeServerValue();
		return ss;
	}

	public void updateViews() {
		// Rows and controls are paired by index, and the loop stops at the shorter list. For
		// example, 3 summary rows and 5 controls update only the first 3 rows.
		for (int i = 0; i < collapsedGroup.getChildCount() && i < controls.size(); i++) {
			TextView collapsedView = (TextView) collapsedGroup.getChildAt(i);
			// Each summary row carries its key label as a tag under R.id.tag_position, which is
			// set elsewhere.
			String collapsedKey = (String) collapsedView.getTag(R.id.tag_position);
			String collapsedValue = controls.get(i).getDisplayValue();
			collapsedView.setText(UiUtils.getHtmlFromString(
					getContext().getString(R.string.form_collapsed_field, collapsedKey, collapsedValue)));
		}
		// The two modes are exclusive: collapsed shows the summaries and arrow, and expanded shows
		// the child controls and name.
		collapsedGroup.setVisibility(isCollapsed ? VISIBLE : GONE);
		for (ValidateControl v : controls) {
			v.setVisibility(isCollapsed ? GONE : VISIBLE);
		}
		name.setVisibility(isCollapsed ? GONE : VISIBLE);
		arrowView.setVisibility(isCollapsed ? VISIBLE : GONE);
	}

	@Override
	public void setDefValue(String value) {
	}

	@Override
	public String getDisplayValue() {
		return null;
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public View getFocusableView() {
		return this;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void setReadOnly(boolean readOnly) {

	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	public static class ContainerSavedState extends SavedState {
		public static final Creator<ContainerSavedState> CREATOR = new Creator<ContainerSavedState>() {
			@Override
			public ContainerSavedState createFromParcel(Parcel in) {
				return new ContainerSavedState(in);
			}

			@Override
			public ContainerSavedState[] newArray(int size) {
				return new ContainerSavedState[size];
			}
		};
		public boolean isCollapsed;

		public ContainerSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The flag is stored as a single byte, 1 or 0, which the Parcel constructor reads back
			// in the same order.
			out.writeByte((byte) (isCollapsed ? 1 : 0));
		}

		public ContainerSavedState(Parcel in) {
			super(in);
			isCollapsed = in.readByte() == 1;
		}
	}
}
