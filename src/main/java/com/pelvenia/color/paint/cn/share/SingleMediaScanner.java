/*
 * Wraps a MediaScannerConnection that connects as soon as the object is built and disconnects on
 * the first onScanCompleted callback.
 */
package com.pelvenia.color.paint.cn.share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * A media scanner client that connects as soon as it is created.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mConnection;

    public SingleMediaScanner(Context context) {
        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Closing here after one completed scan means each instance serves a single scan.
        mConnection.disconnect();
    }
}
