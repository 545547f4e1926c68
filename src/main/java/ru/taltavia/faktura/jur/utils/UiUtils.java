package ru.taltavia.faktura.jur.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigDecimal;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.adapter.ClientSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration;

/**
 * Shared UI helpers: the app's text colours, keyboard, dividers, spans and HTML text, status and
 * payment type icons, and the toolbar client switch. The colours are read once, when the class
 * loads, so the application context must exist by then.
 */
public final class UiUtils {
    public static final int ACCENT_COLOR = getColor(R.color.color_accent);
    public static final int PRIMARY_TEXT = getColor(R.color.primary_text);
    public static final int SECONDARY_TEXT = getColor(R.color.secondary_text_default_material_light);
    public static final int CREDIT_TEXT = getColor(R.color.credit_color);
    public static final int DEBIT_TEXT = getColor(R.color.alert_color);
    public static final int ERROR_COLOR = getColor(R.color.alert_color);
    /**
     * The primary text colour at 12% opacity, the usual weight of a divider line.
     */
    public static final int FORM_DIVIDER_COLOR = AppUtils.transparent(PRIMARY_TEXT, 0.12f);

    private UiUtils() {
    }

    public static int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(FakturaApp.getContext(), colorRes);
    }

    public static void toast(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it once the focus change has been handled.
     */
    public static void requestFocusAndShowKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            view.post(new UiUtilsShowKeyboardRunnable(view));
        }
    }

    public static RecyclerView.ItemDecoration getDividerDecoration(Context context) {
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.divider);
        if (divider != null) {
            decoration.setDrawable(divider);
        }
        return decoration;
    }

    /**
     * @param skipType rows of this view type get no divider; -1 gives every row one
     */
    public static DividerItemTypeDecoration getDividerTypeDecoration(Context context, int skipType, @DrawableRes int dividerRes) {
        return new DividerItemTypeDecoration(context, skipType, dividerRes);
    }

    public static void setColorSchemeResources(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.color_accent);
    }

    public static void tintProgressBar(ProgressBar progressBar, @ColorRes int colorRes) {
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getColor(colorRes)));
        }
    }

    /**
     * Sets a background resource but keeps the view's own padding, which a background with
     * padding would replace.
     */
    public static void setBackgroundResource(View view, @DrawableRes int backgroundRes) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(backgroundRes);
        view.setPadding(left, top, right, bottom);
    }

    public static Spanned getHtmlFromString(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Shows HTML text whose links open on tap.
     */
    public static void setClickableHtmlText(TextView view, String html) {
        view.setText(getHtmlFromString(html));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static CharSequence setTextAppearanceSpan(String text, int style, int start, int end) {
        return setSpan(text, new TextAppearanceSpan(FakturaApp.getContext(), style), start, end);
    }

    public static CharSequence setColorSpan(String text, @ColorRes int colorRes, int start, int end) {
        return setSpan(text, new ForegroundColorSpan(getColor(colorRes)), start, end);
    }

    private static CharSequence setSpan(String text, Object span, int start, int end) {
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Incoming (positive) sums are green, others have the primary text colour.
     */
    public static int getSumColor(BigDecimal sum) {
        return sum != null && sum.signum() > 0 ? CREDIT_TEXT : PRIMARY_TEXT;
    }

    /**
     * For example 1234.5 with 2 digits gives "1 234,50 ₽".
     */
    public static String toRubString(BigDecimal sum, int fractionDigits) {
        return NumberUtils.createFormat(fractionDigits, ',', ' ').format(sum)
                + NumberUtils.formatCurrencyWithSpace("RUB");
    }

    /**
     * The type's small icon on a circle of the type's colour; the view's background must be a
     * GradientDrawable to be coloured.
     */
    public static void setPaymentTypeIcon(ImageView view, PaymentType type) {
        view.setImageResource(type != null ? type.iconSmall : 0);
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(type != null ? getColor(type.color) : SECONDARY_TEXT);
        }
    }

    /**
     * Status text and dot of a corporate card. Blocked and expired cards also get a red name; a
     * working card about to expire shows the warning colour.
     */
    public static void setCardStatus(CorporateCard.Status status, boolean showExpiredNotification,
                                     ImageView statusIcon, TextView statusView, TextView nameView) {
        boolean alert = status == CorporateCard.Status.BLOCK || status == CorporateCard.Status.EXPIRED;
        int color;
        if (alert) {
            color = getColor(R.color.alert_color);
        } else if (status == CorporateCard.Status.WORK) {
            color = showExpiredNotification ? getColor(R.color.warning_color) : CREDIT_TEXT;
        } else {
            color = SECONDARY_TEXT;
        }
        if (nameView != null) {
            nameView.setTextColor(alert ? color : PRIMARY_TEXT);
        }
        if (statusView != null) {
            statusView.setText(status != null ? statusView.getContext().getString(status.title) : null);
            statusView.setTextColor(color);
        }
        if (statusIcon != null) {
            statusIcon.setVisibility(status == null || status == CorporateCard.Status.CLOSED ? View.GONE : View.VISIBLE);
            Drawable dot = statusIcon.getDrawable();
            if (dot instanceof GradientDrawable) {
                ((GradientDrawable) dot.mutate()).setColor(color);
            } else {
                statusIcon.setColorFilter(color);
            }
        }
    }

    /**
     * A map marker: the type's pointer with its icon in the pointer's round head (centred at 40%
     * of the height, 60% of the height across). Null when a drawable cannot be loaded.
     */
    public static Bitmap createMapIcon(@DrawableRes int pointerRes, @DrawableRes int iconRes, Context context) {
        Drawable pointer = ContextCompat.getDrawable(context, pointerRes);
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        if (pointer == null || icon == null || pointer.getIntrinsicWidth() <= 0 || pointer.getIntrinsicHeight() <= 0) {
            return null;
        }
        int width = pointer.getIntrinsicWidth();
        int height = pointer.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pointer.setBounds(0, 0, width, height);
        pointer.draw(canvas);
        int size = Math.min(Math.round(height * 0.6f), width);
        int iconWidth = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), size) : size;
        int iconHeight = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), size) : size;
        int centerX = width / 2;
        int centerY = Math.round(height * 0.4f);
        icon.setBounds(centerX - iconWidth / 2, centerY - iconHeight / 2, centerX + (iconWidth + 1) / 2, centerY + (iconHeight + 1) / 2);
        icon.draw(canvas);
        return bitmap;
    }

    public static void showFilterFragment(BaseActivity activity) {
        if (activity != null) {
            activity.addToBackStack(new StatementFilterFragment(), null);
        }
    }

    /**
     * Fills the toolbar spinner with the user's organization and bank pairs and selects the
     * current one. Picking another pair makes it current (BanksHelper.setCurrentClient) and opens
     * the page menuItemId again for it. The white-account scores of MainActivity mark the rows.
     */
    public static void setupClientSpinner(AppCompatSpinner spinner, Fragment fragment, int menuItemId) {
        if (spinner == null) {
            return;
        }
        ClientSpinnerAdapter adapter = new ClientSpinnerAdapter();
        spinner.setAdapter(adapter);
        int current = adapter.bankClients == null ? -1 : adapter.bankClients.indexOf(BanksHelper.instance.bankClient);
        if (current >= 0) {
            spinner.setSelection(current, false);
        }
        // A single client leaves nothing to pick.
        spinner.setEnabled(adapter.getCount() > 1);
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MainActivity && ((MainActivity) activity).whiteAccountStatusViewModel != null) {
            ((MainActivity) activity).whiteAccountStatusViewModel.score.observe(fragment.getViewLifecycleOwner(), scores -> {
                adapter.scores = scores;
                adapter.notifyDataSetChanged();
            });
        }
        spinner.setOnItemSelectedListener(new ClientSelectedListener(fragment, menuItemId));
    }

    /**
     * Switches to the picked client; the selection of the current client made while the spinner
     * is set up changes nothing.
     */
    public static final class ClientSelectedListener implements AdapterView.OnItemSelectedListener {
        public final Fragment fragment;
        public final int menuItemId;

        public ClientSelectedListener(Fragment fragment, int menuItemId) {
            this.fragment = fragment;
            this.menuItemId = menuItemId;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            BankClient client = (BankClient) parent.getItemAtPosition(position);
            if (client == null || client.equals(BanksHelper.instance.bankClient)) {
                return;
            }
            BanksHelper.setCurrentClient(client);
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onNavigationItemSelected(menuItemId);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
