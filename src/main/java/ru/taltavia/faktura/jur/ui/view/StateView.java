/*
 * Shows one payment state: an icon from the state's code group, the name with its date, and
 * optional comment and notes rows, all from an inflated layout. setStates takes the first state of
 * a list, stores it on the item when it differs from the current one, and broadcasts
 * "status_changed" locally. It then shows whatever state the item holds. A null state hides the
 * whole view.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class StateView extends LinearLayout {

    public interface StateChangeable {
        void setState(State state);

        State getState();
    }

    public ImageView image;
    public TextView name;

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.state_view_detail, this);
        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public StateView setState(State state) {
        if (state == null) {
            setVisibility(View.GONE);
            return this;
        }
        setVisibility(View.VISIBLE);


        final PaymentStateGroup code = state.getCode();

        // String concatenation turns a null name or date into the text "null".
        name.setText(state.name + " " + state.date);
        image.setImageResource(code.icon);

        // The comment and notes rows are shown when they have text and hidden otherwise.
        if (!TextUtils.isEmpty(state.userName)) {
            TextView comment = findViewById(R.id.comment);
            // The comment row shows state.userName.
            comment.setText(state.userName);
            comment.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.comment).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(state.notes)) {
            TextView notes = findViewById(R.id.notes);
            notes.setVisibility(View.VISIBLE);
            notes.setText(state.notes);
        } else {
            findViewById(R.id.notes).setVisibility(View.GONE);
        }
        return this;
    }

    public void setStates(StateChangeable item, ArrayList<State> states, FragmentActivity activity) {
        // A null or empty list leaves the item's state unchanged.
        State newState = states == null || states.isEmpty() ? null : states.get(0);
        // equals decides whether the state changed. The broadcast is sent only on a change and
        // only when an activity is given.
        if (newState != null && !newState.equals(item.getState())) {
            item.setState(newState);
            if (activity != null) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("status_changed"));
            }
        }
        // Runs on every call, so the view always reflects the item, even when nothing changed.
        setState(item.getState());
    }
}
