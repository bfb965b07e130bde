/*
 * Writes each bid result as one debug log line under the tag xmscenesdk_BID_RECORD, through a
 * single shared instance; nothing is stored or sent elsewhere.
 */
package com.telmeno.core.adcore.core.managers;

import com.telmeno.core.base.utils.log.LogUtils;

/** Logs bid results that no event carries, e.g. an ad that loaded after its group's window closed. */
public class BidRecordManager {
    private static final BidRecordManager INSTANCE = new BidRecordManager();

    public static BidRecordManager getInstance() {
        return INSTANCE;
    }

    public void recordBidResult(boolean win, String sessionId, String sourceSessionId, String adPosId, String positionId,
                                int positionType, double trueEcpm, String sourceId, boolean isCache, long time) {
        // The line starts with win or lose and then lists the fields, e.g. "lose session=s1
        // source=x/s2 adPos=p position=q type=3 ecpm=1.5 cache=false time=0".
        LogUtils.logd("xmscenesdk_BID_RECORD", (win ? "win" : "lose") + " session=" + sessionId + " source=" + sourceId
                + "/" + sourceSessionId + " adPos=" + adPosId + " position=" + positionId + " type=" + positionType
                + " ecpm=" + trueEcpm + " cache=" + isCache + " time=" + time);
    }
}
