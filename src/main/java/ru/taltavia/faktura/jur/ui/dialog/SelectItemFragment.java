/*
 * Shows a list screen where the user picks one or more items for a form control that lives in the
 * host activity's layout. The control is found by the view id passed in the arguments. If it is a
 * ValidateControl attached to the window, it supplies the adapter and the toolbar title through
 * Listener. The adapter keeps the selection and calls onItemSelected. In single-choice mode that
 * forwards the item and closes the screen at once. In multiple-choice mode it only toggles the
 * choose button, which later hands back the whole selected list and closes the screen.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class SelectItemFragment<ItemType> extends BaseFragment implements View.OnClickListener {

    private static final String SELECT_CONTROL_ID = "select_control_id";
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public ExtendedFloatingActionButton button;
    /**
     * Host control looked up by id in onCreateView. When it is null, picks are not reported
     * anywhere, but the screen still closes.
     */
    public Listener<ItemType> selectControl;

    @Nullable
    public AdapterWithSelectedItems<ItemType> adapter;
    public boolean isMultipleChoiceEnabled;

    /**
     * Returns View.NO_ID when the fragment has no arguments; a missing key in existing arguments
     * yields 0 from Bundle.getInt.
     */
    public final int getSelectControlId() {
        return getArguments() != null ? getArguments().getInt(SELECT_CONTROL_ID) : View.NO_ID;
    }

    public final boolean isSomethingSelected() {
        // False for a missing adapter, a null list or an empty list, so in each of those cases the
        // choose button starts hidden.
        return adapter != null && adapter.getSelectedItems() != null && !adapter.getSelectedItems().isEmpty();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is the fixed prefix plus the caller's attach key, so each screen waits only for
        // its own control; on each matching result the multiple-choice flag is read again from the
        // arguments.
        final String key = "controlAttached" + (getArguments() != null ? getArguments().getString("attach_listen_key") : "");
        getParentFragmentManager().setFragmentResultListener(key, this, (requestKey, result) -> {
            isMultipleChoiceEnabled = getArguments() != null && getArguments().getBoolean("multiple_choice_key");
        });
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here as well, so the flag is set before the button visibility below is computed
        // even if no attach result has arrived.
        isMultipleChoiceEnabled = getArguments() != null && getArguments().getBoolean("multiple_choice_key", false);

        final View view = inflater.inflate(R.layout.fragment_recycler_view_with_button, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(getContext()));

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null)
                activity.onBackPressed();
        });
        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(view.findViewById(R.id.view));

        final int selectControlId = getSelectControlId();
        // The id names a view in the activity layout, not in this fragment's view; the result is
        // cast unchecked to Listener, and instanceof below is false when it is null.
        selectControl = requireActivity().findViewById(selectControlId);
        if (selectControl instanceof ValidateControl) {
            // The adapter is requested only from an attached control; for a detached one the list
            // has no adapter but the title is still set.
            if (((View) selectControl).isAttachedToWindow()) {
                adapter = selectControl.getAdapter(this);
                recyclerView.setAdapter(adapter);
            }
            toolbar.setTitle(selectControl.getTitle());
        }

        button = view.findViewById(R.id.choose_btn);
        // Two preselected items with multiple choice give VISIBLE; the same items in single-choice
        // mode give GONE.
        button.setVisibility(isSomethingSelected() && isMultipleChoiceEnabled ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        //noinspection SwitchIntDef
        switch (view.getId()) {
            case R.id.choose_btn:

                if (selectControl != null) {
                    selectControl.onItemsSelected(adapter.getSelectedItems());
                }
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
        }
    }

    public void onItemSelected(final ItemType item) {
        // A multi-choice pick only updates the button from the adapter's current selection, hiding
        // it again once the last item is deselected; the item argument is not used here.
        if (isMultipleChoiceEnabled) {
            final List<ItemType> items = adapter.getSelectedItems();
            button.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            if (selectControl != null) {
                selectControl.onItemSelected(item);
            }
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    public interface Listener<ItemType> {
        AdapterWithSelectedItems<ItemType> getAdapter(SelectItemFragment<ItemType> selectItemFragment);

        void onItemSelected(ItemType item);

        void onItemsSelected(List<ItemType> items);

        int getTitle();

        boolean isEmptyValueAllowed();
    }

    public abstract static class AdapterWithSelectedItems<ItemType> extends RecyclerView.Adapter {
        public abstract List<ItemType> getSelectedItems();
    }
}
