// The host's CommonService, as the plug-in calls it.
package cn.com.galvevio.licaishi.client;

interface IMyAidlInterface {
    Map getCommonParams();

    boolean isVisitor();

    boolean isBoundPhone();

    String getDeviceId();

    void logout();

    String getPhone();
}
