/*
 * launch stores a play list id as an extra. The nested PlayListFragment, a SearchResultFragment2,
 * reads the id back from its host activity's intent as its keyword and reports list type 1.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import app.download.ui.SearchResultFragment2;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * The videos of one play list (list type 1 with the play list id).
 */
public class YouPlayListActivity extends BaseActivity {

    public static void launch(Context context, String playListId) {
        Intent intent = new Intent(context, YouPlayListActivity.class);
        intent.putExtra("play_list_id", playListId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_play_list_activity);

        setupWhiteToolbar("播放列表");
    }

    public static class PlayListFragment extends SearchResultFragment2 {
        @Override
        public String getKeyword() {
            // getActivity is null until the fragment is attached. The id is present only when the
            // host was started through launch; otherwise the keyword is null.
            return getActivity().getIntent().getStringExtra("play_list_id");
        }

        @Override
        public int getListType() {
            return 1;
        }
    }
}
