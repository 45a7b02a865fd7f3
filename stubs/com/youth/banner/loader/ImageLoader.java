/*
 * Stand-in for the image banner com.youth.banner 1.4 (with its image-loader class), which no
 * served registry has: pages of images that the app's loader fills, turning every few seconds,
 * with a title line and a click listener. Called members only.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loaders of plain ImageView pages only say how a path is shown. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
