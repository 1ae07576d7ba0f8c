/*
 * Generic response envelope that Gson fills by field name; data takes whatever type the caller's
 * TypeToken names.
 */
package com.pelrezo.framework.network;

/**
 * 接口返回的统一外层结构 {code, msg, sys_time, data}。code 0 为成功。
 */
public class DataWrapper<T> {

  public int code;
  public String msg;
  /**
   * Server time of the response, "yyyy-MM-dd HH:mm:ss".
   */
  public String sys_time;
  public T data;

  public T getData() {
    return data;
  }
}
