/*
 * An app bar that inflates common_toolbar and installs its toolbar as the host activity's support
 * action bar, with the default title hidden. The navigation button finishes the activity, and
 * setTitle writes into a separate TextView inside the toolbar.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.sd.huolient.R;

/**
 * description:common header
 */
public class MyHeaderView extends AppBarLayout {
    private Toolbar toolbar;
    private TextView titleView;


    public MyHeaderView(Context context) {
        super(context);
        initToolbar(context);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbar(context);
    }

    private void initToolbar(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_toolbar,this);
        toolbar = findViewById(R.id.toolbar);
        // The context must be an AppCompatActivity; any other context makes this cast throw.
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the toolbar_title view shows text.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        titleView = toolbar.findViewById(R.id.toolbar_title);
    }


    /**
     * Sets the navigation icon from a drawable resource; clicking it still finishes the activity.
     */
    public void setLeftIcon(int iconRes){
        toolbar.setNavigationIcon(iconRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
