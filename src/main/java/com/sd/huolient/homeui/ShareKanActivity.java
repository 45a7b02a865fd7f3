/*
 * Shows a share poster in one of two modes, bargaining (TYPE_KAN) or sharing (TYPE_SHARE), chosen
 * by the EXTRA_TYPE extra. onCreate builds the share URL from the stored config and user, picks
 * the rules text and background image for the mode, and renders a QR code of that URL. The copy
 * button puts the URL on the clipboard. The save button asks for storage permission and, if
 * granted, composes the QR code onto the mode's background on an io thread and saves it.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.AppState;
import app.update.ImageLoader;
import com.soli.permissions.Permission;

import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.soli.permissions.RxPermissions;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ShareKanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key read by readType; callers pass TYPE_KAN or TYPE_SHARE through start.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final int TYPE_KAN = 1;
    public static final int TYPE_SHARE = 2;
    private View saveButton;
    private View copyButton;

    private TextView kanQaView;
    private ImageView qrcodeView;

    /**
     * Defaults to TYPE_KAN and is overwritten by readType before anything uses it.
     */
    private int type = TYPE_KAN;
    private Bitmap qrBitmap;
    /**
     * Built once in onCreate and used both for the QR code and for the copied link.
     */
    private String shareUrl = "";
    /**
     * Background drawable for the mode, reused when saving the poster. It remains 0 when no config
     * is stored.
     */
    private int bgResId;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ShareKanActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_kan_activity);
        initImmersionBar();
        kanQaView = findViewById(R.id.kan_qa);
        qrcodeView = findViewById(R.id.qrcode);

        copyButton = findViewById(R.id.copy_link);
        saveButton = findViewById(R.id.save_qrcode);
        saveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Must run before the config block, which uses type both in the URL and to pick the texts.
        readType();
        String shareNote = "";

        ConfigBean configBean = AppState.getConfig(getApplicationContext());
        if (configBean != null) {
            // The type goes into the query string and the uid follows. For example, type 2 and uid
            // 42 give the download URL + "?type=2&uid=42". Any type other than TYPE_KAN takes the
            // share branch.
            shareUrl = configBean.getApp_down_url() + "?type=" + type;
            if (type == TYPE_KAN) {
                bgResId = R.mipmap.kan_bg;
                shareNote = "砍价规则说明：\r\n" + configBean.getKan_note();
            } else {
                shareNote = "分享规则说明：\r\n" + configBean.getShare_note();
                bgResId = R.mipmap.share_bg;
            }
        }

        UserInfoBean userInfoBean = AppState.getUserInfo(getApplicationContext());
        if (userInfoBean != null) {
            // Appended even without a config, in which case the URL holds only this uid part.
            shareUrl += "&uid=" + userInfoBean.getUid();
        }

        kanQaView.setText(shareNote);
        ImageView bgView = findViewById(R.id.share_kan_bg);
        bgView.setImageResource(bgResId);


        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
        int sz = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        // QR code of shareUrl with the launcher icon as its logo and a square side taken from
        // qrcode_size. It is kept in qrBitmap so that the saved poster uses the same image.
        qrBitmap = CodeUtils.createImage(shareUrl, sz, sz, logoBitmap);
        qrcodeView.setImageBitmap(qrBitmap);
    }

    private void readType() {
        Intent intent = getIntent();
        // An absent extra gives TYPE_KAN.
        type = intent.getIntExtra(EXTRA_TYPE, ShareKanActivity.TYPE_KAN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_qrcode:
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(result -> this.handleStoragePermission(result));
                break;
            case R.id.copy_link:
                ImageLoader.copyToClipboard(getApplicationContext(), shareUrl);
                showLongToast("复制成功");
                break;
        }
    }

    /**
     * A denied permission ends here with no message to the user.
     */
    private void handleStoragePermission(Permission result) throws Exception {
        if (result.granted) {
            saveQrCodeImage();
        }
    }

    private void saveQrCodeImage() {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The poster combines qrBitmap with bgResId, and both null arguments are passed as
                // they are. This runs on an io thread, the result is delivered on the main thread,
                // and exceptions go to onError.
                Bitmap result = ImageLoader.buildPosterImage(getApplicationContext(), null, qrBitmap, bgResId, null);
                String savePath = ImageLoader.saveBitmap(ShareKanActivity.this, result);
                emitter.onNext(savePath);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String path) {
                        showToast("图片保存为：" + path);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLongToast("图片保存失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
