/*
 * Takes a JSON share request, chooses a target from its app field and hands the file or text to
 * the Douyin open SDK, a separate QQ activity, the WeChat SDK or the system share chooser.
 * startShare stores the caller's listener in a static field before parsing, so a later
 * disposeShareResult call reports to the most recent caller. On Android 10 and above the file is
 * first copied into the shared album through ExtensionUtil.insert2Album, and the result is cached
 * in mSharePath under the original path, so sharing the same file again reuses the first copy.
 * getMediaUriFromPath turns a filesystem path into a MediaStore video content URI for the
 * pre-Android 10 chooser route.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelvenia.color.paint.cn.ExtensionUtil;
import com.pelvenia.color.paint.cn.share.SingleMediaScanner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Routes a JSON share request to Douyin, QQ, WeChat or the system chooser. Every exception,
 * including malformed JSON or a missing key, is caught at the end and logged through logE.
 */
public class ShareUtil {
    //这里记录共享路径，以后要添加到相册的时候，从这里面拿出来
    public static HashMap<String, String> mSharePath = new HashMap<>();

    /**
     * Set on each startShare call and never cleared, so only the latest caller receives results.
     */
    private static IShareResultListener sIShareResultListener;

    /**
     * Forwards a share result to the stored listener and does nothing if startShare has not yet
     * run.
     */
    public static void disposeShareResult(int shareResultCode, String result) {
        if (sIShareResultListener != null) {
            sIShareResultListener.onShareResult(shareResultCode, result);
        }
    }

    /**
     * 检测某应用是否安装
     */
    public static boolean isAppExist(Context context, String packageName) {
        // Walks every installed package and compares names case-insensitively, so
        // "COM.TENCENT.MOBILEQQ" matches. An empty or null name returns false without querying the
        // package manager.
        if (!TextUtils.isEmpty(packageName)) {
            List<PackageInfo> packInfos = context.getPackageManager()
                    .getInstalledPackages(0);
            for (PackageInfo info : packInfos) {
                if (packageName.equalsIgnoreCase(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startShare(Context context, String shareInfo, IShareResultListener shareResultListener) {
        try {
            logE(shareInfo);
            sIShareResultListener = shareResultListener;
            // getString throws for any absent key, so all six keys must be present even when the
            // chosen branch ignores some of them, such as content for an image. The throw lands in
            // the catch below and nothing is shared.
            JSONObject jsonObject = new JSONObject(shareInfo);
            String app = jsonObject.getString("app");
            String type = jsonObject.getString("type");
            String path = jsonObject.getString("path");
            path = path.replace("file://", "");
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String content = jsonObject.getString("content");
            //Android 10 及以上先把文件存入公共相册，并缓存存入后的路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The cache lives for the whole process. From here on, path holds the album path
                // for every branch.
                if (!mSharePath.containsKey(path)) {
                    String filePath = ExtensionUtil.insert2Album(context, path);
                    mSharePath.put(path, filePath);
                    path = filePath;
                } else {
                    path = mSharePath.get(path);
                }
            }
            if ("douyin".equalsIgnoreCase(app)) {
                // shareId is required only for Douyin. It travels with the request as its state
                // value.
                String shareId = jsonObject.getString("shareId");
                // The cast needs an Activity context. Any other context throws ClassCastException,
                // which the catch below logs.
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
                Share.Request req = new Share.Request();
                ArrayList<String> videoPathList = new ArrayList<>();
                videoPathList.add(path);
                VideoObject videoObject = new VideoObject();
                videoObject.mVideoPaths = videoPathList;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = videoObject;
                req.mMediaContent = mediaContent;
                req.mState = shareId;
                douYinOpenApi.share(req);
            } else if ("qq".equalsIgnoreCase(app) || "qq_zone".equalsIgnoreCase(app)) {
                // No share is built here. The unparsed JSON string is forwarded to QQShareActivity
                // for both QQ targets.
                if (!isAppExist(context, "com.tencent.mobileqq")) {
                    Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, QQShareActivity.class);
                intent.putExtra("shareInfo", shareInfo);
                context.startActivity(intent);
            } else if ("wechat".equalsIgnoreCase(app) || "wechat_moment".equalsIgnoreCase(app)) {
                String appId = "YOUR_WECHAT_APP_ID";
                final IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Registration happens only after the install check, so nothing is registered when
                // WeChat is absent.
                api.registerApp(appId);

                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.description = desc;
                WXMediaMessage.IMediaObject mediaObject = null;
                // type picks the media object. For "web", path is used as the page URL rather than
                // as a file.
                if ("image".equalsIgnoreCase(type)) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = path;
                    mediaObject = imageObject;
                } else if ("text".equalsIgnoreCase(type)) {
                    mediaObject = new WXTextObject();
                    ((WXTextObject) mediaObject).text = content;
                } else if ("video".equalsIgnoreCase(type)) {
                    mediaObject = new WXVideoFileObject();
                    ((WXVideoFileObject) mediaObject).filePath = path;
                } else if ("web".equalsIgnoreCase(type)) {
                    mediaObject = new WXWebpageObject();
                    ((WXWebpageObject) mediaObject).webpageUrl = path;
                } else {
                    logE("unSupport share type");
                }

                msg.mediaObject = mediaObject;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id for this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;

                // The outer condition admits only these two app values, so exactly one scene is
                // set: chat for "wechat", timeline for "wechat_moment".
                if ("wechat".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if ("wechat_moment".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            } else {
                // Every other app value, including unknown ones, reaches the system chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (type.equals("image")) {
                        shareIntent.setType("image/*");
                    } else {
                        shareIntent.setType("video/*");
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    // NEW_TASK lets the chooser start from a non-Activity context.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooserIntent = Intent.createChooser(shareIntent, title);
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                } else {
                    // Below Android 10 the file is looked up by its last path segment in the
                    // external storage root, for example ".../cache/a.mp4" becomes
                    // "<external>/a.mp4". If it is absent, nothing happens and nothing is
                    // reported.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment());
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                        // The scanner is created once and then kept in the static field.
                        if (singleMediaScanner == null) {
                            singleMediaScanner = new SingleMediaScanner(context);
                        }
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("image")) {
                            shareIntent.setType("image/*");
                        } else {
                            shareIntent.setType("video/*");
                        }
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // A MediaStore URI is tried first. The fallback uses FileProvider on
                        // Android 7 and above because plain file URIs passed to other apps throw
                        // there.
                        Uri contentUri = getMediaUriFromPath(context, path);
                        if (contentUri == null) {
                            File tempFile = new File(path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // sdk版本是7.0以上
                                // The authority must match a provider declared as
                                // "<package>.fileprovider".
                                contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile);
                            } else {
                                contentUri = Uri.fromFile(tempFile);
                            }
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent chooserIntent = Intent.createChooser(shareIntent, title);
                        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooserIntent);
                    }
                }
            }
        } catch (Exception e) {
            logE(e.getMessage());
        }
    }

    private static SingleMediaScanner singleMediaScanner;

    /**
     * Asks the system media scanner, through a broadcast, to index the given path.
     */
    public static void scanFile(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.parse(path));
        context.sendBroadcast(scanIntent);
    }

    public static Uri getMediaUriFromPath(Context context, String path) {
        // Only the video table is queried, so image paths always yield null, and startShare falls
        // back to a file URI.
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{path}, null);

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (dataColumn != -1) {
                    String data = cursor.getString(dataColumn);
                    // The DATA value is checked again against path, the first match is returned
                    // and the cursor is closed on both exits.
                    if (data.equals(path)) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        Uri uri = ContentUris.withAppendedId(mediaUri, id);
                        cursor.close();
                        return uri;
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    public interface IShareResultListener {
        void onShareResult(int code, String result);
    }

    /**
     * Every log line uses the "ShareUtil" tag. A null message is logged as "null".
     */
    private static void logE(Object o) {
        Log.e("ShareUtil", String.valueOf(o));
    }
}
