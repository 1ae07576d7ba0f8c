/*
 * Holds one page of the user's course list as parsed data, together with the server time of that
 * response. Each item carries an id, type, title, cover image, status, expiry and two int
 * counters.
 */
package sina.com.cn.courseplugin.model;

import java.util.List;

/**
 * One page of the user's courses. CourseApi copies the wrapper's server time into sys_time.
 */
public class MyCourseModel extends BaseModel {

    /**
     * Public and without a getter, unlike the other fields, so the copying code writes it
     * directly.
     */
    public String sys_time;
    private List<MyCourseItem> data;

    public List<MyCourseItem> getData() {
        return data;
    }

    /**
     * is_sub and cnt are ints; end_time is "yyyy-MM-dd HH:mm:ss".
     */
    public static class MyCourseItem extends BaseModel {

        private String course_id;
        private String type;
        private String title;
        private String image;
        private String status;
        private String end_time;
        /**
         * An int that is never assigned stays 0, so a 0 here cannot be told apart from a missing
         * value.
         */
        private int is_sub;
        private int cnt;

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

        public String getStatus() {
            return status;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getIs_sub() {
            return is_sub;
        }

        public int getCnt() {
            return cnt;
        }
    }
}
