/*
 * Bridges ShareUtil and the QQ SDK. onCreate parses the JSON request, builds the SDK parameter
 * Bundle and starts the share. The SDK's answer returns through onActivityResult, which hands it
 * to this activity's IUiListener callbacks. Each callback reports to ShareUtil and then finishes,
 * and a parse or SDK failure in onCreate takes the same onError path, so a bad request still
 * reports and closes.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Shares the raw JSON of ShareUtil.startShare to QQ, or to QZone for qq_zone, passes the answer to
 * ShareUtil.disposeShareResult (1 done, 0 cancelled, -1 error) and finishes.
 */
public class QQShareActivity extends Activity implements IUiListener {

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("shareInfo"));
            String path = jsonObject.getString("path").replace("file://", "");
            Bundle params = new Bundle();
            // Only type image shares the local file itself. Any other type, such as web, is sent
            // as a link with the path as its target URL. That branch reads title and desc with
            // getString, so a missing key throws into the catch.
            if ("image".equalsIgnoreCase(jsonObject.getString("type"))) {
                params.putString(Tencent.SHARE_IMAGE_LOCAL_URL, path);
            } else {
                params.putString(Tencent.SHARE_TITLE, jsonObject.getString("title"));
                params.putString(Tencent.SHARE_SUMMARY, jsonObject.getString("desc"));
                params.putString(Tencent.SHARE_TARGET_URL, path);
            }
            Tencent tencent = Tencent.createInstance(APP_ID, this);
            // Only qq_zone, in any letter case, goes to QZone; every other app value, qq included,
            // goes to QQ chat.
            if ("qq_zone".equalsIgnoreCase(jsonObject.getString("app"))) {
                tencent.shareToQzone(this, params);
            } else {
                tencent.shareToQQ(this, params);
            }
        } catch (Exception e) {
            // A JSON or SDK exception reaches ShareUtil as code -1 with the exception message, and
            // onError also finishes the activity.
            onError(new UiError(-1, e.getMessage()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the SDK never calls this listener, so ShareUtil would get no
        // result and the activity would stay open.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        ShareUtil.disposeShareResult(1, String.valueOf(response));
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        ShareUtil.disposeShareResult(-1, uiError.errorMessage);
        finish();
    }

    @Override
    public void onCancel() {
        ShareUtil.disposeShareResult(0, "cancel");
        finish();
    }
}
