/*
 * Common Serializable parent that lets subclasses pass through Java serialization.
 */
package sina.com.cn.courseplugin.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
