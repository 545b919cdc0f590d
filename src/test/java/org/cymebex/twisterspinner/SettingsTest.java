/*
 * Opens settings from the game screen and checks that its rows act: the air switch feeds the game,
 * the Tasks and Colors links open their screens, back and the toolbar arrow return, and the
 * text-to-speech entry either starts an intent or toasts.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.cymebex.twisterspinner.fragments.GameFragment;
import org.cymebex.twisterspinner.fragments.PaletteFragment;
import org.cymebex.twisterspinner.fragments.SettingsFragment;
import org.cymebex.twisterspinner.fragments.TasksFragment;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so every preference has its row. */
@Config(qualifiers = "h900dp")
public class SettingsTest extends AppTest {

    private View openSettings() {
        start();
        tap(R.id.showSettings);
        assertTrue(screen() instanceof SettingsFragment);
        return screen().requireView();
    }

    @Test
    public void airTurnedOnInSettingsJoinsTheGamesMoves() {
        // Tapping the air row writes pref_air, which the game reads once it is shown again.
        clickRow(openSettings(), "air");
        assertTrue(prefs().getBoolean("pref_air", false));

        back();
        assertTrue(screen() instanceof GameFragment);
        assertTrue(airComesUp());
    }

    @Test
    public void theLinksOpenTasksAndPaletteAndBackOrTheArrowReturns() {
        View settings = openSettings();
        clickRow(settings, "Tasks");
        assertTrue(screen() instanceof TasksFragment);
        // Recreating the activity keeps the Tasks screen on top.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(screen() instanceof TasksFragment);
        back();
        assertTrue(screen() instanceof SettingsFragment);

        clickRow(screen().requireView(), "Colors");
        assertTrue(screen() instanceof PaletteFragment);
        back();
        assertTrue(screen() instanceof SettingsFragment);
        // From settings, the arrow goes straight back to the game.
        up();
        assertTrue(screen() instanceof GameFragment);
    }

    @Test
    public void theTextToSpeechEntryStartsItsIntentOrToastsWhenItCannot() {
        View settings = openSettings();
        clickRow(settings, "Text-to-speech settings");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // With activity checks on, an intent that no activity handles fails to start, and the app
        // answers with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        clickRow(settings, "Text-to-speech settings");
        assertEquals(activity.getString(R.string.text_to_speech_failed), ShadowToast.getTextOfLatestToast());
    }
}
