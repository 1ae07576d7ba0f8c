/*
 * Wraps the label in a new single-entry map and forwards it with the event id; the context
 * argument is not used.
 */
package sina.com.cn.courseplugin.tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Event reporting for plugin screens. Each event goes to the host's analytics object through
 * SensorStatisticsHelper, with the label under "label".
 */
public class StatisticsHelper {

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, Object> map = new HashMap<>();
        // HashMap accepts null values, so a null label is still put under "label".
        map.put("label", label);
        SensorStatisticsHelper.reportEvent(eventId, map);
    }
}
