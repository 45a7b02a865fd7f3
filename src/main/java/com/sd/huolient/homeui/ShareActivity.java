/*
 * Shows the user's share page: a share code, two notes and a QR code of the share URL, with
 * buttons to save the QR image or copy the URL. onCreate binds the views and then starts
 * loadShareInfo, whose success callback fills shareInfo and qrBitmap. Until then both buttons do
 * nothing, because onClick returns while shareInfo is null. Saving first asks for the storage
 * permission; handleStoragePermission then calls saveQrCodeImage, which builds and writes the
 * image on an io thread and reports the path on the main thread. onDestroy recycles qrBitmap,
 * which this activity owns.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;
import com.gyf.immersionbar.ImmersionBar;
import com.soli.permissions.Permission;

import com.sd.huolient.R;
import com.sd.huolient.beans.ShareInfoBean;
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

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private View saveButton;
    private View copyButton;

    private TextView note1View;
    private TextView note2View;
    private ImageView qrcodeView;
    private TextView codeText;

    private ShareInfoBean shareInfo;
    /**
     * QR image created in loadShareInfo's success callback; it is null until then and is recycled
     * in onDestroy.
     */
    private Bitmap qrBitmap;

    /**
     * Launches the page with no extras, since everything it shows is fetched from the server.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        // Sets black status and navigation bars with light icons; fitsSystemWindows keeps the
        // content from drawing under the status bar.
        ImmersionBar.with(this)
                .statusBarColorInt(0xFF000000)
                .statusBarDarkFont(false)
                .navigationBarColorInt(0xFF000000)
                .fitsSystemWindows(true)
                .init();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back_white);
        setToolbarBackClick();

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("我的分享");
        titleView.setTextColor(0xFFFFFFFF);

        note1View = findViewById(R.id.note1);
        note2View = findViewById(R.id.note2);
        codeText = findViewById(R.id.share_code);
        qrcodeView = findViewById(R.id.qrcode);

        copyButton = findViewById(R.id.copy_link);
        saveButton = findViewById(R.id.save_qrcode);
        saveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // Runs last so that the success callback finds every view field already bound.
        loadShareInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
    }

    /**
     * Requests the share info with the application context. On success it stores the bean in
     * shareInfo, which also enables the buttons, and renders the code, the cleaned notes and the
     * QR image. On failure only a log line is written, so the page stays empty and the buttons
     * stay inert.
     */
    private void loadShareInfo(){

        VideoApi.requestShareInfo(getApplicationContext(),  new ApiCallback<ShareInfoBean>(getApplicationContext()) {
            @Override
            public void onSuccess(ShareInfoBean bean) {
                shareInfo = bean;
                codeText.setText(shareInfo.getCode());
                note1View.setText(cleanNote(shareInfo.getNote_1()));
                note2View.setText(cleanNote(shareInfo.getNote_2()));
                // The launcher icon is passed to CodeUtils as the logo drawn into the QR code. The
                // code is a square whose side is the qrcode_size dimension in pixels.
                Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
                int sz = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
                qrBitmap = CodeUtils.createImage(bean.getUrl(), sz, sz, logoBitmap);
                qrcodeView.setImageBitmap(qrBitmap);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz","onFailure: ");
            }
        });
    }

    /**
     * Prepares a server note for display. Null passes through as null; otherwise surrounding
     * whitespace is trimmed and every "<br/>" is removed, so " a<br/>b " becomes "ab".
     */
    private String cleanNote(String note){
        if(note == null){
            return null;
        }
        String trimmed = note.trim();
        if(trimmed.startsWith("\n")){
            trimmed = trimmed.substring(1);
        }
        trimmed = trimmed.replace("<br/>", "");
        return trimmed;
    }

    /**
     * Does nothing until the share info has loaded.
     */
    private void saveQrCodeImage(){

        if(shareInfo == null){
            return;
        }

        // A copy of its own, as onDestroy recycles qrBitmap while the save may still run.
        Bitmap qrCopy = qrBitmap == null ? null : qrBitmap.copy(qrBitmap.getConfig(), false);
        // buildShareImage and saveBitmap run on Schedulers.io(). The returned path is delivered on
        // the main thread for the toast, and an exception thrown inside subscribe reaches onError
        // instead.
        Observable.create(new ObservableOnSubscribe<String>(){
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Bitmap result = ImageLoader.buildShareImage(getApplicationContext(), qrCopy);
                String savePath = ImageLoader.saveBitmap(ShareActivity.this, result);
                emitter.onNext(savePath);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>(){
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String path) {
                // The toast shows the path that saveBitmap returned.
                showToast("图片保存为："+path);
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

    /**
     * Both buttons depend on shareInfo, so a tap before the request succeeds is ignored.
     */
    @Override
    public void onClick(View v) {
        if(shareInfo == null){
            return;
        }
        switch(v.getId()){
            case R.id.save_qrcode:
                RxPermissions rxPermissions = new RxPermissions(this);
                // The permission result is handled in handleStoragePermission, which alone decides
                // whether the save runs.
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(result->this.handleStoragePermission(result));
                break;
            case R.id.copy_link:
                // Copies the raw share URL, the same text that is encoded in the QR code.
                ImageLoader.copyToClipboard(getApplicationContext(), shareInfo.getUrl());
                showLongToast("复制成功");
                break;
        }
    }

    private void handleStoragePermission(Permission result) throws Exception{
        // Saving only goes ahead when result.granted is set. Otherwise the user is told to allow storage
        // in settings.
        if (result.granted) {
            saveQrCodeImage();
        } else {
            showLongToast("若图片未保存，请在设置中开启存储权限");
        }
    }
}
