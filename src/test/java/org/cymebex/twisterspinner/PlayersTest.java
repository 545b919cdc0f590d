/*
 * Works the players screen the way a user does, through the add button and its name dialog, taps
 * and long-click menus, then checks the list, the empty-state view, turn order in the game, speech
 * and what lands in players.dat. Between starts the activity is torn down and rebuilt to test what
 * is kept. The last test drops the inline executor so SavePlayersTask and ReadPlayersTask run on a
 * real background thread and the callback's thread can be checked.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import org.cymebex.twisterspinner.fragments.GameFragment;
import org.cymebex.twisterspinner.fragments.PlayersFragment;
import org.cymebex.twisterspinner.model.Player;
import org.cymebex.twisterspinner.tasks.ReadPlayersTask;
import org.cymebex.twisterspinner.tasks.SavePlayersTask;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayersTest extends AppTest {

    /**
     * Types the name into the dialog and confirms with its OK action.
     */
    private void addPlayer(String name) {
        tap(R.id.fab);
        View dialog = dialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.findViewById(R.id.ok_action).performClick();
        idle();
    }

    private List<String> names() {
        return rows(view(R.id.players_list), R.id.name);
    }

    @Test
    public void playersAddedOnTheirScreenTakeTurnsInTheGame() {
        start();
        tap(R.id.addPlayers);
        assertTrue(screen() instanceof PlayersFragment);
        // The no-players message is visible with an empty list and gone once a name is listed.
        assertEquals(View.VISIBLE, view(R.id.no_players).getVisibility());
        addPlayer("Ann");
        addPlayer("Bob");
        assertEquals(Arrays.asList("Ann", "Bob"), names());
        assertEquals(View.GONE, view(R.id.no_players).getVisibility());

        back();
        assertTrue(screen() instanceof GameFragment);
        // Turns follow the list order and wrap from the last player back to the first.
        assertTrue(spin().startsWith("Ann,\n"));
        assertTrue(spin().startsWith("Bob,\n"));
        assertTrue(spin().startsWith("Ann,\n"));
    }

    @Test
    public void aBlankNameAddsNothingAndATapRenames() {
        start();
        ShadowTextToSpeech speech = speech();
        tap(R.id.addPlayers);
        // A name of spaces only adds no row, and the empty message stays.
        addPlayer("   ");
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, view(R.id.no_players).getVisibility());

        addPlayer("Ann");
        click(view(R.id.players_list), "Ann");
        View dialog = dialog();
        assertEquals("Ann", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.name)).setText(" Anna ");
        dialog.findViewById(R.id.ok_action).performClick();
        idle();
        assertEquals(Arrays.asList("Anna"), names());

        longClick(view(R.id.players_list), "Anna");
        // speech() readied the engine, so the name spoken from the long-click menu can be read
        // back.
        click(dialog(), "Say the name");
        assertEquals("Anna", speech.getLastSpokenText());
    }

    @Test
    public void aDeletedPlayerComesBackInPlaceOnUndo() {
        start();
        tap(R.id.addPlayers);
        addPlayer("Ann");
        addPlayer("Bob");
        addPlayer("Cid");

        longClick(view(R.id.players_list), "Bob");
        click(dialog(), "Delete");
        assertEquals(Arrays.asList("Ann", "Cid"), names());
        // Undo puts Bob back between Ann and Cid, not at the end.
        undo();
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), names());

        // Deleting every player brings the empty message back.
        for (String name : new String[]{"Ann", "Bob", "Cid"}) {
            longClick(view(R.id.players_list), name);
            click(dialog(), "Delete");
        }
        assertEquals(View.VISIBLE, view(R.id.no_players).getVisibility());
    }

    @Test
    public void savedPlayersComeBackOnTheNextStartUnlessSavingIsOff() {
        start();
        tap(R.id.addPlayers);
        addPlayer("Ann");
        controller.pause().stop().destroy();

        start();
        assertTrue(spin().startsWith("Ann,\n"));
        controller.pause().stop().destroy();

        Context context = RuntimeEnvironment.getApplication();
        // delete() returning true proves the earlier runs wrote the file; with saving off, adding
        // Bob must not write it again.
        assertTrue(new File(context.getFilesDir(), "players.dat").delete());
        prefs().edit().putBoolean("pref_save_players", false).commit();
        start();
        tap(R.id.addPlayers);
        addPlayer("Bob");
        assertFalse(new File(context.getFilesDir(), "players.dat").exists());
    }

    @Test
    public void movesAndCombosRoundTripThroughPlayersDatOntoTheMainThread() throws Exception {
        // The tasks run on AsyncTask's own background thread here, as on a device.
        ShadowPausedAsyncTask.reset();
        Context context = RuntimeEnvironment.getApplication();
        Player player = new Player("Ann");
        player.move = 3;
        player.combo = 2;
        // get() waits for the save to finish before the read starts.
        new SavePlayersTask(context, Arrays.asList(player, new Player("Bob"))).execute().get();
        List<Player> loaded = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        new ReadPlayersTask(new ReadPlayersTask.Callback() {
            @Override
            public Context obtainContext() {
                return context;
            }

            @Override
            public void onPlayersLoaded(List<Player> players) {
                loaded.addAll(players);
                threads.add(Thread.currentThread());
            }
        }).execute().get();
        // get() only waits for the background part; the callback waits in the main looper until
        // idle() runs it, which the thread list confirms.
        idle();
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), threads);

        // Both players come back in order, Ann with her move 3 and combo 2.
        assertEquals(2, loaded.size());
        assertEquals("Ann", loaded.get(0).name);
        assertEquals(3, loaded.get(0).move);
        assertEquals(2, loaded.get(0).combo);
        assertEquals("Bob", loaded.get(1).name);
    }
}
