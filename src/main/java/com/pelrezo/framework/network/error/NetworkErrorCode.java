/*
 * Lists network and server error cases, each pairing a negative int code with a message that
 * getDescription returns.
 */
package com.pelrezo.framework.network.error;

/**
 * 网络错误状态码集合
 */

public enum NetworkErrorCode {

  NET_CONNECTION_ERROR(-9999, "网络请求失败"),

  NET_CONNECTION_EMPTY(-10000,"找不到任何结果"),

  NET_CONNECTION_NONE(-10001,"你还没有连上网"),

  JSON_PARASE_ERROR(-10002,"json 解析错误"),

  ASK_NOT_OPEN(-2007, "未开通问答"),
  TALK_NOT_EXIST(-1003, "说说不存在");

  private int code;
  private String description;

  /**
   * Fills in a fixed fallback description; none of the constants listed above use it.
   */
  NetworkErrorCode(int code) {
    this(code,"mError");
  }

  NetworkErrorCode(int code, String description){
    this.code = code;
    this.description = description;
  }

  public int getCode() {
    return code;
  }

  /**
   * The enum constant is shared, so a new description is seen by every user afterwards.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

}
