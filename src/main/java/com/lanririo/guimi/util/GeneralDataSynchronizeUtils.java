/*
 * A lazily created singleton that limits how often the nickname-remark sync runs. It stores the
 * last sync time in preferences and asks NicknameRemarkManager for the remarks only after the
 * interval has passed.
 */
package com.lanririo.guimi.util;

import com.lanririo.guimi.vo.NicknameRemarkManager;

public class GeneralDataSynchronizeUtils {

    private GeneralDataSynchronizeUtils() {

    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, once and
     * thread-safely.
     */
    private static class GeneralDataUtilsHolder {
        private static final GeneralDataSynchronizeUtils INSTANCE = new GeneralDataSynchronizeUtils();
    }

    public static GeneralDataSynchronizeUtils getInstance() {
        return GeneralDataUtilsHolder.INSTANCE;
    }

    public void synchronizeData() {
        //上次同步数据的时间
        long lastSyncTime = PrefUtils.getLong("last_synchronize_time", 0L);

        // 72*60*1000 is 4,320,000 ms (72 minutes). With no stored value the default 0 always
        // passes. The timestamp is written before the fetch starts, so the next attempt waits a
        // full interval whatever the fetch result.
        if (System.currentTimeMillis() - lastSyncTime > 72 * 60 * 1000) {
            LogUtils.log("sss", "synchronizeData : true");
            PrefUtils.putLong("last_synchronize_time", System.currentTimeMillis());
            //同步备注名信息
            NicknameRemarkManager.getInstance().getMyRemarksInfo(true);

        }
    }
}
