// Stands in for the Gensee SDK's PlaySpeed (VOD playback speeds).
package com.gensee.media;

public enum PlaySpeed {
    SPEED_NORMAL
}
