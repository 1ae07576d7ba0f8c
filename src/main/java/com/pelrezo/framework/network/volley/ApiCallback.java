/*
 * Callback with two outcomes: a typed body on success, or an int code and message on failure.
 */
package com.pelrezo.framework.network.volley;

/**
 * 请求回调父类
 */
public interface ApiCallback<T> {

  void onSuccess(T body);

  void onFailure(int code, String msg);
}
