/*
 * Integer codes for notification kinds. APP and APPOVER share the value 1, so a check against one
 * also matches the other, and no code uses 2 or 3.
 */
package com.tortemex.firstboard.constant;

public class ConstantNotification {
	public final static int OTHER = 0;
	
	public final static int APP = 1;
	public final static int APPOVER = 1;
	
	public final static int PERSONALINFO = 4;
	
	public final static int PUBLISHINFO = 5;

	public final static int FAVORITEINFO = 6;
	
	public final static int MESSAGEINFO = 7;
}
