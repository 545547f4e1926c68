package ru.taltavia.faktura.jur.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-wide toolbar title, posted by a payments list and applied by PaymentsTabFragment.
 */
public class ToolbarViewModel extends ViewModel {

    public final TitleLiveData toolbarLiveData = new TitleLiveData();

    /**
     * A title handed out once, so an observer that attaches again does not reapply it.
     */
    public static class TitleEvent {
        private final String content;
        private boolean handled;

        public TitleEvent(String content) {
            this.content = content;
        }

        /**
         * The title on the first call, null on every later one.
         */
        public String getContentIfNotHandled() {
            if (handled) {
                return null;
            }
            handled = true;
            return content;
        }
    }

    /**
     * Title events; a bare title is wrapped into a new event.
     */
    public static class TitleLiveData extends MutableLiveData<TitleEvent> {

        public void postValue(String title) {
            postValue(new TitleEvent(title));
        }
    }
}
