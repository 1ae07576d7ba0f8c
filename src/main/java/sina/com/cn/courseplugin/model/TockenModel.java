/*
 * Carries the login name, password and domain for the video service as parsed values with
 * read-only getters, and nothing here checks or changes them.
 */
package sina.com.cn.courseplugin.model;

/**
 * Login data for the video service, read by PlayerLayout. Field names are the JSON keys.
 */
public class TockenModel extends BaseModel {

    private String loginName;
    private String loginPassword;
    private String domain;

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public String getDomain() {
        return domain;
    }
}
