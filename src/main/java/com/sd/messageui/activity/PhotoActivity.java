/*
 * Shows one image file full screen from a list of file paths passed in the intent, starting an
 * enter animation from the on-screen rectangle of the view that launched it. The view is built in
 * code and set as the content before the bitmap is decoded, so the animation starts whether or not
 * loading succeeds.
 */
package com.sd.messageui.activity;

import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.messageui.widget.SmoothImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 一个简单的图片查看器，播放动画效果
 */
public class PhotoActivity extends BaseActivity {

    private SmoothImageView imageView;
    private ArrayList<String> imagePaths;
    private int position;
    /**
     * Source rectangle taken from intent extras; each defaults to 0 when the extra is absent.
     */
    private int locationX, locationY, width, height;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        // The "images" extra must hold an ArrayList of file paths; position indexes into it and
        // defaults to 0, the first path.
        imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("images");
        position = getIntent().getIntExtra("position", 0);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        imageView = new SmoothImageView(this);
        // Argument order here is width, height, then x and y, unlike the order of the field
        // declarations.
        imageView.setOriginalInfo(width, height, locationX, locationY);
        imageView.transformIn();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            // A missing file is caught; the view then stays empty while the animation still
            // runs.
            fileInputStream = new FileInputStream(imagePaths.get(position));
            // BitmapFactory returns null for bytes it cannot decode, and that null is passed on to
            // setImageBitmap unchanged.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
