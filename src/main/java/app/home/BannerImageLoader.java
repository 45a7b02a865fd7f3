package app.home;

import android.content.Context;
import android.widget.ImageView;

import c.c0.a.g.a_2;
import c.f.a.d_2;

/**
 * Image loader handed to the banner. The path is whatever the banner was given, here the picture
 * URLs.
 */
public class BannerImageLoader extends a_2 {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        d_2.D(context.getApplicationContext()).o(path).v1(imageView);
    }
}
