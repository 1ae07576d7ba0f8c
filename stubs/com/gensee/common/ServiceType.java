// Stands in for the Gensee SDK's ServiceType (the kind of room joined).
package com.gensee.common;

public enum ServiceType {
    WEBCAST
}
