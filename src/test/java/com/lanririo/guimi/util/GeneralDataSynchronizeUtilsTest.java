/*
 * Checks that the general data sync runs at most once in a 72-minute window, measured from the
 * last sync time stored in prefs. A stored time 71 minutes old blocks the sync and leaves the time
 * unchanged. A time 73 minutes old lets the sync run, stamps the current time and loads remark
 * names from the backend.
 */
package com.lanririo.guimi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.vo.NicknameRemarkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralDataSynchronizeUtilsTest {

    /**
     * One minute in milliseconds, to match the stored timestamp.
     */
    private static final long MINUTE = 60 * 1000;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        // The sync runs for this logged-in account, whose remark names the backend holds.
        Host.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void syncsTheRemarkNamesAtMostOncePer72Minutes() {
        long recent = System.currentTimeMillis() - 71 * MINUTE;
        PrefUtils.putLong("last_synchronize_time", recent);
        GeneralDataSynchronizeUtils.getInstance().synchronizeData();
        // The unchanged timestamp proves that no sync ran inside the window.
        assertEquals(recent, PrefUtils.getLong("last_synchronize_time", 0L));

        PrefUtils.putLong("last_synchronize_time", System.currentTimeMillis() - 73 * MINUTE);
        long before = System.currentTimeMillis();
        GeneralDataSynchronizeUtils.getInstance().synchronizeData();
        // The new stamp is taken during the call, so it is at least the time read just before it.
        assertTrue(PrefUtils.getLong("last_synchronize_time", 0L) >= before);
        NicknameRemarkManager remarks = NicknameRemarkManager.getInstance();
        // Remarks arrive asynchronously, so the test waits until the remark name for 1000002
        // appears.
        Host.idleUntil(() -> remarks.getRemarkName("1000002", "阿木").equals("木头"));
        // An account with no remark gets back the fallback name passed in.
        assertEquals("小蓝", remarks.getRemarkName("1000001", "小蓝"));
    }
}
