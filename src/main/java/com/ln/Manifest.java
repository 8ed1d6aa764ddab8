/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.ln;

public final class Manifest { 
	public static final class permission { 
		public static final String JPUSH_MESSAGE="com.ln.permission.JPUSH_MESSAGE";
	} 
}
