/*
 * Pages a FilterWithRange editor in two tabs: page 0 inflates an exact-value layout with one
 * control, and page 1 a range layout with from and to controls. Subclasses supply the layout,
 * field and title resource ids, plus setupControl, which fills each control with the filter's
 * current value.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ru.taltavia.faktura.jur.model.FilterWithRange;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

/**
 * Реализация PagerAdapter для фильтра типа {@link FilterWithRange}
 */
public abstract class FilterRangeAdapter<T extends View> extends PagerAdapter {
    public FilterWithRange filter;
    public DataDroidFragment fragment;
    /**
     * exact, from and to hold the controls found by the latest instantiateItem call for their
     * page.
     */
    public T exact;
    public T from;
    public T to;

    /**
     * Конструктор
     *
     * @param filter   фильтр, изменения характеристик которого фрагмент попытается сохранить
     * @param fragment для предоставления контекста
     */
    public FilterRangeAdapter(FilterWithRange filter, DataDroidFragment fragment) {
        this.filter = filter;
        this.fragment = fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 uses the first title and every other position uses the second; the fragment must
        // be attached for getContext to be non-null.
        return fragment.getContext().getString(position == 0 ? getFirstPageTitle() : getSecondPageTitle());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(position == 0 ? getExactLayout() : getRangeLayout(), container, false);
        container.addView(view);
        if (position == 0) {
            exact = view.findViewById(getExactField());
            // A filter holding an exact value pre-fills only the exact control, with fromValue. A
            // range filter leaves it empty and fills from and to instead, and a null filter leaves
            // every control empty.
            setupControl(exact, filter != null && filter.isExactValue() ? filter.getFromValue() : null);
        }
        if (position == 1) {
            from = view.findViewById(getFromField());
            setupControl(from, filter != null && !filter.isExactValue() ? filter.getFromValue() : null);
            to = view.findViewById(getToField());
            setupControl(to, filter != null && !filter.isExactValue() ? filter.getToValue() : null);
        }
        return view;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity is the
        // match.
        return view == object;
    }

    public abstract int getExactField();

    public abstract int getFromField();

    public abstract int getToField();

    public abstract int getExactLayout();

    public abstract int getRangeLayout();

    public abstract int getFirstPageTitle();

    public abstract int getSecondPageTitle();

    public abstract void setupControl(T control, String value);

}
