/*
 * Wraps event properties for the analytics SDK and passes them to StatisticsDataApi's track. The
 * two overloads form one path: the key/value form builds a one-entry JSONObject and then calls the
 * JSONObject form.
 */
package velmetia.demo.bulesky.xmile.report;

import com.telmeno.core.sensorsdata.StatisticsDataApi;

import org.json.JSONException;
import org.json.JSONObject;

import velmetia.demo.bulesky.utils.LogUtil;

/** Hands the app's events to the analytics SDK (Sensors, "ShenCe"). */
public class ReportUtil {

    /**
     * If put throws, the error is logged and nothing is tracked for that call.
     */
    public static void reportByShenCe(String event, String key, String value) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            reportByShenCe(event, properties);
        } catch (JSONException e) {
            LogUtil.e("ReportUtil::reportByShenCe->" + e.getMessage());
        }
    }

    public static void reportByShenCe(String event, JSONObject properties) {
        StatisticsDataApi.getInstance().track(event, properties);
    }
}
