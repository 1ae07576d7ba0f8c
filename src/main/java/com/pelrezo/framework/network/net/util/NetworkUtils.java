/*
 * Maps the active connection to a small code. NetworkManager checks this code before every request
 * so that it fails fast when the device is offline.
 */
package com.pelrezo.framework.network.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtils {

  /**
   * 0 没有网络，1 wifi，2 2G，3 3G，4 4G. A mobile network of unknown generation counts as 3G.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when the device has no default network.
    NetworkInfo info = manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return 0;
    }
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      return 1;
    }
    // Every connected non-WiFi network reaches this switch, not only mobile ones, and any subtype
    // not listed below falls to default and returns 3.
    switch (info.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 2;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return 4;
      default:
        return 3;
    }
  }
}
