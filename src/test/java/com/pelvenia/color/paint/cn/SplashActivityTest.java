/*
 * Robolectric checks of the launch flow. Each test builds SplashActivity and drains the main
 * looper so the posted popup shows. It then takes that popup as the latest one the application
 * shadow recorded. Tests click the popup's views and check its showing state, the activity's
 * finishing flag, the intents started and the HeguiPop that follows.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvenia.color.paint.cn.view.HeguiPop;
import com.pelvenia.color.paint.cn.view.PermissionAccessPop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SplashActivity activity;
    private PermissionAccessPop pop;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() returns before posted runnables run; idling the main looper executes the
        // decorView.post from onCreate, so the popup is showing before latestPopup reads it.
        shadowOf(Looper.getMainLooper()).idle();
        pop = (PermissionAccessPop) latestPopup();
    }

    private PopupWindow latestPopup() {
        // Returns the most recently shown PopupWindow, so after the compliance icon is clicked it
        // yields the HeguiPop rather than the consent popup.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void launchShowsConsentPopup() {
        assertTrue(pop.isShowing());
    }

    @Test
    public void eachLinkOpensItsUrl() {
        assertEquals("https://cdn.example/privacy-policy.html", tapLink("《隐私政策》").getDataString());
        assertEquals("https://cdn.example/service-policy.html", tapLink("《服务协议》").getDataString());
    }

    private Intent tapLink(String label) {
        TextView content = pop.getContentView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // Locates the label in the plain text and clicks the first ClickableSpan over that range.
        // The span must start an ACTION_VIEW intent, which the activity shadow records instead of
        // launching.
        int start = text.toString().indexOf(label);
        text.getSpans(start, start + label.length(), ClickableSpan.class)[0].onClick(content);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void allowDisablesButtonAndDismisses() {
        TextView allow = pop.getContentView().findViewById(R.id.btn_allow);
        allow.performClick();
        // Besides dismissing, one tap must leave the allow button unclickable, and allowing must
        // not finish the activity.
        assertFalse(allow.isClickable());
        assertFalse(pop.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rejectDismissesAndFinishes() {
        pop.getContentView().findViewById(R.id.tv_reject).performClick();
        assertFalse(pop.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void complianceIconShowsHeguiPopUntilTapped() {
        pop.getContentView().findViewById(R.id.iv_hegui).performClick();
        PopupWindow hegui = latestPopup();
        assertTrue(hegui instanceof HeguiPop && hegui.isShowing());
        hegui.getContentView().performClick();
        assertFalse(hegui.isShowing());
    }

    @Test
    public void channelNameComesFromManifest() {
        // Expects the CHANNEL value supplied by the test build's manifest to read official.
        assertEquals("official", PermissionAccessPop.getChannelName(activity, "CHANNEL"));
    }
}
