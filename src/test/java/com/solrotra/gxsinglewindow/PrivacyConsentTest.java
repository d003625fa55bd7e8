/*
 * Tests TempActivity's privacy consent under Robolectric by clicking through its dialogs. On a
 * first launch a consent dialog appears. Agreeing stores ifAgreePrivacy in TempActivity's
 * preferences and starts MainActivity; declining opens a second dialog that either exits or opens
 * the policy in WebViewActivity. Links in the message are ClickableSpans that open their pages the
 * same way. Helpers read the latest dialog's title, message and button TextViews by id.
 */
package com.solrotra.gxsinglewindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the latest dialog is showing with these texts, and returns it so the test can
     * click it.
     */
    private static Dialog shownDialog(String title, String yes, String no) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, text(dialog, R.id.title));
        assertEquals(yes, text(dialog, R.id.yes));
        assertEquals(no, text(dialog, R.id.no));
        return dialog;
    }

    private static Intent nextStarted(Activity activity, Class<?> target) {
        // Each call takes the next started intent, so a later call sees a later start; when none
        // is left, the shadow gives null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void agreeingStoresTheFlagAndALaterLaunchGoesStraightToTheMainScreen() {
        TempActivity first = Robolectric.buildActivity(TempActivity.class).setup().get();
        Dialog dialog = shownDialog("温馨提示", "同意", "不同意");
        assertTrue(text(dialog, R.id.message).startsWith("亲爱的用户，感谢您使用e岸通！"));

        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        nextStarted(first, MainActivity.class);
        assertTrue(first.isFinishing());
        // getPreferences uses the activity's own file, shared by every TempActivity, so the later
        // launch below reads this flag.
        assertTrue(first.getPreferences(Context.MODE_PRIVATE).getBoolean("ifAgreePrivacy", false));

        // Clearing the dialog record lets the null check below see only the second launch.
        ShadowDialog.reset();
        TempActivity later = Robolectric.buildActivity(TempActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        nextStarted(later, MainActivity.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void decliningThenExitingFinishesWithTheFlagUnset() {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.no).performClick();
        assertFalse(first.isShowing());

        // Declining closes the first dialog and shows a second one, whose buttons view the policy
        // or exit.
        Dialog second = shownDialog("您需要同意本隐私政策才能继续使用e岸通APP", "查看协议", "退出应用");
        second.findViewById(R.id.no).performClick();
        assertFalse(second.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("ifAgreePrivacy", false));
    }

    @Test
    public void decliningThenViewingThePolicyOpensItAndAsksAgain() {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.no).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.yes).performClick();

        assertEquals("https://portal.example/user_protocol/privacyPolicy.html",
                nextStarted(activity, WebViewActivity.class).getStringExtra("url"));
        assertFalse(second.isShowing());
        // Viewing the policy closes only the second dialog, so the consent question shows again
        // when the user comes back.
        assertTrue(first.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAgreementLinksOpenTheirPagesInTheWebView() {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        String[][] links = {{"用户注册协议", "https://portal.example/user_protocol/userRegisterPolicy.html"},
                {"e岸通平台隐私政策", "https://portal.example/user_protocol/privacyPolicy.html"}};
        for (String[] link : links) {
            // The span covering the first character of the link text is clicked with the message
            // view, as a tap would do.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
            Intent page = nextStarted(activity, WebViewActivity.class);
            assertEquals(link[1], page.getStringExtra("url"));

            // The intent is also run for real, to check that WebViewActivity loads the same URL in
            // its only view.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            ViewGroup content = web.findViewById(android.R.id.content);
            assertEquals(link[1], shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }
}
