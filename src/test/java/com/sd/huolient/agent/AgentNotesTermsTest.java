/*
 * Checks two agent screens against the local backend. The notes list shows a heading row followed
 * by body rows, and the terms screen shows the backend's terms text as plain lines. The backend is
 * started before each test and stopped after it, so every test begins with it running.
 */
package com.sd.huolient.agent;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sd.huolient.R;

import app.network.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AgentNotesTermsTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void notesListTheirHeadingsAndBodies() throws Exception {
        AgentNotesActivity activity = Robolectric.buildActivity(AgentNotesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The wait is for position 1's view holder, not just for any items, because text()
        // dereferences the holder directly and an unbound position gives null.
        Backend.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // There are twenty rows in all; row 0 is the heading and row 1 the first body.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("渠道说明：", text(list, 0));
        // body lines are indented with a full-width space, the trailing newline too
        assertEquals("　用户注册后，即为一级代理，代理可以添加一级渠道，一级渠道可以添加二级渠道，最多三级，不可往下发展。\n　", text(list, 1));
    }

    @Test
    public void termsFromTheBackendShowAsPlainLines() throws Exception {
        AgentTermsActivity activity = Robolectric.buildActivity(AgentTermsActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.terms);
        // The terms arrive from the backend after setup, so the wait ends as soon as the view
        // holds any character.
        Backend.idleUntil(() -> terms.length() > 0);
        assertEquals("代理条款\n1. 代理按邀请用户的消费获得分成。\n2. 余额可提现到支付宝或兑换会员。", terms.getText().toString());
    }

    /**
     * Reads the content text of a row, which must already be bound on screen or the holder lookup
     * returns null.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content)).getText().toString();
    }
}
