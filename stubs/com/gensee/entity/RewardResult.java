// Stands in for the Gensee SDK's RewardResult entity; the plug-in only passes it through listener methods.
package com.gensee.entity;

public class RewardResult {
}
