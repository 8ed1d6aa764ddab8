package com.lorvavo.kdt.net;

/**
 * User-facing text for a reply state other than 99 (success).
 */
public class XMLResponse {

	public static String getReasonPhrase(int state) {
		switch (state) {
		case 10:
			// Same text as R.string.user_validate_failure; screens compare with it to open login.
			return "用户验证失败，请重新登录";
		case 49:
			return "请求处理失败";
		case -1:
			return "服务器返回数据异常";
		default:
			return "未知异常";
		}
	}
}
