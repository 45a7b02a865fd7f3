/*
 * Shared screen for asking to withdraw balance. onCreate binds the views, wires the clicks, asks
 * the subclass to load the balance into the shared balance field, and opens the notes dialog. The
 * withdraw button checks the typed amount against that balance and sends it with the subclass's
 * withdraw type. The toolbar menu opens a reused dialog that leads to the withdrawal records or to
 * customer service, and each resume refreshes the shown payout account.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DensityUtils;
import app.update.ImageLoader;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.UserInfoActivity;

abstract public class WithdrawBaseActivity extends BaseActivity {

    public TextView currentBalanceText;
    /**
     * Written by the subclass's loadBalance callback. Until that callback runs it is null, and a
     * withdraw tap does nothing.
     */
    public String balance;

    private TextView accountText;
    private View withdrawAllButton;
    private View withdrawButton;
    private EditText moneyInput;

    private Dialog centerMenuDialog;
    private Dialog notesDialog;

    /**
     * Opens the user info screen only when no payout account is set yet; once one exists, the tap
     * does nothing.
     */
    private void onAccountClick(View v) {
        if (!TextUtils.isEmpty(AppState.getUserInfo(this).getZfb())) {
            return;
        }
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);
    }

    private void onWithdrawAllClick(View v) {
        moneyInput.setText(balance);
    }

    private void onWithdrawClick(View v) {

        // Nothing happens, not even a message, while the field is empty or the balance has not
        // loaded.
        if (TextUtils.isEmpty(moneyInput.getText()) || TextUtils.isEmpty(balance)) {
            return;
        }

        // Input that is no number, such as a lone ".", is refused.
        try {
            Float.valueOf(moneyInput.getText().toString());
        } catch (NumberFormatException e) {
            showLongToast("请输入正确的提现金额");
            return;
        }

        // The balance must parse as a float. Only the upper bound is checked here, so an amount
        // equal to the balance is accepted.
        if (Float.valueOf(moneyInput.getText().toString())>Float.valueOf(balance)){
            showLongToast("提现金额不能大于用户余额");
            return;
        }
        // A zero amount is refused as well.
        if (Float.valueOf(moneyInput.getText().toString()) <= 0) {
            showLongToast("提现金额必须大于0");
            return;
        }

        // One request at a time: the button comes back only if the request fails.
        withdrawButton.setEnabled(false);
        submitWithdraw(moneyInput.getText().toString());
    }

    private void onRecordClick(View v) {
        Intent intent = new Intent(this, AgentWithdrawRecordActivity.class);
        startActivity(intent);
        centerMenuDialog.dismiss();
    }

    private void onServiceClick(View v) {
        ImageLoader.openCustomerService(this);
        centerMenuDialog.dismiss();
    }

    private void onCloseCenterMenu(View v) {
        centerMenuDialog.dismiss();
    }

    private void onCloseNotes(View v) {
        notesDialog.dismiss();
    }

    /**
     * Called once from onCreate after the views are bound, so an implementation may write
     * currentBalanceText from its callback. It should set balance, which the checks and the
     * withdraw-all button read.
     */
    public abstract void loadBalance();

    /**
     * Sent as the type argument of every withdraw request.
     */
    public abstract String getWithdrawType();

    /**
     * On success the screen shows a toast and closes. An error is only logged, and the screen
     * stays with the input kept and the withdraw button enabled again.
     */
    private void submitWithdraw(String money) {
        VideoApi.applyWithdraw(getApplicationContext(), money, getWithdrawType(),
            new ApiCallback<Object>(getApplicationContext()) {
              @Override public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                withdrawButton.setEnabled(true);
              }

              @Override public void onSuccess(Object data) {
                showLongToast("申请提现成功，资金稍后会转入您的支付宝账号");
                finish();
              }
            });
    }

    /**
     * Built on first use and reused after that, so its listeners are set only once.
     */
    private void showCenterMenu() {
        if (centerMenuDialog == null) {
            centerMenuDialog = ImageLoader.createDialog(this);
            View content = LayoutInflater.from(this).inflate(R.layout.agent_popup_center_menu, null);
            content.findViewById(R.id.withdraw_record).setOnClickListener(v -> onRecordClick(v));
            content.findViewById(R.id.customer_service).setOnClickListener(v -> onServiceClick(v));
            content.findViewById(R.id.cancel).setOnClickListener(v -> centerMenuDialog.dismiss());
            centerMenuDialog.setContentView(content);
        }
        centerMenuDialog.show();
    }

    /**
     * Created once and reused; back or its close button dismisses it.
     */
    private void showNotesDialog() {
        if (notesDialog == null) {
            notesDialog = new Dialog(this, R.style.BottomPopupDialog);
            notesDialog.setCancelable(true);
            Window dialogWindow = notesDialog.getWindow();
            View decorView = dialogWindow.getDecorView();
            // 15 dp converted to pixels for this screen's density, used as the left and right
            // inset of the dialog window.
            int padding = DensityUtils.dp2px(this, 15.0F);
            decorView.setPadding(padding, 0, padding, 0);
            View notes = LayoutInflater.from(this).inflate(R.layout.agent_popup_withdraw_notes, null);
            notes.findViewById(R.id.close).setOnClickListener(v -> notesDialog.dismiss());
            notesDialog.setContentView(notes);
        }
        notesDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before loadBalance runs below, since its callback writes to
        // currentBalanceText.
        setContentView(R.layout.agent_withdraw_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarBackClick();
        setToolbarTitle("余额提现");
        toolbar.setNavigationIcon(R.mipmap.personal_back);

        ImmersionBar.with(this)
            .statusBarColor(R.color.dividerThin)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColorInt(Color.WHITE)
            .fitsSystemWindows(true)
            .init();

        accountText = findViewById(R.id.zfb_account);
        withdrawAllButton = findViewById(R.id.withdraw_all);
        withdrawButton = findViewById(R.id.withdraw);
        currentBalanceText = findViewById(R.id.current_balance);
        moneyInput = findViewById(R.id.money);

        accountText.setOnClickListener(v -> onAccountClick(v));
        // Copies the balance string as it came from the server, for example "12.50", into the
        // amount field; the usual checks still run on withdraw.
        withdrawAllButton.setOnClickListener(v -> moneyInput.setText(balance));
        withdrawButton.setOnClickListener(v -> onWithdrawClick(v));

        loadBalance();
        // The notes dialog opens each time this screen is created.
        showNotesDialog();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_agent_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This toolbar item opens the centre menu; other items go to the base class.
            case R.id.toolbar_download:
                showCenterMenu();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so an account just entered on the user info screen shows here. When
        // none is set, the view keeps its existing text.
        String zfb = AppState.getUserInfo(this).getZfb();
        if (!TextUtils.isEmpty(zfb)) {
            accountText.setText(zfb);
        }
    }
}
