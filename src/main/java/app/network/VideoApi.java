/*
 * Turns each backend endpoint into a static method that names a path and its form fields and
 * passes them, with the caller's callback, to one private post routine. post reads the user's uid
 * and auth code from AppState on the calling thread and works out the reply type from the
 * callback's generic superclass. Then, on an RxJava io thread, it builds the form, sends it
 * through one shared, lazily built OkHttpClient and parses the body with Gson into BaseBean of
 * that type. The parsed reply, or any error thrown on the way, reaches the callback on the Android
 * main thread.
 */
package app.network;

import android.content.Context;

import app.base.AppState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.huolient.beans.AgentInfoBean;
import com.sd.huolient.beans.AgetentTiaokuanBean;
import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.BannerItem;
import com.sd.huolient.beans.BannerList;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.ChannelListBean;
import com.sd.huolient.beans.ChannelStateBean;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.DynamicItemBean;
import com.sd.huolient.beans.ExchangeVipDayBean;
import com.sd.huolient.beans.ExpireDateBean;
import com.sd.huolient.beans.FireValueBean;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.beans.IncomeListBean;
import com.sd.huolient.beans.IncomeStateBean;
import com.sd.huolient.beans.IndexVideoListItemBean;
import com.sd.huolient.beans.InviteListBean;
import com.sd.huolient.beans.InviteStateBean;
import com.sd.huolient.beans.IsCollectBean;
import com.sd.huolient.beans.IsSubBean;
import com.sd.huolient.beans.MessageBean;
import com.sd.huolient.beans.MyPrizeListBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.beans.PrizeCreateBean;
import com.sd.huolient.beans.PrizeListBean;
import com.sd.huolient.beans.ReceivedGiftItemBean;
import com.sd.huolient.beans.ReceivedGiftStatisticsBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.beans.SessionBean;
import com.sd.huolient.beans.ShareInfoBean;
import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.beans.WithDrawListBean;
import com.sd.huolient.beans.WithdrawStateBean;
import com.sd.huolient.beans.WxPayResultBean;
import com.sd.huolient.beans.YouChannelInfoBean;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.beans.YouDownloadInfoBean;
import com.sd.huolient.beans.YouHostListItemBean;
import com.sd.huolient.beans.YouListBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.beans.YouPageParamsBean;
import com.sd.huolient.beans.YouSearchHistoryItemBean;
import com.sd.huolient.beans.YouSubItemBean;
import com.sd.huolient.network.BaseBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The backend API: each request is a form POST to a path on baseUrl carrying the logged-in
 * user's uid and auth_code; the {code, msg, data} reply is parsed into the type the callback is
 * declared with and handed to it on the main thread.
 */
public class VideoApi {
    /** Where the backend is; the start and the tests point it at the stand-in server. */
    public static String baseUrl = System.getProperty("huolient.api", "http://api.huolient.invalid");

    /**
     * One Gson serves every request; Gson instances keep no per-call state and can be shared
     * across the io threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Target type for flattening the extra object into form fields, so each field must come out as
     * a string name and a string value.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * Built by client() on the first request and reused after that, so all requests share its
     * connection pool, timeouts and interceptors.
     */
    private static OkHttpClient client;

    /**
     * synchronized so that two io threads making their first requests at the same moment cannot
     * both see null and build two clients.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            // Connecting times out after 15 s and reading after 30 s. Both interceptors run on
            // every call in the order they were added, CookieStripInterceptor before
            // FormBodyInterceptor.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new CookieStripInterceptor())
                    .addInterceptor(new FormBodyInterceptor())
                    .build();
        }
        return client;
    }

    /** Posts the name/value pairs (a null value is left out) and the fields of extra. */
    private static <T> void post(Context context, String path, Object extra, ApiCallback<T> callback, String... params) {
        // Both values are read here on the calling thread, before the work moves to the io
        // scheduler, so the request carries the login state of the moment the method was called.
        final String uid = AppState.getUid(context);
        final String authCode = AppState.getAuthCode(context);
        // Wraps the callback's type argument in BaseBean: an ApiCallback<ConfigBean> gives
        // BaseBean<ConfigBean>, and an ApiCallback<BaseListBean<TaskItemBean>> gives
        // BaseBean<BaseListBean<TaskItemBean>>. Gson needs this full type to fill the data field.
        final Type type = TypeToken.getParameterized(BaseBean.class, dataType(callback)).getType();
        // Nothing below runs until subscribe. The callable then runs on an io thread, which keeps
        // the blocking network call off the main thread, and any exception thrown inside it ends
        // the stream as an error for the callback.
        Observable.fromCallable(() -> {
            // uid and auth_code lead every form, ahead of the endpoint's own fields.
            FormBody.Builder form = new FormBody.Builder().add("uid", uid).add("auth_code", authCode);
            // params is read as name, value, name, value, so it must hold an even count: ("page",
            // "1", "size", "20") is visited at i = 0 and at i = 2.
            for (int i = 0; i < params.length; i += 2) {
                // A null value drops its name as well, so an optional argument left null (a first
                // page's last_id, getMoreList's target_uid) is absent from the form. An empty
                // string is still sent.
                if (params[i + 1] != null) form.add(params[i], params[i + 1]);
            }
            // When extra is given it is flattened through a JSON tree into a string map. With
            // extra null, Gson yields a null map, which the check below skips.
            Map<String, String> fields = GSON.fromJson(GSON.toJsonTree(extra), MAP_TYPE);
            if (fields != null) {
                // Fields from extra are added after params, so fetchYouListMore's form holds its
                // type pair followed by every field of the page params object.
                for (Map.Entry<String, String> field : fields.entrySet()) form.add(field.getKey(), field.getValue());
            }
            // A path starting with "http" is used as a full URL (a play host in
            // fetchVideoFormats). Any other path is appended to baseUrl, which is read at this
            // point, so "/config/get" becomes baseUrl + "/config/get".
            Request request = new Request.Builder().url(path.startsWith("http") ? path : baseUrl + path).post(form.build()).build();
            // Runs the call synchronously on this io thread; try-with-resources closes the
            // response and its body once parsing has finished or failed.
            try (Response response = client().newCall(request).execute()) {
                // A non-2xx status becomes an IOException such as "HTTP 500", which
                // ErrorHandler.messageOf maps to its fallback text with that message appended.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // Parses straight from the body's character stream into the envelope type built
                // above.
                BaseBean<T> reply = GSON.fromJson(response.body().charStream(), type);
                // An empty body parses to null, and RxJava's fromCallable may not emit null, so
                // the empty reply is reported as an IOException instead.
                if (reply == null) throw new IOException("empty reply");
                return reply;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Overload for endpoints whose fields are all name/value pairs, with no extra object.
     */
    private static <T> void post(Context context, String path, ApiCallback<T> callback, String... params) {
        post(context, path, null, callback, params);
    }

    /** T of the ApiCallback<T> the callback's class extends. */
    private static Type dataType(Object callback) {
        // Climbs from the callback's runtime class toward Object until it reaches a class whose
        // direct superclass is a parameterized ApiCallback. For an anonymous new
        // ApiCallback<UserBean>(context) {...} that happens on the first step and yields UserBean.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType && ((ParameterizedType) superclass).getRawType() == ApiCallback.class) {
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                // A type variable or a wildcard, such as comes from a generic subclass that passes
                // its own T on, cannot be resolved here. It falls back to Object, so Gson parses
                // the data into its generic maps, lists, strings and numbers.
                return argument instanceof Class || argument instanceof ParameterizedType ? argument : Object.class;
            }
        }
        // Reached when no superclass is a parameterized ApiCallback, for example when a subclass
        // is written with the raw type.
        return Object.class;
    }

    public static void requestConfig(Context context, ApiCallback<ConfigBean> callback) {
        // Sends only uid and auth_code; the reply's data becomes a ConfigBean.
        post(context, "/config/get", callback);
    }

    /** date: yyyyMMdd. */
    public static void requestDailyConfig(Context context, String date, ApiCallback<ConfigBean> callback) {
        // A null date is dropped from the form rather than sent.
        post(context, "/config/getDaily", callback, "date", date);
    }

    public static void register(Context context, String username, String password, ApiCallback<UserBean> callback) {
        // Like every request, this one also carries whatever uid and auth_code AppState holds at
        // the moment of the call.
        post(context, "/user/register", callback, "username", username, "password", password);
    }

    public static void login(Context context, String username, String password, ApiCallback<UserBean> callback) {
        post(context, "/user/login", callback, "username", username, "password", password);
    }

    public static void getUserInfo(Context context, ApiCallback<UserInfoBean> callback) {
        post(context, "/user/getInfo", callback);
    }

    /**
     * The profile owner is sent as target_uid while the form's uid stays the logged-in user, so
     * the two differ when viewing someone else's profile.
     */
    public static void getHomeInfo(Context context, String uid, ApiCallback<HomeInfoBean> callback) {
        post(context, "/user/getHomeInfo", callback, "target_uid", uid);
    }

    /** params: profile fields to change, e.g. home_img. */
    public static void updateUserHome(Context context, Map<String, String> params, ApiCallback<Object> callback) {
        // The map goes in as extra, so each entry becomes its own form field after uid and
        // auth_code; no name/value pairs are passed.
        post(context, "/user/updateHome", params, callback);
    }

    public static void follow(Context context, String uid, ApiCallback<Object> callback) {
        post(context, "/follow/add", callback, "target_uid", uid);
    }

    public static void unfollow(Context context, String uid, ApiCallback<Object> callback) {
        post(context, "/follow/cancel", callback, "target_uid", uid);
    }

    public static void requestShareInfo(Context context, ApiCallback<ShareInfoBean> callback) {
        post(context, "/user/getShareInfo", callback);
    }

    public static void fillInviteCode(Context context, String code, ApiCallback<Object> callback) {
        post(context, "/user/fillInviteCode", callback, "code", code);
    }

    public static void getFireValue(Context context, ApiCallback<FireValueBean> callback) {
        post(context, "/user/getFireValue", callback);
    }

    /** type: "0" as the callers send it. */
    public static void createWxPayOrder(Context context, String price, String type, ApiCallback<WxPayResultBean> callback) {
        // Both payment orders post to the same path and differ only in the fixed pay_way value:
        // "wx" here and "alipay" below.
        post(context, "/pay/createOrder", callback, "price", price, "type", type, "pay_way", "wx");
    }

    public static void createAlipayOrder(Context context, String price, String type, ApiCallback<AlipayResultBean> callback) {
        post(context, "/pay/createOrder", callback, "price", price, "type", type, "pay_way", "alipay");
    }

    public static void getPrizeList(Context context, ApiCallback<PrizeListBean> callback) {
        post(context, "/prize/getList", callback);
    }

    /** Draws once; prize_id "0" is no win. */
    public static void getPrizeId(Context context, ApiCallback<PrizeCreateBean> callback) {
        post(context, "/prize/draw", callback);
    }

    public static void getMyPrizeList(Context context, ApiCallback<MyPrizeListBean> callback) {
        post(context, "/prize/getMyList", callback);
    }

    public static void getTaskList(Context context, String keyword, String page, String size, ApiCallback<BaseListBean<TaskItemBean>> callback) {
        // A null keyword leaves the keyword field out.
        post(context, "/task/getList", callback, "keyword", keyword, "page", page, "size", size);
    }

    public static void getStatistics(Context context, ApiCallback<ReceivedGiftStatisticsBean> callback) {
        post(context, "/gift/getStatistics", callback);
    }

    public static void getReceivedGifts(Context context, String page, String size, ApiCallback<BaseListBean<ReceivedGiftItemBean>> callback) {
        post(context, "/gift/getList", callback, "page", page, "size", size);
    }

    /**
     * One page of the list at path: "/fav/getList", "/hot_video/getList", "/hot_video/getRandList"
     * (videos), "/fans/getList", "/follow/getList" (users).
     */
    public static <T> void getPagedList(Context context, String path, String page, String size, ApiCallback<T> callback) {
        // T comes from the callback, so this one method parses each list path into whatever type
        // the caller declared for it.
        post(context, path, callback, "page", page, "size", size);
    }

    /** path: "/feeds/getPublicList" or "/feeds/getPrivateList". */
    public static void getPersonalVideoList(Context context, String path, String uid, String page, String size, ApiCallback<BaseListBean<PersonalVideoListItemBean>> callback) {
        post(context, path, callback, "target_uid", uid, "page", page, "size", size);
    }

    public static void sendVideo(Context context, String key, String pic, String src, String size, String width, String height, String duration, String isPublic, ApiCallback<Object> callback) {
        // All nine fields are sent as strings; any field left null is omitted.
        post(context, "/feeds/add", callback, "key", key, "pic", pic, "src", src, "size", size, "width", width, "height", height, "duration", duration, "is_public", isPublic);
    }

    /** apiPath: "getList" or "getRandList"; lastId: the last item shown, null for the first page. */
    public static void getIndexVideoList(Context context, String apiPath, String lastId, String size, ApiCallback<BaseListBean<IndexVideoListItemBean>> callback) {
        // apiPath is appended to "/index_video/", giving "/index_video/getList" or
        // "/index_video/getRandList". A null lastId leaves last_id out.
        post(context, "/index_video/" + apiPath, callback, "last_id", lastId, "size", size);
    }

    public static void getBannerList(Context context, ApiCallback<BannerList> callback) {
        post(context, "/banner/getList", callback);
    }

    public static void getLiveList(Context context, String page, String size, ApiCallback<BaseListBean<BannerItem>> callback) {
        post(context, "/live/getList", callback, "page", page, "size", size);
    }

    public static void getDynamicList(Context context, String page, String size, ApiCallback<BaseListBean<DynamicItemBean>> callback) {
        post(context, "/dynamic/getList", callback, "page", page, "size", size);
    }

    public static void getSessionList(Context context, String page, String size, ApiCallback<SessionBean> callback) {
        // Delegates with an empty keyword, which is still sent because only null values are left
        // out.
        getSessionList(context, "", page, size, callback);
    }

    /** keyword: the conversation list's search text ("" for all). */
    public static void getSessionList(Context context, String keyword, String page, String size, ApiCallback<SessionBean> callback) {
        post(context, "/session/getList", callback, "keyword", keyword, "page", page, "size", size);
    }

    /** lastMid: the oldest message shown, "" for the newest page; type as the caller sends it. */
    public static void getMessageList(Context context, String sid, String lastMid, String type, String size, ApiCallback<MessageBean> callback) {
        post(context, "/message/getList", callback, "sid", sid, "last_mid", lastMid, "type", type, "size", size);
    }

    public static void sendMessage(Context context, String targetUid, String content, String type, ApiCallback<SendMessageBean> callback) {
        post(context, "/message/send", callback, "target_uid", targetUid, "content", content, "type", type);
    }

    /** typeName: "1", "2" or "3", the video tabs. */
    public static void fetchVideoList(Context context, String typeName, String page, String size, ApiCallback<BaseListBean<YouListItemBean>> callback) {
        post(context, "/you/getVideoList", callback, "type", typeName, "page", page, "size", size);
    }

    /**
     * First page of a typed list: 1 play list (id), 2 channel (id), 3 search (keyword, sort
     * token), 4 related videos (video id). The reply's params fetch the next page.
     */
    public static void fetchYouList(int type, Context context, String id, String extra, ApiCallback<YouListBean> callback) {
        // The int type is sent as its decimal text through concatenation, so 3 becomes "3". id and
        // the extra value go as id and sp, and each is omitted when null.
        post(context, "/you/getList", callback, "type", type + "", "id", id, "sp", extra);
    }

    public static void search(Context context, String keyword, String sp, ApiCallback<YouListBean> callback) {
        // A search is list type 3, with the keyword in the id field and the sort token as sp.
        fetchYouList(3, context, keyword, sp, callback);
    }

    public static void fetchYouListMore(int type, Context context, YouPageParamsBean params, ApiCallback<YouListBean> callback) {
        // Only type is a name/value pair. Every field of params, which comes from the previous
        // reply, is added through extra, so the page fetched is whatever those fields point at.
        post(context, "/you/getList", params, callback, "type", type + "");
    }

    public static void searchMore(Context context, YouPageParamsBean params, ApiCallback<YouListBean> callback) {
        // The search counterpart of fetchYouListMore, fixed to type 3.
        fetchYouListMore(3, context, params, callback);
    }

    /** The formats a play host offers for a long video. */
    public static void fetchVideoFormats(Context context, String playHost, String videoId, ApiCallback<BaseListBean<VideoFormatBean>> callback) {
        // playHost is put in front of the path. If it starts with "http" the request goes to that
        // host; otherwise it goes to baseUrl + playHost + "/you_host/formats".
        post(context, playHost + "/you_host/formats", callback, "video_id", videoId);
    }

    /** The download link of a video in a format; "" while the server is not ready. */
    public static void fetchVideoInfo(Context context, String videoId, String formatId, ApiCallback<YouDownloadInfoBean> callback) {
        post(context, "/you/getDownUrl", callback, "video_id", videoId, "format_id", formatId);
    }

    public static void getHostList(Context context, ApiCallback<BaseListBean<YouHostListItemBean>> callback) {
        post(context, "/you/getHostList", callback);
    }

    public static void collectVideo(Context context, String videoId, String title, String length, String channelId, String channelName, ApiCallback<Object> callback) {
        // collectVideo, addWatchHistory and reportVideo send the same five fields and differ only
        // in their path.
        post(context, "/you/collect", callback, "video_id", videoId, "title", title, "length", length, "channel_id", channelId, "channel_name", channelName);
    }

    public static void uncollectVideo(Context context, String videoId, ApiCallback<Object> callback) {
        post(context, "/you/uncollect", callback, "video_id", videoId);
    }

    public static void checkVideoCollected(Context context, String videoId, ApiCallback<IsCollectBean> callback) {
        post(context, "/you/isCollect", callback, "video_id", videoId);
    }

    public static void getCollectList(Context context, String uid, String page, String size, ApiCallback<BaseListBean<YouListItemBean>> callback) {
        post(context, "/you/getCollectList", callback, "target_uid", uid, "page", page, "size", size);
    }

    public static void addWatchHistory(Context context, String videoId, String title, String length, String channelId, String channelName, ApiCallback<Object> callback) {
        post(context, "/you/addPlay", callback, "video_id", videoId, "title", title, "length", length, "channel_id", channelId, "channel_name", channelName);
    }

    /** A finished download. */
    public static void reportVideo(Context context, String videoId, String title, String length, String channelId, String channelName, ApiCallback<Object> callback) {
        post(context, "/you/addDown", callback, "video_id", videoId, "title", title, "length", length, "channel_id", channelId, "channel_name", channelName);
    }

    /** pathOrUid: a list path ("/you_new_fav", "/you_new_play", "/you_new_down"), or a user's uid for that user's list. */
    public static void getMoreList(Context context, String pathOrUid, String page, String size, ApiCallback<BaseListBean<YouMoreListItemBean>> callback) {
        // Any value starting with "/" is treated as a path; anything else, null included, is
        // treated as a uid.
        boolean isPath = pathOrUid != null && pathOrUid.startsWith("/");
        // "/you_new_fav" is posted to itself, with target_uid null and so omitted. "10086" goes to
        // "/you_more/getList" with target_uid=10086. A null pathOrUid also goes to
        // "/you_more/getList", without target_uid.
        post(context, isPath ? pathOrUid : "/you_more/getList", callback, "target_uid", isPath ? null : pathOrUid, "page", page, "size", size);
    }

    public static void getSubscribedChannels(Context context, String uid, String page, String size, ApiCallback<BaseListBean<YouSubItemBean>> callback) {
        post(context, "/you/getSubList", callback, "target_uid", uid, "page", page, "size", size);
    }

    /** Channels to subscribe to. */
    public static void getNewSubList(Context context, String page, String size, ApiCallback<BaseListBean<YouSubItemBean>> callback) {
        post(context, "/you/getNewSubList", callback, "page", page, "size", size);
    }

    public static void subscribeChannel(Context context, String channelId, String channelName, String channelPic, ApiCallback<Object> callback) {
        post(context, "/you/subscribe", callback, "channel_id", channelId, "channel_name", channelName, "channel_pic", channelPic);
    }

    public static void unsubscribeChannel(Context context, String channelId, ApiCallback<Object> callback) {
        post(context, "/you/unsubscribe", callback, "channel_id", channelId);
    }

    public static void checkChannelSubscribed(Context context, String channelId, ApiCallback<IsSubBean> callback) {
        post(context, "/you/isSub", callback, "channel_id", channelId);
    }

    /** The channel's name and picture. */
    public static void getChannelInfo(Context context, String channelId, ApiCallback<YouChannelInfoBean> callback) {
        post(context, "/you/getChannelInfo", callback, "channel_id", channelId);
    }

    public static void getSearchHints(Context context, String keyword, ApiCallback<BaseListBean<String>> callback) {
        // The keyword is sent under the name words, as in submitSearchKeyword.
        post(context, "/you/getSearchHints", callback, "words", keyword);
    }

    public static void submitSearchKeyword(Context context, String keyword, ApiCallback<Object> callback) {
        post(context, "/you/addSearch", callback, "words", keyword);
    }

    public static void getSearchHistory(Context context, String page, String size, ApiCallback<BaseListBean<YouSearchHistoryItemBean>> callback) {
        post(context, "/you/getSearchHistory", callback, "page", page, "size", size);
    }

    public static void getAgentInfo(Context context, ApiCallback<AgentInfoBean> callback) {
        post(context, "/agent/getInfo", callback);
    }

    public static void getAgentTerms(Context context, ApiCallback<AgetentTiaokuanBean> callback) {
        post(context, "/agent/getTerms", callback);
    }

    /** How many VIP days the agent balance buys. */
    public static void getExchangeVipDay(Context context, ApiCallback<ExchangeVipDayBean> callback) {
        post(context, "/agent/getExchangeDay", callback);
    }

    public static void exchangeVipDay(Context context, String day, ApiCallback<ExpireDateBean> callback) {
        post(context, "/agent/exchangeVip", callback, "day", day);
    }

    /** type: "0" from the agent balance, "1" from the user's money. */
    public static void applyWithdraw(Context context, String money, String type, ApiCallback<Object> callback) {
        post(context, "/withdraw/apply", callback, "money", money, "type", type);
    }

    public static void getWithdrawList(Context context, String page, String size, ApiCallback<WithDrawListBean> callback) {
        post(context, "/withdraw/getList", callback, "page", page, "size", size);
    }

    public static void getWithdrawState(Context context, ApiCallback<WithdrawStateBean> callback) {
        post(context, "/withdraw/getState", callback);
    }

    public static void getIncomeState(Context context, ApiCallback<IncomeStateBean> callback) {
        post(context, "/agent/getIncomeState", callback);
    }

    public static void getIncomeList(Context context, String page, String size, ApiCallback<IncomeListBean> callback) {
        post(context, "/agent/getIncomeList", callback, "page", page, "size", size);
    }

    public static void getInviteState(Context context, ApiCallback<InviteStateBean> callback) {
        post(context, "/agent/getInviteState", callback);
    }

    public static void getInviteList(Context context, String page, String size, ApiCallback<InviteListBean> callback) {
        post(context, "/agent/getInviteList", callback, "page", page, "size", size);
    }

    public static void getChannelState(Context context, ApiCallback<ChannelStateBean> callback) {
        post(context, "/agent/getChannelState", callback);
    }

    public static void getChannelList(Context context, String page, String size, ApiCallback<ChannelListBean> callback) {
        post(context, "/agent/getChannelList", callback, "page", page, "size", size);
    }

    /** type "3": the code for adding a channel. */
    public static void sendVerifyCode(Context context, String type, String mobile, ApiCallback<Object> callback) {
        post(context, "/sms/send", callback, "type", type, "mobile", mobile);
    }

    public static void addChannel(Context context, String mobile, String code, ApiCallback<Object> callback) {
        post(context, "/agent/addChannel", callback, "mobile", mobile, "code", code);
    }
}
