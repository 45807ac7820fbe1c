/*
 * Robolectric tests that drive ShareUtil.startShare with JSON requests. They check the intents
 * started, the album copies recorded in the static mSharePath map and the codes the listener
 * receives. share() sets every request field, collects answers as code:result strings and returns
 * the next started activity, or null when nothing started. install() registers a package in the
 * shadow package manager so the QQ and WeChat presence checks can pass.
 */
package com.pelvenia.color.paint.cn.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private String image;
    private String video;

    @Before
    public void setUp() throws Exception {
        // mSharePath is static and outlives each test, so it is cleared first; otherwise an album
        // copy made in one test would be reused by the next.
        ShareUtil.mSharePath.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        image = file("cat.png");
        video = file("clip.mp4");
    }

    private String file(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Three known bytes let a test compare the album copy against its source.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getAbsolutePath();
    }

    private Intent share(String app, String type, String path) throws Exception {
        ShareUtil.startShare(activity, new JSONObject().put("app", app).put("type", type)
                .put("path", "file://" + path).put("title", "t").put("desc", "d").put("content", "c")
                .put("shareId", "s1").toString(), (code, result) -> results.add(code + ":" + result));
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void albumCopyIsMadeOncePerPath() throws Exception {
        share("other", "image", image);
        String album = ShareUtil.mSharePath.get(image);
        assertTrue(album.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertArrayEquals(new byte[]{1, 2, 3},
                activity.getContentResolver().openInputStream(Uri.parse(album)).readAllBytes());
        share("other", "image", image);
        assertEquals(album, ShareUtil.mSharePath.get(image));
    }

    @Test
    public void douyinGetsAlbumPathAndShareId() throws Exception {
        // A file named cat.png sent as type video still goes to Douyin. Only the routing is
        // checked: the album URI stored in mSharePath must reach the stub's videoPaths and shareId
        // must come back as state.
        Intent intent = share("douyin", "video", image);
        assertEquals("com.ss.android.ugc.aweme", intent.getPackage());
        assertEquals(ShareUtil.mSharePath.get(image), intent.getStringArrayListExtra("videoPaths").get(0));
        assertEquals("s1", intent.getStringExtra("state"));
    }

    @Test
    public void qqNeedsQqAndItsAnswerReachesTheListener() throws Exception {
        // Without the QQ package nothing starts and a toast asks the user to install QQ.
        assertNull(share("qq", "web", image));
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        Intent intent = share("qq_zone", "web", image);
        assertEquals(QQShareActivity.class.getName(), intent.getComponent().getClassName());
        QQShareActivity qqShare = Robolectric.buildActivity(QQShareActivity.class, intent).setup().get();
        // The Tencent stub starts QQ for a result. receiveResult feeds RESULT_OK back, so response
        // ok reaches onComplete and the listener records 1:ok.
        Intent toQq = shadowOf(qqShare).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        // qq_zone with type web selects the qzone target and carries the bare path as targetUrl.
        assertEquals("qzone", toQq.getStringExtra("target"));
        assertEquals(image, toQq.getStringExtra("targetUrl"));
        shadowOf(qqShare).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("response", "ok"));
        assertEquals(List.of("1:ok"), results);
        assertTrue(qqShare.isFinishing());
    }

    @Test
    public void wechatNeedsWechatAndGetsTheScene() throws Exception {
        assertNull(share("wechat", "text", image));
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        // Reads the signature the WeChat SDK expects, by reflection, so the fake com.tencent.mm
        // package passes the SDK's signature check.
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        install("com.tencent.mm", new Signature((String) field.get(null)));
        Intent chat = share("wechat", "text", image);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", chat.getComponent().getClassName());
        // wechat must send scene 0 and wechat_moment scene 1; a text share carries the request's
        // content field, c.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("c", chat.getStringExtra("_wxtextobject_text"));
        Intent moments = share("wechat_moment", "image", image);
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // Image shares to WeChat carry the album URI string from mSharePath, not the original
        // cache path.
        assertEquals(ShareUtil.mSharePath.get(image), moments.getStringExtra("_wximageobject_imagePath"));
    }

    @Test
    public void otherAppOpensChooserWithAlbumUri() throws Exception {
        Intent chooser = share("other", "image", image);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse(ShareUtil.mSharePath.get(image)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void malformedRequestIsLogged() {
        // Truncated JSON must start nothing and leave two log entries under the ShareUtil tag; a
        // null listener is passed here.
        ShareUtil.startShare(activity, "{\"app\":", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("ShareUtil").size());
    }

    @Test
    public void scanFileBroadcastsPath() {
        // scanFile must send ACTION_MEDIA_SCANNER_SCAN_FILE with the path as the intent's data
        // string.
        ShareUtil.scanFile(activity, image);
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals(image, broadcast.getDataString());
    }

    @Test
    public void mediaUriIsFoundByVideoPath() throws Exception {
        share("other", "video", video);
        Uri album = Uri.parse(ShareUtil.mSharePath.get(video));
        // Reads the DATA column of the inserted video row; getMediaUriFromPath must map that value
        // back to the same URI, while the original cache path matches no row and gives null.
        Cursor cursor = activity.getContentResolver().query(album, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String data = cursor.getString(0);
        cursor.close();
        assertEquals(album, ShareUtil.getMediaUriFromPath(activity, data));
        assertNull(ShareUtil.getMediaUriFromPath(activity, video));
    }
}
