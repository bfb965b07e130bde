/*
 * Checks how the channel string given to SceneAdSdk.init decides PrivacyUtils' channel checks and
 * its before-dialog prohibitions. Each test walks a table of cases: it re-inits the SDK with a
 * channel, then joins the boolean results into one space-separated string and compares it with the
 * expected one.
 */
package com.telmeno.core.privacyAgreement;

import static org.junit.Assert.assertEquals;

import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;

import org.junit.Test;

public class PrivacyUtilsTest {

    /**
     * Passes a null context; the Xiaomi and Yingyongbao channel ids are always "68" and "66", so
     * each case's channel is compared against these two.
     */
    private static void channel(String channel) {
        SceneAdSdk.init(null, new SceneAdParams().setChannel(channel).setXiaomiChannel("68").setYingyongbaoChannel("66"));
    }

    /** xiaomi, yingyongbao, huawei for each channel. */
    @Test
    public void channelTests() {
        // Each row is a channel and the expected "xiaomi yingyongbao huawei" flags; for example
        // "68" equals the Xiaomi id, so only the first flag is true.
        String[][] cases = {{"68", "true false false"}, {"66", "false true false"}, {"64", "false false true"}, {"63", "false false false"}};
        for (String[] c : cases) {
            channel(c[0]);
            // The channel is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[1], PrivacyUtils.isXiaomiChannel() + " " + PrivacyUtils.isYingyongbaoChannel() + " " + PrivacyUtils.isHuaweiChannel());
        }
    }

    /** oaid, package info, sim, UA forbidden before the privacy dialog, for each channel. */
    @Test
    public void beforeDialogGatesPerChannel() {
        // Flags are in the order oaid, package info, SIM, UA; "62" and "72" expect SIM allowed,
        // while their neighbours "61" and "73" expect it forbidden, so both ends of the range are
        // checked.
        String[][] cases = {
                {"68", "true true true true"},    // Xiaomi: all forbidden
                {"66", "true true false false"},  // Yingyongbao: package info
                {"63", "true false false true"},  // UA forbidden on 63
                {"62", "true false false false"}, // market range 62..72 may read the SIM
                {"72", "true false false false"},
                {"61", "true false true false"},
                {"73", "true false true false"},
                {"abc", "true false true false"}, // unparsable counts as 0
        };
        for (String[] c : cases) {
            channel(c[0]);
            assertEquals(c[0], c[1], PrivacyUtils.BeforeDialog.isForbiddenGetOaid() + " "
                    + PrivacyUtils.BeforeDialog.isForbiddenGetPackageInfo() + " "
                    + PrivacyUtils.BeforeDialog.isForbiddenGetSim() + " "
                    + PrivacyUtils.BeforeDialog.isForbiddenUA());
        }
    }
}
