// Stand-in for the WeChat SDK: a request WeChat sends to the app.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	private final int type;

	BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
