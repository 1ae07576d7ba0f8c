// Stands in for the host's banner click listener, which the plug-in attaches by reflection.
package com.sina.licaishi.ui.view.listener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class BannerClickListenerUtils {

    /**
     * A click on the banner opens the host's link screen with the banner's url.
     */
    public void getBannerClickListener(final Context context, View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                intent.putExtra("base_url", url);
                context.startActivity(intent);
            }
        });
    }
}
