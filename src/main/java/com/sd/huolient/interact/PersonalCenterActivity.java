/*
 * Shows one user's profile page, either the signed-in user's own page or another user's, chosen by
 * comparing the "uid" extra with the stored uid. Profile data is fetched through VideoApi on every
 * resume and on pull-to-refresh, kept in homeInfo and pushed into the header views by
 * bindHomeInfo. The collapsing app bar's offset is stored in scrollOffset and drives the toolbar
 * background, icons, logo and status bar font. The owner can change the cover image and upload
 * videos through a picker, crop or trim, then upload chain in onActivityResult. Visitors can
 * follow, unfollow, open chat, copy contact details and start calls behind VIP and status checks.
 */
package com.sd.huolient.interact;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.app.common.upload.UploadMessage;
import lib.app.chat.util.DebugLog;
import lib.app.chat.util.MediaPicker;
import app.home.HomePagerAdapter;
import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.personal.AbstractPersonalListFragment;
import app.personal.MyVideosClickListener;
import app.personal.PersonalCenterDialogClickListener;
import app.personal.PrivateVideoListFragment;
import app.personal.PublicVideoListFragment;
import app.update.DensityUtils;
import com.app.main.util.FileUtils;
import app.update.ImageLoader;
import com.app.main.util.LocationHelper;
import com.app.main.util.OssUploader;
import com.app.main.util.UploadCallback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.marvhong.videoeditor.ui.activity.TrimVideoActivity;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.base.MySwipeLayout2;
import com.sd.huolient.base.shootrefreshview.ShootRefreshView;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.UserInfoActivity;
import com.soli.permissions.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity keeps three pieces of state that the other methods read: userType decides which
 * views and fragments exist, scrollOffset decides the toolbar look, and homeInfo feeds the header.
 * Most click handlers that read homeInfo need it to be loaded first, and before loading it is
 * null.
 */
public class PersonalCenterActivity extends BaseActivity {

    /**
     * Fraction of the 125 dp pull distance that yields no progress: the first 30% of the pull maps
     * to negative progress and the full distance maps to 1.0.
     */
    private static final float PULL_START_RATIO = 0.3f;

    private ViewPager viewPager;

    private RxPermissions permissions;
    private AppBarLayout appBarLayout;
    private AppBarLayout.Behavior appBarBehavior;

    private Toolbar toolbar;
    private ImageView toolbarHeadImage;
    private ImageView headImage;


    // 内容视图
    private View contentView;

    /**
     * Starts as the theme's action bar size and is replaced with the toolbar's measured height
     * once layout has run; each scroll threshold subtracts it.
     */
    private int toolbarHeight = 0;
    private View scrolledView;

    private TextView fansCountText;
    private TextView attentionCountText;
    private View fansLayout;
    private View attentionLayout;

    private TextView userNameText;
    // 性别
    private TextView genderText;
    // 年龄
    private TextView ageText;
    // 城市
    private TextView cityText;

    // 在线状态
    private TextView onlineText;
    private View onlineDot;

    // 标签
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView tag3Text;

    private View attentionButton;
    private View cancelAttentionButton;
    private View editButton;
    private View setCoverButton;

    private TextView introText;

    private ImageView headCoverView;
    private View actionLayout;
    private View selfActionLayout;

    private View titleOtherView;
    private TextView videoCountText;
    private TextView videoDescText;
    private View titleSelfView;
    private View videoPageView;
    private TextView albumCountText;
    private TextView albumDescText;
    private View albumPageView;

    /**
     * Pull-to-refresh container whose listener drives refreshView and calls loadHomeInfo(true).
     */
    private MySwipeLayout2 swipeLayout;

    private ShootRefreshView refreshView;
    private View contactPopupView;

    /**
     * Latest profile from getHomeInfo; null until the first load succeeds.
     */
    private HomeInfoBean homeInfo;

    /**
     * Previous scrollOffset, written on each app bar offset change.
     */
    private int lastScrollOffset = 0;
    /**
     * How far the app bar has scrolled up, in px, as a positive number (the negated AppBarLayout
     * verticalOffset); 0 when fully expanded.
     */
    private int scrollOffset = 0;

    /**
     * Created only on the self page and only after the location permissions are granted, so it can
     * stay null.
     */
    private LocationHelper locationHelper;
    /**
     * Read from the launching Intent before anything else in onCreate; initTabs and the self check
     * call equals on it, so the activity must be started with a "uid" extra, as start() does.
     */
    private String uid;

    public static MySwipeLayout2 getSwipeLayout(PersonalCenterActivity activity) {
        return activity.swipeLayout;
    }

    /**
     * The three bottom dialogs are built lazily on first show and then reused.
     */
    private Dialog moreMenuPopup;
    private Dialog videoPopup;
    private Dialog contactPopup;

    private static final int TYPE_SELF = 1;
    public static final int TYPE_FOLLOWED = 2;
    public static final int TYPE_STRANGER = 3;

    /**
     * Toolbar background phase set by updateToolbarAlpha: 1 transparent, 2 fading in, 3 opaque
     * white. Phases 1 and 3 are applied once on entry, phase 2 on every offset change inside its
     * range.
     */
    private int toolbarState = 1;


    /**
     * 应用状态栏的状态
     * 1: 黑色前景
     * 2: 白色前景*/
    private int statusBarState = 1;

    /**
     * 更多按钮的状态
     * 1: 白色图标
     * 2: 黑色图标
     * 默认为1
     */
    private int menuState = 1;

    /**
     * appbar中logo状态：
     * 1：隐藏
     * 2：可见
     */
    private int logoState = 1;

    private int titleState = 1;

    /**
     * Chosen in the public or private popup before the video picker opens, and read much later by
     * sendVideoMessage as is_public, so it holds the choice for the whole pick, trim and upload
     * chain.
     */
    private boolean isVideoPublic;

    /**
     * Fully expands the collapsing header.
     */
    public void showOptions() {
        appBarLayout.setExpanded(true);
    }


    /**
     * Setup order matters: uid must be read before initTabs and the self check, userType must be
     * set to TYPE_SELF before setupViewPager so the private list is added, and toolbarRightIcon
     * must be assigned before the app bar listener can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_header);

        permissions = new RxPermissions(this);
        readUid(getIntent());

        swipeLayout = findViewById(R.id.swipe_refresh);
        refreshView = findViewById(R.id.shoot_view);

        // The listener ties the swipe gesture to refreshView: onPull shows and advances it,
        // onRefresh starts its animation and reloads, and onCancel hides it again.
        swipeLayout.setOnPullRefreshListener(new MySwipeLayout2.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                getRefreshView(PersonalCenterActivity.this).refreshing();
                loadHomeInfo(true);
            }

            @Override
            public void onPull(int offset) {
                // Converts the pull distance into progress. Example with 125 dp as 500 px: an
                // offset of 325 px gives 0.65 - 0.3 = 0.35, then 0.35 / 0.7 = 0.5. Offsets under
                // 150 px give negative values and 500 px gives 1.0.
                float currentProgress = (float) offset / DensityUtils.dp2px(getApplicationContext(), 125f) - PULL_START_RATIO;
                currentProgress /= 1 - PULL_START_RATIO;

                // The view is shown lazily on the first pull and hidden again on cancel or after
                // the refresh finishes.
                if (getRefreshView(PersonalCenterActivity.this).getVisibility() == View.GONE) {
                    getRefreshView(PersonalCenterActivity.this).setVisibility(View.VISIBLE);
                }
                getRefreshView(PersonalCenterActivity.this).pullProgress(0f, currentProgress);
            }

            @Override
            public void onCancel() {
                getRefreshView(PersonalCenterActivity.this).reset();
                getRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
            }
        });

        toolbarHeight = getActionBarSize(this);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);

        // The minimum collapsed height is toolbarHeight plus the status bar height plus 3 px. It
        // is computed once, from the theme's action bar size.
        collapsingToolbarLayout.setMinimumHeight(toolbarHeight +
                ImmersionBar.getStatusBarHeight(this)
                + 3);

        viewPager = findViewById(R.id.viewpager);

        appBarLayout = findViewById(R.id.app_bar);

        // 标题栏头像
        toolbar = findViewById(R.id.toolbar);
        // The small toolbar avatar is hidden until the header scrolls far enough (see
        // updateLogoVisibility) and gets the same image as the large head view.
        toolbarHeadImage = toolbar.findViewById(R.id.toolbar_head);
        toolbarHeadImage.setOnClickListener(new MyVideosClickListener(this));
        // Posted so it runs after the toolbar has been laid out, when getHeight returns the real
        // height instead of 0.
        toolbar.post(() -> updateToolbarHeight());

        // 粉丝
        fansCountText = findViewById(R.id.fans_count);
        // 关注
        attentionCountText = findViewById(R.id.attention_count);
        fansLayout = findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(view -> onFansClick(view));

        attentionLayout = findViewById(R.id.attention_layout);
        attentionLayout.setOnClickListener(view -> onAttentionClick(view));

        userNameText = findViewById(R.id.user_name);

        genderText = findViewById(R.id.gender);
        ageText = findViewById(R.id.age);
        cityText = findViewById(R.id.city);

        onlineText = findViewById(R.id.online);
        onlineDot = findViewById(R.id.dot);

        tag1Text = findViewById(R.id.tag1);
        tag2Text = findViewById(R.id.tag2);
        tag3Text = findViewById(R.id.tag3);

        attentionButton = findViewById(R.id.attention);
        attentionButton.setOnClickListener(view -> followUser());

        cancelAttentionButton = findViewById(R.id.cancel_attention);
        cancelAttentionButton.setOnClickListener(view -> unfollowUser());

        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(view -> onEditClick(view));

        setCoverButton = findViewById(R.id.set_cover_btn);
        setCoverButton.setOnClickListener(view -> onSetCoverClick(view));

        introText = findViewById(R.id.intro);

        headImage = findViewById(R.id.head);
        headImage.setOnClickListener(view -> onHeadClick(view));

        headCoverView = findViewById(R.id.head_cover);

        // toolbar
        ImageView rightImage = toolbar.findViewById(R.id.toolbar_right);
        // Opens chat with this page's user; it reads homeInfo, so it works only after the profile
        // has loaded.
        rightImage.setOnClickListener(view -> {
            ImageLoader.openChat(this, uid, homeInfo.getUsername());
        });
        // Kept in a field because the toolbar update methods change its alpha and image, and
        // updateTabVisibility hides it on the self page.
        toolbarRightIcon = rightImage;

        // 联系方式
        actionLayout = findViewById(R.id.action);
        // These copy-dialog listeners are only the first handlers: bindHomeInfo replaces the QQ
        // and WeChat ones with VIP-gated popups when those values are non-empty.
        actionLayout.findViewById(R.id.action_qq).setOnClickListener(view -> showCopyDialog(homeInfo.getQq()));
        actionLayout.findViewById(R.id.action_wx).setOnClickListener(view -> showCopyDialog(homeInfo.getVx()));
        actionLayout.findViewById(R.id.action_video).setOnClickListener(view -> startCall(true));
        actionLayout.findViewById(R.id.action_audio).setOnClickListener(view -> startCall(false));

        selfActionLayout = findViewById(R.id.action_self);
        // Upload entry point shown only on the self page (see updateTabVisibility).
        selfActionLayout.setOnClickListener(view -> onUploadVideoClick(view));

        contentView = findViewById(R.id.content);

        // The toolbar becomes the action bar so onCreateOptionsMenu and onPrepareOptionsMenu
        // supply its menu item, whose icon and alpha follow menuState and toolbarAlpha.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupAppBarListener();

        setTextColors();

        initTabs();

        // Starts with dark status bar text; updateCoverStatusBar later switches between dark and
        // light as the cover scrolls, tracking the current choice in statusBarState.
        ImmersionBar.with(this).titleBar(R.id.toolbar).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).navigationBarColorInt(Color.WHITE).init();

        setupWindowInsets();

        permissions.request(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        granted.booleanValue();
                    }
                });

        // On the self page userType becomes TYPE_SELF here and the owner controls are shown at
        // once. Other pages keep the default TYPE_FOLLOWED until bindHomeInfo sets the real
        // relation from is_follow.
        if (uid.equals(AppState.getUid(getApplicationContext()))) {
            userType = TYPE_SELF;
            updateTabVisibility();

            // Location tracking is started only for the page owner and only if the location
            // permission request succeeds; onDestroy releases it under the same conditions.
            permissions.request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                locationHelper = LocationHelper.create(PersonalCenterActivity.this);
                            }
                        }
                    });
        }

        // Must come after userType is final for the self case, since it decides whether the
        // private list page is created.
        setupViewPager();

        scrolledView = findViewById(R.id.scrolled);
        placeHolderView = findViewById(R.id.placeHolder);
    }

    /**
     * Picks the tab header for the page type. The self header has clickable video and album tabs.
     * Other users get one header whose views are stored in the video fields, so albumPageView,
     * albumCountText and albumDescText are only assigned on the self page.
     */
    private void initTabs() {

        titleSelfView = findViewById(R.id.title_self);
        titleOtherView = findViewById(R.id.title_other);

        if (uid.equals(AppState.getUid(getApplicationContext()))) {

            titleOtherView.setVisibility(View.GONE);

            videoPageView = findViewById(R.id.video_page);
            videoCountText = videoPageView.findViewById(R.id.video_count);
            videoDescText = videoPageView.findViewById(R.id.video_desc);
            albumPageView = findViewById(R.id.album_page);
            albumCountText = albumPageView.findViewById(R.id.album_count);
            albumDescText = albumPageView.findViewById(R.id.album_desc);

            videoPageView.setOnClickListener(view -> onVideoTabClick(view));
            albumPageView.setOnClickListener(view -> onAlbumTabClick(view));
        } else {
            titleSelfView.setVisibility(View.GONE);

            // Reusing the video fields lets bindHomeInfo set the video count the same way for both
            // page types.
            videoPageView = titleOtherView;
            videoCountText = videoPageView.findViewById(R.id.video_count_other);
            videoDescText = videoPageView.findViewById(R.id.video_desc_other);
        }
    }

    /**
     * Each offset change first saves the old offset, then stores the new one, then runs the four
     * visual updates, which all read scrollOffset.
     */
    private void setupAppBarListener() {

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                setLastScrollOffset(PersonalCenterActivity.this, getScrollOffset(PersonalCenterActivity.this));
                // verticalOffset is 0 when expanded and negative when collapsed, so it is negated
                // to get a growing scroll distance.
                setScrollOffset(PersonalCenterActivity.this, -verticalOffset);
                updateToolbarBackground(PersonalCenterActivity.this);
                updateToolbarLogo(PersonalCenterActivity.this);
                updateToolbarIconsState(PersonalCenterActivity.this);
                updateCoverTitleState(PersonalCenterActivity.this);

            }
        });
    }

    public static int getScrollOffset(PersonalCenterActivity personalCenterActivity) {
        return personalCenterActivity.scrollOffset;
    }

    /**
     * Applies fixed ARGB background tints to the buttons and the info and tag labels; bindHomeInfo
     * later retints the tags and the online dot.
     */
    private void setTextColors() {

        ImageLoader.setBackgroundTint(setCoverButton,
                0x4C000000);

        ImageLoader.setBackgroundTint(attentionButton,
                0xFFFF5000);

        ImageLoader.setBackgroundTint(cancelAttentionButton,
                0xFFE7E7E7);

        ImageLoader.setBackgroundTint(genderText,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(ageText,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(cityText,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(onlineText,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(tag1Text,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(tag2Text,
                0xFFF7F7F5);

        ImageLoader.setBackgroundTint(tag3Text,
                0xFFF7F7F5);
    }


    /**
     * Switches status bar text colour at the midpoint of the cover fade. Example with
     * toolbarHeight 150, COVER_COLLAPSE_HEIGHT 300 and COVER_HEIGHT 700: the threshold is (300 -
     * 150) + (700 - 300) / 2 = 350. Above 350 the text is dark, at 350 or below it is light.
     * statusBarState makes each switch run only once per crossing.
     */
    private void updateCoverStatusBar() {
        int coverBarHeight = COVER_COLLAPSE_HEIGHT;
        int statusBarOffset = coverBarHeight - toolbarHeight;
        int uploadButtonOffset = statusBarOffset + (COVER_HEIGHT - coverBarHeight) / 2;
        if (scrollOffset > uploadButtonOffset) {
            // 此时封面向上隐藏
            if (statusBarState != 1) {
                ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
                statusBarState = 1;
            }
        } else if (scrollOffset <= uploadButtonOffset) {
            // 此时封面向下不隐藏
            if (statusBarState != 2) {
                ImmersionBar.with(this).statusBarDarkFont(false).init();
                statusBarState = 2;
            }
        }
    }

    /**
     * Both fragments get the same uid argument. The public list is always page 0; the private list
     * is added as page 1 only on the self page, which matches the album tab calling
     * setCurrentItem(1).
     */
    private void setupViewPager() {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);

        ArrayList<AbstractPersonalListFragment> fragmentList = new ArrayList<>();

        videoListFragment = new PublicVideoListFragment();
        videoListFragment.setArguments(bundle);
        fragmentList.add(videoListFragment);

        if (userType == TYPE_SELF) {
            albumListFragment = new PrivateVideoListFragment();
            albumListFragment.setArguments(bundle);

            fragmentList.add(albumListFragment);
        }

        // Kept so sendVideoMessage can reload the fragment on the current page after a video is
        // sent.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    private void onEditClick(View view) {
        startActivity(new Intent(this, UserInfoActivity.class));
    }

    private void onSetCoverClick(View view) {
        // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE and is sent to
        // cropping before upload.
        MediaPicker.pickImage(this, REQUEST_PICK_IMAGE, false);
    }

    private void onHeadClick(View view) {
        // Only the owner can edit from the avatar; on other pages the tap does nothing.
        if (userType == TYPE_SELF) {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    /**
     * Switches to page 0 and recolours both tabs; it uses the album text views, so it is only
     * wired up on the self page.
     */
    private void onVideoTabClick(View view) {
        viewPager.setCurrentItem(0);
        videoCountText.setTextColor(0xFFD95812);
        videoDescText.setTextColor(0xFFD95812);
        albumCountText.setTextColor(0xFF373735);
        albumDescText.setTextColor(0xFF373735);
    }

    private void onAlbumTabClick(View view) {
        viewPager.setCurrentItem(1);
        videoCountText.setTextColor(0xFF373735);
        videoDescText.setTextColor(0xFF373735);
        albumCountText.setTextColor(0xFFD95812);
        albumDescText.setTextColor(0xFFD95812);
    }

    /**
     * checkVip is called with the prompt text and returns false when the user may not upload, in
     * which case the choice popup is not shown.
     */
    private void onUploadVideoClick(View view) {

        if (!ImageLoader.checkVip(this,
                "只有会员才能上传视频", 1)) {
            return;
        }

        showVideoPublicPopup();

    }

    /**
     * Records the visibility choice before the picker opens; the picked video returns under
     * REQUEST_TRIM_VIDEO.
     */
    private void onPublicVideoClick(View view) {
        isVideoPublic = true;
        MediaPicker.pickVideo(this, REQUEST_TRIM_VIDEO, false);
        videoPopup.dismiss();
    }

    private void onPrivateVideoClick(View view) {
        isVideoPublic = false;
        MediaPicker.pickVideo(this, REQUEST_TRIM_VIDEO, false);
        videoPopup.dismiss();
    }

    private void onShareClick(View view) {
        ImageLoader.openChat(this, uid, homeInfo.getUsername());
    }

    private ImageView toolbarRightIcon;

    /**
     * These sizes are computed once when the class loads, from the application instance, so
     * FireEntApplication.instance must already be set when this activity is first loaded.
     */
    private static final int COVER_COLLAPSE_HEIGHT = DensityUtils.dp2px(FireEntApplication.instance, 107f);

    // banner高度
    private static final int COVER_HEIGHT = FireEntApplication.instance.getResources().getDimensionPixelSize(R.dimen.cover_height);
    /**
     * Scroll distance, plus toolbar height, at which the toolbar avatar appears.
     */
    private static final int COVER_BAR_HEIGHT = DensityUtils.dp2px(FireEntApplication.instance, 207f);
    /**
     * Current alpha of the toolbar icons, 0 to 255; onPrepareOptionsMenu also applies it to the
     * menu icon.
     */
    private int toolbarAlpha = 255;

    /**
     * Static bridge used by the app bar listener to reach the private alpha update.
     */
    public static void updateToolbarBackground(PersonalCenterActivity personalCenterActivity) {
        personalCenterActivity.updateToolbarAlpha();

    }

    /**
     * 更新toolbar透明度和前景
     * */
    private void updateToolbarAlpha() {

        // 从此处开始背景逐渐变白
        int coverBarHeight = COVER_COLLAPSE_HEIGHT;
        // The fade runs from normalStartOffset to normalEndOffset, and these two differ by
        // COVER_HEIGHT - COVER_COLLAPSE_HEIGHT, which is the same span the ratio below divides by,
        // so ratio runs from 0 up to 255.
        int normalStartOffset = coverBarHeight - toolbarHeight;

        // 到此处背景完全变白
        int normalEndOffset = COVER_HEIGHT - toolbarHeight;

        // Above the fade range the toolbar is fully transparent and the icons are fully opaque.
        if (scrollOffset < normalStartOffset) {

            if (toolbarState != 1) {

                // 0xFFFFFF is an ARGB value with alpha 0, so the background is fully transparent.
                toolbar.setBackgroundColor(0xFFFFFF);
                toolbarState = 1;
                toolbarAlpha = 0xFF;
                // Forces onPrepareOptionsMenu to run again so the menu icon picks up the new
                // alpha.
                invalidateOptionsMenu();
                toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
                toolbarRightIcon.setAlpha(toolbarAlpha);
            }

        } else if (scrollOffset >= normalStartOffset
                && scrollOffset < normalEndOffset) {

            // Example with a 400 px span and 100 px into it: ratio = 100 * 256 / 400 = 64.
            int ratio = (scrollOffset - normalStartOffset) * 256 / (COVER_HEIGHT - coverBarHeight);

            // The icons fade out and back in around the middle of the range. For ratio 64: 32 +
            // 224 * 64 / 128 = 144. At ratio 128 the alpha reaches its minimum of 32, and at ratio
            // 0 the value 256 is capped to 255. updateToolbarIcons swaps the icon images at this
            // midpoint, while they are faintest.
            toolbarAlpha = Math.min(0xFF, 32 + 224 * Math.abs(ratio - 128) / 128);
            invalidateOptionsMenu();
            toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
            toolbarRightIcon.setAlpha(toolbarAlpha);
            // ratio becomes the alpha byte of a white colour; for ratio 64 this is 0x40FFFFFF.
            toolbar.setBackgroundColor((ratio << 24) + 0xFFFFFF);

            toolbarState = 2;

        } else if (scrollOffset >= normalEndOffset
                && toolbarState != 3) {

            // Past the range the background is opaque white; the toolbarState check keeps this
            // from repeating on every offset change.
            toolbar.setBackgroundColor(0xFFFFFFFF);
            toolbarAlpha = 0xFF;
            invalidateOptionsMenu();
            toolbar.getNavigationIcon().setAlpha(toolbarAlpha);
            toolbarRightIcon.setAlpha(toolbarAlpha);
            toolbarState = 3;
        }
    }


    /**
     * Shows the toolbar avatar once scrollOffset reaches COVER_BAR_HEIGHT - toolbarHeight and
     * hides it below that, with logoState making each change run once.
     */
    private void updateLogoVisibility() {
        int coverBarHeight = COVER_BAR_HEIGHT - toolbarHeight;
        if (scrollOffset < coverBarHeight) {
            if (logoState != 1) {
                ImageLoader.hideView(toolbarHeadImage);
                logoState = 1;
            }
        } else if (scrollOffset >= coverBarHeight) {
            if (logoState != 2) {
                ImageLoader.showView(toolbarHeadImage);
                logoState = 2;
            }
        }
    }

    /**
     * 更新标题图标状态
     */
    private void updateToolbarIcons() {

        // Uses the same midpoint as updateCoverStatusBar: below it the light icon set (state 1),
        // at or above it the dark set (state 2).
        int coverBarHeight = COVER_COLLAPSE_HEIGHT;
        int normalStartOffset = coverBarHeight - toolbarHeight;
        int normalEndOffset = normalStartOffset + (COVER_HEIGHT - coverBarHeight) / 2;
        if (scrollOffset < normalEndOffset) {

            if (menuState != 1) {

                menuState = 1;
                toolbar.setNavigationIcon(R.mipmap.personal_center_back);
                toolbarRightIcon.setImageResource(R.mipmap.personal_toolbar_msg_white);
                // The menu item icon depends on menuState, so the menu is rebuilt whenever the
                // state flips.
                invalidateOptionsMenu();
            }
        }

        if (scrollOffset >= normalEndOffset) {

            if (menuState != 2) {

                menuState = 2;
                toolbar.setNavigationIcon(R.mipmap.personal_back);
                toolbarRightIcon.setImageResource(R.mipmap.personal_toolbar_msg_black);
                invalidateOptionsMenu();
            }
        }
    }

    private void onExpandClick(View view) {
        showOptions();
    }

    public void onExpandAppBarClick(View view) {
        showOptions();
    }

    private void onCancelAttentionClick(View view) {
        unfollowUser();
    }

    private void onToolbarFollowClick(View view) {
        followUser();
    }

    /**
     * Built on the first call with its four click handlers and reused afterwards; each action
     * closes the dialog after starting its screen.
     */
    private void showMoreMenu() {

        if (moreMenuPopup == null) {

            moreMenuPopup = ImageLoader.createBottomDialog(this);

            View menuView = LayoutInflater.from(this).inflate(R.layout.personal_popup_more_menu, null);

            menuView.findViewById(R.id.withdraw_record)
                    .setOnClickListener(view -> onWithdrawClick(view));

            menuView.findViewById(R.id.customer_service)
                    .setOnClickListener(view -> onCustomerServiceClick(view));

            menuView.findViewById(R.id.feedback)
                    .setOnClickListener(view -> onFeedbackClick(view));

            menuView.findViewById(R.id.cancel)
                    .setOnClickListener(view -> dismissMoreMenu(view));

            moreMenuPopup.setContentView(menuView);
        }

        moreMenuPopup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_personal_center_toolbar, menu);
        return true;
    }

    /**
     * Called again after each invalidateOptionsMenu: menuState picks the icon image and
     * toolbarAlpha sets its alpha, so the menu icon matches the navigation and message icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem expandItem = menu.findItem(R.id.toolbar_download);

        if (menuState == 1) {
            expandItem.setIcon(R.mipmap.personal_center_more);
        } else if (menuState == 2) {
            expandItem.setIcon(R.mipmap.service_list_more);
        }

        expandItem.getIcon().setAlpha(toolbarAlpha);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the toolbar_download item is handled here, by opening the more menu; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.toolbar_download) {
            return super.onOptionsItemSelected(item);
        }

        showMoreMenu();
        return true;
    }

    private void dismissMoreMenu(View view) {
        moreMenuPopup.dismiss();
    }

    private void onWithdrawClick(View view) {
        ImageLoader.openWithdrawRecord(this);
        moreMenuPopup.dismiss();
    }

    private void onCustomerServiceClick(View view) {
        ImageLoader.openCustomerService(this);
        moreMenuPopup.dismiss();
    }

    private void onFeedbackClick(View view) {
        ImageLoader.openSuggestion(this);
        moreMenuPopup.dismiss();
    }

    /**
     * Built once and reused; both choices record isVideoPublic and open the video picker, and
     * cancel just closes the dialog.
     */
    private void showVideoPublicPopup() {
        if (videoPopup == null) {
            videoPopup = ImageLoader.createBottomDialog(this);

            View view = LayoutInflater.from(this).inflate(R.layout.popup_video_public_private, null);
            view.findViewById(R.id.public_video).setOnClickListener(v -> onPublicVideoClick(v));
            view.findViewById(R.id.private_video).setOnClickListener(v -> onPrivateVideoClick(v));
            view.findViewById(R.id.cancel).setOnClickListener(v -> dismissVideoPopup(v));

            videoPopup.setContentView(view);
        }
        videoPopup.show();
    }

    private void dismissVideoPopup(View view) {
        videoPopup.dismiss();
    }

    /**
     * The fans list, like the follow list below, opens only on the self page.
     */
    private void onFansClick(View view) {
        if (userType == TYPE_SELF) {
            startActivity(new Intent(this, FansListActivity.class));
        }
    }

    private void onAttentionClick(View view) {
        if (userType == TYPE_SELF) {
            startActivity(new Intent(this, AttentionListActivity.class));
        }
    }

    /**
     * Wired up by bindHomeInfo only when a QQ value exists; non-VIP users get the VIP prompt
     * instead of the popup.
     */
    private void onQqClick(View view) {
        if (AppState.isVip(getApplicationContext())) {
            showContactPopup("QQ：", homeInfo.getQq());
        } else {
            ImageLoader.checkVip(this, "只有会员才能查看对方QQ", 1);
        }
    }

    private void onWxClick(View view) {
        if (AppState.isVip(getApplicationContext())) {
            showContactPopup("微信：", homeInfo.getVx());
        } else {
            ImageLoader.checkVip(this, "只有会员才能查看对方微信", 1);
        }
    }

    private void onCallConfirm(boolean isVideo, DialogInterface dialog, int which) {
        startCallNow(isVideo);
    }

    private void onVideoCallClick(View view) {
        startCall(true);
    }

    private void onAudioCallClick(View view) {
        startCall(false);
    }

    /**
     * Runs the checks in a fixed order and stops at the first that fails: VIP membership,
     * do-not-disturb ("1"), offline ("0"), busy ("2"). Only after all of them does the fee flag
     * decide between a confirm dialog and calling at once. It reads homeInfo, so the profile must
     * be loaded.
     */
    private void startCall(boolean isVideo) {
        if (!AppState.isVip(getApplicationContext())) {
            ImageLoader.checkVip(this,
                    isVideo ? "只有会员才能视频通话" : "只有会员才能语音通话", 1);
            return;
        }

        if ("1".equals(homeInfo.getIs_wu_rao())) {
            showToast("对方已开启勿扰模式");
            return;
        }

        if ("0".equals(homeInfo.getIs_online())) {
            showToast("对方离线");
            return;
        }

        if ("2".equals(homeInfo.getIs_online())) {
            showToast("对方通话中");
            return;
        }

        // An is_free_callme of "0" means the call is charged. The confirm message joins the lead
        // text, the per-minute price for the chosen call type and the closing question.
        if ("0".equals(homeInfo.getIs_free_callme())) {
            String message = format(
                    isVideo ? "与对方视频通话需要付费，价格是每分钟" : "与对方语音通话需要付费，价格是每分钟",
                    isVideo ? homeInfo.getVideo_per_minute() : homeInfo.getVoice_per_minute(), "火币,是否确认拨打？");

            ImageLoader.showDialog(new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog1, which) -> startCallNow(isVideo))
                    .setNegativeButton("取消", (dialog1, which) -> {
                    })
                    .create());

        } else {
            startCallNow(isVideo);
        }
    }

    private void startCallNow(boolean isVideo) {
    }

    /**
     * The copy button's listener holds content, so the text copied is the value passed when the
     * dialog was built.
     */
    private void showCopyDialog(String content) {
        ImageLoader.showDialog(new AlertDialog.Builder(this)
                .setMessage(content)
                .setPositiveButton("复制", new PersonalCenterDialogClickListener(this, content))
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .create());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is taken as non-null. The crop's result
        // reads ImageCutActivity's result path, and the trimmer's result reads TrimVideoActivity's
        // video and cover extras.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:

                    // Every selected image starts its own crop; the crop result returns under
                    // ImageCutActivity.REQUEST_CODE.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {

                        DebugLog.log("获取视频路径成功:" + media.getPath());

                        ImageCutActivity.start(this, ImageCutActivity.TYPE_RATIO_3_5, media.getPath());
                    }

                    break;

                case REQUEST_TRIM_VIDEO:
                    // Despite its name, REQUEST_TRIM_VIDEO is the request code of the video
                    // picker; each picked video is sent to the trimmer, whose result returns under
                    // VIDEO_TRIM_REQUEST_CODE.
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : result) {
                        DebugLog.log("获取视频路径成功:" + media.getPath());

                        TrimVideoActivity.start(this, media.getPath());
                    }

                    break;

                // Trimmed video and its cover start the upload chain: uploadVideo, then
                // uploadCover, then sendVideoMessage.
                case TrimVideoActivity.VIDEO_TRIM_REQUEST_CODE:
                    uploadVideo(
                            data.getStringExtra(TrimVideoActivity.EXTRA_VIDEO_PATH),
                            data.getStringExtra(TrimVideoActivity.EXTRA_COVER_PATH));
                    break;

                // The cropped image path is uploaded and then set as the home cover.
                case ImageCutActivity.REQUEST_CODE:
                    uploadImage(data.getStringExtra(ImageCutActivity.RESULT_KEY));

                    break;
            }
        }
    }

    /**
     * @param tip 提示字符串
     * @param key 描述对象
     * @param tip2 描述字符串
     * */
    private String format(String tip, String key, String tip2) {
        // Plain concatenation; for example "…每分钟" + "10" + "火币,…" puts the price between the two
        // texts.
        return tip + key + tip2;
    }

    /**
     * 页面所属用户类型：自己、已关注、未关注
     * */
    private int userType = TYPE_FOLLOWED;

    /**
     * Created in setupViewPager; albumListFragment is created only on the self page.
     */
    private PublicVideoListFragment videoListFragment;
    private PrivateVideoListFragment albumListFragment;

    /**
     * set attention state
     * */
    private void followUser() {
        // On success the page becomes TYPE_FOLLOWED and the profile is reloaded; bindHomeInfo then
        // recomputes userType from is_follow and updates the buttons. Errors are only logged.
        VideoApi.follow(getApplicationContext(), uid, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                userType = TYPE_FOLLOWED;
                refresh();
            }
        });
    }

    /**
     * set not attention state
     * */
    private void unfollowUser() {
        VideoApi.unfollow(getApplicationContext(), uid, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                // Mirror of followUser: set TYPE_STRANGER and reload.
                userType = TYPE_STRANGER;
                refresh();
            }
        });
    }

    /**
     * refresh all views
     */
    public void refreshAll() {
        // Reloads the header and both lists; it expects the self page, the only case in which
        // albumListFragment exists.
        loadHomeInfo(false);
        videoListFragment.loadData(true);
        albumListFragment.loadData(true);
    }

    /**
     * Reloads only the header data, not the video lists.
     */
    public void refresh() {
        loadHomeInfo(false);
    }

    private void readUid(Intent intent) {
        uid = intent.getStringExtra("uid");
    }

    private HomePagerAdapter pagerAdapter;

    /**
     * Returns the app bar's vertical offset as AppBarLayout reports it, 0 when expanded and
     * negative when collapsed.
     */
    @Override
    public int getToolbarOffset() {
        return -scrollOffset;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is also the first profile load, because onCreate does not fetch the profile itself.
        refresh();
    }

    /**
     * pullmode is true only when the swipe gesture triggers the load. In that case success and
     * error both finish the refresh animation, wait 500 ms, then stop the swipe layout and hide
     * refreshView. Only success stores the bean and binds it.
     */
    public void loadHomeInfo(boolean pullmode) {

        VideoApi.getHomeInfo(getApplicationContext(), uid, new ApiCallback<HomeInfoBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                if (pullmode) {
                    getRefreshView(PersonalCenterActivity.this).refreshComplete();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSwipeLayout(PersonalCenterActivity.this).stopRefresh();
                            getRefreshView(PersonalCenterActivity.this).reset();
                            getRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
                        }
                    }, 500);
                }
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(HomeInfoBean homeInfoBean) {

                if (pullmode) {
                    getRefreshView(PersonalCenterActivity.this).refreshComplete();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSwipeLayout(PersonalCenterActivity.this).stopRefresh();
                            getRefreshView(PersonalCenterActivity.this).reset();
                            getRefreshView(PersonalCenterActivity.this).setVisibility(View.GONE);
                        }
                    }, 500);
                }

                // homeInfo must be set before bindHomeInfo, which reads only the field.
                homeInfo = homeInfoBean;
                bindHomeInfo();
            }
        });
    }

    /**
     * Copies homeInfo into the header. Optional fields are only shown, never hidden again, when
     * present, and for other users it also recomputes userType from is_follow and updates the
     * buttons.
     */
    private void bindHomeInfo() {
        fansCountText.setText(homeInfo.getFans_count());
        attentionCountText.setText(homeInfo.getFollow_count());

        userNameText.setText(homeInfo.getUsername());

        introText.setText(homeInfo.getIntro());

        // Values other than "1" and "2" leave the gender label as it was.
        switch (homeInfo.getSex()) {
            case "1":
                genderText.setVisibility(View.VISIBLE);

                genderText.setText("男");

                Drawable drawable = ImageLoader.getDrawable(this, R.mipmap.male);

                genderText.setCompoundDrawables(drawable, null, null, null);

                break;

            case "2":
                genderText.setVisibility(View.VISIBLE);
                genderText.setText("女");
                genderText.setCompoundDrawables(ImageLoader.getDrawable(this, R.mipmap.female), null, null, null);
                break;
        }

        if (homeInfo.getAge() != null) {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(homeInfo.getAge());
        }

        // Shown when either part is present; province "A" with city "B" gives "A B".
        if (homeInfo.getProvince() != null
                || homeInfo.getCity() != null) {
            cityText.setVisibility(View.VISIBLE);
            // If only one part is present, only that part is shown.
            cityText.setText((homeInfo.getProvince() != null ? homeInfo.getProvince() + " " : "") +
                    (homeInfo.getCity() != null ? homeInfo.getCity() : ""));
        }

        // This first pass sets a two-state label; the per-page switch that follows overrides it
        // with the full status, including busy ("2").
        if (homeInfo.getIs_online() != null) {
            onlineText.setVisibility(View.VISIBLE);
            onlineText.setText(homeInfo.getIs_online()
                    .equals("1") ? "在线" : "离线");
        }

        // On the self page the coloured dot is never shown, only the text label.
        if (userType == TYPE_SELF) {

            onlineDot.setVisibility(View.GONE);

            // A null getIs_online() takes the default branch. For "0" the label is
            // made visible and then hidden, so it ends hidden.
            switch (String.valueOf(homeInfo.getIs_online())) {
                case "0":
                    onlineText.setText("离线");
                    onlineText.setVisibility(View.VISIBLE);
                    onlineText.setVisibility(View.GONE);
                    break;

                case "1":
                    onlineText.setVisibility(View.VISIBLE);
                    onlineText.setText("在线");
                    break;

                case "2":
                    onlineText.setVisibility(View.VISIBLE);
                    onlineText.setText("忙碌");
                    break;

                default:
                    onlineText.setVisibility(View.GONE);
                    break;
            }

        } else {

            // For other users the dot is tinted by status: green from resources for online, a
            // fixed orange ARGB for busy, and hidden otherwise.
            switch (String.valueOf(homeInfo.getIs_online())) {
                case "0":
                    onlineText.setText("离线");
                    onlineDot.setVisibility(View.GONE);

                    onlineText.setVisibility(View.VISIBLE);
                    onlineText.setVisibility(View.GONE);
                    onlineDot.setVisibility(View.GONE);

                    break;

                case "1":
                    onlineDot.setVisibility(View.VISIBLE);
                    onlineText.setVisibility(View.VISIBLE);
                    ImageLoader.setBackgroundTint(onlineDot, getResources().getColor(R.color.weChatGreen));

                    onlineText.setText("在线");
                    break;

                case "2":
                    onlineDot.setVisibility(View.VISIBLE);
                    onlineText.setVisibility(View.VISIBLE);
                    ImageLoader.setBackgroundTint(onlineDot, 0xFFF39800);
                    onlineText.setText("忙碌");
                    break;

                default:
                    onlineText.setVisibility(View.GONE);
                    onlineDot.setVisibility(View.GONE);
                    break;
            }
        }

        // Only lists of one to three tags are shown; a null, empty or longer list leaves the tag
        // views as they were. Each slot always gets the same tint colour.
        List<String> tags = homeInfo.getTags();
        if (tags != null) {
            switch (tags.size()) {
            case 1:
                tag1Text.setText(tags.get(0));
                tag1Text.setVisibility(View.VISIBLE);
                tag2Text.setVisibility(View.GONE);
                tag3Text.setVisibility(View.GONE);
                ImageLoader.setBackgroundTint(tag1Text, 0xFFF3BB3E);
                break;
            case 2:
                tag1Text.setText(tags.get(0));
                tag2Text.setText(tags.get(1));
                tag1Text.setVisibility(View.VISIBLE);
                tag2Text.setVisibility(View.VISIBLE);
                tag3Text.setVisibility(View.GONE);
                ImageLoader.setBackgroundTint(tag1Text, 0xFFF3BB3E);
                ImageLoader.setBackgroundTint(tag2Text, 0xFF65C4B9);
                break;
            case 3:
                tag1Text.setText(tags.get(0));
                tag2Text.setText(tags.get(1));
                tag3Text.setText(tags.get(2));
                tag1Text.setVisibility(View.VISIBLE);
                tag2Text.setVisibility(View.VISIBLE);
                tag3Text.setVisibility(View.VISIBLE);
                ImageLoader.setBackgroundTint(tag1Text, 0xFFF3BB3E);
                ImageLoader.setBackgroundTint(tag2Text, 0xFF65C4B9);
                ImageLoader.setBackgroundTint(tag3Text, 0xFFAC6CF9);
                break;
            }
        }

        // The same avatar goes into the toolbar avatar and the large head image; an empty URL
        // keeps the current images.
        if (!TextUtils.isEmpty(homeInfo.getAvatar())) {

            ImageLoader.loadCircleImage(getApplicationContext(), homeInfo.getAvatar(), toolbarHeadImage);
            ImageLoader.loadCircleImage(getApplicationContext(), homeInfo.getAvatar(), headImage);
        }

        if (!TextUtils.isEmpty(homeInfo.getHome_img())) {

            ImageLoader.loadImage(getApplicationContext(), homeInfo.getHome_img(), headCoverView);
        }

        // On other pages this writes into the single header's count view, assigned to
        // videoCountText by initTabs.
        videoCountText.setText(homeInfo.getFeeds_count());

        if (userType == TYPE_SELF) {

            albumCountText.setText(homeInfo.getPrivate_feeds_count());
        } else {

            // The server's is_follow overrides any userType set locally by followUser or
            // unfollowUser, so the buttons always match the loaded data.
            if (homeInfo.getIs_follow().equals("1")) {
                userType = TYPE_FOLLOWED;
            } else {
                userType = TYPE_STRANGER;
            }

            updateTabVisibility();
        }

        // Replaces the copy-dialog listener set in onCreate; when the value is empty the button
        // keeps its initial visibility and listener.
        if (!TextUtils.isEmpty(homeInfo.getQq())) {
            findViewById(R.id.action_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.action_qq).setOnClickListener(view -> onQqClick(view));
        }

        if (!TextUtils.isEmpty(homeInfo.getVx())) {
            findViewById(R.id.action_wx).setVisibility(View.VISIBLE);
            findViewById(R.id.action_wx).setOnClickListener(view -> onWxClick(view));
        }
    }

    /**
     * Only shows and hides views; it never resets views for other types, which does not matter
     * because a page never changes between self and non-self. Follow and unfollow switch the two
     * attention buttons.
     */
    private void updateTabVisibility() {
        switch (userType) {
            case TYPE_SELF:
                setCoverButton.setVisibility(View.VISIBLE);
                albumPageView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                selfActionLayout.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.GONE);
                break;

            case TYPE_FOLLOWED:
                cancelAttentionButton.setVisibility(View.VISIBLE);
                attentionButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.VISIBLE);
                break;

            case TYPE_STRANGER:
                attentionButton.setVisibility(View.VISIBLE);
                cancelAttentionButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                toolbarRightIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    public boolean isSelfPage() {
        return TYPE_SELF == userType;
    }

    /**
     * Request codes passed to MediaPicker and matched in onActivityResult.
     */
    public static final int REQUEST_TRIM_VIDEO = 1111;
    public static final int REQUEST_PICK_IMAGE = 1112;

    /**
     * First step of the upload chain: the local video file is uploaded, and on success its
     * uploaded path is passed along with both local paths to the cover upload. A failure shows a
     * toast and ends the chain.
     */
    private void uploadVideo(String video, String pic) {

        OssUploader.upload(getApplicationContext(), null, video, new UploadCallback() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String uploadFilePath, UploadMessage msg) {
                Log.e("mamz", "upload video path=" + uploadFilePath);
                Log.e("mamz", "upload video path=" + result.getServerCallbackReturnBody());
                // Passes the local video path, the local cover path and the uploaded video path,
                // in that order, to uploadCover.
                onCoverUploaded(PersonalCenterActivity.this, video, pic, uploadFilePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, UploadMessage msg) {
                Log.e("mamz", "upload video clientException=" + clientException + " serviceException=" + serviceException);
                PersonalCenterActivity.this.showLongToast("上传视频失败");
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize, UploadMessage message) {

            }
        });
    }

    /**
     * Second step: uploads the local cover image. On success sendVideoMessage receives the
     * uploaded video path as video, the uploaded cover path as pic, and the local video path as
     * uploadFilePath.
     */
    private void uploadCover(String video, String pic, String videoUrl) {

        OssUploader.upload(getApplicationContext(), null, pic, new UploadCallback() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String uploadFilePath, UploadMessage msg) {
                onVideoCoverUploaded(PersonalCenterActivity.this, videoUrl, uploadFilePath, video);
                Log.e("mamz", "upload cover path=" + uploadFilePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, UploadMessage msg) {
                PersonalCenterActivity.this.showLongToast("上传封面失败");
                Log.e("mamz", "upload cover clientException=" + clientException + " serviceException=" + serviceException);
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize, UploadMessage message) {

            }
        });
    }

    /**
     * Uploads a cropped cover image and, on success, sends its uploaded path to the server as
     * home_img.
     */
    private void uploadImage(String pic) {

        OssUploader.upload(getApplicationContext(), null, pic, new UploadCallback() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result, String uploadFilePath, UploadMessage msg) {
                updateHomeImage(PersonalCenterActivity.this, uploadFilePath);
                Log.e("mamz", "directory=" + uploadFilePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, UploadMessage msg) {
                PersonalCenterActivity.this.showLongToast("上传图片失败");
                Log.e("mamz", "upload cover clientException=" + clientException + " serviceException=" + serviceException);
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize, UploadMessage message) {

            }
        });
    }
    /**
     * Reads size and metadata from the local file at uploadFilePath, while src and pic are the
     * uploaded paths. Every exception, including a missing duration, which makes Integer.valueOf
     * throw, is caught and logged, and then nothing is sent.
     */
    private void sendVideoMessage(String video, String pic, String uploadFilePath) {

        try {
            File videoFile = new File(uploadFilePath);

            // The file key is computed from the local trimmed video.
            String key = FileUtils.getFileKey(videoFile);

            String src = video;

            String size = String.valueOf(videoFile.length());

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            mmr.setDataSource(uploadFilePath);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频播放毫秒
            // Integer division drops the fraction: 12345 ms becomes 12 s.
            int durationSecond = Integer.valueOf(duration) / 1000;// 总秒

            duration = String.valueOf(durationSecond);

            // Uses the choice recorded in the public or private popup at the start of the chain.
            String is_public = isVideoPublic ? "1" : "0";

            Log.e("mamz", "sendVideoMessage start" + "key=" + key + "pic=" + pic + "src=" + src
                    + "size=" + size + "width=" + width + "height=" + height + "durationSecond=" + durationSecond + "is_public=" + is_public
            );

            // On success reloads the list on the currently shown page, not necessarily the list
            // the video went to, then shows a toast and refreshes the header counts.
            VideoApi.sendVideo(getApplicationContext(), key, pic, src, size, width, height, duration, is_public, new ApiCallback<Object>(getApplicationContext()) {
                @Override
                public void onError(Throwable e, String errorMsg) {
                    Log.e("mamz", "sendVideoMessage onError: e:" + e + " msg:" + errorMsg);
                }

                @Override
                public void onSuccess(Object o) {
                    Log.e("mamz", "sendVideoMessage onSuccess: e:" + "key=" + key + "pic=" + pic + "src=" + src
                            + "size=" + size + "width=" + width + "height=" + height + "durationSecond=" + durationSecond + "is_public=" + is_public
                    );

                    getPagerAdapter(PersonalCenterActivity.this)
                            .getFragment(getViewPager(PersonalCenterActivity.this).getCurrentItem()).loadData(true);
                    PersonalCenterActivity.this.showLongToast("发送视频成功");
                    refresh();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mamz", e.getMessage());
        }

    }

    private View placeHolderView;

    public static ViewPager getViewPager(PersonalCenterActivity personalCenterActivity) {
        return personalCenterActivity.viewPager;
    }

    /**
     * The dialog and its view are built once. The text and the copy listener are set on every
     * call, so the popup always shows and copies the latest prefix and value.
     */
    private void showContactPopup(String prefix, String content) {
        if (contactPopup == null) {
            contactPopup = ImageLoader.createBottomDialog(this);

            contactPopupView = LayoutInflater.from(this).inflate(R.layout.popup_wxqq, null);

            contactPopup.setContentView(contactPopupView);
        }

        // This layout reuses the id withdraw_record for the line that shows the contact value.
        TextView textView = contactPopupView.findViewById(R.id.withdraw_record);
        textView.setText(prefix + content);

        // The button with id cancel does the copy, then closes the popup.
        contactPopupView.findViewById(R.id.cancel)
                .setOnClickListener(view -> onCopyClick(content, view));

        contactPopup.show();
    }

    private void onCopyClick(String content, View view) {
        ImageLoader.copyToClipboard(this, content);
        showLongToast("已经复制到系统剪切板");
        contactPopup.dismiss();
    }

    /**
     * Public so the copy dialog's listener class can reach the clipboard copy.
     */
    public void onCopyDialogConfirm(String content, DialogInterface dialog, int which) {
        ImageLoader.copyToClipboard(this, content);
    }

    private void copyToClipboard(String content, DialogInterface dialog, int which) {
        ImageLoader.copyToClipboard(this, content);
    }

    /**
     * Static bridge from the upload callback to the instance method.
     */
    public static void updateHomeImage(PersonalCenterActivity activity, String imageUrl) {
        activity.updateHomeImageRemote(imageUrl);
    }

    /**
     * Sends only home_img. The cover view is updated after the server accepts the change, and an
     * error leaves the old image in place.
     */
    private void updateHomeImageRemote(String imageUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("home_img", imageUrl);

        VideoApi.updateUserHome(getApplicationContext(), params, new ApiCallback<Object>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object o) {
                ImageLoader.loadImage(PersonalCenterActivity.this, imageUrl, getHeadCoverView(PersonalCenterActivity.this));
            }
        });
    }

    /**
     * 获取主题中标题栏的高度
     *
     * @return actionbarSize
     */
    public static int getActionBarSize(Context context) {
        // Resolves actionBarSize from the current theme, following references, then converts the
        // complex dimension into whole pixels for the display metrics.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }

    public static ImageView getHeadCoverView(PersonalCenterActivity activity) {
        return activity.headCoverView;
    }

    /**
     * Static setters like this one write a private field and return the value that was written.
     */
    public static int setScrollOffset(PersonalCenterActivity activity, int offset) {
        activity.scrollOffset = offset;
        return offset;
    }

    public static ShootRefreshView getRefreshView(PersonalCenterActivity personalCenterActivity) {
        return personalCenterActivity.refreshView;
    }

    public static HomeInfoBean setHomeInfo(PersonalCenterActivity activity, HomeInfoBean homeInfo) {
        activity.homeInfo = homeInfo;
        return homeInfo;
    }

    public static int setUserType(PersonalCenterActivity activity, int type) {
        activity.userType = type;
        return type;
    }

    public static void updateToolbarIconsState(PersonalCenterActivity personalCenterActivity) {
        personalCenterActivity.updateToolbarIcons();
    }

    public static void updateToolbarLogo(PersonalCenterActivity personalCenterActivity) {
        personalCenterActivity.updateLogoVisibility();
    }

    public static int setLastScrollOffset(PersonalCenterActivity personalCenterActivity, int offset) {
        personalCenterActivity.lastScrollOffset = offset;
        return offset;
    }

    public static void updateCoverTitleState(PersonalCenterActivity activity) {
        activity.updateCoverStatusBar();
    }

    public static HomePagerAdapter getPagerAdapter(PersonalCenterActivity activity) {
        return activity.pagerAdapter;
    }

    public static void refreshHomeInfoViews(PersonalCenterActivity activity) {
        activity.bindHomeInfo();
    }

    public static void start(Context context, String uid) {
        // Opens the page of any user: one's own uid gives the self page, another uid that user's.
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Replaces the theme-derived height with the measured one; the scroll thresholds use whatever
     * value is current when they run.
     */
    private void updateToolbarHeight() {
        toolbarHeight = toolbar.getHeight();
    }

    public static LocationHelper setLocationHelper(PersonalCenterActivity personalCenterActivity, LocationHelper locationHelper) {
        personalCenterActivity.locationHelper = locationHelper;
        return locationHelper;
    }

    private void onQqCopyClick(View view) {
        showCopyDialog(homeInfo.getQq());
    }

    private void onWxCopyClick(View view) {
        showCopyDialog(homeInfo.getVx());
    }

    /**
     * Bridge for the video upload callback: starts the cover upload, passing the uploaded video
     * path as videoUrl.
     */
    public static void onCoverUploaded(PersonalCenterActivity activity, String video, String pic, String videoUrl) {
        activity.uploadCover(video, pic, videoUrl);
    }

    /**
     * Bridge for the cover upload callback, passing the three paths in the order sendVideoMessage
     * expects.
     */
    public static void onVideoCoverUploaded(PersonalCenterActivity activity, String video, String pic, String uploadFilePath) {
        activity.sendVideoMessage(video, pic, uploadFilePath);
    }

    /**
     * The locationHelper is released under the same conditions in which onCreate can create it.
     */
    @Override
    public void onDestroy() {
        if (userType == TYPE_SELF && locationHelper != null) {
            locationHelper.release();
        }

        super.onDestroy();
    }
}
