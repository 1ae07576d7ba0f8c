/*
 * Keeps one shared NetworkFacade. init must run first, because getInstance throws until then, and
 * later init calls return the first instance and ignore their config. getRequestFactory builds a
 * new NetworkRequestFactory from the stored context on each call.
 */
package com.pelrezo.framework.network.volley;

/**
 * 基础网络请求Facade
 */

public class NetworkFacade {

  static NetworkFacade instance = null;

  private final NetworkConfig config;

  public static synchronized NetworkFacade init(NetworkConfig config) {
    if (instance == null) {
      instance = new NetworkFacade(config);
    }
    return instance;
  }

  public static synchronized NetworkFacade getInstance() {
    if (instance == null) {
      throw new IllegalArgumentException("IceNet not instance yet.");
    }
    return instance;
  }

  /**
   * A public constructor, so directly made instances bypass the shared one.
   */
  public NetworkFacade(NetworkConfig config) {
    this.config = config;
  }

  public NetworkRequestFactory getRequestFactory() {
    if (this.config == null) {
      throw new IllegalArgumentException("Config must not be null.");
    }

    return new NetworkRequestFactory(this.config.getContext());
  }

}
