/*
 * Process-wide static state: per-source video lists shared by list screens, plus the logged-in
 * user, the user info and the app config, each mirroring UserStorage. The getters load a cached
 * value from UserStorage only while the field is null, and the setters write the field first and
 * then persist it, so reads after a set skip storage. Identity getters prefer the user info and
 * fall back to the user, and the "NotLogin" auth code is the signal that isLoggedIn, getVipLevel
 * and isVip all build on.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import app.update.UserStorage;

import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.YouListItemBean;

import java.util.ArrayList;
import java.util.List;

public class AppState {
    /**
     * Page size shared by paged requests and by calculatePageCount, so page counts match what the
     * server returns per page.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * These are the keys getVideoList switches on: 1 hot, 2 recent, 3 top, 4 personal, 5 followed,
     * 6 banners, 7 to 10 the first four you lists.
     */
    public static final int SOURCE_HOT = 1;
    public static final int SOURCE_TYPE_10 = 10;
    public static final int SOURCE_TYPE_2 = 2;
    public static final int SOURCE_TYPE_3 = 3;
    public static final int SOURCE_TYPE_4 = 4;
    public static final int SOURCE_TYPE_5 = 5;
    public static final int SOURCE_TYPE_6 = 6;
    public static final int SOURCE_TYPE_7 = 7;
    public static final int SOURCE_TYPE_8 = 8;
    public static final int SOURCE_TYPE_9 = 9;
    /**
     * String keys offered to other classes; nothing in this class reads them.
     */
    public static final String MSG_CALL_ING = "call_ing";
    public static final String MSG_DOWNLOAD_PROGRESS = "download_progress";
    public static final String MSG_DOWNLOAD_STATE = "download_state";
    public static final String MSG_ONLINE = "online";
    public static final String MSG_PING = "ping";
    public static final String MSG_RECEIVE_GIFT = "receive_gift";
    public static final String MSG_RECEIVE_SYS = "receive_sys_msg";
    public static final String MSG_RECEIVE_TOP = "receive_top_msg";
    /**
     * Assigned outside this class and null until then; BaseFragment.getAppContext returns it
     * directly.
     */
    public static Application application;

    /**
     * Plain ArrayLists that live for the whole process, so a screen reopened later sees what
     * earlier loads appended.
     */
    private static List<HotVideoListItemBean> hotVideoList = new ArrayList();
    private static List<PersonalVideoListItemBean> personalVideoList = new ArrayList();
    private static List<PersonalVideoListItemBean> followedVideoList = new ArrayList();
    private static List<BannerItem> bannerList = new ArrayList();
    private static List<HotVideoListItemBean> hotVideoListTop = new ArrayList();
    private static List<HotVideoListItemBean> hotVideoListRecent = new ArrayList();
    private static List<YouListItemBean> youListFirst = new ArrayList();
    private static List<YouListItemBean> youListSecond = new ArrayList();
    private static List<YouListItemBean> youListThird = new ArrayList();
    private static List<YouListItemBean> youListFourth = new ArrayList();
    private static List<YouListItemBean> youListFive = new ArrayList<>();
    private static List<YouListItemBean> youListSix = new ArrayList<>();
    private static List<YouListItemBean> youListSeven = new ArrayList<>();
    private static List<YouListItemBean> youListEight = new ArrayList<>();
    private static List<YouListItemBean> youListNine = new ArrayList<>();
    private static List<YouListItemBean> youListTen = new ArrayList<>();

    /**
     * Null means "not loaded yet", so if storage also yields null, every later getter call reads
     * storage again.
     */
    private static UserBean currentUser = null;
    private static UserInfoBean currentUserInfo = null;

    /**
     * Loaded lazily by getConfig and replaced by setConfig.
     */
    private static ConfigBean appConfig = null;

    /**
     * Raw List parameter, so the element type is not checked here; it must match the list behind
     * videoSource.
     */
    public static void addVideos(int videoSource, List videos) {
        getVideoList(videoSource).addAll(videos);
    }

    public static void clearVideos(int videoSource) {
        getVideoList(videoSource).clear();
    }

    /**
     * The first call reads UserStorage, and later calls return the cached object until setConfig
     * replaces it.
     */
    public static ConfigBean getConfig(Context app) {
        if (appConfig == null) {
            appConfig = UserStorage.readConfig(app);
        }
        return appConfig;
    }

    /**
     * Counts the items already held for that source, e.g. 45 hot items give 2 pages.
     */
    public static int getPageCount(int videoSource) {
        return calculatePageCount(getVideoList(videoSource));
    }


    /**
     * Rounds up by PAGE_SIZE: 0 items gives 0, 30 gives 1, 31 gives 2. A null list
     * throws.
     */
    public static int calculatePageCount(List list) {
        if (list.size() % PAGE_SIZE == 0) {
            return list.size() / PAGE_SIZE;
        }
        return 1 + (list.size() / PAGE_SIZE);
    }

    /**
     * Any source outside 1 to 10 returns null, and addVideos, clearVideos and getPageCount then
     * throw NullPointerException.
     */
    public static List getVideoList(int videoSource) {
        switch (videoSource) {
            case 1:
                return hotVideoList;
            case 2:
                return hotVideoListRecent;
            case 3:
                return hotVideoListTop;
            case 4:
                return personalVideoList;
            case 5:
                return followedVideoList;
            case 6:
                return bannerList;
            case 7:
                return youListFirst;
            case 8:
                return youListSecond;
            case 9:
                return youListThird;
            case 10:
                return youListFourth;
            default:
                return null;
        }
    }

    /**
     * Tries the user info's uid first, then the cached user's, and returns an empty string if
     * neither has one.
     */
    public static String getUid(Context app) {
        UserInfoBean userInfo = getUserInfo(app);
        if (userInfo != null && userInfo.getUid() != null) {
            return userInfo.getUid();
        }
        UserBean cachedUser = getCachedUser(app);
        if (cachedUser == null || cachedUser.getUid() == null) {
            return "";
        }
        return cachedUser.getUid();
    }

    /**
     * Same fallback order as getUid, but the missing-value result is "NotLogin", the sentinel that
     * isLoggedIn compares against.
     */
    public static String getAuthCode(Context context) {
        UserInfoBean userInfo = getUserInfo(context);
        if (userInfo != null && userInfo.getAuth_code() != null) {
            return userInfo.getAuth_code();
        }
        UserBean currentUser2 = getCachedUser(context);
        if (currentUser2 == null || currentUser2.getAuth_code() == null) {
            return "NotLogin";
        }
        return currentUser2.getAuth_code();
    }

    /**
     * Private lazy loader for the user; callers reach it only as the fallback after user info.
     */
    private static UserBean getCachedUser(Context app) {
        if (currentUser == null) {
            currentUser = UserStorage.readUser(app);
        }
        return currentUser;
    }


    public static UserInfoBean getUserInfo(Context app) {
        if (currentUserInfo == null) {
            currentUserInfo = UserStorage.readUserInfo(app);
        }
        return currentUserInfo;
    }

    public static String getUsername(Context app) {
        UserInfoBean userInfo = getUserInfo(app);
        if (userInfo != null && userInfo.getUsername() != null) {
            return userInfo.getUsername();
        }
        UserBean cachedUser = getCachedUser(app);
        if (cachedUser == null || cachedUser.getUsername() == null) {
            return "";
        }
        return cachedUser.getUsername();
    }

    /**
     * "0" both when logged out and when the user info has no level, so callers can't tell these
     * apart.
     */
    public static String getVipLevel(Context app) {
        if (!isLoggedIn(app)) {
            return "0";
        }
        if (getUserInfo(app) == null || getUserInfo(app).getVip_level() == null) {
            return "0";
        }
        return getUserInfo(app).getVip_level();
    }

    /**
     * Logged in means some auth code was found in either the user info or the user.
     */
    public static boolean isLoggedIn(Context app) {
        return !"NotLogin".equals(getAuthCode(app));
    }

    /**
     * True only when logged in and the level is present and not "0"; for example "1" gives true
     * and "0" gives false.
     */
    public static boolean isVip(Context app) {
        if (!isLoggedIn(app)) {
            return false;
        }
        if (getUserInfo(app) != null && getUserInfo(app).getVip_level() != null && !"0".equals(getUserInfo(app).getVip_level())) {
            return true;
        }
        return false;
    }

    /**
     * Clears each cache and saves null for it, so the next getter's lazy read goes to storage
     * rather than returning the old object.
     */
    public static void logout(Context app) {
        currentUser = null;
        UserStorage.saveUser(app, null);
        currentUserInfo = null;
        UserStorage.saveUserInfo(app, null);
    }

    /**
     * Cache is set before saving, so later getConfig calls in this process return this config
     * without reading storage.
     */
    public static synchronized void setConfig(Context app, ConfigBean config) {
        synchronized (AppState.class) {
            appConfig = config;
            UserStorage.saveConfig(app, config);
        }
    }

    /**
     * Same write-through pattern as setConfig, for the user that getUid, getUsername and
     * getAuthCode fall back to.
     */
    public static synchronized void setUser(Context app, UserBean user) {
        synchronized (AppState.class) {
            currentUser = user;
            UserStorage.saveUser(app, user);
        }
    }

    /**
     * Replaces the user info that identity and VIP checks read first.
     */
    public static synchronized void setUserInfo(Context app, UserInfoBean userInfo) {
        synchronized (AppState.class) {
            currentUserInfo = userInfo;
            UserStorage.saveUserInfo(app, userInfo);
        }
    }
}
