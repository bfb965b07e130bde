// Stand-in for JCore's cn.jiguang.api.utils.JCollectionAuth (the JPush push service is not rebuilt):
// keeps whether the SDK may collect device data.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth = true;

    public static void setAuth(Context context, boolean auth) {
        // The flag is only stored and nothing here reads it, while JCore's setAuth decides whether
        // the SDK may collect device data at all.
        JCollectionAuth.auth = auth;
    }
}
