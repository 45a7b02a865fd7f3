/*
 * Shows a picture in a vertical ScrollView behind a fixed frame, square or 3:5 height to width,
 * and returns the path of the full-width strip under the frame. After layout, layoutCropRect
 * centers the frame and sizes spacer views above and below the picture to the gap between frame
 * and viewport edge, so either end of the picture can scroll to meet the frame. It then scrolls to
 * the middle. cropAndSave turns the scroll offset and frame height into bitmap rows, cuts them,
 * and saveBitmap writes them off the main thread and returns the path.
 */
package com.sd.huolient.interact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.base.CropImageView;
import com.sd.huolient.globalstatic.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ImageCutActivity1 extends BaseActivity {
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_RATIO_3_5 = 2;
    /**
     * Equal to ImageCutActivity's code, and both screens return their path under the same
     * RESULT_KEY.
     */
    public static final int REQUEST_CODE = 121;
    public static String RESULT_KEY = "RESULT_KEY_IMAGE_PATH";
    private Toolbar toolbar;
    private String imagePath;
    private Bitmap bitmap;
    private ImageView imageView;
    private ScrollView scrollView;
    private CropImageView cropView;
    private View topView;
    private View bottomView;
    /**
     * Only TYPE_RATIO_3_5 is tested; any other value gives a square frame.
     */
    private int cropType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cut);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarBackClick();
        setToolbarTitle("图片预览");
        imagePath = getIntent().getStringExtra("imagePath");
        cropType = getIntent().getIntExtra("type", TYPE_RATIO_3_5);
        bitmap = BitmapFactory.decodeFile(imagePath);
        // A file that does not decode to a picture closes the screen.
        if (bitmap == null) {
            showToast("图片加载失败");
            finish();
            return;
        }
        imageView = findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        scrollView = findViewById(R.id.scroll_view);
        cropView = findViewById(R.id.crop_panel);
        //布局完成后再计算裁剪框位置
        cropView.post(() -> {
            layoutCropRect();
            resetCrop();
        });

        initStatusBarDefault();
    }

    //重新设置裁剪框预览框的位置
    private void layoutCropRect() {
        RectF rectF = new RectF();
        int scrollViewHeight = scrollView.getHeight();
        int imageWidth = imageView.getWidth();
        int imageHeight=imageView.getHeight();

        int cropWidth=imageWidth;
        // The frame is as wide as the shown image, so every crop keeps the picture's full width.
        int cropHeight = cropType == TYPE_RATIO_3_5 ? imageWidth * 3 / 5 : imageWidth;
        //计算距离padding
        int top = (scrollViewHeight - cropHeight) / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();

        // Offsets the frame's x by the scroll view's left margin in its FrameLayout.
        rectF.left = lp.leftMargin;
        rectF.right = lp.leftMargin + cropWidth;

        rectF.top = top;
        rectF.bottom = top + cropHeight;
        cropView.setCropRect(rectF);//设置裁剪框的剪裁位置和高度

        //设置距离预览框位置
        LinearLayout.LayoutParams topparams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        // Spacers of height top above and below the picture let the scroll reach both ends: at
        // scroll 0 the picture's top meets the frame's top, and at full scroll its bottom meets
        // the frame's bottom.
        topparams.height = top;
        topView.setLayoutParams(topparams);
        // Both spacers share one LayoutParams object, so they get the same height.
        bottomView.setLayoutParams(topparams);

        // Centers the content: with top 320, image height 800 and a 1000 px viewport, content is
        // 1440 tall and position = (640 + 800 - 1000) / 2 = 220.
        int position = (top * 2 + imageHeight - scrollViewHeight) / 2;//scrollview滚动到中间位置
        scrollView.scrollTo(0, position);
    }

    private void refreshCrop() {
        //重新设置裁剪框预览框的位置
        layoutCropRect();
        resetCrop();
    }

    private void resetCrop() {
    }

    private void cropAndSave() {
        int position = scrollView.getScrollY();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int showWidth = imageView.getWidth();
        int showHeight = imageView.getHeight();
        // Because the upper spacer equals the frame's top, scrollY is the distance from the
        // picture's top to the frame's top in shown pixels, scaled here to bitmap rows; a
        // 1200x1600 picture shown 600x800 at scroll 220 gives row 440.
        int positionHeight = scrollView.getScrollY() * bitmapHeight / showHeight;
        int cropWidth = bitmapWidth;
        // Frame height in bitmap rows, evaluated left to right in integers: 600 * 3 / 5 = 360,
        // then 360 * 1600 / 800 = 720 for the 3:5 type.
        int cropHeight = cropType == TYPE_RATIO_3_5 ? showWidth * 3 / 5 * bitmapHeight / showHeight : showWidth * bitmapHeight / showHeight;
        // A picture shorter than the frame gives only the rows it has.
        cropHeight = Math.min(cropHeight, bitmapHeight - positionHeight);

        // Full bitmap width from column 0; in the example, rows 440 through 1159.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, positionHeight, cropWidth, cropHeight);

        saveBitmap(bmp);
        Log.e("mamz", "position=" + position);
    }

    private void saveBitmap(final Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on the io scheduler chosen below, keeping the disk write off the main
                // thread.
                String path = ImageLoader.saveBitmap(ImageCutActivity1.this, bitmap);
                // A crop of the whole picture is the shown picture itself, released in onDestroy.
                if (bitmap != ImageCutActivity1.this.bitmap) bitmap.recycle();
                emitter.onNext(path);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(String path) {
                // Returns the path under RESULT_KEY with RESULT_OK and closes.
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY, path);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // After a failed save the screen stays open.
                showToast("图片保存失败");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Null when decoding failed and onCreate finished early.
        if (bitmap != null)
            bitmap.recycle();
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.toolbar_download).setIcon(R.mipmap.service_list_more);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Only the download item crops; other items go to the default handling.
        if (mi.getItemId() != R.id.toolbar_download)
            return super.onOptionsItemSelected(mi);
        cropAndSave();
        return true;
    }

    /**
     * Opens this screen for a result with the picture path and frame type.
     */
    public static void start(Activity activity, int type, String imagePath) {
        Intent intent = new Intent(activity, ImageCutActivity1.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


}
