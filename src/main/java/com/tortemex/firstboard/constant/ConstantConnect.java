/*
 * Defines two pairs of string keys, for version and for attach pb, each made of a "to" key and its
 * matching "result" key.
 */
package com.tortemex.firstboard.constant;

public class ConstantConnect {

	public static final String FB_VERSION_TO = "fbversionto";
	public static final String FB_VERSION_RESULT = "fbversionresult";

	public static final String FB_ATTACH_PB_TO = "fbattachpbto";
	public static final String FB_ATTACH_PB_RESULT = "fbattachpbresult";

	
}
