/*
 * Shows a small popup activity at the top of the screen in one of two modes chosen from its launch
 * intent: a numeric notice that closes itself after three seconds, or a text message with an
 * avatar whose tap opens an in-app profile or an external profile link. The two static starters
 * build those intents, and handleIntent reads them both on creation and when an existing instance
 * receives a new intent. A shared Handler carries the auto-close timer and is cleared on every new
 * intent and in onDestroy. onAttachedToWindow and setupWindowInsets then pin the window to the top
 * edge at full width without dimming.
 */
package com.sd.wsmanager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.FinishClickListener;

import app.base.AppState;
import app.update.AppUpdater;
import app.update.DownloadConfig;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;

public class PushMessageDialogActivity extends AppCompatActivity {
    /**
     * Posts the three-second auto-close; its queue is emptied before each new intent is applied
     * and in onDestroy, so a stale timer cannot finish a refreshed or destroyed screen.
     */
    private Handler handler=new Handler();
    private TextView receiveView;
    private View container;
    private View closeButton;
    private TextView messageView;
    private ImageView avatarView;
    /**
     * Hold the values of the latest intent; uid and ks_uid are read later by the click handlers,
     * so they follow whatever intent is currently shown.
     */
    private String id,num,text,avatar,uid,ks_uid;
    private boolean cancelable;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_message_dialog_activity);
        messageView=findViewById(R.id.text);
        avatarView=findViewById(R.id.image);
        receiveView=findViewById(R.id.receive);
        closeButton=findViewById(R.id.close);
        closeButton.setOnClickListener(new FinishClickListener(this));
        container=findViewById(R.id.container);
        handleIntent(getIntent());
        setupWindowInsets();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Drop any pending auto-close from the previous intent so the three-second window restarts
        // for this one.
        handler.removeCallbacksAndMessages(null);
        id=intent.getStringExtra("id");
        num=intent.getStringExtra("num");
        // A non-null id selects number mode; startWithNumber sets it and startWithText never does.
        // Example: startWithNumber(ctx, "7", "3") shows the receive view and the fixed prefix
        // followed by 3, hides the close button, and finishes after 3000 ms.
        if(id!=null){
            cancelable=true;
            receiveView.setVisibility(View.VISIBLE);
            messageView.setText(new StringBuilder("\u2716\ufe0f").append(num).toString());
            handler.postDelayed(this::finish,3_000);
            closeButton.setVisibility(View.GONE);
        }else {
            receiveView.setVisibility(View.GONE);
            text=intent.getStringExtra("text");
            messageView.setText(text);
            // A missing extra defaults to true; with false, outside touches do nothing, the close
            // button is hidden and the three-second timer closes the popup instead.
            cancelable=intent.getBooleanExtra("cancelable",true);
            setFinishOnTouchOutside(cancelable);
            if(cancelable){
                closeButton.setVisibility(View.VISIBLE);
            }else {
                handler.postDelayed(this::finish,3_000);
                closeButton.setVisibility(View.GONE);
            }
            avatar=intent.getStringExtra("avatar");
            // A null or empty avatar URL falls back to the default head image.
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.loadImage(this, avatar, avatarView);
            } else {
                ImageLoader.loadResource(this, R.mipmap.personal_default_head, avatarView);
            }
            uid=intent.getStringExtra("uid");
            ks_uid=intent.getStringExtra("ks_uid");
            // The container's click target is rebound on each intent: a non-empty uid opens the
            // in-app profile, otherwise the ks_uid link is tried.
            if(!TextUtils.isEmpty(uid)){
                container.setOnClickListener(view -> onProfileClick(view));
            }else {
                container.setOnClickListener(view -> onReceiveClick(view));
            }
        }
    }

    private void dismissDialog() {
       finish();
    }

    private void closeDialog() {
        finish();
    }

    private void onProfileClick(View view) {
        PersonalCenterActivity.start(this,uid);
    }

    private void onInstallConfirm(DialogInterface dialog, int which) {
        // The install URL comes from the config held in AppState, not from the intent.
        String url = AppState.getConfig(getApplicationContext()).getKs_app_url();
        // The download is saved in DownloadConfig.downloadDir under a name derived from the
        // configured URL.
        String name = ImageLoader.getFileName(url);
        new AppUpdater(this, url, name, DownloadConfig.downloadDir).requestPermissionAndDownload(0,true);
    }

    private void onReceiveClick(View view) {
        // Builds a custom-scheme profile URI from ks_uid; NEW_TASK lets the handling app start in
        // its own task.
        Uri uri = Uri.parse(new StringBuilder("kwai://profile/").append(ks_uid).toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the URI; the user is then
        // offered a download instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null){
            ImageLoader.showDialog(new AlertDialog.Builder(this)
                    .setMessage("您还没有安装快手，是否要安装")
                    .setPositiveButton("确定", (dialog, which) -> onInstallConfirm(dialog,which))
                    .setNegativeButton("取消", (dialog, which) -> {
                    })
                    .create());
        } else {
            startActivity(intent);
        }
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as the application or a
     * service.
     */
    public static void startWithNumber(Context context,String id,String num) {
        Intent intent = new Intent(context, PushMessageDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("num", num);
        context.startActivity(intent);
    }

    /**
     * Leaves id unset so handleIntent takes the text branch; a null or empty uid sends taps to the
     * ks_uid link.
     */
    public static void startWithText(Context context,String uid,String ks_uid,String text,String avatar,boolean cancelable) {
        Intent intent = new Intent(context, PushMessageDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("text", text);
        intent.putExtra("avatar", avatar);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("uid", uid);
        intent.putExtra("ks_uid", ks_uid);
        context.startActivity(intent);
    }

    public void finishActivity() {
        finish();
    }

    public void hideDialog() {
        finish();
    }

    public void onDismissClick(View v) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the decor padding so the popup content reaches the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams wmLayoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Anchors the window at the top, 10 px below the edge, full width and only as tall as its
        // content; dimAmount 0 leaves the screen behind undimmed.
        wmLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        wmLayoutParams.y = 10;
        wmLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmLayoutParams.alpha=1.0f;
        wmLayoutParams.dimAmount=0.0f;
        // updateViewLayout applies the changed params to the already attached window.
        getWindowManager().updateViewLayout(decorView, wmLayoutParams);
    }

    /**
     * Back presses are swallowed, so the popup closes through the close button, an outside touch
     * when cancelable, or the timer.
     */
    @Override
    public void onBackPressed() {
    }

    public void setupWindowInsets() {
        View decorView = getWindow().getDecorView();
        // After default handling, the top system inset is replaced with 0 so the popup is not
        // pushed below the status bar, while left, right and bottom insets are kept.
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            insets = v.onApplyWindowInsets(insets);
            return insets.replaceSystemWindowInsets(
                    insets.getSystemWindowInsetLeft(),
                    0,
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
        });
        // Requests a fresh inset pass so the listener takes effect on the current window.
        ViewCompat.requestApplyInsets(decorView);
    }

}
