/*
 * Channel management list built on AgentBaseActivity. It pages the channel list 30 at a time, and
 * the channel state request fills the channel count, the commission percent and the level that
 * decides whether a channel may be added. The add dialog takes a phone number and an SMS code. Its
 * get-code button shows a countdown made with CountDownTimerHelper. The helper's static startTime
 * and finished values let that countdown continue when a new dialog is built. After a channel is
 * added, the list and the state are reloaded.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.core.main.util.CountDownTimerHelper;
import app.update.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.sd.huolient.R;
import com.sd.huolient.beans.ChannelListBean;
import com.sd.huolient.beans.ChannelListItemBean;
import com.sd.huolient.beans.ChannelStateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 渠道管理
 */

public class AgentChannelActivity extends AgentBaseActivity {

    private Dialog addChannelDialog;
    private TextView getCodeButton;
    private EditText codeInput;
    private EditText phoneInput;
    /**
     * 1 × 60 × 1000 = 60,000 ms, or one minute.
     */
    private static final long VERIFY_CODE_INTERVAL = 1 * 60 * 1000L;
    private ChannelStateBean channelState;

    private CountDownTimerHelper countDownTimer;

    /**
     * These static accessors let the anonymous callbacks and timers reach private fields.
     */
    public static CountDownTimerHelper getCountDownTimer(AgentChannelActivity activity) {
        return activity.countDownTimer;
    }

    public static TextView getCodeButtonView(AgentChannelActivity activity) {
        return activity.getCodeButton;
    }

    public static void resumeCountDown(AgentChannelActivity activity, long timeRemaining) {
        activity.startCountDown(timeRemaining);
    }

    public static ChannelStateBean setChannelState(AgentChannelActivity activity, ChannelStateBean bean) {
        activity.channelState = bean;
        return bean;
    }

    // 上次发送验证码的倒计时未结束时继续倒计时
    private void restoreCountDown() {
        // If the last countdown has finished or a full minute has passed since startTime, a full
        // 60,000 ms timer is built. Otherwise only the rest is used: for example, startTime 20 s
        // ago gives 40,000 ms.
        if (CountDownTimerHelper.finished || CountDownTimerHelper.startTime + VERIFY_CODE_INTERVAL <= System.currentTimeMillis()) {
            startCountDown(VERIFY_CODE_INTERVAL);
        } else {
            startCountDown(CountDownTimerHelper.startTime + VERIFY_CODE_INTERVAL - System.currentTimeMillis());
            countDownTimer.setSent(false);
        }
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        // Starts with an empty list. The empty view text is shown until rows arrive.
        BaseQuickAdapter<ChannelListItemBean, BaseViewHolder> adapter = new ChannelAdapter(this, new ArrayList<>(), R.layout.agent_list_item);
        adapter.setEmptyView(ImageLoader.createEmptyView(this, "没有渠道记录"));
        return adapter;
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.agent_popup_channel_menu;
    }

    private void onGetCodeClick(View view) {
        sendVerifyCode();
    }

    private void onCancelAddClick(View view) {
        addChannelDialog.dismiss();
    }

    private void onConfirmAddClick(View view) {
        addChannel(phoneInput.getText().toString(), codeInput.getText().toString());
        // Dismissed right after the request is sent, whatever the result.
        addChannelDialog.dismiss();
    }

    private void addChannel(String mobile, String code) {
        VideoApi.addChannel(getApplicationContext(), mobile, code, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);

            }

            @Override
            public void onSuccess(Object result) {
                showLongToast("添加渠道成功");
                // The new channel shows in the list and in the count.
                loadPage(true);
                loadChannelState();
            }
        });
    }

    private void sendVerifyCode() {
        // countDownTimer is non-null here, because this is only reached from the dialog button and
        // building the dialog calls restoreCountDown.
        VideoApi.sendVerifyCode(getApplicationContext(), "3", phoneInput.getText().toString(), new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(Object result) {
                showLongToast("验证码已发送，请注意查收");
                getCountDownTimer(AgentChannelActivity.this).setSent(true);
                Log.e("mamz", "onSuccess: ");
            }
        });
    }

    @Override
    public void onAddChannel() {
        // channelState stays null until loadChannelState succeeds, so a tap before then also shows
        // this toast. A level of "3" is refused too.
        if (channelState == null || TextUtils.isEmpty(channelState.getLevel()) || channelState.getLevel().equals("3")) {
            showLongToast("二级渠道禁止发展");
            return;
        }
        if (addChannelDialog == null) {
            addChannelDialog = new Dialog(this, R.style.BottomPopupDialog);
            addChannelDialog.setCancelable(true);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_add_channel, null);
            phoneInput = view.findViewById(R.id.phone_number);
            codeInput = view.findViewById(R.id.verify_code);
            getCodeButton = view.findViewById(R.id.get_verify_code);
            getCodeButton.setOnClickListener(v -> sendVerifyCode());
            // The countdown shows on this button, so it is restored once the button exists.
            restoreCountDown();
            view.findViewById(R.id.close).setOnClickListener(v -> addChannelDialog.dismiss());
            view.findViewById(R.id.ok).setOnClickListener(v -> onConfirmAddClick(v));

            addChannelDialog.setContentView(view);
        }
        addChannelDialog.show();
    }

    private void loadChannelState() {
        VideoApi.getChannelState(getApplicationContext(), new ApiCallback<ChannelStateBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(ChannelStateBean result) {
                // Stored for the level check in onAddChannel. The count and percent fill the two
                // header fields.
                setChannelState(AgentChannelActivity.this, result);
                ((TextView) findViewById(R.id.total_income)).setText(result.getCount());
                ((TextView) findViewById(R.id.total_income_count)).setText(result.getPercent_channel() + "%");
            }
        });
    }

    @Override
    public void loadPage(boolean isRefresh) {
        // Example: with 60 items loaded, (60 / 30 + 1) gives page 3. With no items, it gives page
        // 1, which also covers the first load through loadPage(false).
        String nextPage = isRefresh ? "1" : (adapter.getItemCount() / 30 + 1) + "";
        VideoApi.getChannelList(getApplicationContext(), nextPage, "30", new ApiCallback<ChannelListBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                // Both the load-more footer and the pull refresh are stopped, so neither stays
                // spinning after a failure.
                adapter.loadMoreFail();
                swipeRefreshLayout.setRefreshing(false);
                refreshHeaderView.reset();
            }

            @Override
            public void onSuccess(final ChannelListBean result) {
                if (isRefresh) {
                    adapter.replaceData(result.getList());
                    // The refresh animation ends 500 ms after the new data is set.
                    refreshHeaderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            refreshHeaderView.reset();
                        }
                    }, 500);
                } else {
                    adapter.addData(result.getList());
                }
                // A full page of 30 means more may follow. A shorter page ends load-more.
                if (result.getList().size() == 30) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("渠道管理");
        ((TextView) findViewById(R.id.sub_title_left)).setText("渠道数量");
        ((TextView) findViewById(R.id.sub_title_right)).setText("提成比例");
        ((TextView) findViewById(R.id.list_title1)).setText("渠道编号");
        ((TextView) findViewById(R.id.list_title2)).setText("渠道名称");
        ((TextView) findViewById(R.id.list_title3)).setText("添加时间");

        // Runs alongside the first page load started in super.onCreate.
        loadChannelState();
    }

    private void startCountDown(long millisInFuture) {
        // Each call replaces the timer field. onTick disables the button and shows whole seconds
        // left, so 42,500 ms shows as 42s.
        countDownTimer = new CountDownTimerHelper(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButtonView(AgentChannelActivity.this).setEnabled(false);
                    getCodeButtonView(AgentChannelActivity.this).setText("获取验证码(" + (millisUntilFinished / 1000) + "s)");
                }

                @Override
                public void onFinish() {
                    getCodeButtonView(AgentChannelActivity.this).setEnabled(true);
                    getCodeButtonView(AgentChannelActivity.this).setText("重新获取验证码");
                    // A timer resumed with only part of the minute is replaced when it ends by a
                    // fresh full-length one, so the next send counts a whole minute.
                    if (millisInFuture != VERIFY_CODE_INTERVAL) {
                        resumeCountDown(AgentChannelActivity.this, VERIFY_CODE_INTERVAL);
                    }
                }
            };
    }

    /**
     * Binds each item's uid, username and create_at into the pay_user, income and time views.
     */
    public static class ChannelAdapter extends BaseQuickAdapter<ChannelListItemBean, BaseViewHolder> {
        public ChannelAdapter(Context context, List<ChannelListItemBean> mDatas, int matchLayoutRes) {
            super(matchLayoutRes, mDatas);
        }

        @Override
        public void convert(BaseViewHolder holder, ChannelListItemBean item) {
            ((TextView) holder.getView(R.id.pay_user)).setText(item.getUid());
            ((TextView) holder.getView(R.id.income)).setText(item.getUsername());
            ((TextView) holder.getView(R.id.time)).setText(item.getCreate_at());
        }
    }
}
