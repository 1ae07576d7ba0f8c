/*
 * Course index payload; CourseApi copies the wrapper's sys_time into it after a response.
 */
package sina.com.cn.courseplugin.model;

import java.util.List;

public class CourseModel extends BaseModel{


    public List<CourseViewModel> list;
    public List<CourseRemmmoundModel> recommend;
    public String sys_time;

}
