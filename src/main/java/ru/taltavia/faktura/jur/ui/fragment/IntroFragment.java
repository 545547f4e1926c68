/*
 * Shows a swipeable onboarding carousel built from the static INTRO_PAGES list, with tab dots and
 * next, skip and start buttons. InfoAdapter inflates each page and also animates it as the pager's
 * page transformer. A page listener swaps next and skip for start on the last page. Skip and start
 * call the activity's back handling. customBackBehaviour logs whether the intro was finished or
 * left early and marks every page's preference key as shown.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class IntroFragment extends Fragment implements View.OnClickListener, BackInterface {

    /**
     * Each page's last number becomes its preference key through InfoPage, e.g. 24 gives
     * SHOWED_INTRO_KEY_24. The first four pages share 24 and the three corporate card pages share
     * 28, so customBackBehaviour writes those keys more than once.
     */
    public static ArrayList<InfoPage> INTRO_PAGES = new ArrayList<InfoPage>() {{
        add(new InfoPage(R.drawable.onboarding_main_page, R.string.intro_main_page_title, R.string.intro_main_page_text, 24));
        add(new InfoPage(R.drawable.onboarding_balance, R.string.intro_balance_title, R.string.intro_balance_text, 24));
        add(new InfoPage(R.drawable.onboarding_motions, R.string.intro_motions_title, R.string.intro_motions_text, 24));
        add(new InfoPage(R.drawable.onboarding_events, R.string.intro_events_title, R.string.intro_events_text, 24));
        add(new InfoPage(R.drawable.onboarding_taxes, R.string.intro_taxes_title, R.string.intro_taxes_text, 25));
        add(new InfoPage(R.drawable.onboarding_corp_cards_list, R.string.intro_corp_cards_title,
                R.string.intro_corp_cards_text, 28));
        add(new InfoPage(R.drawable.onboarding_corp_cards_info, R.string.intro_corp_cards_info_title,
                R.string.intro_corp_cards_info_text, 28));
        add(new InfoPage(R.drawable.onboarding_corp_cards_operations, R.string.intro_corp_cards_operations_title,
                R.string.intro_corp_cards_operations_text, 28));
        add(new InfoPage(R.drawable.onboarding_white_account, R.string.intro_white_account_title,
                R.string.intro_white_account_text, 285));
    }};

    public ViewPager viewPager;
    public InfoAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding, container, false);
        AppUtils.applyTopAndBottomInset(root);
        View nextBtn = root.findViewById(R.id.next_btn);
        final View startBtn = root.findViewById(R.id.start_btn);
        startBtn.setOnClickListener(this);
        final View skipBtn = root.findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this);
        root.setOnClickListener(this);
        viewPager = root.findViewById(R.id.view_pager);
        adapter = new InfoAdapter(INTRO_PAGES);
        viewPager.setAdapter(adapter);
        // The adapter doubles as the transformer; false keeps the normal drawing order of pages.
        viewPager.setPageTransformer(false, adapter);

        // Logs the page count, 9 with the list above, each time the view is created.
        int pages = adapter.getCount();
        Bundle bundle = new Bundle();
        bundle.putInt("Steps", pages);
        AppUtils.logEvent("IntroShow", bundle);

        TabLayout tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager, true);
        // A single page needs no dots; INVISIBLE rather than GONE keeps the layout's space.
        tabLayout.setVisibility(INTRO_PAGES.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page is count minus one, so with 9 pages only position 8 shows start
                // instead of next and skip.
                boolean lastPage = adapter != null && position == adapter.getCount() - 1;
                nextBtn.setVisibility(lastPage ? View.GONE : View.VISIBLE);
                startBtn.setVisibility(lastPage ? View.VISIBLE : View.GONE);
                skipBtn.setVisibility(lastPage ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        // ViewPager does not fire onPageSelected for the page shown at start. The buttons are
        // therefore set for page 0 here, when starting fresh or when the pager is still on the
        // first page.
        if (savedInstanceState == null || viewPager.getCurrentItem() == 0) {
            pageListener.onPageSelected(0);
        }
        nextBtn.setOnClickListener(v -> {
            // Moves through the tabs rather than the pager; setupWithViewPager links them, so
            // selecting the next tab changes the page. Does nothing on the last tab.
            int currentItem = tabLayout.getSelectedTabPosition();
            if (currentItem < tabLayout.getTabCount() - 1) {
                TabLayout.Tab nextTab = tabLayout.getTabAt(currentItem + 1);
                if (nextTab != null) {
                    nextTab.select();
                }
            }
        });
        return root;
    }

    @Override
    public void onClick(View v) {
        // Both buttons leave through the activity's back handling. Clicks from other views,
        // including the root, reach here but fail the id check.
        if ((v.getId() == R.id.skip_btn || v.getId() == R.id.start_btn) && adapter != null && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean customBackBehaviour() {
        // With 9 pages, leaving on index 8 logs IntroDone. Leaving on index 2 logs IntroSkip with
        // Step 3, since current is made 1-based first.
        int pages = adapter != null ? adapter.getCount() : 0;
        int current = viewPager.getCurrentItem();
        if (adapter != null && current == adapter.getCount() - 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("Steps", pages);
            AppUtils.logEvent("IntroDone", bundle);
        } else if (adapter != null) {
            current++;
            Bundle bundle = new Bundle();
            bundle.putInt("Steps", pages);
            bundle.putInt("Step", current);
            AppUtils.logEvent("IntroSkip", bundle);
        }
        // All keys are marked shown whether the intro was finished or skipped.
        for (InfoPage page : INTRO_PAGES) {
            FakturaApp.getPrefs().edit().putBoolean(page.version, true).apply();
        }
        // Returns false whatever page was shown.
        return false;
    }

    public static class InfoPage {
        public int imageId;
        public int titleId;
        public int textId;
        /**
         * Holds the preference key, not a number: "SHOWED_INTRO_KEY_" plus the constructor's
         * version.
         */
        public String version;

        public InfoPage(int imageId, int titleId, int textId, int version) {
            this.imageId = imageId;
            this.titleId = titleId;
            this.textId = textId;
            this.version = "SHOWED_INTRO_KEY_" + version;
        }
    }

    public static class InfoAdapter extends PagerAdapter implements ViewPager.PageTransformer {
        public ArrayList<InfoPage> pages;

        public InfoAdapter(ArrayList<InfoPage> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pages != null ? pages.size() : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.item_pager_onboard, container, false);
            InfoPage page = pages.get(position);
            ImageView image = root.findViewById(R.id.image);
            image.setImageResource(page.imageId);
            // A zero resource id for the title or the text makes an image-only page. It is fitted
            // whole instead of cropped, with the text panel hidden.
            boolean showInfo = page.titleId != 0 && page.textId != 0;
            if (showInfo) {
                ((TextView) root.findViewById(R.id.title)).setText(page.titleId);
                ((TextView) root.findViewById(R.id.text)).setText(page.textId);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                root.findViewById(R.id.info_view).setVisibility(View.VISIBLE);
            } else {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                root.findViewById(R.id.info_view).setVisibility(View.GONE);
            }
            // The page is added to the container here and the same view is returned as the key
            // object, which isViewFromObject compares by identity.
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            View infoView = page.findViewById(R.id.info_view);
            // position is the page's offset from centre: 0 when centred and ±1 one page away. For
            // example, 0.5 gives scale 0.875 and alpha 0.5.
            float abs = Math.abs(position);
            // The info panel is animated when visible, otherwise the whole page.
            infoView = infoView.getVisibility() == View.VISIBLE ? infoView : page;
            infoView.setScaleX(1f - abs / 4f);
            infoView.setScaleY(1f - abs / 4f);
            infoView.setAlpha(1f - abs);
        }
    }
}
