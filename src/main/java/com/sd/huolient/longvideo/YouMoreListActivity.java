/*
 * start passes an API path and a title as extras. onCreate puts the title on the white toolbar and
 * hands the path to the fragment declared in the layout.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * Host of YouMoreListFragment: the list at an API path ("/you_new_fav", "/you_new_play",
 * "/you_new_down") under the given title.
 */
public class YouMoreListActivity extends BaseActivity {

    public static void start(Context context, String path, String title) {
        Intent intent = new Intent(context, YouMoreListActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_more_list_activity);

        // The fragment is found by id, so it exists only because setContentView inflated it;
        // setPath must come after that call.
        setupWhiteToolbar(getIntent().getStringExtra("title"));
        ((YouMoreListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment))
                .setPath(getIntent().getStringExtra("path"));
    }
}
