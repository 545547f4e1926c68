/*
 * Text field whose taps go to the subclass's onClick. findViews removes the key listener and
 * ellipsizes long text at the end. setReadOnly always drops focusability and, when editable, adds
 * a selectable background and registers this control as the click listener.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Текстовое поле, нажатие на которое обрабатывается наследниками ({@link #onClick(View)}).
 * <p>
 * Ввод текста с клавиатуры в поле не поддерживается.
 */
public abstract class ClickableTextboxControl extends TextboxControl implements View.OnClickListener {

	public ClickableTextboxControl(Context context) {
		super(context, null);
	}

	@Override
	public void findViews() {
		super.findViews();
		value.setEllipsize(TextUtils.TruncateAt.END);
		value.setKeyListener(null);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Focus is removed even when editable, because a focusable-in-touch-mode view takes the
		// first tap as focus instead of a click.
		value.setFocusable(false);
		value.setFocusableInTouchMode(false);

		if (!readOnly) {
			UiUtils.setBackgroundResource(value, R.drawable.common_selectable_bg);
			value.setOnClickListener(this);
		}
	}
}
