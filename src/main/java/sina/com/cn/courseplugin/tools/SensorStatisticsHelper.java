/*
 * Static reporter that forwards a key and an optional attribute map to an action method on the
 * host's statistics object. The field handle is found on first use and cached in a static. A null
 * map selects the single-argument action overload.
 */
package sina.com.cn.courseplugin.tools;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reports events to the object held in field sensorStatisticEvent of RePlugin.getHostContext()'s result, all through
 * reflection.
 */
public class SensorStatisticsHelper {

    private static Field sensorStatisticEventField ;

    // 通过反射调用宿主的统计对象上报事件
    public static void reportEvent(String key, Map<String, Object> map) {
        try {
            // If the lookup throws, the field stays null and the next call tries again.
            if (sensorStatisticEventField == null) {
                Class clazz = RePlugin.getHostContext().getClass();
                sensorStatisticEventField = clazz.getDeclaredField("sensorStatisticEvent");
            }
            if (map != null) {
                // The field must be accessible without setAccessible; otherwise
                // IllegalAccessException is printed and the event is dropped.
                Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
                // Map.class matches only a host method whose second parameter is declared as Map,
                // not as HashMap or another subtype.
                Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("action" , String.class , Map.class);
                sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()) , key , map);
            }else {
                Class sensorStatisticHandleClazz = sensorStatisticEventField.get(RePlugin.getHostContext()).getClass();
                Method sensorStatisticActionMethod = sensorStatisticHandleClazz.getDeclaredMethod("action" , String.class);
                sensorStatisticActionMethod.invoke(sensorStatisticEventField.get(RePlugin.getHostContext()) , key);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    public static void reportEvent(String key) {
        reportEvent(key , null);
    }
}
