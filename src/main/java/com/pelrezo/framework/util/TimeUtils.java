/*
 * Reformats server time strings for display and turns millisecond counts into a clock-style
 * countdown.
 */
package com.pelrezo.framework.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式化。Inputs are server times in "yyyy-MM-dd HH:mm:ss"; a null or unreadable input gives ""
 * (or 0 for parseTime).
 */
public class TimeUtils {

  private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * 日期，如 "2018-05-21"：开讲日期、课时更新日期、到期日期。
   */
  public static String formatDate(String time) {
    return format(time, "yyyy-MM-dd");
  }

  /**
   * 课程最近更新时间，如 "05-21 14:30"。
   */
  public static String formatUpdateTime(String time) {
    return format(time, "MM-dd HH:mm");
  }

  /**
   * 评论时间，如 "2018-05-21 14:30"。
   */
  public static String formatCommentTime(String time) {
    return format(time, "yyyy-MM-dd HH:mm");
  }

  /**
   * 倒计时，毫秒转 "HH:mm:ss"，如 3723000 为 "01:02:03"。
   */
  public static String formatTime(long millis) {
    long seconds = millis / 1000;
    // Hours are not wrapped at 24, and the remainder under a second is dropped: 90000000 gives
    // "25:00:00" and 1999 gives "00:00:01".
    return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
  }

  /**
   * Milliseconds since the epoch, or 0.
   */
  public static long parseTime(String time) {
    try {
      // Parsed in the device's default time zone, with a new formatter per call because
      // SimpleDateFormat keeps mutable state.
      return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(time).getTime();
    } catch (Exception e) {
      return 0;
    }
  }

  private static String format(String time, String pattern) {
    try {
      // parse stops at the end of the pattern, so trailing text such as ".0" is ignored, while a
      // date with no time fails and gives "".
      return new SimpleDateFormat(pattern, Locale.CHINA)
          .format(new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(time));
    } catch (Exception e) {
      return "";
    }
  }
}
