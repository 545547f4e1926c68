/*
 * Handles a tap on a free document group in the new document list. The group is read from the
 * adapter's groups at the position captured when the handler was built. Through innerClick, the
 * hosting fragment then opens either the form of the group's only type or a FreeDocTypesFragment
 * listing all of its types.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocTypesFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragmentFreeDocClickListener;

public final class FreeDocCreateAdapterGroupClickListener implements View.OnClickListener {
    public final FreeDocCreateAdapter adapter;
    public final int position;

    public FreeDocCreateAdapterGroupClickListener(FreeDocCreateAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        FreeDocCreateAdapter.ClickListener listener = this.adapter.listener;
        // position is the one captured when the handler was created, so groups must still hold an
        // item there.
        FreeDocGroup group = this.adapter.groups.get(this.position);
        // The adapter's listener must be a NewDocumentFragmentFreeDocClickListener, whose fragment
        // field does the navigation; any other listener type throws ClassCastException.
        BaseFragment baseFragment = ((NewDocumentFragmentFreeDocClickListener) listener).fragment;
        ArrayList<FreeDocType> types = group.types;
        // A group with a single type opens its form directly
        if (types.size() == 1) {
            baseFragment.innerClick(FreeDocFormFragment.newInstance(types.get(0).id, types.get(0).name));
        } else {
            // Two or more types reach this branch, and so does an empty types list, which opens a
            // list with nothing in it.
            Fragment typesFragment = new FreeDocTypesFragment();
            Bundle bundle = new Bundle();
            // The whole types list is passed as a parcelable list, and FreeDocTypesFragment has to
            // read it under this key.
            bundle.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
            typesFragment.setArguments(bundle);
            baseFragment.innerClick(typesFragment);
        }
    }
}
