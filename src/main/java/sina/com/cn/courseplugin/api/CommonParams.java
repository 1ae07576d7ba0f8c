/*
 * Copies every entry of the map RemoteServiceManager returns into a Uri builder's query and hands
 * the same builder back for chaining.
 */
package sina.com.cn.courseplugin.api;

import android.net.Uri;

import java.util.Map;

import sina.com.cn.courseplugin.tools.RemoteServiceManager;

/**
 * Adds the host's common parameters to the query of a request. Nothing is added while the host
 * service gives none.
 */
public class CommonParams {

    public static Uri.Builder append(Uri.Builder builder) {
        Map<String, String> params = RemoteServiceManager.getInstance().getCommonParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are added, not replaced, so a name already in the query appears twice.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
