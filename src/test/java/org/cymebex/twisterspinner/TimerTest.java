/*
 * Robolectric tests that drive the timer settings dialog through the setTimer button and check the
 * results. Helpers open the dialog, read or click rows of its RecyclerView, type a custom value
 * and move the main looper's clock forward. Each test then checks the spoken text count, the timer
 * label, the button's content description and the stored pref_timer_value.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimerTest extends AppTest {

    /**
     * When a timer is running, tapping setTimer stops it instead of opening the dialog, so the
     * tests tap once first in that state.
     */
    private Dialog openTimerDialog() {
        tap(R.id.setTimer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The texts of the interval rows, or of the checked ones only. */
    private static List<String> rows(Dialog dialog, boolean checkedOnly) {
        RecyclerView list = dialog.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // getChildCount covers only rows laid out as children, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only when checkedOnly is true is the child cast to Checkable, so rows must be
            // Checkable for that call.
            if (child instanceof TextView && (!checkedOnly || ((Checkable) child).isChecked())) {
                rows.add(((TextView) child).getText().toString());
            }
        }
        return rows;
    }

    private static void pick(Dialog dialog, String row) {
        RecyclerView list = dialog.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && row.equals(((TextView) child).getText().toString())) {
                child.performClick();
                // Idling after the click runs the posted work before the caller asserts.
                idle();
                return;
            }
        }
        throw new AssertionError(row + " not in " + rows(dialog, false));
    }

    private static void typeCustomValue(Dialog dialog, String value) {
        // The keyboard button is clicked only while the input is hidden, so calling this twice
        // does not click it again.
        if (dialog.findViewById(R.id.input).getVisibility() != View.VISIBLE) {
            dialog.findViewById(R.id.keyboard).performClick();
        }
        ((EditText) dialog.findViewById(R.id.custom_value)).setText(value);
    }

    private static void advance(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aPresetSpinsTheGameEveryIntervalUntilTheButtonStopsIt() {
        start();
        ShadowTextToSpeech speech = speech();
        pick(openTimerDialog(), "5 seconds");

        // One utterance right after picking shows that the first spin happens at once, not after
        // the first interval.
        assertEquals(1, speech.getSpokenTextList().size());
        assertEquals("5 s", text(R.id.timer_value));
        assertEquals(activity.getString(R.string.accessibility_stop_timer), view(R.id.setTimer).getContentDescription());
        advance(15);
        // Fifteen seconds at a 5 s interval adds three spins: 1 + 3 = 4.
        assertEquals(4, speech.getSpokenTextList().size());

        tap(R.id.setTimer);
        advance(15);
        assertEquals(4, speech.getSpokenTextList().size());
        assertEquals(View.GONE, view(R.id.timer_value).getVisibility());
        assertEquals(activity.getString(R.string.accessibility_show_timer_settings), view(R.id.setTimer).getContentDescription());
        // The chosen interval stays stored after the timer is stopped.
        assertEquals(5, prefs().getInt("pref_timer_value", -1));
    }

    @Test
    public void aTypedValueLosesItsLeadingZerosAndComesBackAsARow() {
        start();
        Dialog dialog = openTimerDialog();
        assertEquals("Manual", rows(dialog, false).get(0));
        typeCustomValue(dialog, "007");
        assertEquals("7", ((EditText) dialog.findViewById(R.id.custom_value)).getText().toString());
        dialog.findViewById(R.id.ok_action).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(7, prefs().getInt("pref_timer_value", -1));
        assertEquals("7 s", text(R.id.timer_value));

        tap(R.id.setTimer);
        dialog = openTimerDialog();
        // A custom value is offered afterwards as its own preset row.
        assertTrue(rows(dialog, false).toString(), rows(dialog, false).contains("7 seconds"));

        // A value past the largest int keeps the digits that fit.
        typeCustomValue(dialog, "99999999999");
        dialog.findViewById(R.id.ok_action).performClick();
        idle();
        // The 11-digit input is above 2147483647, and the stored value is nine nines.
        assertEquals(999999999, prefs().getInt("pref_timer_value", -1));
    }

    @Test
    public void anEmptyOrZeroEntryAndManualLeaveTheTimerOff() {
        prefs().edit().putInt("pref_timer_value", 7).commit();
        start();
        ShadowTextToSpeech speech = speech();
        // The stored 7 started a timer, and this tap stops it.
        tap(R.id.setTimer);
        Dialog dialog = openTimerDialog();
        assertEquals(Arrays.asList("7 seconds"), rows(dialog, true));
        pick(dialog, "Manual");
        // A default of 0 tells an explicit -1 apart from a missing key.
        assertEquals(-1, prefs().getInt("pref_timer_value", 0));
        assertEquals(View.GONE, view(R.id.timer_value).getVisibility());

        prefs().edit().putInt("pref_timer_value", 7).commit();
        // Reopening returns the same Dialog, and its checked row stays Manual although the pref
        // was set to 7.
        assertEquals(dialog, openTimerDialog());
        assertEquals(Arrays.asList("Manual"), rows(dialog, true));
        typeCustomValue(dialog, "000");
        dialog.findViewById(R.id.ok_action).performClick();
        idle();
        // An all-zero entry is stored as -1, the same as Manual.
        assertEquals(-1, prefs().getInt("pref_timer_value", 0));
        advance(60);
        assertEquals(0, speech.getSpokenTextList().size());
    }
}
