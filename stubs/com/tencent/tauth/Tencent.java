// Stand-in for the QQ open SDK (not served): shares by starting the QQ app for a result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_TARGET_URL = "targetUrl";
    public static final String SHARE_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final int REQUEST_SHARE = 10103;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * No IUiListener is taken here, unlike the QQ open SDK's shareToQQ and shareToQzone, which
     * take one as a third argument; answers reach a listener only through onActivityResultData.
     */
    public void shareToQQ(Activity activity, Bundle params) {
        share(activity, params, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params) {
        share(activity, params, "qzone");
    }

    private void share(Activity activity, Bundle params, String target) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                .putExtras(params).putExtra("appId", mAppId).putExtra("target", target);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * Hands QQ's answer to the listener: RESULT_OK completes with the "response" extra,
     * RESULT_CANCELED cancels, any other code is an error. False for another request.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getStringExtra("response"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("message")));
        }
        return true;
    }
}
