// Stands in for the Gensee SDK's RtSdk (the live SDK's native library loader).
package com.gensee.room;

public class RtSdk {

    public static void loadLibrarys() {
        // The stand-in has no native libraries to load.
    }
}
