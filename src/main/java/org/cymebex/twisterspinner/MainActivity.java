/*
 * Hosts the game screen. It draws edge to edge with the app background colour and a transparent
 * navigation bar, creates the Navigator and Speaker that fragments reach through it, and shows the
 * game screen only on first creation. Every navigation and back press stops speech first. A back
 * press then goes to the Navigator, and default handling such as finishing the activity runs only
 * if the Navigator declines. The speaker is released in onDestroy.
 */
package org.cymebex.twisterspinner;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import org.cymebex.twisterspinner.fragments.GameFragment;

/**
 * Activity hosting the game screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created with the activity, so getNavigator never returns null; it drives this activity's
     * fragment manager.
     */
    private final Navigator navigator = new Navigator(this);
    private Speaker speaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        AndroidUtils.setWindowBackground(this, ContextCompat.getColor(this, R.color.bgColor));
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Runs after setWindowBackground, so the night-mode setting, not the background luminance,
        // decides the final bar icon appearance.
        boolean lightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(lightMode);
        windowInsetsController.setAppearanceLightNavigationBars(lightMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setNavigationBarContrastEnforced(false);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The Navigator needs back stack changes so it can drop a popped screen's back handler.
        getSupportFragmentManager().addOnBackStackChangedListener(navigator);
        navigator.setOnNavigateListener(this::stopSpeaker);
        // The game fragment is not added to the back stack. A back press there reaches the default
        // handling. After a recreation the fragment manager has already restored the screens.
        if (savedInstanceState == null) {
            showGame();
        }

        // showGame above already fires the navigate listener before this runs, which is why
        // stopSpeaker checks for null.
        speaker = new Speaker(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                stopSpeaker();
                if (!navigator.onBackPressed()) {
                    // Disabling this callback during the re-dispatch lets the next handler or the
                    // default behaviour run instead of looping back here, and it is enabled again
                    // for later presses.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    Navigator getNavigator() {
        return navigator;
    }
    Speaker getSpeaker() {
        return speaker;
    }
    private void stopSpeaker() {
        if (speaker != null) {
            speaker.stop();
        }
    }

    @Override
    public void onBackPressed() {
        stopSpeaker();
        if (!navigator.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void showGame() {
        Fragment gameFragment = new GameFragment();
        navigator.navigate(gameFragment, false);
    }

    @Override
    protected void onPause() {
        stopSpeaker();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (speaker != null) {
            speaker.shutdown();
            speaker = null;
        }
        super.onDestroy();
    }
}
