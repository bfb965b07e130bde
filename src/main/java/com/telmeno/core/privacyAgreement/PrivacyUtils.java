/*
 * Answers channel questions from the SDK's current channel string. Some checks compare it with the
 * channels configured in SceneAdParams or with a literal id, and the BeforeDialog group turns
 * those matches and a numeric range into per-feature flags. Every check reads SceneAdSdk state on
 * each call.
 */
package com.telmeno.core.privacyAgreement;

import com.telmeno.core.adcore.core.SceneAdParams;
import com.telmeno.core.adcore.core.SceneAdSdk;

public class PrivacyUtils {

    public static boolean isXiaomiChannel() {
        if (SceneAdSdk.getCurChannel().equals(SceneAdSdk.getParams().getXiaomiChannel())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isYingyongbaoChannel() {
        if (SceneAdSdk.getCurChannel().equals(SceneAdSdk.getParams().getYingyongbaoChannel())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHuaweiChannel() {
        // Matches only the literal channel string "64"; no configured parameter is consulted.
        if (SceneAdSdk.getCurChannel().equals("64")) {
            return true;
        } else {
            return false;
        }
    }

    public static class BeforeDialog {


        /**
         * Returns true whatever the channel.
         */
        public static boolean isForbiddenGetOaid() {
            return true;
        }

        public static boolean isForbiddenGetPackageInfo() {
            String curChannel = SceneAdSdk.getCurChannel();
            final SceneAdParams params = SceneAdSdk.getParams();
            // True when the current channel equals either of the two channels configured in
            // params.
            if (curChannel.equals(params.getYingyongbaoChannel()) || curChannel.equals(params.getXiaomiChannel())) {
                return true;
            }
            return false;
        }

        public static boolean isForbiddenGetSim() {
            String curChannel = SceneAdSdk.getCurChannel();
            int channelNumber = 0;
            try {
                // A non-numeric channel leaves channelNumber at 0 and so returns true. For
                // example, "65" gives false unless it equals the configured channel checked first,
                // while "80" or "abc" give true.
                channelNumber = Integer.parseInt(curChannel);
            } catch (Exception e) {

            }
            if(PrivacyUtils.isXiaomiChannel())
                return true;
            else return channelNumber < 62 || channelNumber > 72;
        }


        public static boolean isForbiddenUA() {
            String curChannel = SceneAdSdk.getCurChannel();
            if (   curChannel.equals(SceneAdSdk.getParams().getXiaomiChannel())
                    || curChannel.equals("63")
            ) {
                return true;
            }
            return false;
        }
    }

    /**
     * 是否应用市场渠道
     */
    private static boolean isMarketChannel() {
        String curChannel = SceneAdSdk.getCurChannel();
        int channelNumber = 0;
        try {
            channelNumber = Integer.parseInt(curChannel);
        } catch (Exception e) {

        }
        // The range is inclusive: "62" and "72" count, while "61" or an unparsable channel (read
        // as 0) does not.
        return channelNumber >= 62 && channelNumber <= 72;
    }
}
