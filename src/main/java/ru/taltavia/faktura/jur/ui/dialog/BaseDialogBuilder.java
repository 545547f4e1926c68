package ru.taltavia.faktura.jur.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Builds the arguments of a dialog fragment and shows it. Subclasses put their fields into
 * prepareArguments; the request code goes under "request_code".
 */
public abstract class BaseDialogBuilder {
    public final Context mContext;
    public final FragmentManager mFragmentManager;
    public final Class<? extends DialogFragment> mClass;
    public int mRequestCode;
    public String mTag = "simple_dialog";

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends DialogFragment> dialogFragmentClass) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = dialogFragmentClass;
    }

    @NonNull
    public abstract BaseDialogBuilder self();

    @NonNull
    public abstract Bundle prepareArguments();

    @NonNull
    public BaseDialogBuilder setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    /**
     * Shows the dialog; nothing is shown when there is no fragment manager or its state is
     * already saved.
     */
    public DialogFragment show() {
        if (mFragmentManager == null || mFragmentManager.isStateSaved()) {
            return null;
        }
        DialogFragment fragment = (DialogFragment) mFragmentManager.getFragmentFactory()
                .instantiate(mClass.getClassLoader(), mClass.getName());
        Bundle args = prepareArguments();
        args.putInt("request_code", mRequestCode);
        fragment.setArguments(args);
        fragment.show(mFragmentManager, mTag);
        return fragment;
    }
}
