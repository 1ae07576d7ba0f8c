/*
 * Carries the Android Context for the network layer and is built through NetworkConfigBuilder.
 * NetworkFacade reads it when it creates request factories.
 */
package com.pelrezo.framework.network.volley;

import android.content.Context;

public class NetworkConfig {

  private final Context context;


  /**
   * Package-private, so outside code goes through the builder; a builder without setContext yields
   * a null context.
   */
  NetworkConfig(NetworkConfigBuilder builder) {
    context = builder.context;
  }

  public Context getContext() {
    return context;
  }

  public static class NetworkConfigBuilder {
    private Context context;

    public NetworkConfigBuilder setContext(Context context) {
      this.context = context;
      return this;
    }

    public NetworkConfig build() {
      return new NetworkConfig(this);
    }
  }

}
