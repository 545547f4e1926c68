package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.view.View;

import ru.taltavia.faktura.chat.AppUtils;

/**
 * Hands the captured context and phone to AppUtils.actionDial. The clicked view is not used.
 */
public final class MapPointPopupFragmentDialClickListener implements View.OnClickListener {
    public final Context context;
    public final String phone;

    public MapPointPopupFragmentDialClickListener(Context context, String phone) {
        this.context = context;
        this.phone = phone;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.actionDial(context, phone);
    }
}
