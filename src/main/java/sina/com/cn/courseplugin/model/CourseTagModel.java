/*
 * A tag as Gson reads it; there are only getters, so values come from JSON, and absent keys read
 * as null.
 */
package sina.com.cn.courseplugin.model;

/**
 * One course tag: id and display name. Field names are the JSON keys.
 */
public class CourseTagModel extends BaseModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
