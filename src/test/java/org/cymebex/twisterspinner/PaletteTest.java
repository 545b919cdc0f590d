/*
 * Opens the palette from settings and checks adding, editing, locking and removing colours, both
 * as list rows and as read back by ReadColorsTask, and the gradient that the add sheet's
 * PaletteView draws. That gradient is made through the images executor, so its test waits on that
 * executor and idles the main looper in turn.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import org.cymebex.twisterspinner.ext.ColorIntExt;
import org.cymebex.twisterspinner.fragments.GameFragment;
import org.cymebex.twisterspinner.fragments.PaletteFragment;
import org.cymebex.twisterspinner.model.PaletteColor;
import org.cymebex.twisterspinner.tasks.ReadColorsTask;
import org.cymebex.twisterspinner.views.PaletteView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so every preference and colour has its row. */
@Config(qualifiers = "h900dp")
public class PaletteTest extends AppTest {

    private void openPalette() {
        start();
        tap(R.id.showSettings);
        clickRow(screen().requireView(), "Colors");
        assertTrue(screen() instanceof PaletteFragment);
    }

    private List<String> rows() {
        return rows(view(R.id.list), R.id.title);
    }

    private static List<PaletteColor> saved() {
        Context context = RuntimeEnvironment.getApplication();
        List<PaletteColor> saved = new ArrayList<>();
        new ReadColorsTask(new ReadColorsTask.Callback() {
            @Override
            public Context obtainContext() {
                return context;
            }

            @Override
            public void onColorsLoaded(List<PaletteColor> colors) {
                saved.addAll(colors);
            }
        }).execute();
        // The callback comes through the main looper, so saved stays empty until idle() runs it.
        idle();
        return saved;
    }

    /** Fills the open sheet and taps its action button. */
    private static View fillSheet(String hex, String name) {
        View sheet = dialog();
        // A null hex leaves the colour as it is, so an edit can change just the name.
        if (hex != null) {
            ((EditText) sheet.findViewById(R.id.input)).setText(hex);
        }
        ((EditText) sheet.findViewById(R.id.name_input)).setText(name);
        sheet.findViewById(R.id.action_btn).performClick();
        idle();
        return sheet;
    }

    @Test
    public void aColorAddedInTheSheetIsListedSavedAndPlayed() {
        openPalette();
        tap(R.id.fab);
        fillSheet("#8E24AA", "purple");
        // The new colour tops the list and is first in storage.
        assertEquals(Arrays.asList("purple", "red", "green", "blue", "yellow"), rows());
        PaletteColor purple = saved().get(0);
        assertEquals("purple", purple.name);
        // The stored value need only be near the typed hex: a distance under 3.
        assertTrue(ColorIntExt.distance(purple.value, 0xFF8E24AA) < 3);

        back();
        back();
        assertTrue(screen() instanceof GameFragment);
        boolean played = false;
        for (int i = 0; i < 40 && !played; i++) {
            played = spin().endsWith(" purple");
        }
        assertTrue(played);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(purple.value, ((ColorDrawable) view(R.id.gameView).getBackground()).getColor());
    }

    /** Waits until the images thread has run everything handed to it so far. */
    private static void awaitImages() throws Exception {
        // The no-op can only finish after all work queued before it on that single thread, and
        // get() blocks until it has.
        AppExecutors.getImagesExecutor().submit(() -> { }).get();
    }

    private static int touch(PaletteView palette, int x, int y) {
        // One ACTION_DOWN picks the colour under (x, y), which getColor then returns.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return palette.getColor();
    }

    @Test
    public void theSheetHoldsItsPaletteWhoseGradientFollowsEachSizeToTheLastColumn() throws Exception {
        openPalette();
        tap(R.id.fab);
        PaletteView palette = dialog().findViewById(R.id.palette);
        awaitImages();
        idle();

        // A zero size comes first, as an edge case the view must get through.
        palette.measure(exactly(0), exactly(0));
        palette.measure(exactly(605), exactly(200));
        awaitImages();
        // Measured again before the first gradient is handed over; 305 leaves 5 columns over six hues.
        palette.measure(exactly(305), exactly(100));
        // Main looper and images thread are drained in turn, so work each hands the other has run.
        idle();
        awaitImages();
        idle();
        // x=304 is the last column at width 305; opaque full red with blue under 10 there shows
        // the gradient follows this size and not 605.
        int edge = touch(palette, 304, 0);
        assertEquals(0xFF, Color.alpha(edge));
        assertEquals(0xFF, Color.red(edge));
        assertTrue(Integer.toHexString(edge), Color.blue(edge) < 10);

        ViewGroup sheet = (ViewGroup) palette.getParent();
        // With 40 top and 60 bottom padding and free height, the palette must end above the bottom
        // padding of a 320 wide sheet.
        sheet.setPadding(0, 40, 0, 60);
        sheet.measure(exactly(320), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sheet.layout(0, 0, 320, sheet.getMeasuredHeight());
        assertTrue(palette.getBottom() <= sheet.getHeight() - sheet.getPaddingBottom());
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void aBlankNameIsRefusedAndEditingReplacesTheSameRow() {
        openPalette();
        tap(R.id.fab);
        fillSheet("#8E24AA", "  ");
        // A blank name keeps the sheet open and toasts instead of saving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.color_invalid_name), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        clickRow(view(R.id.list), "green");
        assertEquals("green", ((EditText) dialog().findViewById(R.id.name_input)).getText().toString());
        // The sheet opened on green holds its name; renaming it to lime keeps index 1 in the list
        // and in storage.
        fillSheet(null, "lime");
        assertEquals(Arrays.asList("red", "lime", "blue", "yellow"), rows());
        assertEquals("lime", saved().get(1).name);
    }

    @Test
    public void theAirRowIsLockedWhenAirIsOn() {
        prefs().edit().putBoolean("pref_air", true).commit();
        openPalette();
        assertEquals(Arrays.asList("air", "red", "green", "blue", "yellow"), rows());
        clickRow(view(R.id.list), "air");
        assertEquals(activity.getString(R.string.color_not_editable), ShadowToast.getTextOfLatestToast());
        // Reset so the next check sees a toast from the long click itself.
        ShadowToast.reset();
        longClick(view(R.id.list), "air");
        assertEquals(activity.getString(R.string.color_not_editable), ShadowToast.getTextOfLatestToast());

        tap(R.id.fab);
        fillSheet("#000000", "black");
        // Black goes below air; storage holds 5, the four defaults and black, so the air row is
        // not stored.
        assertEquals(Arrays.asList("air", "black", "red", "green", "blue", "yellow"), rows());
        assertEquals(5, saved().size());
    }

    @Test
    public void aRemovedColorComesBackOnUndoAndRemovalsAreKeptOnTheNextStart() {
        openPalette();
        longClick(view(R.id.list), "blue");
        click(dialog(), "Remove");
        assertEquals(Arrays.asList("red", "green", "yellow"), rows());
        // Undo puts blue back in its place.
        undo();
        assertEquals(Arrays.asList("red", "green", "blue", "yellow"), rows());

        longClick(view(R.id.list), "green");
        click(dialog(), "Remove");
        // A full teardown and a new start show that the removal of green was stored.
        controller.pause().stop().destroy();
        openPalette();
        assertEquals(Arrays.asList("red", "blue", "yellow"), rows());
    }
}
