// Stand-in for the Douyin open SDK (not served).
package com.bytedance.sdk.open.douyin.api;

import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    void share(Share.Request request);
}
