/*
 * Splash screen that, shortly after creation, asks for storage, camera and microphone permissions
 * through RxPermissions. If all are granted it opens ChatActivity and finishes. Otherwise it shows
 * a PermissionDialog whose confirm and cancel buttons both finish the activity, so the chat screen
 * is never reached. It also registers one emoji character with EmojiUtils on each creation.
 */
package com.sd.messageui.activity;

import androidx.annotation.Nullable;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.widget.dialog.PermissionDialog;
import app.widget.emoji.EmojiUtils;

import com.sd.huolient.R;
import com.soli.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static entry point that needs a live SplashActivity instance; it only forwards to the
     * private request method.
     */
    public static void requestPermissionsFrom(SplashActivity context) {
        context.requestStoragePermissions();
    }

    private void requestStoragePermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // For a multi-permission request, RxPermissions emits a single true only
                        // when every requested permission is granted.
                        if (granted) {
                            startActivity(new Intent(SplashActivity.this, ChatActivity.class));
                            // Finishing removes the splash from the back stack, so Back from the
                            // chat screen does not return here.
                            finish();
                        } else {
                            PermissionDialog dialog = new PermissionDialog(SplashActivity.this);
                            // The listener is attached after show(); both buttons close the
                            // activity, so a denial ends this flow without a retry.
                            dialog.show();
                            dialog.setOnDialogClickListener(new PermissionDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A Handler built without arguments posts to the current thread's looper. The 100 ms delay
        // runs the request after onCreate has returned and the layout has been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissionsFrom(SplashActivity.this);
            }
        }, 100);

        // Code point 0x1F60E lies outside the Basic Multilingual Plane, so toChars returns a
        // surrogate pair and the String has length 2.
        String emojiChar = new String(Character.toChars(0x1F60E));
        EmojiUtils.register(emojiChar);
    }
}
