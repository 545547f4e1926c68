/*
 * Keeps the checked RecyclerView positions and drives a support ActionMode from them. Checking a
 * position starts the mode through multipleChoiceListener, each change reports the new count, and
 * the mode finishes when the count reaches zero. When the mode is destroyed, the wrapper forgets
 * it and clears the choices unless the wrapped listener asks to keep them. multipleChoiceListener,
 * and its wrapped listener, must be set before the first position is checked. SavedState carries a
 * size and parallel key/value arrays through a Parcel.
 */
package ru.taltavia.faktura.jur.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

public class MultipleChoiceHelper {

    public final AppCompatActivity activity;
    public final RecyclerView.Adapter adapter;
    /**
     * Keys are adapter positions and only true values are stored; unchecking deletes the key, so
     * size() equals the checked count.
     */
    public SparseBooleanArray checkedArray;
    public ActionMode actionMode;
    public MultiChoiceModeWrapper multipleChoiceListener;

    public MultipleChoiceHelper(@NonNull AppCompatActivity activity, @NonNull RecyclerView.Adapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        checkedArray = new SparseBooleanArray(0);
    }

    public void clearChoices() {
        if (0 != this.checkedArray.size()) {
            // SparseBooleanArray keeps keys sorted, so the first and last keys bound the checked
            // range; checked {2, 5, 9} notifies start 2, count 8.
            int minPos = checkedArray.keyAt(0);
            int maxPos = checkedArray.keyAt(checkedArray.size() - 1);
            adapter.notifyItemRangeChanged(minPos, 1 + maxPos - minPos);
            // Clearing after the notify call still works, because the affected rows are rebound on
            // a later layout pass and then read the empty array.
            checkedArray.clear();
        }

        // Finishing reaches the wrapper's onDestroyActionMode, which nulls actionMode first; a
        // re-entrant clearChoices then finds an empty array and no mode, so it does not recurse.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public int getCheckedCount() {
        // The field is public and can be reassigned, hence the null guard even though the
        // constructor sets it.
        return (checkedArray != null) ? checkedArray.size() : 0;
    }

    public void setPositionChecked(int position, boolean isChecked) {
        if (isChecked) {
            // The mode starts before the put, so a first check of position 4 reports a count of 0
            // from startActionMode and then 1 below.
            startActionMode();
            checkedArray.put(position, true);
        } else {
            // Deleting a position that was not checked changes nothing, but the count is still
            // reported and the row is still rebound.
            checkedArray.delete(position);
        }

        if (actionMode != null) {
            multipleChoiceListener.onCheckedCountChanged(actionMode, checkedArray.size());

            // Unchecking the last position ends the mode, which also triggers the wrapper's
            // destroy handling.
            if (0 == checkedArray.size()) {
                actionMode.finish();
            }
        }

        // Only the toggled row is rebound so that it redraws its checked state.
        adapter.notifyItemRangeChanged(position, 1);
    }

    public void startActionMode() {
        if (actionMode == null) {
            // The guard makes repeated checks reuse a single mode, and the starting count is
            // reported right away.
            actionMode = this.activity.getDelegate().startSupportActionMode(multipleChoiceListener);
            multipleChoiceListener.onCheckedCountChanged(actionMode, getCheckedCount());
        }
    }



    /* INTERFACE */
    public interface MultipleChoiceListener extends ActionMode.Callback {
        /**
         * Whether to keep the checked items when the action mode is destroyed.
         *
         * @return true to keep the checked items
         */
        boolean stayInActionMode();

        /**
         * Called when an item is checked or unchecked
         * during selection mode.
         *
         * @param mode The {@link ActionMode} providing the selection mode
         * @param checkedCount checked items count
         */
        void onCheckedCountChanged(ActionMode mode, int checkedCount);

    }

    /* STATIC */
    public static class SavedState implements Parcelable {
        /**
         * size, then keys, then values: writeToParcel and the Parcel constructor must keep this
         * order for a round trip.
         */
        public int size;
        public int[] keys;
        public boolean[] values;

        public SavedState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(size);
            out.writeIntArray(keys);
            out.writeBooleanArray(values);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel in) {
            size = in.readInt();
            keys = in.createIntArray();
            values = in.createBooleanArray();
        }
    }

    /**
     * An inner class rather than a static one, so it can reset the helper's actionMode and call
     * clearChoices on destroy.
     */
    public class MultiChoiceModeWrapper implements MultipleChoiceListener {
        /**
         * Every callback forwards here without a null check, so it must be set before the mode
         * starts.
         */
        public MultipleChoiceListener wrapped;


        @Override
        public boolean stayInActionMode() {
            return wrapped.stayInActionMode();
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            return wrapped.onActionItemClicked(mode, item);
        }

        @Override
        public void onCheckedCountChanged(final ActionMode mode, final int checkedCount) {
            wrapped.onCheckedCountChanged(mode, checkedCount);
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            return wrapped.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            wrapped.onDestroyActionMode(mode);
            // Forgetting the mode lets the next check start a fresh one, and keeps clearChoices
            // from finishing it a second time.
            actionMode = null;
            if (!wrapped.stayInActionMode()) {
                clearChoices();
                // Reports zero separately because clearChoices does not call onCheckedCountChanged
                // itself.
                wrapped.onCheckedCountChanged(mode, 0);
            }
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return wrapped.onPrepareActionMode(mode, menu);
        }
    }
}
