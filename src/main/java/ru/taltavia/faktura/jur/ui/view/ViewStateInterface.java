package ru.taltavia.faktura.jur.ui.view;

import android.os.Bundle;
import android.view.View;

/**
 * What a fragment's loading state offers to the request listeners: progress while a request runs,
 * the repeat button after an error, and saving the visible state.
 */
public interface ViewStateInterface {

    /**
     * @return the button that repeats the failed request, or null when there is none
     */
    View getRepeatBtn();

    void progressHide();

    void saveState(Bundle outState);

    /**
     * Shows progress for one more running request.
     */
    void setProgressAdd();

    /**
     * Hides the progress of a finished request and shows the content.
     */
    void setProgressRemove();
}
