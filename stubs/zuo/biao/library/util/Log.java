// Stand-in for ZBLibrary's zuo.biao.library.util.Log (a library not served by any registry):
// hands on to android.util.Log.
package zuo.biao.library.util;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
