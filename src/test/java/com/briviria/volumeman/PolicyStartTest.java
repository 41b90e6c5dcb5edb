/*
 * Drives the app with Robolectric from a start with no consent stored, to check the privacy-policy
 * gate. MainActivity finishes at once and starts MessageActivity, and the helper builds that
 * screen from the captured intent, so each first-start test begins on the policy text. The tests
 * then scroll, tap Agree or Decline, and read privacy_policy_date to see whether consent was
 * recorded. A later start goes through TestSupport.startMain, which stores consent first, so
 * MainActivity stays open and shows its own screen.
 */
package com.briviria.volumeman;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briviria.volumeman.activities.MainActivity;
import com.briviria.volumeman.activities.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import prefs.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent flow of the first start, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class PolicyStartTest {

    /**
     * Returns the policy screen that a first start leads to; it relies on no privacy_policy_date
     * being stored when it runs, or MainActivity would not finish.
     */
    private static MessageActivity firstStartPolicyScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finishing during setup instead of showing its layout is how the gate looks from outside
        // the activity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the very intent MainActivity sent keeps whatever extras
        // MainActivity put on it.
        return Robolectric.buildActivity(MessageActivity.class, next).setup().get();
    }

    @Test
    public void firstStartAsksForConsentAndAgreeWaitsForTheEndOfTheText() {
        MessageActivity policy = firstStartPolicyScreen();
        // Agree starts disabled and stays so until the end of the text has been scrolled into
        // view.
        assertFalse(policy.positiveBtn.isEnabled());
        ScrollView scroll = policy.findViewById(R.id.scroll_view_msg);
        // The text must be taller than the viewport, otherwise nothing scrolls and the halfway
        // step below would prove nothing.
        assertTrue(scroll.getChildAt(0).getBottom() > scroll.getHeight());
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() / 2);
        // scrollTo does not itself reach the observer's scroll listeners here, so the dispatch
        // method is called through reflection after each scroll.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(policy.positiveBtn.isEnabled());
        // Child bottom minus viewport height is the largest scroll offset: with a bottom of 3000
        // and a height of 800 it is 2200, where the last line is in view.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(policy.positiveBtn.isEnabled());

        policy.positiveBtn.performClick();
        // Agree stores this value under the same key that TestSupport.acceptPolicy writes to skip
        // the gate.
        assertEquals(20230410, AppPrefs.sharedPreferences.getInt("privacy_policy_date", 0));
        assertTrue(policy.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyTextStylesItsHeadingAndNumberedLines() {
        TextView text = firstStartPolicyScreen().findViewById(R.id.text_msg);
        Spanned spanned = (Spanned) text.getText();
        String shown = spanned.toString();
        // These markers are searched in the shown text, so the heading sign and list prefixes
        // remain visible and only spans are added.
        int heading = shown.indexOf("# Privacy Policy");
        int numbered = shown.indexOf("1. ");
        int plain = shown.indexOf("Effective date");
        assertEquals(1, spanned.getSpans(heading, heading + 1, AbsoluteSizeSpan.class).length);
        assertEquals(1, spanned.getSpans(numbered, numbered + 1, StyleSpan.class).length);
        // A plain line must carry no StyleSpan, so styling is limited to marked lines.
        assertEquals(0, spanned.getSpans(plain, plain + 1, StyleSpan.class).length);
        // The +1 steps past the newline onto the asterisk; bullet lines are styled like numbered
        // ones but get no size change.
        int bullet = shown.indexOf("\n* ") + 1;
        assertEquals(1, spanned.getSpans(bullet, bullet + 1, StyleSpan.class).length);
        assertEquals(0, spanned.getSpans(bullet, bullet + 1, AbsoluteSizeSpan.class).length);
    }

    @Test
    public void declineClosesThePolicyScreenWithoutConsent() {
        MessageActivity policy = firstStartPolicyScreen();
        policy.findViewById(R.id.message_negative_btn).performClick();
        assertTrue(policy.isFinishing());
        // 0 is the getInt default here, so this means no consent value was written.
        assertEquals(0, AppPrefs.sharedPreferences.getInt("privacy_policy_date", 0));
    }

    @Test
    public void laterStartShowsTheMainScreenOnTheVolumeTab() {
        MainActivity main = TestSupport.startMain().get();
        // Idling runs work that MainActivity posted during setup before its state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        assertEquals(R.id.navigation_volume, main.navView.getSelectedItemId());
        assertEquals(main.getString(R.string.title_volume), main.getSupportActionBar().getTitle().toString());
    }
}
