/*
 * Two static helpers with no link between them: one places and scales an ad container, and the
 * other compares two times by calendar day.
 */
package velmetia.demo.bulesky.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Calendar;

public class Utils {

    /**
     * Places an ad container: a top of 0 or more becomes its top margin (a negative top leaves the
     * layout's own), and the container is scaled by scaleX and scaleY.
     */
    public static void setViewPosition(FrameLayout view, int top, float scaleX, float scaleY) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The margin is set only when the params carry margins, and setting the params again makes
        // the view lay out anew. The scaling below applies either way.
        if (top >= 0 && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
            view.setLayoutParams(params);
        }
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /** Whether two epoch-millisecond times fall on the same local calendar day. */
    public static boolean isSameDay(long time1, long time2) {
        // Both calendars use the device's default time zone, so the answer depends on that zone.
        // Comparing the year as well keeps the same day number in two different years apart.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
