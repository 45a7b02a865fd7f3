package com.sd.huolient.globalstatic;

import a.j.p.i0;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.FinishClickListener;
import app.update.ToastUtils;

import c.p.a.i_2;

import com.sd.huolient.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import d.a.u0.b_2;
import d.a.u0.c_2;

public class BaseActivity extends RxAppCompatActivity {
   
    /**
     * Holds the disposables registered through addDisposable; this field is the only container
     * they are added to.
     */
    private b_2 compositeDisposable = new b_2();
    private void closeActivity(View view) {
        finish();
    }
    /**
     * Needs a layout with R.id.toolbar holding a toolbar_title child, or the chained findViewById
     * calls throw NullPointerException.
     */
    public void setToolbarTitle(String str) {
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).setText(str);
    }
    /**
     * Returns 0 here; the activities in this package call setContentView directly instead of
     * reading this value.
     */
    public int getLayoutId() {
        return 0;
    }
    public void setToolbarBackTransparent() {
        // Colour 0 is ARGB 0x00000000, fully transparent.
        findViewById(R.id.toolbar_back).setBackgroundColor(0);
    }
    public void showToast(String str) {
        ToastUtils.showToast(this, str);
    }

    public void showLongToast(String str) {
        ToastUtils.showLongToast(this, str);
    }
    public void addDisposable(c_2 disposable) {
        this.compositeDisposable.b(disposable);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (a0() != null) {
            a0().b0(false);
        }
    }

    public void initImmersionBar() {
        i_2.Y2(this).S2().D2(true,0.2f).P0();

    }
    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(onClickListener);
    }
    /**
     * White is the default status bar colour; use initStatusBarColor for any other.
     */
    public void initStatusBarDefault() {
        initStatusBarColor(Color.WHITE);
    }

    public void initStatusBarColor(int color) {
        i_2.Y2(this).v2(color).C2(true).m1(color).P(true).P0();
    }
    public void onBackClick(View view) {
        finish();
    }
    public void setToolbarBackClick() {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new FinishClickListener(this));
    }
    /**
     * 设置窗口边距：顶部边距置为0，并把状态栏设为透明
     */
    public void setupWindowInsets() {
        View decorView = getWindow().getDecorView();
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            // The view applies the insets first; the result passed on keeps left, right and bottom
            // but has a top of 0.
            WindowInsets result = v.onApplyWindowInsets(insets);
            return result.replaceSystemWindowInsets(
                result.getSystemWindowInsetLeft(),
                0, // 顶部边距设为0
                result.getSystemWindowInsetRight(),
                result.getSystemWindowInsetBottom());
        });
        
        // 配置状态栏颜色为透明
        i0.t1(decorView);
        getWindow().setStatusBarColor(a.j.c.c_2.e(this, android.R.color.transparent));
    }
}
