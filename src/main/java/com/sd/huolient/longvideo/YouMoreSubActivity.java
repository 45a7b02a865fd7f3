/*
 * Shows the you_more_sub_activity layout under a white toolbar with a back icon and a bold title
 * view, and sets the toolbar title to "最新订阅".
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

public class YouMoreSubActivity extends BaseActivity {

    private YouMoreNewSubFragment subFragment;

    /**
     * No new-task flag is added, so the caller passes an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, YouMoreSubActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_more_sub_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run first, or getSupportActionBar() returns null; the action
        // bar's own title is then hidden.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.getPaint().setFakeBoldText(true);
        //设置状态栏背景色
        initStatusBarDefault();
        setToolbarBackClick();
        toolbar.setBackgroundColor(0xffffffff);

        setToolbarTitle("最新订阅");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
