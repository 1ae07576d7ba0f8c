// Stands in for the Sensors Analytics SDK's SensorsDataAPI (only its debug modes are named).
package com.sensorsdata.analytics.android.sdk;

public class SensorsDataAPI {

    public enum DebugMode {
        /**
         * Only DEBUG_OFF exists here; the Sensors SDK also has DEBUG_ONLY and DEBUG_AND_TRACK.
         */
        DEBUG_OFF
    }
}
