/*
 * Drives the first-launch flow of MainActivity under Robolectric: a privacy prompt fragment, then
 * a guide pager, then the home web page. Each test builds a fresh activity with start(), reads
 * whatever sits in the layoutContainer slot with top(), and flushes the main looper with idle()
 * after each click so queued fragment transactions run before asserting. The "APP_FIRST_START"
 * flag in ThisApp's shared preferences decides which screen appears; the last test seeds it in the
 * "hrt" file to skip both.
 */
package com.ralvelix.app.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Robolectric's paused main looper holds posted work until idled, so without this, fragment
     * commits triggered by clicks would not yet be visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs the activity up to resumed and visible; the extra idle() lets fragments added
     * during onCreate attach before the caller looks at them.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Object top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    @Test
    public void privacyPromptLinksThePolicyAndAgreeOpensTheGuide() {
        MainActivity activity = start();
        TopFragment prompt = (TopFragment) top(activity);

        // Characters 35 up to 41 (end exclusive) hold the bracketed policy title and carry the
        // only clickable span, so any edit to the prompt text before that point shifts both
        // offsets.
        Spanned text = (Spanned) prompt.textView.getText();
        assertEquals("《隐私政策》", text.subSequence(35, 41).toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(35, text.getSpanStart(links[0]));
        assertEquals(41, text.getSpanEnd(links[0]));
        // updateDrawState on a bare TextPaint exposes the color the link applies without drawing
        // anything.
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        assertEquals(0xffff0000, paint.getColor());

        links[0].onClick(prompt.textView);
        AlertDialog policy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertTrue(shadowOf(policy).getTitle().toString().contains("壶兰乡村平台隐私政策"));
        assertTrue(shadowOf(policy).getMessage().toString().contains("本应用尊重并保护所有使用服务用户的个人隐私权"));
        policy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(policy.isShowing());

        // Agreeing writes false to APP_FIRST_START and replaces the prompt with the guide in the
        // same container.
        activity.findViewById(R.id.btn_agree).performClick();
        idle();
        assertFalse(ThisApp.getSp().getBoolean("APP_FIRST_START", true));
        assertTrue(top(activity) instanceof FirstStartFragment);
    }

    @Test
    public void guidePagesDriveSkipAndStartThenStartReturnsHomeAndAsksForLocation() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_agree).performClick();
        idle();
        FirstStartFragment guide = (FirstStartFragment) top(activity);

        // Page count and indicator dot count must agree; page 0 shows its own image and background
        // drawables and selects dot 0.
        assertEquals(3, guide.viewPager.getAdapter().getCount());
        assertEquals(3, guide.indicator.getChildCount());
        View page = guide.viewPager.getChildAt(0);
        assertEquals(R.drawable.first_start1, shadowOf(((ImageView) page.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.first_start_bg1, shadowOf(page.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
        assertTrue(guide.indicator.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, guide.buttonSkip.getVisibility());
        assertEquals(View.GONE, guide.startButton.getVisibility());

        // setCurrentItem without smooth scrolling fires the page listener at once: on the last
        // page (index 2) Skip hides and Start shows, and index 1 reverses that.
        guide.viewPager.setCurrentItem(2, false);
        idle();
        assertTrue(guide.indicator.getChildAt(2).isSelected());
        assertFalse(guide.indicator.getChildAt(0).isSelected());
        assertEquals(View.GONE, guide.buttonSkip.getVisibility());
        assertEquals(View.VISIBLE, guide.startButton.getVisibility());

        guide.viewPager.setCurrentItem(1, false);
        idle();
        assertEquals(View.VISIBLE, guide.buttonSkip.getVisibility());
        assertEquals(View.GONE, guide.startButton.getVisibility());

        guide.viewPager.setCurrentItem(2, false);
        // Start leaves the home page as the single back stack entry named "centerRoot" and
        // requests fine location with request code 666.
        guide.startButton.performClick();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("centerRoot", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(666, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void skipStoresTheFlagAndBackOnTheGuideExitsTheApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_agree).performClick();
        idle();
        // Removing the flag here lets the later skip click show that Skip itself writes false, not
        // the earlier agree click.
        ThisApp.getSp().edit().remove("APP_FIRST_START").commit();

        // Back on the guide takes two presses: the first only shows the exit toast, the second
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitToast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ((FirstStartFragment) top(activity)).buttonSkip.performClick();
        idle();
        assertFalse(ThisApp.getSp().getBoolean("APP_FIRST_START", true));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aLaterStartShowsNeitherFirstStartScreen() {
        // With false stored before launch, MainActivity goes straight to the home WebViewFragment
        // and never inflates the agree button, so findViewById returns null.
        RuntimeEnvironment.getApplication().getSharedPreferences("hrt", 0).edit().putBoolean("APP_FIRST_START", false).commit();
        MainActivity activity = start();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(top(activity) instanceof com.ralvelix.app.ui.web.WebViewFragment);
        assertNull(activity.findViewById(R.id.btn_agree));
    }
}
