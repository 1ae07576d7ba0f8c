/*
 * Holds event-name strings passed to SensorStatisticsHelper.reportEvent; CourseMainActivityNew
 * reports clickCourseTest after its button opens a web page.
 */
package sina.com.cn.courseplugin.tools;

public class ClickEvents {
    public static String clickCourseXq = "click_course_xq";            //点击进入课程详情
    public static String clickLiveroomPlay = "click_liveroom_play";
    public static String clickCourseLogin = "click_course_login";
    public static String clickCourseTest = "click_course_test";
    public static String clickCourseItem = "click_course_item";
}
