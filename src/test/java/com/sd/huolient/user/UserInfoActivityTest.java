/*
 * Tests that UserInfoActivity loads the signed-in profile, takes a province and then a city from
 * two list dialogs, and saves the intro, the Alipay account and the city. The results are checked
 * in two places: the user info stored locally in AppState and the home info fetched back from the
 * Backend test server. Both the local save and the server request must therefore succeed.
 */
package com.sd.huolient.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.HomeInfoBean;
import com.sd.huolient.interact.UserTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Clicks the item with this exact text in the latest dialog's list, and throws AssertionError
     * if it is absent. The second call reads the dialog that the first pick opened.
     */
    private static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void theEditedProfileAndAlipayAccountAreSaved() throws Exception {
        UserTests.logIn("阿杰", "abc123");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.info_username);
        // Waiting for the loaded name means the profile has filled the form before the fields are
        // typed into.
        Backend.idleUntil(() -> name.getText().toString().equals("阿杰"));

        ((EditText) activity.findViewById(R.id.info_intro)).setText("风光摄影");
        ((EditText) activity.findViewById(R.id.info_zfb)).setText("ajie@example.com");
        activity.findViewById(R.id.info_city).performClick();
        pick("四川");
        pick("成都");
        // The field shows the province and the city joined by a space.
        assertEquals("四川 成都", ((TextView) activity.findViewById(R.id.info_city)).getText().toString());
        activity.findViewById(R.id.info_save).performClick();
        // The screen finishes once saving succeeds, so isFinishing marks the save as done.
        Backend.idleUntil(activity::isFinishing);

        assertEquals("ajie@example.com", AppState.getUserInfo(activity).getZfb());
        AtomicReference<HomeInfoBean> home = new AtomicReference<>();
        // Reads back the profile of the account that was edited, by its id 10002.
        VideoApi.getHomeInfo(activity, "10002", new ApiCallback<HomeInfoBean>(activity) {
            @Override
            public void onSuccess(HomeInfoBean info) {
                home.set(info);
            }
        });
        Backend.idleUntil(() -> home.get() != null);
        assertEquals("风光摄影", home.get().getIntro());
        // The server's home info holds only the city, without the province.
        assertEquals("成都", home.get().getCity());
    }
}
