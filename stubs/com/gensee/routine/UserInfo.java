// Stands in for the Gensee SDK's UserInfo; the plug-in only passes it through listener methods.
package com.gensee.routine;

public class UserInfo {
}
