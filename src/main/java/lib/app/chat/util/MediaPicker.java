/*
 * Opens the PictureSelector gallery for images or videos. Every public entry point funnels into
 * pick, which sets the mime type, the selection mode and the shared cap, and plugs in a Glide
 * image engine for the thumbnails. The two-argument overloads choose multiple selection. Nothing
 * is returned here; the choice reaches the calling activity later.
 */
package lib.app.chat.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Opens the gallery (PictureSelector) for pictures or videos; the choice comes back to the
 * activity's onActivityResult under requestCode (PictureSelector.obtainMultipleResult).
 */
public class MediaPicker {
    /**
     * Passed on every call; in single mode the selection mode itself limits the pick to one item.
     */
    private static final int MAX_PICKED = 9;

    public static void pickImage(Activity activity, int requestCode) {
        pickImage(activity, requestCode, true);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        pickVideo(activity, requestCode, true);
    }

    /** multiple: up to nine, else one. */
    public static void pickImage(Activity activity, int requestCode, boolean multiple) {
        // ofImage restricts the gallery to pictures.
        pick(activity, PictureMimeType.ofImage(), requestCode, multiple);
    }

    public static void pickVideo(Activity activity, int requestCode, boolean multiple) {
        pick(activity, PictureMimeType.ofVideo(), requestCode, multiple);
    }

    /**
     * requestCode passes through unchanged, so the activity can tell which pick answered. GLIDE is
     * declared below this method, but as a static final field it is set when the class
     * initializes, before any pick runs.
     */
    private static void pick(Activity activity, int mimeType, int requestCode, boolean multiple) {
        PictureSelector.create(activity)
                .openGallery(mimeType)
                .imageEngine(GLIDE)
                .selectionMode(multiple ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(MAX_PICKED)
                .forResult(requestCode, 0, 0); // no enter / exit animation
    }

    /** The picker draws its thumbnails and previews with Glide. */
    private static final ImageEngine GLIDE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        // The long-image view and the completion callback are not used; the picture goes into the
        // plain ImageView, as in the other variants.
        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            loadImage(context, url, imageView);
        }

        // Folder covers and grid cells use the same plain Glide load as previews.
        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            loadImage(context, url, imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            loadImage(context, url, imageView);
        }
    };
}
