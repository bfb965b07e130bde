// Stand-in for ZBLibrary's zuo.biao.library.util.DataKeeper (a library not served by any registry):
// init keeps the application context for the library's stored data.
package zuo.biao.library.util;

import android.content.Context;

public class DataKeeper {
    private static Context context;

    public static void init(Context context) {
        DataKeeper.context = context.getApplicationContext();
    }
}
