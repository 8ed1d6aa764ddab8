// Stand-in for the Tencent QQ open SDK: a failed call.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
