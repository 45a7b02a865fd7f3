/*
 * Agent center screen. It shows the balance, the own commission percent and today's invite count
 * from the agent info request, and keeps how many membership days the balance can buy. Taps open
 * the record, channel, terms and withdraw screens. There are three popups: a menu dialog and an
 * account dialog, each built once and reused, and an exchange popup built fresh on every open. A
 * successful exchange shows the new expiry date, reloads the agent info and day count, and stores
 * fresh user info in AppState. Network callbacks reach the activity through the static helper
 * methods.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;
import com.gyf.immersionbar.ImmersionBar;

import com.sd.huolient.R;
import com.sd.huolient.beans.AgentInfoBean;
import com.sd.huolient.beans.ExchangeVipDayBean;
import com.sd.huolient.beans.ExpireDateBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * @Desc 代理中心
 */

public class AgentCenterActivity extends BaseActivity implements View.OnClickListener {

    private Dialog menuDialog;
    private Dialog accountDialog;
    private AgentInfoBean agentInfo;
    /**
     * incomeView and the two rate views are null until the account dialog is first built.
     * showAgentInfo checks incomeView before filling them.
     */
    private TextView incomeView;
    private TextView inviteRateView;
    private TextView channelRateView;
    private TextView balanceView;
    private TextView incomeCountView;
    private TextView inviteCountView;
    /**
     * Null until loadExchangeDay succeeds. The exchange popup then shows 0 days.
     */
    private ExchangeVipDayBean exchangeDayBean;

    /**
     * Returns its argument so callers can use the assignment inside an expression.
     */
    public static ExchangeVipDayBean setExchangeDayBean(AgentCenterActivity view, ExchangeVipDayBean exchangeDayBean1) {
        view.exchangeDayBean = exchangeDayBean1;
        return exchangeDayBean1;
    }

    public static void onAgentInfoLoaded(AgentCenterActivity activity, AgentInfoBean bean) {
        activity.showAgentInfo(bean);
    }

    public static void onVipEndLoaded(AgentCenterActivity view, String end) {
        view.showVipEndDialog(end);
    }

    @Override
    public void onClick(View v) {
        // Two ids share a target for the records: the sub-titles lead to the same screens as the
        // list rows. agent_my_account opens the exchange popup, not the account dialog.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.sub_title_left:
            case R.id.agent_money_record:
                startActivity(new Intent(this, AgentMoneyRecordActivity.class));
                break;
            case R.id.sub_title_right:
            case R.id.agent_invite_record:
                startActivity(new Intent(this, AgentInviteRecordActivity.class));
                break;
            case R.id.agent_channel_manage:
                startActivity(new Intent(this, AgentChannelActivity.class));
                break;
            case R.id.agent_my_account:
                showExchangeDialog();
                break;
            case R.id.agent_law_term:
                startActivity(new Intent(this, AgentTermsActivity.class));
                break;
            case R.id.menu:
                showMenuDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_center_activity);
        ImmersionBar.with(this)
                .statusBarColor(R.color.weChatGreen)
                .navigationBarColorInt(Color.WHITE)
                .fitsSystemWindows(true)
                .init();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.mipmap.back_white);
        setToolbarBackClick();
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("代理中心");
        titleView.setTextColor(Color.WHITE);
        findViewById(R.id.agent_money_record).setOnClickListener(this::onClick);
        findViewById(R.id.agent_invite_record).setOnClickListener(this::onClick);
        findViewById(R.id.agent_channel_manage).setOnClickListener(this::onClick);
        findViewById(R.id.agent_my_account).setOnClickListener(this::onClick);
        findViewById(R.id.agent_law_term).setOnClickListener(this::onClick);
        findViewById(R.id.sub_title_left).setOnClickListener(this::onClick);
        findViewById(R.id.sub_title_right).setOnClickListener(this::onClick);
        findViewById(R.id.close).setOnClickListener(this::onClick);
        findViewById(R.id.menu).setOnClickListener(this::onClick);

        // balanceView is the view with id income. Tapping it opens the account dialog.
        balanceView = findViewById(R.id.income);
        incomeCountView = findViewById(R.id.income_count);
        inviteCountView = findViewById(R.id.invite_count);
        balanceView.setOnClickListener(v -> showAccountDialog());

        // The two requests run on their own, and their answers can arrive in either order.
        loadAgentInfo();
        loadExchangeDay();
    }

    private void exchangeVip(String day) {
        // The day count is sent as the text the user typed.
        VideoApi.exchangeVipDay(getApplicationContext(), day, new ApiCallback<ExpireDateBean>(getApplicationContext()) {



            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);

            }

            @Override
            public void onSuccess(final ExpireDateBean result) {
                onVipEndLoaded(AgentCenterActivity.this, result.getVip_end());
                // The balance, the days it buys and the stored membership have changed.
                loadAgentInfo();
                loadExchangeDay();
                // Only success is handled. On failure the user info stored in AppState stays as it
                // was.
                VideoApi.getUserInfo(getApplicationContext(), new ApiCallback<UserInfoBean>(getApplicationContext()) {
                    @Override
                    public void onSuccess(UserInfoBean info) {
                        AppState.setUserInfo(getApplicationContext(), info);
                    }
                });
            }
        });
    }

    private void onExchangeConfirm(EditText inputView, Dialog popupDialog, View view) {
        String day = inputView.getText().toString().trim();
        // Checked after trimming, so input made only of spaces is refused with a toast.
        if (TextUtils.isEmpty(day)) {
            showLongToast("兑换天数不能为空");
            return;
        }

        exchangeVip(inputView.getText().toString());


        // Dismissed as soon as the request is sent, before any result arrives.
        popupDialog.dismiss();
    }

    private void onWithdrawRecordClick(View view) {
        startActivity(new Intent(this, AgentWithdrawRecordActivity.class));
        // menuDialog exists here because this handler is only attached to a button inside that
        // dialog.
        menuDialog.dismiss();
    }

    private void onNotesClick(View view) {
        startActivity(new Intent(this, AgentNotesActivity.class));
        menuDialog.dismiss();
    }

    private void onMenuCancelClick(View view) {
        menuDialog.dismiss();
    }

    private void onWithdrawClick(View view) {
        accountDialog.dismiss();
        startActivity(new Intent(this, AgentWithdrawActivity.class));
    }

    /**
     * The stored value is read the next time the exchange popup opens. A popup already on screen
     * keeps its old text.
     */
    private void loadExchangeDay() {
        VideoApi.getExchangeVipDay(getApplicationContext(), new ApiCallback<ExchangeVipDayBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);

            }

            @Override
            public void onSuccess(ExchangeVipDayBean result) {
                setExchangeDayBean(AgentCenterActivity.this, result);
            }
        });
    }

    private void loadAgentInfo() {
        VideoApi.getAgentInfo(getApplicationContext(), new ApiCallback<AgentInfoBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);

            }

            @Override
            public void onSuccess(AgentInfoBean result) {
                onAgentInfoLoaded(AgentCenterActivity.this, result);
            }
        });
    }

    private void showAgentInfo(AgentInfoBean bean) {
        // Kept so an account dialog built later can fill its fields at creation.
        this.agentInfo = bean;
        balanceView.setText(bean.getBalance());
        // incomeCountView shows the own commission percent, not a count.
        incomeCountView.setText(agentInfo.getPercent_self() + "%");
        inviteCountView.setText(bean.getToday_invite_count());
        // An account popup already built shows the new figures too.
        if (incomeView != null) {
            incomeView.setText(bean.getBalance());
            inviteRateView.setText(bean.getPercent_self() + "%");
            channelRateView.setText(bean.getPercent_channel() + "%");
        }
    }

    private void showExchangeDialog() {
        // A new dialog is built each time, so it reads the current exchangeDayBean. For example, a
        // day value of "12" shows as 12 days, and a null bean shows 0.
        Dialog popupDialog = new Dialog(this, R.style.BottomPopupDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_exchange_membership, null);
        EditText inputView = contentView.findViewById(R.id.edit);
        TextView durationView = contentView.findViewById(R.id.duration);
        ExchangeVipDayBean exchangeDayBean = this.exchangeDayBean;
        durationView.setText("当前账户余额可兑换" + (exchangeDayBean == null ? "0" : exchangeDayBean.getDay()) + "天会员");
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            onExchangeConfirm(inputView, popupDialog, v);
        });
        popupDialog.setContentView(contentView);
        popupDialog.show();
    }

    private void showMenuDialog() {
        // Built on first open and reused after that, like the base class menu.
        if (menuDialog == null) {
            menuDialog = ImageLoader.createDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_menu_center, null);
            view.findViewById(R.id.withdraw_record).setOnClickListener(v -> onWithdrawRecordClick(v));
            view.findViewById(R.id.agent_notes).setOnClickListener(v -> onNotesClick(v));
            view.findViewById(R.id.cancel).setOnClickListener(v -> menuDialog.dismiss());
            menuDialog.setContentView(view);
        }
        menuDialog.show();
    }

    /**
     * Built once and cached. Its fields are filled at creation when agentInfo is there, and
     * again by showAgentInfo on every later load.
     */
    private void showAccountDialog() {
        if (accountDialog == null) {
            accountDialog = ImageLoader.createDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.agent_popup_my_account, null);
            incomeView = view.findViewById(R.id.income);
            inviteRateView = view.findViewById(R.id.invite_percent);
            channelRateView = view.findViewById(R.id.channel_percent);

            if (agentInfo != null) {
                incomeView.setText(agentInfo.getBalance());
                inviteRateView.setText(agentInfo.getPercent_self() + "%");
                channelRateView.setText(agentInfo.getPercent_channel() + "%");
            }
            view.findViewById(R.id.withdraw).setOnClickListener(v -> {
                accountDialog.dismiss();
                startActivity(new Intent(this, AgentWithdrawActivity.class));
            });
            accountDialog.setContentView(view);
            // Adds 10dp of horizontal padding on each side of the dialog window.
            accountDialog.getWindow().getDecorView().setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), 0);
        }
        accountDialog.show();
    }

    /**
     * A new dialog is created for each successful exchange result, unless the screen has been left.
     */
    private void showVipEndDialog(String vipEnd) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Dialog popupDialog = new Dialog(this, R.style.BottomPopupDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_vip_end, null);
        TextView durationView = contentView.findViewById(R.id.duration);
        // The expiry value is shown exactly as the server returned it.
        durationView.setText("会员到期：" + vipEnd);
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            popupDialog.dismiss();
        });
        popupDialog.setContentView(contentView);
        popupDialog.show();
    }
}
