// Stands in for the Gensee SDK's VodObject entity; the plug-in only passes it through listener methods.
package com.gensee.entity;

public class VodObject {
}
