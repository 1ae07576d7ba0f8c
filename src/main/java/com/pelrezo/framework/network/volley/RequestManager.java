package com.pelrezo.framework.network.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

public class RequestManager {

  private static final String TAG = RequestManager.class.getSimpleName();
  private static volatile RequestManager instance;
  private final Context context;
  private RequestQueue requestQueue;


  /**
   * Double-checked locking on a volatile field. Only the first caller's context is kept, and later
   * contexts are ignored.
   */
  public static RequestManager getInstance(Context context) {
    if (instance == null) {
      synchronized (RequestManager.class) {
        if (instance == null) {
          instance = new RequestManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * Public, so instances made here bypass the shared one and get their own queue.
   */
  public RequestManager(Context context) {
    this.context = context;
  }

  /**
   * A new policy object is built for every request rather than shared.
   */
  public DefaultRetryPolicy createRetryPolicy(){
    // 20 s timeout, no retries, backoff multiplier 1
    return new DefaultRetryPolicy(
        (int)TimeUnit.SECONDS.toMillis(20),
        0,
        1.0F);
  }

  public RequestQueue getRequestQueue() {
    // lazy initialize the request queue, the queue instance will be
    // created when it is accessed for the first time
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context);
    }
    return requestQueue;
  }

  /**
   * Any tag or retry policy already set on the request is overwritten here. Null and empty tags
   * both fall back to the class name.
   */
  public <T> void addRequest(Request<T> request, String tag) {
    // bind a tag to this request, falling back to the default tag
    request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

    // set a retry policy
    request.setRetryPolicy(createRetryPolicy());

    // add the request to the RequestQueue
    getRequestQueue().add(request);
  }
}
