/*
 * Base frame for one provider's map view: the subclass places the native view inside it, returns a
 * ready AbstractMap through getMapAsync, and takes the host's lifecycle calls in the on* methods.
 */
package ru.taltavia.faktura.jur.map.wrapper;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractMapView extends FrameLayout {

    public AbstractMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This runs before the subclass constructor body, so inflateMapView must not rely on
        // subclass field initializers.
        inflateMapView();
    }

    public abstract void inflateMapView();

    public interface OnMapReadyCallback {
        void onMapReady(AbstractMap mapWrapper);
    }

    public abstract void getMapAsync(OnMapReadyCallback onMapReadyWrapperCallback);
    public abstract void onCreate(Bundle bundle);
    public abstract void onResume();
    public abstract void onStart();
    public abstract void onSaveInstanceState(Bundle bundle);
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onLowMemory();
}
