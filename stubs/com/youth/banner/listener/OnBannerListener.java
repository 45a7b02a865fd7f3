/*
 * Stand-in for the image banner com.youth.banner 1.4 (with its image-loader class), which no
 * served registry has: pages of images that the app's loader fills, turning every few seconds,
 * with a title line and a click listener. Called members only.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
