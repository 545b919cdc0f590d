/*
 * Plays the game screen by taps and checks each spin: player turns, spoken text, background and
 * text colour, the rule against repeating a move, a one-colour palette, and when tasks and air may
 * appear. Data is saved before start(), which works because AppTest runs the save tasks at once.
 * Random outcomes are met by repeating spins and checking every result, or that a given one turns
 * up.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.cymebex.twisterspinner.model.PaletteColor;
import org.cymebex.twisterspinner.model.Player;
import org.cymebex.twisterspinner.model.Task;
import org.cymebex.twisterspinner.model.TwisterSegment;
import org.cymebex.twisterspinner.tasks.SaveColorsTask;
import org.cymebex.twisterspinner.tasks.SavePlayersTask;
import org.cymebex.twisterspinner.tasks.SaveTasksTask;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameTest extends AppTest {

    @Test
    public void aTapShowsSpeaksAndPaintsTheNextPlayersMove() {
        // Two saved players make the turns go Ann, Bob, Ann.
        new SavePlayersTask(RuntimeEnvironment.getApplication(), Arrays.asList(new Player("Ann"), new Player("Bob"))).execute();
        start();
        ShadowTextToSpeech speech = speech();

        for (String name : new String[]{"Ann", "Bob", "Ann"}) {
            tap(R.id.gameView);
            // Lets main-thread work scheduled within the next second run before the screen and the
            // speaker are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String colorName = text(R.id.task);
            assertTrue(text(R.id.textView).startsWith(name + ",\n"));
            assertEquals(text(R.id.textView) + " " + colorName, speech.getLastSpokenText());

            // The colour name is also a colour resource name, whose value the background must
            // have.
            int color = ContextCompat.getColor(activity, activity.getResources().getIdentifier(colorName, "color", activity.getPackageName()));
            assertEquals(color, ((ColorDrawable) view(R.id.gameView).getBackground()).getColor());
            int textColor = new PaletteColor(color, colorName).isDark() ? Color.WHITE : Color.BLACK;
            assertEquals(textColor, ((TextView) view(R.id.textView)).getCurrentTextColor());
        }
    }

    @Test
    public void theNextSegmentSkipsThoseLikeThePlayersLastUnlessTheListWraps() throws Exception {
        start();
        Object game = screen();
        // The private index is read by reflection: a move like the player's last is allowed only
        // when it is 0, where the list wraps.
        Field index = game.getClass().getDeclaredField("mCurrentSegmentIdx");
        index.setAccessible(true);
        TwisterSegment last = null;
        for (int i = 0; i < 60; i++) {
            // Splits at the last space before a final lowercase word, so "Left hand red" gives
            // "Left hand" and "red".
            String[] move = spin().split(" (?=[a-z]+$)");
            TwisterSegment current = new TwisterSegment(0, move[0], new PaletteColor(move[1].hashCode(), move[1]), false);
            assertTrue(last + " then " + current, index.getInt(game) == 0 || !current.softEquals(last));
            last = current;
        }
    }

    @Test
    public void withOneColorEveryMoveIsLikeTheLastAndTheWrapStillGivesOne() {
        int red = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.red);
        // A palette of one colour under a new name, so every spin, wraps included, must end with
        // it.
        new SaveColorsTask(RuntimeEnvironment.getApplication(), Arrays.asList(new PaletteColor(red, "scarlet"))).execute();
        start();
        for (int i = 0; i < 8; i++) {
            assertTrue(spin().endsWith(" scarlet"));
        }
    }

    @Test
    public void tasksComeOnlyWithSpinnersChoiceAndOnlyEnabledNonEmptyOnes() {
        Task disabled = new Task("sit down");
        disabled.enabled = false;
        List<Task> tasks = Arrays.asList(new Task("jump"), disabled, new Task(""));
        new SaveTasksTask(RuntimeEnvironment.getApplication(), tasks).execute();

        start();
        for (int i = 0; i < 100; i++) {
            // Spinner's choice is off, so no move may carry a task.
            assertFalse(spin().contains("and then"));
        }

        prefs().edit().putBoolean("pref_spinners_choice", true).commit();
        start();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            String move = spin();
            if (move.contains(",\nand then ")) {
                // 11 is the length of ",\nand then ", so what follows is the task.
                seen.add(move.substring(move.indexOf(",\nand then ") + 11));
            }
        }
        // Only jump may come: neither the disabled task nor the empty one.
        assertEquals(new HashSet<>(Arrays.asList("jump")), seen);
    }

    @Test
    public void airJoinsTheColorsOnlyWhenItIsOn() {
        start();
        // Air is off unless pref_air is set, so none of 100 spins may land on it.
        assertFalse(airComesUp());

        prefs().edit().putBoolean("pref_air", true).commit();
        start();
        assertTrue(airComesUp());
    }
}
