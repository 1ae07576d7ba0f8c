// Stands in for the Gensee SDK's ChatMsg entity; the plug-in only passes it through listener methods.
package com.gensee.entity;

public class ChatMsg {
}
