// Stands in for the host app's context, whose field sensorStatisticEvent the plug-in reads by reflection.
package com.sina.licaishi;

import android.content.Context;
import android.content.ContextWrapper;

public class HostContext extends ContextWrapper {
    public final SensorStatisticEvent sensorStatisticEvent = new SensorStatisticEvent();

    public HostContext(Context base) {
        super(base);
    }
}
