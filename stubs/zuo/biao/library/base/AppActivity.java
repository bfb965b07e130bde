// Stand-in for ZBLibrary's zuo.biao.library.base.AppActivity (a library not served by any registry):
// only the static current-activity field that the app reads.
package zuo.biao.library.base;

import android.app.Activity;

public class AppActivity {
    /** The activity currently in front; the application keeps it up to date. */
    public static Activity Inst;
}
