/*
 * Sends Volley requests whose bodies carry a {code, msg, sys_time, data} envelope and reports each
 * outcome to a NetworkCallback. Builder collects context and method, and setHeaders freezes them
 * into a RequestBuilder, which then takes the url and parse mode before send. send checks
 * connectivity and queues a Request through RequestManager under the tag. The bytes are turned
 * into text on Volley's worker thread, and the envelope is decoded on delivery.
 */
package com.pelrezo.framework.network.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelrezo.framework.network.DataWrapper;
import com.pelrezo.framework.network.error.NetworkErrorCode;
import com.pelrezo.framework.network.net.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 网络请求的构建与发送。Builder 给出 context、method 和 headers，RequestBuilder 给出地址和返回的解析方式。
 */
public class NetworkManager {

  private static final Gson GSON = new Gson();

  public static class Builder {
    private Context context;
    private int method;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    /**
     * Volley's Request.Method values: 0 GET, 1 POST. Parameters travel in the url query.
     */
    public Builder setMethod(int method) {
      this.method = method;
      return this;
    }

    /**
     * Context and method are copied now, so later setContext or setMethod calls do not reach the
     * returned RequestBuilder.
     */
    public RequestBuilder setHeaders(Map<String, String> headers) {
      return new RequestBuilder(context, method, headers);
    }
  }

  public static class RequestBuilder {
    private final Context context;
    private final int method;
    private final Map<String, String> headers;
    private String url;
    private TypeToken<?> typeToken;
    private boolean asString;

    RequestBuilder(Context context, int method, Map<String, String> headers) {
      this.context = context;
      this.method = method;
      this.headers = headers;
    }

    public RequestBuilder pathUrl(String url) {
      this.url = url;
      return this;
    }

    /**
     * The callback gets the envelope mapped into the type given to mappingInto.
     */
    public RequestBuilder fromJsonObject() {
      asString = false;
      return this;
    }

    /**
     * The token must describe DataWrapper or a subclass, because deliverResponse casts the parsed
     * value to DataWrapper<?>; for example new TypeToken<DataWrapper<InfinityModel>>(){}.
     */
    public RequestBuilder mappingInto(TypeToken<?> typeToken) {
      this.typeToken = typeToken;
      return this;
    }

    /**
     * The callback gets the raw response body.
     */
    public RequestBuilder fromJSONString() {
      asString = true;
      return this;
    }

    /**
     * Answers on the main thread. A non-zero envelope code reaches onRequestError with the
     * envelope's code and msg; no network, a failed request and an unreadable body reach it with
     * the NetworkErrorCode values.
     */
    public <T> void send(String tag, final NetworkCallback<T> callback) {
      // Checked on the calling thread, so when offline the callback runs before send returns, on
      // the caller's thread, and nothing is queued.
      if (NetworkUtils.getNetworkType(context) == 0) {
        callback.onRequestError(NetworkErrorCode.NET_CONNECTION_NONE.getCode(),
            NetworkErrorCode.NET_CONNECTION_NONE.getDescription());
        return;
      }
      // HTTP error statuses and the charset error below also land here, all with one fixed code;
      // the server's own message is not read.
      Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          callback.onRequestError(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(),
              NetworkErrorCode.NET_CONNECTION_ERROR.getDescription());
        }
      }) {
        @Override
        public Map<String, String> getHeaders() {
          return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
          // parseCharset takes the charset from Content-Type and falls back to UTF-8 when none is
          // given.
          try {
            // Not cached: every call reads the server again.
            return Response.success(new String(response.data,
                HttpHeaderParser.parseCharset(response.headers, "UTF-8")), null);
          } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(e));
          }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void deliverResponse(String body) {
          DataWrapper<?> wrapper;
          try {
            // Raw mode and a missing token both parse with DataWrapper.class, which leaves data as
            // Gson's generic maps. Raw mode still reads code, so a non-zero code goes to
            // onRequestError even when the caller asked for the string.
            wrapper = GSON.fromJson(body, typeToken != null && !asString ? typeToken.getType() : DataWrapper.class);
          } catch (JsonParseException e) {
            // Only JsonParseException is caught; Gson also returns null for an empty body, and
            // both cases end in the parse-error branch.
            wrapper = null;
          }
          if (wrapper == null) {
            callback.onRequestError(NetworkErrorCode.JSON_PARASE_ERROR.getCode(),
                NetworkErrorCode.JSON_PARASE_ERROR.getDescription());
          } else if (wrapper.code != 0) {
            callback.onRequestError(wrapper.code, wrapper.msg);
          } else {
            // T must be String in raw mode and the token's type otherwise; the unchecked cast does
            // not check this.
            callback.onRequestSuccess((T) (asString ? body : wrapper));
          }
        }
      };
      RequestManager.getInstance(context).addRequest(request, tag);
    }
  }
}
