/*
 * Launch screen that builds the consent popup, registers itself as the popup's click listener and
 * shows it from a posted runnable. Allowing only dismisses the popup and leaves the activity
 * running. Rejecting dismisses it and also finishes the activity.
 */
package com.pelvenia.color.paint.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.pelvenia.color.paint.cn.view.PermissionAccessPop;

/**
 * The launcher: shows the consent popup over its own window once the window is up.
 */
public class SplashActivity extends Activity implements PermissionAccessPop.IPermissionAccessListener {

    private PermissionAccessPop mPermissionAccessPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionAccessPop = new PermissionAccessPop(this);
        mPermissionAccessPop.setClickListener(this);
        View decorView = getWindow().getDecorView();
        // showAtLocation needs the decor view's window token, which exists only after attachment;
        // the posted runnable runs after that, once the current onCreate pass is over.
        decorView.post(() -> mPermissionAccessPop.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0));
    }

    @Override
    public void onClickAllow() {
        mPermissionAccessPop.dismiss();
    }

    @Override
    public void onClickReject() {
        mPermissionAccessPop.dismiss();
        finish();
    }
}
