// Stand-in for the MSA OAID SDK's com.bun.miitmdid.content.ContextKeeper (an AAR no registry serves):
// gives the application context, found through utilcode's Utils.getApp().
package com.bun.miitmdid.content;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class ContextKeeper {
    public static Context getApplicationContext() {
        return Utils.getApp();
    }
}
