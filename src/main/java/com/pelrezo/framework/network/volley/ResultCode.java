/*
 * Pairs an int result code with any data object; only the code has a getter.
 */
package com.pelrezo.framework.network.volley;

public class ResultCode {

  private int code;
  private Object data;

  public ResultCode(int code, Object data){
    this.code = code;
    this.data = data;
  }

  public int getCode() {
    return code;
  }
}
