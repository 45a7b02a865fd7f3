/*
 * Shows one channel: the toolbar title is the formatted channel name, and a YouChannelFragment
 * from the layout receives the channel id. The toolbar also has a subscribe button and an
 * unsubscribe button. Neither is made visible in onCreate; loadSubState reveals one once the
 * server answers, and confirmed subscribe or unsubscribe calls swap them. Subscribing sends the
 * channel picture taken from the fragment's loaded channel info, so it waits until that info
 * exists.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.sd.huolient.R;
import com.sd.huolient.beans.IsSubBean;
import com.sd.huolient.beans.YouChannelInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

public class YouChannelActivity extends BaseActivity {
    private ImageView subButton, unsubButton;
    private String     channelId, channelName, channelPic;
    private YouChannelFragment channelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.you_channel_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Placeholder title, replaced below once the channel name has been read.
        setToolbarTitle("频道");

        // 设置 Toolbar 导航图标
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        subButton = toolbar.findViewById(R.id.sub);
        subButton.setOnClickListener(this::onSubClick);
        unsubButton = toolbar.findViewById(R.id.unsub);
        unsubButton.setOnClickListener(this::onUnsubClick);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.getPaint().setFakeBoldText(true);
        initStatusBarDefault();
        setToolbarBackClick();
        toolbar.setBackgroundColor(Color.WHITE);

        channelId   = getIntent().getStringExtra("channel_id");
        channelName = getIntent().getStringExtra("channel_name");
        channelPic  = getIntent().getStringExtra("channel_pic");

        // The fragment is declared in the layout, so it exists after setContentView; the id must
        // be set before anything asks it for channel data.
        channelFragment = (YouChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        channelFragment.setChannelId(channelId);

        setToolbarTitle(ImageLoader.formatText(channelName));
        loadSubState();
    }

    private void onSubClick(View view) {
        subscribe();
    }

    private void onUnsubClick(View view) {
        unsubscribe();
    }

    private void loadSubState() {
        VideoApi.checkChannelSubscribed(getApplicationContext(), channelId, new ApiCallback<IsSubBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(IsSubBean isSubBean) {
                // Only "1" counts as subscribed. On error neither button is revealed, so the user
                // cannot subscribe or unsubscribe from this screen.
                if ("1".equals(isSubBean.getIs_sub())) {
                    unsubButton.setVisibility(View.VISIBLE);
                } else {
                    subButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets no channel_pic extra, so channelPic stays null; subscribe takes the picture from the
     * fragment instead.
     */
    public static void launch(Context context, String channel_id, String channel_name) {
        Intent intent = new Intent(context, YouChannelActivity.class);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("channel_name", channel_name);
        context.startActivity(intent);
    }

    /**
     * Until the fragment has channel info, only a toast is shown. channelName comes from the
     * intent and is null if the caller passed none.
     */
    private void subscribe() {
        YouChannelInfoBean infoBean = channelFragment.getChannelInfo();
        if (infoBean == null) {
            ToastUtils.show("加载中，请稍候");
            return;
        }
        VideoApi.subscribeChannel(getApplicationContext(), channelId, channelName, infoBean.getChannel_pic(), new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object object) {
                subButton.setVisibility(View.GONE);
                unsubButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs only the channel id, so it works before the fragment has loaded its channel info.
     */
    private void unsubscribe() {
        VideoApi.unsubscribeChannel(getApplicationContext(), channelId, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object object) {
                subButton.setVisibility(View.VISIBLE);
                unsubButton.setVisibility(View.GONE);
            }
        });
    }


}
