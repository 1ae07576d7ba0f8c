/*
 * A read-only list row filled by Gson; any key missing from the JSON leaves its getter returning
 * null.
 */
package sina.com.cn.courseplugin.model;

/**
 * One course row of the course list. Field names are the JSON keys; dates are
 * "yyyy-MM-dd HH:mm:ss" and the price is a string such as "199.00".
 */
public class CourseViewModel extends BaseModel {

    private String course_id;
    private String type;
    private String title;
    private String image;
    /**
     * Kept as the text that was sent, so any arithmetic needs parsing first.
     */
    private String subscription_price;
    private String start_date;
    /**
     * The same pattern that DateUtils.getCourseStatus and TimeUtils parse.
     */
    private String end_date;
    private String last_utime;
    /**
     * Reuses the detail model's planner type, so list rows and course detail share one planner
     * shape.
     */
    private InfinityModel.PlannerInfo planner_info;

    public String getCourse_id() {
        return course_id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSubscription_price() {
        return subscription_price;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getLast_utime() {
        return last_utime;
    }

    public InfinityModel.PlannerInfo getPlanner_info() {
        return planner_info;
    }
}
