/*
 * Holds one parsed course package: owner id, title, bought flag, banner config and a list of
 * entries. Each entry may carry live state in a nested Ext. The classes only store values and
 * expose getters, and nothing here sets or checks them. A field the parsed data never assigns
 * keeps Java's default of null.
 */
package sina.com.cn.courseplugin.model;

import java.util.List;

/**
 * One course package of a planner. is_buy "0" means not bought. Field names are the JSON keys.
 */
public class Lcs_MyCoursePkg extends BaseModel {

    private String p_uid;
    private String title;
    /**
     * Kept as a string, so callers compare text such as "0" and not a number.
     */
    private String is_buy;
    private Cfg cfg;
    /**
     * The getter hands out this list itself, so any change a caller makes to it shows in the
     * model.
     */
    private List<CoursePkgItem> course;

    public String getP_uid() {
        return p_uid;
    }

    public String getTitle() {
        return title;
    }

    public String getIs_buy() {
        return is_buy;
    }

    public Cfg getCfg() {
        return cfg;
    }

    public List<CoursePkgItem> getCourse() {
        return course;
    }

    /**
     * Banner of the package. The whole object goes to the host's banner listener as JSON.
     */
    public static class Cfg extends BaseModel {

        private String img;

        public String getImg() {
            return img;
        }
    }

    /**
     * One entry of a package. type 1 live, 2 course, 3 package, 4 circle, 5 none, 6 instruction,
     * 7 link. end_time is null when the user has no access. bz is the course type for type 2 and
     * the page address for type 7; ver is the level badge 1-4.
     */
    public static class CoursePkgItem extends BaseModel {

        private String id;
        /**
         * A string like is_buy, so type codes are compared as text.
         */
        private String type;
        private String title;
        private String end_time;
        private String last_utime;
        private String bz;
        private String ver;
        private Ext ext;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getLast_utime() {
            return last_utime;
        }

        public String getBz() {
            return bz;
        }

        public String getVer() {
            return ver;
        }

        public Ext getExt() {
            return ext;
        }
    }

    /**
     * Live state of an entry: status "1" is on air; live_addr is the room address with a query.
     */
    public static class Ext extends BaseModel {

        /**
         * Compared as text, so "1" and not the number 1 marks on air.
         */
        private String status;
        private String live_addr;

        public String getStatus() {
            return status;
        }

        public String getLive_addr() {
            return live_addr;
        }
    }
}
