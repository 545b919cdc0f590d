/*
 * Works the task list and its edit screen: adding, editing, disabling, removing with undo and
 * restoring the defaults, and checks both the rows and what ReadTasksTask reads back. Rows show
 * the text with a capital first letter while storage holds it in lower case, so each list is
 * compared in its own form. saved() marks disabled tasks with " (off)" so one list shows both text
 * and state.
 */
package org.cymebex.twisterspinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.cymebex.twisterspinner.fragments.EditTaskFragment;
import org.cymebex.twisterspinner.fragments.GameFragment;
import org.cymebex.twisterspinner.fragments.TasksFragment;
import org.cymebex.twisterspinner.model.Task;
import org.cymebex.twisterspinner.tasks.ReadTasksTask;
import org.cymebex.twisterspinner.tasks.SaveTasksTask;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so every preference and task has its row. */
@Config(qualifiers = "h900dp")
public class TasksTest extends AppTest {

    /**
     * Tasks are saved before start() only when some are given; otherwise nothing is written
     * beforehand.
     */
    private void openTasks(String... saved) {
        if (saved.length > 0) {
            List<Task> tasks = new ArrayList<>();
            for (String text : saved) {
                tasks.add(new Task(text));
            }
            new SaveTasksTask(RuntimeEnvironment.getApplication(), tasks).execute();
        }
        start();
        tap(R.id.showSettings);
        clickRow(screen().requireView(), "Tasks");
        assertTrue(screen() instanceof TasksFragment);
    }

    private List<String> rows() {
        return rows(view(R.id.tasks_list), R.id.text);
    }

    private static List<String> saved() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> saved = new ArrayList<>();
        new ReadTasksTask(new ReadTasksTask.Callback() {
            @Override
            public Context obtainContext() {
                return context;
            }

            @Override
            public void onTasksLoaded(List<Task> tasks) {
                for (Task task : tasks) {
                    saved.add(task.text + (task.enabled ? "" : " (off)"));
                }
            }
        }).execute();
        // The callback arrives through the main looper, so saved stays empty until idle() runs it.
        idle();
        return saved;
    }

    private void menu(int item) {
        Toolbar toolbar = screen().requireView().findViewById(R.id.toolbar);
        // The menu item is triggered through the toolbar's menu rather than by tapping a view.
        toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private void type(String text) {
        // Typing is only valid on the edit screen; the assert catches a navigation that did not
        // happen.
        assertTrue(screen() instanceof EditTaskFragment);
        ((EditText) view(R.id.text)).setText(text);
    }

    @Test
    public void aNewTaskFromTheEditScreenTopsTheListAndIsSaved() {
        openTasks("jump");
        tap(R.id.fab);
        // The fab opens the edit screen with the keyboard already up.
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        type("Hop twice");
        menu(R.id.save);

        assertTrue(screen() instanceof TasksFragment);
        // A new task goes above the existing ones; rows capitalise while storage is lower case.
        assertEquals(Arrays.asList("Hop twice", "Jump"), rows());
        assertEquals(Arrays.asList("hop twice", "jump"), saved());
    }

    @Test
    public void editingUpdatesTheSameRowAndBlankTextIsRefused() {
        openTasks("jump", "sit", "run");
        clickRow(view(R.id.tasks_list), "Sit");
        assertEquals("Sit", ((EditText) view(R.id.text)).getText().toString());
        type("Sit still");
        menu(R.id.save);
        // The edit replaces Sit in its place rather than adding a row.
        assertEquals(Arrays.asList("Jump", "Sit still", "Run"), rows());
        assertEquals(Arrays.asList("jump", "sit still", "run"), saved());

        tap(R.id.fab);
        type("   ");
        menu(R.id.save);
        // Blank text is refused: the screen stays and a toast says why.
        assertTrue(screen() instanceof EditTaskFragment);
        assertEquals(activity.getString(R.string.error_no_move_description), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithChangesAsksFirstAndWithoutLeaves() {
        openTasks("jump");
        clickRow(view(R.id.tasks_list), "Jump");
        // With no change, back leaves at once, without a dialog.
        back();
        assertTrue(screen() instanceof TasksFragment);

        clickRow(view(R.id.tasks_list), "Jump");
        type("Jump high");
        back();
        assertTrue(screen() instanceof EditTaskFragment);
        // Exit discards the change, so the row still reads Jump.
        click(dialog(), "Exit");
        assertTrue(screen() instanceof TasksFragment);
        assertEquals(Arrays.asList("Jump"), rows());

        clickRow(view(R.id.tasks_list), "Jump");
        type("Jump high");
        up();
        // The toolbar arrow asks the same question, and Save keeps the change.
        click(dialog(), "Save");
        assertEquals(Arrays.asList("Jump high"), rows());
    }

    @Test
    public void aDisabledTaskNeverComesInTheGame() {
        // Tasks only come up with spinner's choice on, so it is turned on before the activity
        // starts.
        prefs().edit().putBoolean("pref_spinners_choice", true).commit();
        openTasks("jump", "sit");
        longClick(view(R.id.tasks_list), "Sit");
        click(dialog(), "Disable");
        assertEquals(Arrays.asList("jump", "sit (off)"), saved());

        back();
        back();
        assertTrue(screen() instanceof GameFragment);
        boolean jump = false;
        // 100 spins must never end with the disabled task, and jump must come up at least once so
        // the check is not empty.
        for (int i = 0; i < 100; i++) {
            String move = spin();
            assertFalse(move, move.endsWith("and then sit"));
            jump |= move.endsWith("and then jump");
        }
        assertTrue(jump);
    }

    @Test
    public void aRemovedTaskComesBackInPlaceOnUndo() {
        openTasks("jump", "sit", "run");
        longClick(view(R.id.tasks_list), "Sit");
        click(dialog(), "Remove");
        assertEquals(Arrays.asList("Jump", "Run"), rows());
        assertEquals(Arrays.asList("jump", "run"), saved());
        // Undo restores the task in its old place, in the list and in storage.
        undo();
        assertEquals(Arrays.asList("Jump", "Sit", "Run"), rows());
        assertEquals(Arrays.asList("jump", "sit", "run"), saved());
    }

    @Test
    public void restoringTheDefaultsAsksFirst() {
        openTasks("jump");
        menu(R.id.restore);
        // Only after Yes are the defaults from the tasks string array stored, replacing jump, with
        // one row each.
        click(dialog(), "Yes");

        List<String> defaults = Arrays.asList(activity.getResources().getStringArray(R.array.tasks));
        assertEquals(defaults, saved());
        assertEquals(defaults.size(), rows().size());
    }
}
