// Stands in for the host's CommonService, the bound service that tells the plug-in about the user.
package com.sina.licaishi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import cn.com.galvevio.licaishi.client.IMyAidlInterface;

public class CommonService extends Service {
    public boolean visitor;
    public boolean boundPhone;
    public String phone = "";
    public String deviceId = "";
    public Map<String, String> commonParams = new HashMap<>();
    public boolean loggedOut;

    private final IMyAidlInterface.Stub binder = new IMyAidlInterface.Stub() {
        @Override
        public Map getCommonParams() {
            return commonParams;
        }

        @Override
        public boolean isVisitor() {
            return visitor;
        }

        @Override
        public boolean isBoundPhone() {
            return boundPhone;
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * A logged-out user is a visitor.
         */
        @Override
        public void logout() {
            loggedOut = true;
            visitor = true;
        }

        @Override
        public String getPhone() {
            return phone;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
