/*
 * Checks that a logged-in home screen stays open and registers itself as the static main activity.
 * Its last tab must show the invite code, the invite figures, the reward and the member figure as
 * one run of screen text. The level-one invite count must carry a single foreground colour span
 * that covers just the number.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loggedInHomeShowsTheInviteFigures() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-in start does not finish the screen.
        assertFalse(activity.isFinishing());
        assertEquals(activity, MainActivity.getMainActivity());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tabs);
        // The last child of the tab bar opens the tab whose text is checked below.
        Host.click(tabs.getChildAt(tabs.getChildCount() - 1));

        String screen = Host.screenText(activity);
        // The rendered text is also the failure message, so a mismatch shows what was on screen.
        assertTrue(screen, screen.contains("我的\n我的邀请码1000001\n一级邀请：0\n奖励：36.5\n二级邀请：0\n会员：2\n"));
        TextView levelOne = (TextView) activity.findViewById(R.id.layout_one_level_invite).findViewById(R.id.content_txt_1);
        Spanned text = (Spanned) levelOne.getText();
        // Only the first colour span is read; it must cover exactly the "0" count.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FFF9BD2E"), span.getForegroundColor());
        assertEquals("0", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }
}
