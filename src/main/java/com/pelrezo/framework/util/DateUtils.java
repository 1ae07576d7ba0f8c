/*
 * Labels a course by where the server time falls between its start and end times.
 */
package com.pelrezo.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 课程状态
 */
public class DateUtils {

  /**
   * All three are "yyyy-MM-dd HH:mm:ss". Before start_date "预售中", after end_date "已结课",
   * otherwise "开课中"; "--" when any of them is null or unreadable.
   */
  public static String getCourseStatus(String sysTime, String startDate, String endDate) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    try {
      Date now = sdf.parse(sysTime);
      // A time equal to the start is not before it, and one equal to the end is not after it, so
      // both boundaries count as running; endDate is only parsed once now is not before the start.
      if (now.before(sdf.parse(startDate))) {
        return "预售中";
      }
      if (now.after(sdf.parse(endDate))) {
        return "已结课";
      }
      return "开课中";
    } catch (Exception e) {
      return "--";
    }
  }
}
