/*
 * Hosts the app's main screen: a four-tab ViewPager driven by a bottom icon-and-text indicator,
 * plus a left navigation drawer whose entries open other screens. onCreate looks up the drawer
 * views and wires their clicks to onClick, then builds the drawer toggle, the indicator and the
 * pager, in that order. The indicator must exist before the pager is bound to it. The drawer's
 * slide callbacks keep the rightPanelShown flag and the offset of the main content in step with
 * the drawer. Static accessors let the anonymous listeners reach this state. The selected tab is
 * saved in onDestroy and restored on the next creation.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.gyf.immersionbar.ImmersionBar;
import app.base.AppState;
import app.base.BaseFragment;
import app.home.HomeFragment;
import app.home.SessionFragment;
import app.home.SessionPagerAdapter;
import app.download.ui.MoreGridFragment;
import app.download.ui.TaskFragment;
import app.download.ui.VideoPagerFragment;
import app.update.ImageLoader;
import app.update.TabPrefs;
import com.soli.permissions.Permission;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentCenterActivity;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.longvideo.YouSearchActivity;
import com.sd.huolient.user.UserRegisterActivity;
import com.soli.permissions.RxPermissions;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Implements View.OnClickListener so that every drawer entry shares one switch in onClick, keyed
 * on the clicked view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private MagicIndicator magicIndicator;
    private ActionBarDrawerToggle drawerToggle;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    /**
     * Main content container beside the drawer; while the drawer is sliding it is scrolled
     * sideways and its touches are forwarded to navView.
     */
    private View rightView;
    private View navView;
    //
    private HomeFragment beautyTabFragment;     // 美女
    private SessionFragment spareTabFragment;
    private MoreGridFragment moreTabFragment;   // 更多
    private VideoPagerFragment videoTabFragment;// 视频
    private TaskFragment taskTabFragment;       // 福利
    private SessionPagerAdapter pagerAdapter;
    private CommonNavigatorAdapter titleAdapter;

    //
    private ImageView userHeadView;
    private TextView userNameView;
    private RxPermissions permissions;
    /**
     * Set to true on any drawer slide and back to false only when the drawer is fully closed; the
     * rightView touch listener reads it.
     */
    private boolean rightPanelShown = false;

    //
    private final static int[] TAB_ICONS = new int[]{
            R.mipmap.main_tab_beauty,
            R.mipmap.main_tab_you,
            R.mipmap.main_tab_more,
            R.mipmap.main_tab_task
    };

    /**
     * Grey variants used for deselected tabs, indexed in the same order as TAB_ICONS and the
     * titles list, so all three must stay the same length and order.
     */
    private final static int[] TAB_ICONS_GRAY = new int[]{
            R.mipmap.main_tab_beauty_gray,
            R.mipmap.main_tab_you_gray,
            R.mipmap.main_tab_more_gray,
            R.mipmap.main_tab_task_gray
    };

    /**
     * With four pages, a limit of 3 keeps every page alive from any position: on page 0, pages 1
     * to 3 are all within 3 of it, so no tab fragment is torn down when switching.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;
    /**
     * Request codes passed to startActivityForResult; only REQUEST_CODE_SCAN is acted on in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 2;
    private static final int REQUEST_CODE_SCAN = 4;
    /**
     * Value of the "result_type" extra that marks a scan result to be opened as a URI.
     */
    private static final int RESULT_TYPE_URL = 1;

    //
    private void closeDrawerDelayed() {
        // Runs 500 ms after the call, by which time the screen started just before it has usually
        // been launched; the close is then done without animation.
        drawerLayout.postDelayed(this::closeDrawerNow, 500);
    }

    private void closeDrawerNow() {
        drawerLayout.closeDrawer(Gravity.START, false);
    }

    /**
     * Called once per requested permission by requestEach; the scanner is started only when camera
     * access is granted, and a denial leaves the drawer open with no message.
     */
    private void onCameraPermissionResult(Permission grant) throws Exception {
        if (grant.granted) {
            // The scanner library's display settings are initialised immediately before each
            // launch of the scan screen.
            ZXingLibrary.initDisplayOpinion(this.getApplicationContext());
            Intent intent = new Intent(this, QrCodeActivity.class);
            this.startActivityForResult(intent, REQUEST_CODE_SCAN);
            closeDrawerDelayed();
        }
    }

    /**
     * Builds the four tab titles, each an icon over a label from main_bottom_item. Adjust mode
     * spreads the tabs across the indicator width. The title order must match the fragment order
     * in setupViewPager, because a title's index is also its page index.
     */
    private void setupMagicIndicator() {
        List<String> titles = new ArrayList<>();
        titles.add("美女");
        titles.add("视频");
        titles.add("更多");
        titles.add("福利");
        magicIndicator = findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        titleAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Always 4 here, since the list is filled just above.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(MainActivity.this);  // 初始化
                commonPagerTitleView.setContentView(R.layout.main_bottom_item);
                ImageView titleImg = commonPagerTitleView.findViewById(R.id.title_img);
                // Placeholder only; the selection callbacks below replace it with the coloured or
                // grey tab icon as soon as the navigator reports a state.
                titleImg.setImageResource(R.mipmap.ic_launcher);
                TextView titleText = commonPagerTitleView.findViewById(R.id.title_text);
                titleText.setText(titles.get(index));
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // The index passed in by the navigator picks the grey icon, so a tab with
                        // index 2 shows main_tab_more_gray.
                        titleImg.setImageResource(getTabIconsGray()[index]);
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleImg.setImageResource(getTabIcons()[index]);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {  // 点击事件
                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the icon change then comes back
                        // through the selection callbacks once the indicator is bound to the
                        // pager.
                        getViewPager(MainActivity.this).setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator line is drawn; the selected tab is shown by its coloured icon
                // alone.
                return null;
            }
        };
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
    }


    /**
     * Requires drawerLayout, rightView and navView to be assigned already, so onCreate calls this
     * only after its findViewById lookups.
     */
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title text and casts no shadow; both the action bar and the toolbar
        // elevation are cleared.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        toolbar.setElevation(0);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,              /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,    /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close);  /* "close drawer" description for accessibility */
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.mainTextColorGray));
        // Brings the hamburger/arrow icon in line with the drawer's current open state.
        drawerToggle.syncState();

        // touch event
        rightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the drawer is showing, touches on the main content are handed to the
                // navigation view so it can handle them; otherwise they are not consumed and reach
                // the content as usual.
                if (isRightPanelShown(MainActivity.this)) {
                    return getNavView(MainActivity.this).dispatchTouchEvent(motionEvent);
                }
                return false;
            }
        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                setRightPanelShown(MainActivity.this, true);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // A negative x in scrollTo shifts the content to the right by that many pixels.
                // With the drawer's right edge at 300 px, the main content moves 300 px right, so
                // it follows the drawer instead of being covered by it.
                getRightView(MainActivity.this).scrollTo(-getNavView(MainActivity.this).getRight(), 0);
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                // The flag is cleared only here, so a partly open drawer still counts as shown.
                setRightPanelShown(MainActivity.this, false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Called from onResume, so the drawer header reflects a login or logout done in another screen
     * when the user returns.
     */
    private void refreshUserInfo() {
        UserInfoBean loginUserInfo = AppState.getUserInfo(getApplicationContext());
        if (loginUserInfo != null) {
            // A logged-in user without an avatar URL gets the launcher image through ImageLoader;
            // a logged-out user gets it set directly on the view.
            if (!TextUtils.isEmpty(loginUserInfo.getCdn_avatar())) {
                ImageLoader.loadImage(getApplicationContext(), loginUserInfo.getCdn_avatar(), userHeadView);
            } else {
                ImageLoader.loadResource(getApplicationContext(), R.mipmap.launcher, userHeadView);
            }
            userNameView.setText(loginUserInfo.getUsername());
        } else {
            userHeadView.setImageResource(R.mipmap.launcher);
            userNameView.setText("未登录");
        }
    }

    /**
     * Fragment order here defines the page index: 0 beauty, 1 video, 2 more, 3 task. It must match
     * the titles in setupMagicIndicator and the indexes handled by getTabTopView.
     */
    private void setupViewPager() {
        // show total 4 fragments
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        beautyTabFragment = new HomeFragment();
        fragments.add(beautyTabFragment);
        videoTabFragment = new VideoPagerFragment();
        fragments.add(videoTabFragment);
        moreTabFragment = new MoreGridFragment();
        fragments.add(moreTabFragment);
        taskTabFragment = new TaskFragment(); // 福利
        fragments.add(taskTabFragment);
        // The adapter is built on the activity's support FragmentManager and receives all four
        // fragments.
        pagerAdapter = new SessionPagerAdapter(getSupportFragmentManager(), fragments);
        // bind to viewpager
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        // bind indicator to viewpager
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // add event listener for page change
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 标题栏
                for (int i = 0; i < 4; i++) {
                    // Shows the toolbar widget that belongs to the selected page and hides the
                    // others. Page 2 has no top view, so selecting it hides all three widgets.
                    View topView = getTabTopView(i);
                    if (topView != null) {
                        if (i == position) {
                            topView.setVisibility(View.VISIBLE);
                        } else {
                            topView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // 默认Tab从上次保存的位置恢复
        viewPager.setCurrentItem(TabPrefs.getLastTab(getApplicationContext()));
    }

    /**
     * Static accessors taking the activity give the anonymous listeners above access to its
     * private drawer state and views.
     */
    public static boolean isRightPanelShown(MainActivity activity) {
        return activity.rightPanelShown;
    }

    public static boolean setRightPanelShown(MainActivity activity, boolean shown) {
        activity.rightPanelShown = shown;
        return shown;
    }

    public static View getNavView(MainActivity activity) {
        return activity.navView;
    }

    public static View getRightView(MainActivity activity) {
        return activity.rightView;
    }

    /**
     * Same delayed close as closeDrawerDelayed, reachable from the permission callback in onClick.
     */
    public static void dismissDrawer(MainActivity activity) {
        activity.closeDrawerDelayed();
    }

    /**
     * Both icon arrays are returned as the shared static instances.
     */
    public static int[] getTabIcons() {
        return TAB_ICONS;
    }

    public static int[] getTabIconsGray() {
        return TAB_ICONS_GRAY;
    }

    public static ViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    /**
     * Shows a bottom popup only when the loaded config carries a non-empty notice. The notice is
     * rendered as HTML with clickable links, and the close button dismisses it.
     */
    public void showNoticeDialog() {
        ConfigBean config = AppState.getConfig(this);
        if (config == null || TextUtils.isEmpty(config.getNotice())) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.BottomPopupDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_notice, null);
        view.findViewById(R.id.close).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        TextView contentView = view.findViewById(R.id.content);
        contentView.setText(Html.fromHtml(config.getNotice()));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Maps a page index to its toolbar widget: 0 and 1 have indicator strips, 3 has the task
     * search box, and any other index, including 2, gives null.
     */
    public View getTabTopView(int index) {
        if (index == 0) {
            return findViewById(R.id.toolbar).findViewById(R.id.magic_indicator_top0);
        } else if (index == 1) {
            return findViewById(R.id.toolbar).findViewById(R.id.magic_indicator_top1);
        } else if (index == 3) {
            return findViewById(R.id.toolbar).findViewById(R.id.task_search_box);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        // Only results from the QR scan screen are handled, and only when it returned data with
        // extras; any other request still reaches super below.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == RESULT_TYPE_URL) {
                String result = bundle.getString("result_string");
                // If the scanned URI can be opened by some installed activity, it is launched; if
                // none resolves it, the raw scanned text is shown in a toast instead.
                Uri uri = Uri.parse(result);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The view intent is started in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        showToast("解析结果:" + result);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    showToast("解析结果:" + result);
                }
            } else if (bundle.getInt("result_type") == CodeUtils.RESULT_FAILED) {
                showToast("解析二维码失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Most entries start a screen and then close the drawer after the delay. The service entry
        // opens search and leaves the drawer open.
        switch (v.getId()) {
            case R.id.drawer_service:
                YouSearchActivity.launch(this, null);
                break;
            case R.id.drawer_member:
                // When requireLogin returns false the method returns at once, so no screen starts
                // and the drawer stays open.
                if (!ImageLoader.requireLogin(this, "只有登录才能使用会员功能", 0)) {
                    return;
                }
                startActivity(new Intent(this, MemberActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.drawer_wallet:
                if (!ImageLoader.requireLogin(this, "只有登录才能使用钱包功能", 0)) {
                    return;
                }
                startActivity(new Intent(this, WalletActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.drawer_collect:
                if (!ImageLoader.requireLogin(this, "只有登录才能使用代理功能", 0)) {
                    return;
                }
                startActivity(new Intent(this, AgentCenterActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.drawer_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.drawer_share:
                ShareActivity.start(this);
                closeDrawerDelayed();
                break;
            case R.id.drawer_favorite:
                MyFavoriteActivity.startFavoriteActivity(this);
                closeDrawerDelayed();
                break;
            case R.id.drawer_fire:
                startActivity(new Intent(this, FireActivity.class));
                closeDrawerDelayed();
                break;
            case R.id.drawer_kan:
                ShareKanActivity.start(this, ShareKanActivity.TYPE_KAN);
                closeDrawerDelayed();
                break;
            case R.id.drawer_user_head:
            case R.id.drawer_user_name:
                // A logged-out user is sent to registration for a result; a logged-in user opens
                // their own personal page by uid. The drawer closes in both cases.
                if (!AppState.isLoggedIn(this)) {
                    Intent intent = new Intent(this, UserRegisterActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_REGISTER);
                } else {
                    PersonalCenterActivity.start(this, AppState.getUid(this));
                }
                closeDrawerDelayed();
                break;
            case R.id.drawer_message:
                // Storage access is requested as one combined Boolean. The message screen opens
                // and the drawer closes only when access is granted; a denial does nothing.
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    startActivity(new Intent(MainActivity.this, MessageActivity.class));
                                    // close drawer
                                    dismissDrawer(MainActivity.this);
                                }
                            }
                        });
                break;
            case R.id.drawer_scan:  // 扫描二维码
                // requestEach reports a Permission object per permission, which
                // onCameraPermissionResult inspects for its granted flag.
                permissions.requestEach(Manifest.permission.CAMERA)
                        .subscribe(grant -> MainActivity.this.onCameraPermissionResult(grant));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The permission helper is created during onCreate, before any drawer entry that uses it
        // can be clicked.
        permissions = new RxPermissions(this);
        setupWindowInsets();

        // Pads the toolbar below the status bar, sets a dark status bar font, and makes the
        // navigation bar white.
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(Color.WHITE)
                .init();

        // main layout
        drawerLayout = findViewById(R.id.drawer_layout);
        rightView = findViewById(R.id.right);
        navView = findViewById(R.id.nav_view);

        //
        navView.findViewById(R.id.drawer_message).setOnClickListener(this);
        navView.findViewById(R.id.drawer_member).setOnClickListener(this);
        navView.findViewById(R.id.drawer_collect).setOnClickListener(this);
        navView.findViewById(R.id.drawer_wallet).setOnClickListener(this);
        navView.findViewById(R.id.drawer_service).setOnClickListener(this);
        navView.findViewById(R.id.drawer_settings).setOnClickListener(this);
        navView.findViewById(R.id.drawer_share).setOnClickListener(this);
        navView.findViewById(R.id.drawer_scan).setOnClickListener(this);
        navView.findViewById(R.id.drawer_favorite).setOnClickListener(this);
        navView.findViewById(R.id.drawer_fire).setOnClickListener(this);
        navView.findViewById(R.id.drawer_kan).setOnClickListener(this);
        userHeadView = navView.findViewById(R.id.drawer_user_head);
        // The avatar and the name share one handler case in onClick; both open registration or the
        // personal page depending on the login state.
        userHeadView.setOnClickListener(this::onClick);
        userNameView = navView.findViewById(R.id.drawer_user_name);
        userNameView.setOnClickListener(this::onClick);

        // tab
        setupDrawer();
        // ImageLoader is initialised here, after refreshUserInfo would need it for avatar loading
        // on the first onResume, but ahead of that call in the lifecycle.
        ImageLoader.init(this);
        showNoticeDialog();

        // viewPager must be set before setupViewPager, and setupMagicIndicator must run first
        // because setupViewPager binds the pager to magicIndicator.
        viewPager = findViewById(R.id.viewpager);
        setupMagicIndicator();
        setupViewPager();
    }

    @Override
    public void onDestroy() {
        // Clears cached videos in AppState for keys 1, 3 and 2 as the screen goes away.
        AppState.clearVideos(1);
        AppState.clearVideos(3);
        AppState.clearVideos(2);
        // Saves the current tab so the next onCreate opens on it through TabPrefs.getLastTab.
        TabPrefs.saveLastTab(getApplicationContext(), viewPager.getCurrentItem());
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Re-syncs the drawer toggle after creation has finished, in step with the drawer's
        // current state.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the drawer header on every return to this screen.
        refreshUserInfo();
    }
}
