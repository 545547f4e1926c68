package com.android.tools.r8;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The two code sequences R8 outlined from the app: a Bundle holding one parcelable list, and a
 * StringBuilder started with a string.
 */
public final class GeneratedOutlineSupport {

    public static Bundle outline2(String key, ArrayList<? extends Parcelable> list) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, list);
        return bundle;
    }

    public static StringBuilder outline14(String s) {
        StringBuilder builder = new StringBuilder();
        builder.append(s);
        return builder;
    }
}
