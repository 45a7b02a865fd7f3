/*
 * Checks how VideoApi calls report back through ApiCallback against the local backend server. It
 * covers a success as a logged-in user, refusals from the server, and a transport failure with the
 * server stopped. Callbacks append to the got list, and each test waits with Backend.idleUntil for
 * the expected number of entries. Success callbacks also record Looper.myLooper(), so the thread a
 * result arrives on can be checked.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoApiTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The recorder appends entries in pairs, so a wait for size 2 means one callback has run.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Records onSuccess (data, thread) or onError (throwable, message). */
    private <T> ApiCallback<T> recordOnError() {
        // Overrides onError, while the login case below overrides onFailure; the refusal test
        // checks that a server refusal reaches either one.
        return new ApiCallback<T>(app) {
            @Override
            public void onSuccess(T data) {
                got.add(data);
                got.add(Looper.myLooper());
            }

            @Override
            public void onError(Throwable e, String msg) {
                got.add(e);
                got.add(msg);
            }
        };
    }

    @Test
    public void loggedInCallDeliversTheDeclaredBeanOnTheMainThread() throws Exception {
        Backend.logIn("小雨", "123456");
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean info) {
                got.add(info);
                got.add(Looper.myLooper());
            }
        });
        Backend.idleUntil(() -> got.size() == 2);
        assertEquals("88.50", ((UserInfoBean) got.get(0)).getMoney());
        // assertSame shows the success callback ran on the main looper.
        assertSame(Looper.getMainLooper(), got.get(1));

        got.clear();
        VideoApi.getPagedList(app, "/fav/getList", "1", "30", new ApiCallback<BaseListBean<HotVideoListItemBean>>(app) {
            @Override
            public void onSuccess(BaseListBean<HotVideoListItemBean> page) {
                got.addAll(page.getList());
            }
        });
        Backend.idleUntil(() -> !got.isEmpty());
        HotVideoListItemBean first = (HotVideoListItemBean) got.get(0);
        assertEquals("1", first.getIs_fav());
        assertTrue(first.getPic().startsWith(Backend.server.url()));
    }

    @Test
    public void serverRefusalShowsItsMessageAndReachesEitherFailureOverride() throws Exception {
        // Backend.start logged everyone out, so the server refuses. onError gets a null throwable
        // and the server's message, which also appears as a toast.
        VideoApi.getUserInfo(app, recordOnError());
        Backend.idleUntil(() -> got.size() == 2);
        assertNull(got.get(0));
        assertEquals("请先登录", got.get(1));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        got.clear();
        // A wrong password for a seeded user; this callback overrides onFailure instead of onError
        // and still receives the server's message.
        VideoApi.login(app, "小雨", "wrong", new ApiCallback<UserBean>(app) {
            @Override
            public void onSuccess(UserBean data) {
                got.add(data);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                got.add(msg);
            }
        });
        Backend.idleUntil(() -> !got.isEmpty());
        assertEquals("用户名或密码错误", got.get(0));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transportFailureReachesTheCallerWithAMessageAndNoNotice() throws Exception {
        // Stopping the server before the call makes the request fail at the transport level rather
        // than being refused by the server.
        Backend.stop();
        VideoApi.requestConfig(app, recordOnError());
        Backend.idleUntil(() -> got.size() == 2);
        // Unlike a server refusal, this failure carries a throwable, and no toast is shown for it.
        assertNotNull(got.get(0));
        assertEquals("网络连接失败", got.get(1));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
