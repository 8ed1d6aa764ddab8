// Stand-in for the Tencent QQ open SDK: the outcome of a QQ sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
