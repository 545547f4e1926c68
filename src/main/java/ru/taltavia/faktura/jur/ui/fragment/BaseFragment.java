/*
 * Base for the app's fragments. It makes each root view clickable and records whether a child
 * fragment has attached. It routes navigation requests up through nested BaseFragment parents, so
 * only the outermost one hands the new fragment to the BaseActivity back stack. setPageNameExtra
 * stores page-name values in the arguments bundle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {

    public boolean hasChildFragmentManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches that would otherwise fall through to views of a
        // fragment beneath it.
        view.setClickable(true);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Set on the first child attach and never cleared.
        hasChildFragmentManager = true;
    }

    public void innerClick(Fragment fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            Fragment parentFragment = getParentFragment();
            // The recursion stops at the first fragment whose parent is not a BaseFragment, and
            // that fragment passes itself to addToBackStack.
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment)parentFragment).innerClick(fragment);
            } else {
                activity.addToBackStack(fragment, this);
            }
        }
    }

    public <Popup extends Fragment & BackInterface> void popupClick(Popup fragment) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            Fragment parentFragment = getParentFragment();
            // Same upward walk as innerClick, ending in addPopupToBackStack on the activity.
            if (parentFragment instanceof BaseFragment) {
                ((BaseFragment)parentFragment).popupClick(fragment);
            } else {
                activity.addPopupToBackStack(fragment);
            }
        }
    }

    public void setPageNameExtra(String pageName, String pageNameExtra) {
        // Reuses the existing arguments bundle so keys set earlier survive alongside the two
        // page-name entries.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("page_name", pageName);
        args.putString("page_name_extra", pageNameExtra);
        setArguments(args);
    }
}
