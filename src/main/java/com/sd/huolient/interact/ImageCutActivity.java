/*
 * Shows a picture from a file path behind a fixed crop frame, square or 3:5 height to width, and
 * returns the path of the cropped part to the activity that started it. After layout,
 * layoutCropRect sizes the frame to the container width minus a 10 dp margin each side, centers it
 * vertically and scales the picture to cover the frame, centered. When the toolbar action is
 * chosen, cropAndSave reads the picture's current box from the container, maps the frame from
 * screen pixels to bitmap pixels and cuts that region. saveBitmap then writes it off the main
 * thread and finishes with the path.
 */
package com.sd.huolient.interact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.update.DensityUtils;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.base.CropImageView;
import com.sd.huolient.base.CustomViewGroup;
import com.sd.huolient.globalstatic.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ImageCutActivity extends BaseActivity {
    /**
     * Values for the "type" extra; only TYPE_RATIO_3_5 is tested, so any other value gives a
     * square frame.
     */
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_RATIO_3_5 = 2;
    /**
     * Request code used by start; callers read the saved path from the result data under
     * RESULT_KEY.
     */
    public static final int REQUEST_CODE = 121;
    public static String RESULT_KEY = "RESULT_KEY_IMAGE_PATH";
    private Toolbar toolbar;
    private String imagePath;
    /**
     * Decoded full-size from imagePath; shown on screen, source of every crop, recycled in
     * onDestroy.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private CropImageView cropView;
    /**
     * Crop frame in container pixels, set by layoutCropRect and read by cropAndSave, so layout
     * must have run before a crop.
     */
    private int cropWidth;
    private int cropHeight;
    private int cropLeft;
    private int cropTop;
    private int cropType;
    private CustomViewGroup cropContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cut);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.cut_image_back);
        setToolbarBackClick();
        setToolbarTitle("图片预览");
        imagePath = getIntent().getStringExtra("imagePath");
        // A missing type extra gives the 3:5 frame.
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
        cropContainer = findViewById(R.id.content);
        cropView = findViewById(R.id.crop_panel);
        //布局完成后再计算裁剪框位置
        cropView.post(() -> {
            layoutCropRect();
        });
        initStatusBarDefault();
    }

    //重新设置裁剪框预览框的位置与图片位置
    private void layoutCropRect() {
        RectF rectF = new RectF();
        int containerHeight = cropContainer.getHeight();
        int containerWidth = cropContainer.getWidth();
        // For a 1080 px container and a 10 dp margin of 30 px, the frame is 1020 wide and, for the
        // 3:5 type, 1020 * 3 / 5 = 612 tall.
        int leftPadding = DensityUtils.dp2px(this, 10f);
        cropLeft = leftPadding;
        cropWidth = containerWidth - leftPadding * 2;
        cropHeight = cropType == TYPE_RATIO_3_5 ? cropWidth * 3 / 5 : cropWidth;
        // A frame taller than the container gives a negative top.
        cropTop = (containerHeight - cropHeight) / 2;//setTop

        rectF.left = leftPadding;
        rectF.right = leftPadding + cropWidth;
        rectF.top = cropTop;
        rectF.bottom = cropTop + cropHeight;
        cropView.setCropRect(rectF);//设置裁剪框的剪裁位置和高度

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // Compares aspect ratios by cross-multiplying in integers: a 1000x400 picture against a
        // 300x180 frame gives 180000 > 120000, so the picture is wider and is scaled to the
        // frame's height.
        if (bmpWidth * cropHeight > cropWidth * bmpHeight) {
            //bmpWidth/bmpHeight>cropWidth/cropHeight 高度对齐
            int width = bmpWidth * cropHeight / bmpHeight;
            //left偏移量
            int left = -(width - cropWidth) / 2;//偏移量，带负号
            // Passes the picture's box, then the frame's left and width, the axis along which the
            // picture extends past the frame.
            cropContainer.initPosition(left + cropLeft, cropTop, width, cropHeight, cropLeft, cropWidth, false);

        } else {
            // bmpWidth/bmpHeight<cropWidth/cropHeight 宽度对齐
            int height = bmpHeight * cropWidth / bmpWidth;
            // Example: a 400x1000 picture with a 300x180 frame gives height = 1000 * 300 / 400 =
            // 750 and offset = -(750 - 180) / 2 = -285, centering it vertically over the frame.
            int offset = -(height - cropHeight) / 2;
            int curTop = offset + cropTop;
            // Same call shape as above, now with the frame's top and height.
            cropContainer.initPosition(cropLeft, curTop, cropWidth, height, cropTop, cropHeight, true);
            Log.e("mamz", "bmpHeight=" + bmpHeight);
            Log.e("mamz", "bmpWidth=" + bmpWidth);
            Log.e("mamz", "cropHeight=" + cropHeight);
            Log.e("mamz", "cropWidth=" + cropWidth);
            Log.e("mamz", "cropLeft=" + cropLeft);
            Log.e("mamz", "cropTop=" + cropTop);
            Log.e("mamz", "height=" + height);
            Log.e("mamz", "top=" + curTop);
        }
    }

    private void refreshCrop() {
        //重新设置裁剪框预览框的位置
        layoutCropRect();
    }

    private void resetCrop() {
    }

    private void cropAndSave() {

        Rect rect = cropContainer.getCurrentPosition();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        //原图尺寸 bitmapWidth/bitmapHeight
        //预览框 rect.right-rect.left    rect.bottom-rect.top
        //裁剪框 cropLeft cropTop  cropWidth cropHeight
        //相对位移  bitmapLeft bitmapTop
        int contentWidth = rect.right - rect.left;
        int contentHeight = rect.bottom - rect.top;
        // Scales the frame's offset and size by bitmap pixels per shown pixel. In the wide
        // example, 1000 px shown 450 wide starting at cropLeft - 75 gives bitmapLeft = 75 * 1000 /
        // 450 = 166 and width 300 * 1000 / 450 = 666; 400 px shown 180 tall at the frame's top
        // gives top 0 and height 400.
        int bitmapLeft = (cropLeft - rect.left) * bitmapWidth / contentWidth;
        int bitmapTop = (cropTop - rect.top) * bitmapHeight / contentHeight;
        int bitmapRealWidth = cropWidth * bitmapWidth / contentWidth;
        int bitmapRealHeight = cropHeight * bitmapHeight / contentHeight;

        // The region must lie inside the bitmap or createBitmap throws; each value above is
        // truncated by integer division.
        Bitmap bmp = Bitmap.createBitmap(bitmap, bitmapLeft, bitmapTop, bitmapRealWidth, bitmapRealHeight);
        saveBitmap(bmp);
    }

    /**
     * Saves away from the caller, then delivers the path. The bitmap passed in is recycled right
     * after saving, unless it is the shown picture itself, so it must not be used after this call.
     * On error the screen stays open with a toast.
     */
    private void saveBitmap(final Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on the io scheduler chosen below, keeping the disk write off the main
                // thread.
                String path = ImageLoader.saveBitmap(ImageCutActivity.this, bitmap);
                // A crop of the whole picture is the shown picture itself, released in onDestroy.
                if (bitmap != ImageCutActivity.this.bitmap) bitmap.recycle();
                emitter.onNext(path);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(String path) {
                // Returns the saved path under RESULT_KEY with RESULT_OK, then closes.
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY, path);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // After a failed save the screen stays open and the action can be chosen again.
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
        menu.findItem(R.id.toolbar_download).setIcon(R.mipmap.correct);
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
     * Opens the crop screen for a result; type should be TYPE_SQUARE or TYPE_RATIO_3_5.
     */
    public static void start(Activity activity, int type, String imagePath) {
        Intent intent = new Intent(activity, ImageCutActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


}
