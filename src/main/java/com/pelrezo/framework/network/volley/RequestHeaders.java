/*
 * Collects header name-value pairs in a builder and hands its HashMap to the built RequestHeaders.
 */
package com.pelrezo.framework.network.volley;

import java.util.HashMap;

/**
 * 封装request 的 Headers
 */

public final class RequestHeaders {

  private final HashMap<String, String> headers;



  public RequestHeaders(RequestHeadersBuilder builder){
    // Keeps the builder's own map, not a copy, so later add calls on that builder also change
    // these headers.
    headers = builder.headers;
  }


  public HashMap<String, String> getHeaders() {
    return headers;
  }

  public static class RequestHeadersBuilder {
    private String key;
    private String value;
    private HashMap<String, String> headers = new HashMap<>();


    public RequestHeadersBuilder add(String key, String value) {
      // A repeated key replaces the earlier value, as HashMap.put does.
      headers.put(key, value);
      return this;
    }

    public RequestHeaders build() {
      return new RequestHeaders(this);
    }
  }
}
