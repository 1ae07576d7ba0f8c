/*
 * Turns request headers into a NetworkManager request builder preset with the stored context, the
 * GET method and the header map.
 */
package com.pelrezo.framework.network.volley;

import android.content.Context;

import com.android.volley.Request;

/**
 *
 * 网络请求的工厂类
 */
public final class NetworkRequestFactory {
  private static final String TAG = NetworkRequestFactory.class.getSimpleName();
  private final Context context;

  NetworkRequestFactory(Context context) {
    this.context = context;
  }


  /**
   * headers must be non-null, because getHeaders is called on it directly.
   */
  public NetworkManager.RequestBuilder createRequest(RequestHeaders headers) {
    return  new NetworkManager.Builder()
        .setContext(context)
        .setMethod(Request.Method.GET)
        .setHeaders(headers.getHeaders());
  }




}
