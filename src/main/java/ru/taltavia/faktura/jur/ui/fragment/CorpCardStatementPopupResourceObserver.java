package ru.taltavia.faktura.jur.ui.fragment;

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
        // Dispatches on ordinal: 0 stores and shows the data, 1 shows the progress, 2 only hides
        // it. Other values change nothing.
        int ordinal = resource.status.ordinal();
        if (ordinal == 0) {
            ArrayList data = (ArrayList) resource.data;
            // states is assigned even when data is null.
            this.fragment.states = data;
            if (data != null) {
                // The state list can be expanded only when there is more than one state
                if (data.size() > 1) {
                    this.fragment.content.findViewById(R.id.state_view).setOnClickListener(this.fragment);
                    this.fragment.content.findViewById(R.id.arrow_state).setOnClickListener(this.fragment);
                    this.fragment.content.findViewById(R.id.arrow_state).setVisibility(0);
                }
                // While the fragment is settling, the states are set 350 ms later; otherwise the
                // runnable is still posted, not run inline.
                int delay = this.fragment.isSettlingState() ? 350 : 0;
                this.fragment.content.postDelayed(new CorpCardStatementPopupStatesRunnable(this.fragment, data),
                    delay);
            }
            // Progress is hidden for ordinal 0 even when data is null.
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(8);
        } else if (ordinal == 1) {
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(0);
        } else if (ordinal == 2) {
            this.fragment.content.findViewById(R.id.state_progress).setVisibility(8);
        }
    }
}
