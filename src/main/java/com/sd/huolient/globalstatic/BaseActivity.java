/*
 * Base activity for the app's screens. addDisposable collects disposables in one
 * CompositeDisposable, and onDestroy disposes them. Other helpers handle a layout toolbar (views
 * toolbar, toolbar_title and toolbar_back), toast messages and status bar styling through
 * ImmersionBar. The toolbar helpers look their views up on every call, so they only work after
 * setContentView has installed a layout that contains those ids. setupWhiteToolbar chains several
 * of these helpers into one standard toolbar setup.
 */
package com.sd.huolient.globalstatic;

import androidx.core.view.ViewCompat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.FinishClickListener;
import app.update.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;

import com.sd.huolient.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseActivity extends RxAppCompatActivity {
   
    /**
     * Holds the disposables registered through addDisposable; this field is the only container
     * they are added to. onDestroy disposes them all.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private void closeActivity(View view) {
        finish();
    }
    /**
     * Looks toolbar_title up inside the toolbar view; if the current layout lacks either id,
     * findViewById returns null and this throws NullPointerException.
     */
    public void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).setText(title);
    }
    public int getLayoutId() {
        return 0;
    }
    public void setToolbarBackTransparent() {
        findViewById(R.id.toolbar_back).setBackgroundColor(Color.TRANSPARENT);
    }
    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public void showLongToast(String message) {
        ToastUtils.showLongToast(this, message);
    }
    public void addDisposable(Disposable disposable) {
        this.compositeDisposable.add(disposable);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A support action bar exists only when the theme supplies one or setSupportActionBar has
        // already run, hence the null check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops subscriptions ahead of teardown; a disposed
        // CompositeDisposable also disposes anything added to it later straight away.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    public void initImmersionBar() {
        // Unlike initStatusBarColor, this colors no navigation bar and requests no
        // fitsSystemWindows; the status bar stays transparent with dark icons.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true,0.2f).init();

    }
    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(onClickListener);
    }
    public void initStatusBarDefault() {
        initStatusBarColor(Color.WHITE);
    }

    public void initStatusBarColor(int color) {
        // The same color is applied to both the status bar and the navigation bar.
        ImmersionBar.with(this).statusBarColorInt(color).statusBarDarkFont(true).navigationBarColorInt(color).fitsSystemWindows(true).init();
    }
    public void onBackClick(View view) {
        finish();
    }
    /**
     * A Toolbar holds only one navigation listener, so this replaces any listener set through
     * setOnBackClickListener, and the reverse.
     */
    public void setToolbarBackClick() {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new FinishClickListener(this));
    }
    /**
     * 设置窗口边距：顶部边距置为0，并把状态栏设为透明
     */
    public void setupWindowInsets() {
        View decorView = getWindow().getDecorView();
        // The decor view's own inset handling runs first, and only the top inset of its result is
        // zeroed: left 0, top 72, right 0, bottom 126 comes back as 0, 0, 0, 126.
        // requestApplyInsets below makes the listener apply now rather than on the next inset
        // change.
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsets result = v.onApplyWindowInsets(insets);
            return result.replaceSystemWindowInsets(
                result.getSystemWindowInsetLeft(),
                0, // 顶部边距设为0
                result.getSystemWindowInsetRight(),
                result.getSystemWindowInsetBottom());
        });
        
        // 配置状态栏颜色为透明
        ViewCompat.requestApplyInsets(decorView);
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, android.R.color.transparent));
    }

    /** The white toolbar with the back arrow and a bold title, as the long-video list screens have it. */
    public void setupWhiteToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Repeated because setSupportActionBar has just installed a new action bar, which the call
        // in onCreate never reached.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).getPaint().setFakeBoldText(true);
        // Gives a white status bar with dark icons, matching the white toolbar background set
        // below.
        initStatusBarDefault();
        setToolbarBackClick();
        toolbar.setBackgroundColor(Color.WHITE);
        setToolbarTitle(title);
    }

    /**
     * How far the page's collapsing toolbar is scrolled away; 0 = fully shown. MySwipeLayout2 pulls
     * to refresh only at 0.
     */
    public int getToolbarOffset() {
        // The base class reports fully shown; a page with a collapsing toolbar must override this.
        return 0;
    }
}
