/*
 * Builds a full-screen popup from pop_permission_access_splash, fills its text with a coloured
 * consent message carrying two tappable links, and opens a second HeguiPop over the activity's
 * decor view when iv_hegui is tapped. The caller registers an IPermissionAccessListener through
 * setClickListener and decides what allow and reject do, because no code here dismisses the popup.
 * getChannelName is a separate static helper that reads a manifest meta-data string.
 */
package com.pelvenia.color.paint.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.color.paint.cn.R;

/**
 * Full-screen consent popup with links to the privacy policy and the service agreement. The allow
 * button and the reject text report to the listener.
 */
public class PermissionAccessPop extends PopupWindow {

    /**
     * Must be an Activity, because the iv_hegui click handler casts it to reach the window.
     */
    private Context mContext;
    private ConstraintLayout mRootPopView;
    private IPermissionAccessListener listener;
    private HeguiPop mHeguiPop;

    public PermissionAccessPop(Context context) {
        mContext = context;
        // Turning clipping off lets the popup window extend past the screen bounds.
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View rootView = View.inflate(mContext, R.layout.pop_permission_access_splash, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mRootPopView = rootView.findViewById(R.id.root_pop);
        Button btnAllow = rootView.findViewById(R.id.btn_allow);
        TextView tvReject = rootView.findViewById(R.id.tv_reject);
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        initTvContent(tvContent);
        View ivHegui = rootView.findViewById(R.id.iv_hegui);
        // Created once and reused on every tap of iv_hegui.
        mHeguiPop = new HeguiPop(mContext);
        ivHegui.setOnClickListener(v->mHeguiPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                Gravity.NO_GRAVITY, 0, 0));
        btnAllow.setOnClickListener((v) -> {
            // The allow button disables itself on the first tap, so onClickAllow fires at most
            // once. Reject has no such guard and can fire on every tap.
            btnAllow.setClickable(false);
            if (listener!=null) {
                listener.onClickAllow();
            }
        });
        tvReject.setOnClickListener((v) -> {
            if (listener!=null) {
                listener.onClickReject();
            }
        });
    }

    public ConstraintLayout getPopContentView() {
        return mRootPopView;
    }

    private void initTvContent(TextView tvContent) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss = new SpannableString("欢迎使用植物凶猛！我们非常重视您的个人隐私和隐私保护，在您使用我们的产品前，请务必阅读并理解《隐私政策》和《服务协议》。我们将严格按照经您同意的各项条款使用您的个人信息，以便更好的为您服务。\n\n");
        // Opens the policy page in any app that handles ACTION_VIEW. A failure such as a missing
        // browser is only printed.
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse("https://cdn.example/privacy-policy.html");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    if(mContext != null) {
                        mContext.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link drawing, so the span keeps the colour set below and
                // shows no underline.
                ds.setUnderlineText(false);   // no underline
            }
        };
        // Grey covers the whole paragraph. Later colour spans on overlapping ranges take
        // precedence when drawn.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5e5e5e")), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These are fixed character offsets into the literal above, so any change to the text must
        // move them too.
        ss.setSpan(privacyPolicySpan, 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc216")), 46, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan serviceAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse("https://cdn.example/service-policy.html");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    if(mContext != null) {
                        mContext.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);   // no underline
            }
        };
        // Also fixed offsets into the same literal, starting one character after the first link's
        // range ends.
        ss.setSpan(serviceAgreementSpan, 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc216")), 53, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString authStr = new SpannableString("另外植物凶猛需要您授权以下权限来保证您的体验：部分手机需要获取设备信息权限，用于为您推荐更适合的内容。");
        authStr.setSpan(new ForegroundColorSpan(Color.parseColor("#5e5e5e")), 0, authStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // Bolds a fixed range of the second paragraph. This offset depends on the literal text in
        // the same way.
        authStr.setSpan(styleSpan, 31, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first string ends with two newlines, so the permission text appears as a separate
        // paragraph.
        ssb.append(ss).append(authStr);
        tvContent.setText(ssb);
        // Without LinkMovementMethod, the ClickableSpans receive no taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns "" when the app has no meta-data or the lookup throws, but null when meta-data
     * exists without the key.
     */
    public static String getChannelName(Context ctx, String key) {
        String ret = "";
        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    ret = applicationInfo.metaData.getString(key);
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Replaces any earlier listener. Clicks made before this call are silently dropped.
     */
    public void setClickListener(IPermissionAccessListener listener) {
        this.listener = listener;
    }

    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }
}
