/*
 * Holds one stock quote as a serializable bean: identifiers, a status code, name, current price,
 * price change and change rate, volume, turnover and previous close, plus a list of
 * MTradeBuySellModel entries. Every price and amount is kept as a String, and the getters and
 * setters store and return values with no checks or conversion, so callers must parse numeric text
 * themselves. The list accessors pass the caller's list reference in and out unchanged.
 */
package com.pelrezo.framework.model;

import java.io.Serializable;
import java.util.List;

public class MStockHqModel implements Serializable {
  /**
   * Java serialization rejects a stored stream whose serialVersionUID differs from this value.
   */
  private static final long serialVersionUID = 1L;
  /**
   * id and symbol are public and have no accessors, so code reads and writes them directly.
   */
  public String id;
  public String symbol;
  private String time;
  //股票状态
  private int state_type = -1;
  private String state_code;
  private String state_fmt;
  private String code;
  private String type;
  private String stock_hq;
  private String name;
  //当前价格
  private String cur_price;
  //涨跌额
  private String drift_price;
  //涨跌幅
  private String drift_rate;
  //成交量
  private String volume;
  //成交额
  private String total_fund;
  //昨日收盘价
  private String yesterdayClosingPrice;
  /**
   * Stays null until setTradeBuySellList is called; the getter returns that same list, so changes
   * made through either side are shared.
   */
  private List<MTradeBuySellModel> mTradeBuySellList;



  public String getTime() {
    return time;
  }

  public int getState_type() {
    return state_type;
  }

  public void setState_type(int state_type) {
    this.state_type = state_type;
  }

  public String getState_code() {
    return state_code;
  }

  public void setState_code(String state_code) {
    this.state_code = state_code;
  }

  public String getState_fmt() {
    return state_fmt;
  }

  public void setState_fmt(String state_fmt) {
    this.state_fmt = state_fmt;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getStock_hq() {
    return stock_hq;
  }

  public void setStock_hq(String stock_hq) {
    this.stock_hq = stock_hq;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCur_price() {
    return cur_price;
  }

  public void setCur_price(String cur_price) {
    this.cur_price = cur_price;
  }

  public String getDrift_price() {
    return drift_price;
  }

  public void setDrift_price(String drift_price) {
    this.drift_price = drift_price;
  }

  public String getDrift_rate() {
    return drift_rate;
  }

  public void setDrift_rate(String drift_rate) {
    this.drift_rate = drift_rate;
  }

  public String getVolume() {
    return volume;
  }

  public void setVolume(String volume) {
    this.volume = volume;
  }

  public String getTotal_fund() {
    return total_fund;
  }

  public void setTotal_fund(String total_fund) {
    this.total_fund = total_fund;
  }

  public String getYesterdayClosingPrice() {
    return yesterdayClosingPrice;
  }

  public void setYesterdayClosingPrice(String yesterdayClosingPrice) {
    this.yesterdayClosingPrice = yesterdayClosingPrice;
  }

  public List<MTradeBuySellModel> getTradeBuySellList() {
    return mTradeBuySellList;
  }

  public void setTradeBuySellList(
      List<MTradeBuySellModel> mTradeBuySellList) {
    this.mTradeBuySellList = mTradeBuySellList;
  }
}
