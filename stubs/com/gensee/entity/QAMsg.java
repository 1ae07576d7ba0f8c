// Stands in for the Gensee SDK's QAMsg entity; the plug-in only passes it through listener methods.
package com.gensee.entity;

public class QAMsg {
}
