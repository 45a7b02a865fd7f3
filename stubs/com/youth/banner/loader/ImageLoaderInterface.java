/*
 * Stand-in for the image banner com.youth.banner 1.4 (with its image-loader class), which no
 * served registry has: pages of images that the app's loader fills, turning every few seconds,
 * with a title line and a click listener. Called members only.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
