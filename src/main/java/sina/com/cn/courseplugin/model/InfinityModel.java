/*
 * Gson target for the course detail body: plain fields for the course, plus nested static classes
 * for the planner, related courses, a flat lesson list and chaptered lessons. Everything is filled
 * by reflection from the JSON keys, so a key the server omits leaves a String or List null and an
 * int 0, and lists need a null check before iterating. Only sys_time on the outer class and the
 * lesson types below have setters, so the rest is read-only after parsing. ProgramItem is the
 * lesson shape, and Chapter.Lesson extends it to add playback state.
 */
package sina.com.cn.courseplugin.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Course detail. Field names are the JSON keys, except the lesson list of a chapter, whose key is
 * "class". Dates are "yyyy-MM-dd HH:mm:ss"; prices are strings such as "199.00". is_buy, is_comment,
 * is_sub and comment_num are ints, 1 meaning yes. CourseApi sets sys_time from the wrapper.
 */
public class InfinityModel extends BaseModel {

    /**
     * Course key as text, not a number, so comparisons need equals.
     */
    private String course_id;
    private String p_uid;
    private String type;
    private String title;
    private String summary;
    private String summary_image;
    private String image;
    /**
     * Video address as sent; null when the JSON has no such key.
     */
    private String video;
    /**
     * Price text; compare or add only after parsing, since "0.00" and "0" differ as strings.
     */
    private String subscription_price;
    /**
     * Together with sys_time, these are the three inputs that DateUtils.getCourseStatus takes.
     */
    private String start_date;
    private String end_date;
    /**
     * Same pattern as the dates above; TimeUtils.formatDate renders it as a date only.
     */
    private String sub_end_date;
    private String sys_time;
    private String recommend;
    private String target_user;
    /**
     * Counts arrive as text; Integer.parseInt throws on null or "", so check first.
     */
    private String expect_class_num;
    private String class_num;
    /**
     * A page address; when set, the pay button opens it instead of paying.
     */
    private String is_tj_planner;
    /**
     * Gson accepts 1 or "1" here, while any other text throws JsonSyntaxException, which
     * NetworkManager reports as its parse error; a missing key stays 0.
     */
    private int is_buy;
    private int is_comment;
    private int is_sub;
    /**
     * A count, not a flag, though it is stored as an int like the flags; a value over
     * Integer.MAX_VALUE fails parsing.
     */
    private int comment_num;
    /**
     * Four "discount,flag" entries for 1, 3, 6 and 12 months, e.g. "8.5,1".
     */
    private List<String> bz;
    /**
     * Plain strings here, unlike the CourseTagModel objects with their id and name fields.
     */
    private List<String> tags;
    /**
     * The same class CourseViewModel uses for its planner, so both parse identical keys.
     */
    private PlannerInfo planner_info;
    private List<RelationCourse> relation_courses;
    private List<ProgramItem> program;
    /**
     * Each chapter nests its own lessons, so the flat program list and this list are separate JSON
     * arrays.
     */
    private List<Chapter> chapter;

    public String getCourse_id() {
        return course_id;
    }

    public String getP_uid() {
        return p_uid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummary_image() {
        return summary_image;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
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

    public String getSub_end_date() {
        return sub_end_date;
    }

    public String getSys_time() {
        return sys_time;
    }

    /**
     * The one setter on the outer class, so a value from outside the body can be stored after
     * parsing.
     */
    public void setSys_time(String sys_time) {
        this.sys_time = sys_time;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getTarget_user() {
        return target_user;
    }

    public String getExpect_class_num() {
        return expect_class_num;
    }

    public String getClass_num() {
        return class_num;
    }

    public String getIs_tj_planner() {
        return is_tj_planner;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public int getIs_sub() {
        return is_sub;
    }

    public int getComment_num() {
        return comment_num;
    }

    public List<String> getBz() {
        return bz;
    }

    public List<String> getTags() {
        return tags;
    }

    public PlannerInfo getPlanner_info() {
        return planner_info;
    }

    public List<RelationCourse> getRelation_courses() {
        return relation_courses;
    }

    public List<ProgramItem> getProgram() {
        return program;
    }

    public List<Chapter> getChapter() {
        return chapter;
    }

    /**
     * The planner giving the course. is_attention 1 means the user follows the planner.
     */
    public static class PlannerInfo extends BaseModel {

        private String p_uid;
        private String name;
        private String image;
        private String company;
        private String position;
        /**
         * Read as an int, so a missing key leaves 0, meaning not following.
         */
        private int is_attention;

        public String getP_uid() {
            return p_uid;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCompany() {
            return company;
        }

        public String getPosition() {
            return position;
        }

        public int getIs_attention() {
            return is_attention;
        }
    }

    /**
     * A related course in the detail body. Its keys match a CourseViewModel row, except that id
     * stands where course_id does and there is no planner_info.
     */
    public static class RelationCourse extends BaseModel {

        private String id;
        private String type;
        private String title;
        private String image;
        private String subscription_price;
        private String start_date;
        private String end_date;
        private String last_utime;

        public String getId() {
            return id;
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
    }

    /**
     * One lesson of a course without chapters. update 1 means released; is_buy 1 means bought.
     * rtmp_url is the video number the player joins.
     */
    public static class ProgramItem extends BaseModel {

        private String id;
        private String course_id;
        private String chapter_id;
        private String type;
        /**
         * Lesson number as text, so sorting these strings puts "10" before "2".
         */
        private String number;
        private String p_uid;
        private String program_id;
        private String rtmp_url;
        /**
         * Left null by Gson when the server omits it, independently of rtmp_url.
         */
        private String m3u8_url;
        private String title;
        private String content;
        private String picture;
        private String qrcode_url;
        private String subscription_price;
        /**
         * Numbers as text; convert them before formatting or summing.
         */
        private String length;
        private String click_num;
        /**
         * c_time and u_time use the server pattern, so TimeUtils.formatUpdateTime and
         * formatCommentTime accept them.
         */
        private String c_time;
        private String u_time;
        /**
         * Defaults to 0, meaning not released, when the key is missing.
         */
        private int update;
        private int is_buy;

        public String getId() {
            return id;
        }

        /**
         * Unlike the outer class, every field here has a setter, so items can be built or edited
         * in memory, and JsonUtils.toJson writes them back under the same keys.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getCourse_id() {
            return course_id;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public String getChapter_id() {
            return chapter_id;
        }

        public void setChapter_id(String chapter_id) {
            this.chapter_id = chapter_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getP_uid() {
            return p_uid;
        }

        public void setP_uid(String p_uid) {
            this.p_uid = p_uid;
        }

        public String getProgram_id() {
            return program_id;
        }

        public void setProgram_id(String program_id) {
            this.program_id = program_id;
        }

        public String getRtmp_url() {
            return rtmp_url;
        }

        public void setRtmp_url(String rtmp_url) {
            this.rtmp_url = rtmp_url;
        }

        public String getM3u8_url() {
            return m3u8_url;
        }

        public void setM3u8_url(String m3u8_url) {
            this.m3u8_url = m3u8_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        public void setQrcode_url(String qrcode_url) {
            this.qrcode_url = qrcode_url;
        }

        public String getSubscription_price() {
            return subscription_price;
        }

        public void setSubscription_price(String subscription_price) {
            this.subscription_price = subscription_price;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getClick_num() {
            return click_num;
        }

        public void setClick_num(String click_num) {
            this.click_num = click_num;
        }

        public String getC_time() {
            return c_time;
        }

        public void setC_time(String c_time) {
            this.c_time = c_time;
        }

        public String getU_time() {
            return u_time;
        }

        public void setU_time(String u_time) {
            this.u_time = u_time;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }

        public int getIs_buy() {
            return is_buy;
        }

        public void setIs_buy(int is_buy) {
            this.is_buy = is_buy;
        }
    }

    /**
     * A chapter and its lessons (JSON key "class").
     */
    public static class Chapter extends BaseModel {

        private String id;
        private String title;
        /**
         * class is a Java keyword, so the field takes another name, and the annotation maps it
         * back for both reading and writing.
         */
        @SerializedName("class")
        private List<Lesson> classX;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The setters let a chapter's title or lesson list be replaced in memory after parsing.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Null when the chapter has no "class" key; an empty JSON array gives an empty list.
         */
        public List<Lesson> getClassX() {
            return classX;
        }

        public void setClassX(List<Lesson> classX) {
            this.classX = classX;
        }

        /**
         * A lesson has the keys of a program item. playnow is set locally to "playnow" for the
         * lesson being played.
         */
        public static class Lesson extends ProgramItem {

            /**
             * Gson leaves it null, so a lesson is marked only after setPlaynow, and moving the
             * mark means resetting it on the previously marked lesson.
             */
            private String playnow;

            public String getPlaynow() {
                return playnow;
            }

            public void setPlaynow(String playnow) {
                this.playnow = playnow;
            }
        }
    }
}
