package sina.com.cn.courseplugin.model;

/**
 * A recommended course. It has the same JSON shape as a course list row.
 */
public class CourseRemmmoundModel extends CourseViewModel {
}
