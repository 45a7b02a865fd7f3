/*
 * Routes a notification tap to a profile screen, opening it on top of whichever activity the
 * application reports as current rather than on the receiver's own context.
 */
package com.sd.wsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.update.ImageLoader;

import com.sd.huolient.FireEntApplication;
import com.sd.huolient.interact.PersonalCenterActivity;

public class NotificationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String uid = intent.getStringExtra("uid");
        String ks_uid = intent.getStringExtra("ks_uid");
        String avatar = intent.getStringExtra("avatar");
        // A non-empty uid wins; otherwise ks_uid is used even when it is null or empty.
        if (!TextUtils.isEmpty(uid)) {
            PersonalCenterActivity.start(FireEntApplication.instance.getCurrentActivity(), uid);
        } else {
            ImageLoader.openKsProfile(FireEntApplication.instance.getCurrentActivity(), ks_uid);
        }
    }
}
