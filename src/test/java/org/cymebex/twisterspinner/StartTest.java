package org.cymebex.twisterspinner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cymebex.twisterspinner.fragments.GameFragment;
import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {

    @Test
    public void startShowsTheGameAndADefaultMoveOnTap() {
        start();
        assertTrue(screen() instanceof GameFragment);
        assertNotNull(view(R.id.addPlayers));
        assertNotNull(view(R.id.setTimer));
        assertNotNull(view(R.id.showSettings));

        tap(R.id.gameView);

        assertTrue(text(R.id.textView), Arrays.asList("Left hand", "Right hand", "Left foot", "Right foot").contains(text(R.id.textView)));
        assertTrue(text(R.id.task), Arrays.asList("red", "green", "blue", "yellow").contains(text(R.id.task)));
    }
}
