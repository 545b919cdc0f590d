/*
 * Starts the app with real background loading and checks that the game screen, its buttons and,
 * once loading ends, a default move show up.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cymebex.twisterspinner.fragments.GameFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheGameAndADefaultMoveOnceTheBackgroundLoadingEnds() throws InterruptedException {
        // The loading runs on AsyncTask's own background thread here, as on a device.
        ShadowPausedAsyncTask.reset();
        start();
        assertTrue(screen() instanceof GameFragment);
        assertNotNull(view(R.id.addPlayers));
        assertNotNull(view(R.id.setTimer));
        assertNotNull(view(R.id.showSettings));

        // Taps until a move appears, for at most 100 rounds of 50 ms, about five seconds, since
        // loading may still be running.
        for (int i = 0; i < 100 && text(R.id.textView).isEmpty(); i++) {
            Thread.sleep(50);
            tap(R.id.gameView);
        }

        assertTrue(text(R.id.textView), Arrays.asList("Left hand", "Right hand", "Left foot", "Right foot").contains(text(R.id.textView)));
        assertTrue(text(R.id.task), Arrays.asList("red", "green", "blue", "yellow").contains(text(R.id.task)));
    }
}
