package org.cymebex.twisterspinner;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the app does. Background tasks run at once on the calling thread, and the
 * test plays the text-to-speech engine's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void runBackgroundTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The engine finishes starting and knows the app's language. */
    protected ShadowTextToSpeech speech() {
        ShadowTextToSpeech.addLanguageAvailability(activity.getResources().getConfiguration().getLocales().get(0));
        activity.getSpeaker().onInit(TextToSpeech.SUCCESS);
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the game view and returns the move shown: body part (after any name) and colour. */
    protected String spin() {
        tap(R.id.gameView);
        return text(R.id.textView) + " " + text(R.id.task);
    }

    /** Whether any of 100 spins lands on air. */
    protected boolean airComesUp() {
        boolean air = false;
        for (int i = 0; i < 100; i++) {
            air |= spin().endsWith(" air");
        }
        return air;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The view showing exactly this text, searched through the tree under root. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle();
    }

    /** The texts of the list's rows, from the view with this id in each row (the row itself may be it). */
    protected static List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** The list row that holds this text. */
    protected static View row(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A tap on a list row or a preference. */
    protected static void clickRow(View root, String text) {
        row(root, text).performClick();
        idle();
    }

    protected static void longClick(View root, String text) {
        row(root, text).performLongClick();
        idle();
    }

    /** The window of the dialog or bottom sheet shown last. */
    protected static View dialog() {
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the Snackbar's action. */
    protected void undo() {
        idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** Taps the back arrow on the current screen's toolbar. */
    protected void up() {
        ViewGroup toolbar = screen().requireView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
    }
}
