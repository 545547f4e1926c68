package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Shows the loaded statement states and the progress while they are loading.
 */
public final class CorpCardStatementPopupResourceObserver implements Observer {

    public final CorpCardStatementPopupFragment fragment;


    public CorpCardStatementPopupResourceObserver(CorpCardStatementPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        Resource resource = (Resource) value;
        // SUCCESS stores and shows the data, LOADING shows the progress, ERROR only hides it.
        if (resource.status == Resource.Status.SUCCESS) {
            ArrayList data = (ArrayList) resource.data;
            // states is assigned even when data is null.
            this.fragment.states = data;
            if (data != null) {
                // The state list can be expanded only when there is more than one state
                if (data.size() > 1) {
                    this.fragment.content.findViewById(R.id.state_view).setOnClickListener(this.fragment);
                    this.fragment.content.findViewById(R.id.arrow_state).setOnClickListener(this.fragment);
                    this.fragment.content.findViewById(R.id.arrow_state).setVisibility(View.VISIBLE);
                }
                // While the fragment is settling, the states are set 350 ms later; otherwise the
                // runnable is still posted, not run inline.
                int delay = this.fragment.isSettlingState() ? 350 : 0;
                this.fragment.content.postDelayed(new CorpCardStatementPopupStatesRunnable(this.fragment, data),
                    delay);
            }
            // Progress is hidden on success even when data is null.
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(View.GONE);
        } else if (resource.status == Resource.Status.LOADING) {
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(View.VISIBLE);
        } else if (resource.status == Resource.Status.ERROR) {
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(View.GONE);
        }
    }
}
