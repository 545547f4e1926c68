/*
 * Draws map markers for bank points. A cluster of several points gets a tinted pointer with a
 * white disc and the point count, and a lone point gets the icon of its type. The constructor
 * builds the shared cluster template and one icon per point type once, and onBeforeClusterRendered
 * copies or looks them up for each marker. Because shouldRenderAsCluster always returns true,
 * single points also take this cluster path instead of being drawn as plain items.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Iterator;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class BankObjectsRenderer extends DefaultClusterRenderer<InputPoint> {

    /**
     * One icon per point type; a type whose icon could not be built has no entry.
     */
    public ArrayMap<PointType, BitmapDescriptor> bitmaps;
    /**
     * Template for multi-point clusters; it is copied before each count is drawn, so it never
     * holds a number itself.
     */
    public Bitmap clusterBitmap;
    public Paint textPaint;

    public BankObjectsRenderer(Context context, GoogleMap map, ClusterManager<InputPoint> clusterManager) {
        super(context, map, clusterManager);
        Resources res = context.getResources();
        Paint markerPaint = new Paint();
        // SRC_IN keeps the pointer's alpha shape but fills it with the accent colour.
        markerPaint.setColorFilter(new PorterDuffColorFilter(UiUtils.ACCENT_COLOR, PorterDuff.Mode.SRC_IN));
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(UiUtils.PRIMARY_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setLetterSpacing(-0.05f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(res.getDimension(R.dimen.text_size_12));

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Asks for a mutable bitmap; if the decoder still returns an immutable one, the check
        // below copies it.
        opt.inMutable = true;
        Bitmap pointerBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_map_pointer, opt);
        if (!pointerBitmap.isMutable()) {
            pointerBitmap = pointerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        clusterBitmap = Bitmap.createBitmap(pointerBitmap.getWidth(), pointerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clusterBitmap);
        canvas.drawBitmap(pointerBitmap, 0, 0, markerPaint);
        // For a 100 by 100 pointer the disc is centred at (50, 40) with radius 30, leaving a white
        // area for the count.
        canvas.drawCircle(pointerBitmap.getWidth() * 0.5f, pointerBitmap.getHeight() * 0.4f,
                pointerBitmap.getHeight() * 0.3f, circlePaint);

        bitmaps = new ArrayMap<>();
        PointType[] values = PointType.values();
        for (PointType value : values) {
            Bitmap bitmap = UiUtils.createMapIcon(value.pointer, value.icon, context);
            if (bitmap != null) {
                bitmaps.put(value, BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<InputPoint> cluster) {
        // Every group, single points included, is therefore drawn by onBeforeClusterRendered
        // below.
        return true;
    }

    @Override
    public void onBeforeClusterRendered(@NonNull Cluster<InputPoint> cluster, MarkerOptions markerOptions) {
        BitmapDescriptor bd;
        int size = cluster.getSize();
        if (size > 1) {
            // A fresh copy for each cluster, since drawing onto the shared template would pile
            // counts on top of each other.
            Bitmap clusterBitmap = Bitmap.createBitmap(this.clusterBitmap.getWidth(), this.clusterBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(clusterBitmap);
            canvas.drawBitmap(this.clusterBitmap, 0, 0, null);
            // textPaint's CENTER alignment centres the count horizontally, and its baseline sits
            // at half the bitmap height.
            canvas.drawText(String.valueOf(size), 0.5f * this.clusterBitmap.getWidth(), 0.5f * this.clusterBitmap.getHeight(), textPaint);
            bd = BitmapDescriptorFactory.fromBitmap(clusterBitmap);
        } else {
            Iterator<InputPoint> iterator = cluster.getItems().iterator();
            // An empty cluster falls back to the ATM icon; a type missing from bitmaps yields a
            // null descriptor.
            bd = iterator.hasNext() ? bitmaps.get(iterator.next().type) : bitmaps.getOrDefault(PointType.ATM, null);
        }
        markerOptions.icon(bd);
    }
}
