// Stands in for the Gensee SDK's PingEntity entity; the plug-in only passes it through listener methods.
package com.gensee.entity;

public class PingEntity {
}
