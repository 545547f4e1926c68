package ru.taltavia.faktura.chat.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads message pictures into image views with Glide.
 */
public class ImageLoader {

    /**
     * A null url clears the view.
     */
    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
