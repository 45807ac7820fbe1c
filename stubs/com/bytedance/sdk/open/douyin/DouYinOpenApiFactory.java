// Stand-in for the Douyin open SDK (not served): hands a share request to the Douyin app.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static DouYinOpenApi create(Activity activity) {
        return request -> activity.startActivity(new Intent(Intent.ACTION_SEND)
                .setPackage("com.ss.android.ugc.aweme")
                .putStringArrayListExtra("videoPaths", request.mMediaContent.mMediaObject.mVideoPaths)
                .putExtra("state", request.mState));
    }
}
