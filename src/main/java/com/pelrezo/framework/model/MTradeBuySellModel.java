/*
 * Holds one order-book level as text, made up of a label, a price and an amount. TRADE_NAMES gives
 * ten labels: five buy levels followed by five sell levels.
 */
package com.pelrezo.framework.model;

import java.io.Serializable;

public class MTradeBuySellModel implements Serializable {

  /**
   * Public, static and not final, so any code can replace the array or its entries.
   */
  public static String []TRADE_NAMES = {"买一","买二","买三","买四","买五","卖一","卖二","卖三","卖四","卖五"};
  //交易name
  public String trade_name;
  //交易price
  public String trade_price;
  //交易数量（成交量）
  public String trade_amount;
  //昨日收盘价
  public String yesterday_closing_price;

  public MTradeBuySellModel(){

  }

  /**
   * This constructor leaves yesterday_closing_price null.
   */
  public MTradeBuySellModel(String trade_name,String trade_price,String trade_amount){
    this.trade_name = trade_name;
    this.trade_price = trade_price;
    this.trade_amount = trade_amount;
  }
}
