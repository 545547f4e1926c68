/*
 * A TextboxControl variant that shows fixed text above and below the editable value. setField
 * reads both zone texts and the label from the Field, and, when a preceding label view is given,
 * turns its action button into a hint button. After every focus change and default value,
 * addNonEditableZone recomputes each non-empty zone. While the box is unfocused and empty, a
 * zone's text serves as the edit box hint. Its TextView is shown only when no hint is set, so the
 * fixed text appears either as a hint or as a label, never both.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Класс для адаптации TextboxControla.
 * Обеспечивает вывод "нередактируемой" области текста перед и после редактированного.
 */
public class NonEditableZoneTextControl extends TextboxControl {

	public TextView hintTitle;
	public String nonEditableTextAtTheStart;
	public String nonEditableTextAtTheEnd;
	public TextView nonEditableTopTextView;
	public TextView nonEditableBottomTextView;
	public String hint;
	/**
	 * Label view whose action_btn becomes the hint button in setField; may be null.
	 */
	public View previousLabel;

	public NonEditableZoneTextControl(Context context, View previousLabel) {
		super(context, null);
		this.previousLabel = previousLabel;
	}

	@Override
	public void findViews() {
		value = (EditText) findViewById(R.id.value);
		postfix = findViewById(R.id.postfix);
		hintTitle = findViewById(R.id.hint_title);
		nonEditableTopTextView = findViewById(R.id.non_editable_text);
		nonEditableBottomTextView = findViewById(R.id.non_editable_bottom_text);
	}

	@Override
	public String getHint() {
		return hint;
	}

	public final void addNonEditableZone(boolean hasFocus, TextView nonEditableTextView, String nonEditableText) {
		// The hint is null when the box is focused or has text, and the zone text otherwise. When
		// both zones are set, the second call overwrites the first call's hint: unfocused and
		// empty leaves the end text as the hint with both zone views GONE, while focused clears
		// the hint and shows both.
		value.setHint(hasFocus ||
							  !TextUtils.isEmpty(value.getText()) ?
							  null :
							  nonEditableText);
		hintTitle.setText(hint);

		nonEditableTextView.setVisibility(
				(TextUtils.isEmpty(nonEditableText) || !TextUtils.isEmpty(value.getHint())) ?
						View.GONE :
						View.VISIBLE);
		nonEditableTextView.setText(nonEditableText);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Base focus handling runs first; the zones are then recomputed with the new focus state.
		super.onFocusChange(v, hasFocus);
		if (!TextUtils.isEmpty(nonEditableTextAtTheStart)) {
			addNonEditableZone(hasFocus, nonEditableTopTextView, nonEditableTextAtTheStart);
		}
		if (!TextUtils.isEmpty(nonEditableTextAtTheEnd)) {
			addNonEditableZone(hasFocus, nonEditableBottomTextView, nonEditableTextAtTheEnd);
		}
	}

	@Override
	public void setDefValue(String defValue) {
		super.setDefValue(defValue);
		// Zones are refreshed after the default text is set, because the hint choice depends on
		// whether the box is empty.
		if (!TextUtils.isEmpty(nonEditableTextAtTheStart)) {
			addNonEditableZone(hasFocus(), nonEditableTopTextView, nonEditableTextAtTheStart);
		}
		if (!TextUtils.isEmpty(nonEditableTextAtTheEnd)) {
			addNonEditableZone(hasFocus(), nonEditableBottomTextView, nonEditableTextAtTheEnd);
		}
	}

	@Override
	public void setField(Field field) {
		super.setField(field);
		// field.name goes both into the edit box hint and into hint, the title text; the edit box
		// hint is later replaced whenever a zone is refreshed.
		value.setHint(field.name);
		nonEditableTextAtTheStart = field.nonEditableText;
		nonEditableTextAtTheEnd = field.nonEditableTextAtTheEnd;
		hint = field.name;
		if (previousLabel != null) {
			ImageButton actionBtn = previousLabel.findViewById(R.id.action_btn);
			actionBtn.setImageResource(R.drawable.ic_hint);
			actionBtn.setVisibility(View.VISIBLE);
			// The button reuses the inherited listener.
			actionBtn.setOnClickListener(listener);
		}
		if (hintBtn != null) {
			// The control's own hint button is hidden, leaving the previous label's button as the
			// hint control.
			hintBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void setName(int name) {
		// Only the stored hint changes here; the title view shows it on the next
		// addNonEditableZone call.
		hint = getContext().getResources().getText(name).toString();
	}

	@Override
	public int getLayout() {
		return R.layout.form_edit_text_with_non_editable_zone;
	}
}
