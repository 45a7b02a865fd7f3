/*
 * Shows the user's chat sessions in a paged RecyclerView list drawn by SessionAdapter. Each
 * load-more request fetches the next 30-item page, computed from how many sessions are already
 * held, appends the results, and stops paging once a page comes back short. Tapping a session
 * records its position and opens ChatActivity. On return, onResume re-fetches just that session
 * with a page size of 1 and swaps it into the list, so its unread count and last message are
 * current.
 */
package com.sd.huolient.homeui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.SessionClickListener;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.SessionItemBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.messageui.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView messageList;
    private SessionAdapter messageAdapter;
    /**
     * Backing list handed to SessionAdapter. The adapter appends into it and refreshSession edits
     * it in place, so its size is what getPageCount counts.
     */
    private List<SessionItemBean> sessions = new ArrayList<>();
    /**
     * Index of the last tapped session, -1 until one is tapped. onResume refreshes a session only
     * when this is set.
     */
    private int currentPosition = -1;
    private boolean noMoreData = false;


    /**
     * Static forwarders that the anonymous listeners and callbacks below use to reach the
     * activity's private state.
     */
    public static void loadMoreSessions(MessageActivity activity) {
        activity.loadSessionPage();
    }

    public static int setCurrentPosition(MessageActivity activity, int position) {
        activity.currentPosition = position;

        return position;
    }

    public static SessionAdapter getMessageAdapter(MessageActivity activity) {
        return activity.messageAdapter;
    }

    public static boolean setNoMoreData(MessageActivity activity, boolean noMoreData) {
        activity.noMoreData = noMoreData;

        return noMoreData;
    }

    public static List getSessions(MessageActivity activity) {
        return activity.sessions;
    }


    // Number of 30-item pages already loaded, counting a partial page as one
    private int getPageCount() {
        // For example, 45 sessions: 45 % 30 is 15, so 45 / 30 + 1 gives 2. Sixty sessions give
        // exactly 2, and an empty list gives 0, so the first request asks for page 1.
        if (sessions.size() % 30 == 0) {
            return sessions.size() / 30;
        } else {
            return sessions.size() / 30 + 1;
        }
    }

    private void loadSessionPage() {
        // Requests page getPageCount() + 1 with a size of 30, both passed as strings; with 60
        // sessions held, that is page "3".
        VideoApi.getSessionList(getApplicationContext(), (getPageCount() + 1) + "", "30", new ApiCallback<SessionBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                getMessageAdapter(MessageActivity.this).loadMoreFail();
            }

            @Override
            public void onSuccess(SessionBean sessionBean) {
                // A page shorter than 30 marks the end of the data.
                if (sessionBean.getList().size() < 30) {
                    setNoMoreData(MessageActivity.this, true);
                }

                // addData appends to the sessions list shown by the adapter; notifyDataSetChanged
                // then rebinds the whole list.
                getMessageAdapter(MessageActivity.this).addData(sessionBean.getList());
                getMessageAdapter(MessageActivity.this).notifyDataSetChanged();

                // Exactly 30 items means more may follow, so the footer goes back to idle.
                // Anything shorter, including an empty page, ends paging with loadMoreEnd(true).
                if (sessionBean.getList().size() == 30) {
                    getMessageAdapter(MessageActivity.this).loadMoreComplete();
                } else {
                    getMessageAdapter(MessageActivity.this).loadMoreEnd(true);
                }

            }
        });
    }


    // Reloads the single session at the given position, one item per page
    private void refreshSession(int position) {
        // With a page size of 1, page position + 1 is the single session at that index; for
        // example, position 4 requests page "5" of size "1".
        VideoApi.getSessionList(getApplicationContext(), (position + 1) + "", "1", new ApiCallback<SessionBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(SessionBean sessionBean) {

                // Replaces the entry in place by removing it and inserting the new one at the same
                // index, then notifies only that row. get(0) needs a reply with at least one item.
                getSessions(MessageActivity.this).remove(position);
                getSessions(MessageActivity.this).add(position, sessionBean.getList().get(0));
                getMessageAdapter(MessageActivity.this).notifyItemChanged(position);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        initStatusBarDefault();

        setToolbarTitle("我的消息");

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.mipmap.personal_back);

        setToolbarBackClick();

        messageList = findViewById(R.id.message_type_list);

        messageList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is built on sessions itself, so both paging and refreshSession change what
        // it shows.
        messageAdapter = new SessionAdapter(sessions);

        messageList.setAdapter(messageAdapter);

        // The listener is bound to messageList so the adapter can detect scrolling to the end and
        // call loadSessionPage.
        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreSessions(MessageActivity.this);
            }
        }, messageList);

        messageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is kept so that onResume, after ChatActivity closes, refreshes this
                // session.
                setCurrentPosition(MessageActivity.this, position);
                ChatActivity.start(MessageActivity.this, getMessageAdapter(MessageActivity.this).getItem(position).getSid(), getMessageAdapter(MessageActivity.this).getItem(position).getTarget());

            }
        });


        // The first page is requested here; later pages come from the load-more listener.
        loadSessionPage();
    }

    @Override
    public void onDestroy() {


        super.onDestroy();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Skipped on the first resume, when no session has been opened yet.
        if (currentPosition >= 0) {
            refreshSession(currentPosition);
        }
    }

    public static class SessionAdapter extends BaseQuickAdapter<SessionItemBean, BaseViewHolder> {


        public SessionAdapter(List<SessionItemBean> list) {
            super(R.layout.message_type_item, list);
            // Enables the footer that triggers load-more requests.
            setEnableLoadMore(true);
        }

        @Override
        public void convert(BaseViewHolder helper, SessionItemBean item) {
            // A click on the avatar goes to SessionClickListener with this adapter and the item,
            // separately from the row click that opens the chat.
            helper.getView(R.id.center_icon).setOnClickListener(new SessionClickListener(SessionAdapter.this, item));

            ImageLoader.loadImage(mContext, item.getTarget().getAvatar(), (ImageView) helper.getView(R.id.center_icon));

            // unread_count arrives as a string and is parsed with Integer.valueOf, which throws
            // NumberFormatException on non-numeric text. A positive count is shown in the red dot,
            // otherwise the dot is hidden; both branches run because rows are recycled.
            if (Integer.valueOf(item.getUnread_count()) > 0) {
                ((TextView) helper.getView(R.id.corner_red_dot)).setText(item.getUnread_count());
                helper.getView(R.id.corner_red_dot).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.corner_red_dot).setVisibility(View.GONE);
            }


            ((TextView) helper.getView(R.id.last_msg)).setText(item.getNew_msg());

            ((TextView) helper.getView(R.id.target_user_name)).setText(item.getTarget().getUsername());

            ((TextView) helper.getView(R.id.latest_message_time)).setText(item.getTime());
        }


        private void openUserProfile(SessionItemBean item, View v) {
            PersonalCenterActivity.start(mContext, item.getTarget().getUid());
        }


        /**
         * Opens PersonalCenterActivity for the uid of the session's other user.
         */
        public void openUserProfileFromItem(SessionItemBean item, View v) {
            PersonalCenterActivity.start(mContext, item.getTarget().getUid());

        }


    }

}
