/*
 * Callback with two outcomes: a typed body on success, or an int code and message on error.
 */
package com.pelrezo.framework.network.volley;

/**
 *
 * 通过这个把网络请求回来返回的结构二次封装下
 * @param <T>
 */
public interface NetworkCallback<T> {

  void onRequestSuccess(T body);

  void onRequestError(int code, String msg);
}
