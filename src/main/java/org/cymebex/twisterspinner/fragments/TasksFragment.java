/*
 * Shows the user's task list in a RecyclerView and keeps it saved. Tasks are read once through
 * ReadTasksTask when the adapter is empty. After that, every change updates the adapter first,
 * then the empty view, then calls saveTasks, which writes the adapter's whole list. Changes
 * include swipe or sheet removal, the enable toggle, undo, Navigator create/update results and
 * restoring defaults. Result listeners live from onCreate to onDestroy, so they outlive the view;
 * view fields are nulled in onDestroyView and every use checks them for null.
 */
package org.cymebex.twisterspinner.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.Navigator;
import org.cymebex.twisterspinner.NavigatorKeys;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.dialogs.ItemsBottomSheet;
import org.cymebex.twisterspinner.dialogs.MessageDialogBuilder;
import org.cymebex.twisterspinner.ext.RecyclerViewExt;
import org.cymebex.twisterspinner.model.Task;
import org.cymebex.twisterspinner.tasks.ReadTasksTask;
import org.cymebex.twisterspinner.tasks.SaveTasksTask;
import org.cymebex.twisterspinner.views.adapters.TasksAdapter;

public class TasksFragment extends Fragment implements ReadTasksTask.Callback, Toolbar.OnMenuItemClickListener {
    /**
     * These indices match the order of the labels built in showActions, so reordering one means
     * reordering the other.
     */
    private static final int ACTION_EDIT = 0;
    private static final int ACTION_ENABLE_DISABLE = 1;
    private static final int ACTION_DELETE = 2;

    /**
     * Created with the fragment rather than the view, so loaded tasks survive view recreation from
     * the back stack; onCreateView relies on this to skip rereading.
     */
    private final TasksAdapter mAdapter = new TasksAdapter();
    /**
     * The latest save started; it is asked to cancel before a newer one begins.
     */
    @Nullable
    private SaveTasksTask mCurrentSaveTask;
    @Nullable
    private View emptyView;

    @Nullable
    private View rootView;
    @Nullable
    private RecyclerView tasksListView;
    /**
     * Set by createListener and consumed once by scrollToTopIfNeeded on the next onViewCreated.
     */
    private boolean shouldScrollTasksToTopOnViewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Navigator navigator = Navigator.from(getActivity());
        // Without a Navigator nothing is registered, and created or updated tasks are never
        // received.
        if (navigator != null) {
            navigator.addResultListener(NavigatorKeys.RESULT_TASK_UPDATE, updateListener);
            navigator.addResultListener(NavigatorKeys.RESULT_TASK_CREATE, createListener);
        }
    }

    @Override
    public void onDestroy() {
        Navigator navigator = Navigator.from(getActivity());
        // The listener fields are final, so the same instances registered in onCreate are removed
        // here.
        if (navigator != null) {
            navigator.removeResultListener(NavigatorKeys.RESULT_TASK_UPDATE, updateListener);
            navigator.removeResultListener(NavigatorKeys.RESULT_TASK_CREATE, createListener);
        }
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")  // FragmentActivity is never null
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        rootView = view;
        FragmentActivity context = requireActivity();
        AndroidUtils.setWindowBackground(context, ContextCompat.getColor(context, R.color.colorPrimaryDark));
        emptyView = view.findViewById(R.id.empty_view);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tasks);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.inflateMenu(R.menu.tasks);
        toolbar.setOnMenuItemClickListener(this);

        // The fragment is popped only while visible; popBackStack can throw IllegalStateException,
        // which is logged instead of crashing.
        toolbar.setNavigationOnClickListener(v -> {
            if (isVisible()) {
                try {
                    getParentFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    String msg = e.getMessage();
                    Log.e("TaskFragment", msg != null ? msg : "null");
                }
            }
        });
        RecyclerView tasksList = view.findViewById(R.id.tasks_list);
        tasksList.setLayoutManager(new LinearLayoutManager(context));
        tasksList.setHasFixedSize(true);
        mAdapter.setOnItemClickListener(new TasksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Task task) {
                openEditFragment(task);
            }

            @Override
            public boolean onItemLongClick(Task task) {
                showActions(task);
                return true;
            }
        });
        tasksList.setAdapter(mAdapter);
        // Drag flags are 0 and onMove returns false, so rows can only be swiped away in either
        // direction, never reordered.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getBindingAdapterPosition();
                Task task = mAdapter.getItem(position);
                // A swipe whose position does not resolve to a task is ignored.
                if (task != null) {
                    removeTask(task);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(tasksList);
        tasksListView = tasksList;
        view.findViewById(R.id.fab).setOnClickListener(v -> openEditFragment());
        // Reading only on an empty adapter keeps in-memory edits when the view is recreated; an
        // emptied list, however, is read again from storage.
        if (mAdapter.getItems().isEmpty()) {
            new ReadTasksTask(this).execute();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set tasksListView, so a pending scroll can reach the list.
        scrollToTopIfNeeded();
    }

    private void scrollToTopIfNeeded() {
        if (shouldScrollTasksToTopOnViewCreated) {
            shouldScrollTasksToTopOnViewCreated = false;
            if (tasksListView != null) {
                tasksListView.scrollToPosition(0);
            }
        }
    }

    private void showActions(Task task) {
        // The middle label reflects the current state: an enabled task offers "disable".
        CharSequence[] actions = new CharSequence[]{
                getString(R.string.edit),
                getString(task.enabled ? R.string.disable : R.string.enable),
                getString(R.string.remove)
        };
        FragmentActivity context = getActivity();
        if (context != null) {
            ItemsBottomSheet sheet = new ItemsBottomSheet(context, actions);
            sheet.setOnItemClickListener(createBottomSheetClickListener(sheet, task));
            sheet.show();
        }
    }

    private ItemsBottomSheet.ItemClickListener createBottomSheetClickListener(ItemsBottomSheet sheet, Task task) {
        // An index matching no action just dismisses the sheet.
        return (view, which) -> {
            switch (which) {
                case ACTION_EDIT:
                    openEditFragment(task);
                    break;
                case ACTION_ENABLE_DISABLE:
                    toggleTaskState(task);
                    break;
                case ACTION_DELETE:
                    removeTask(task);
                    break;
            }
            sheet.dismiss();
        };
    }

    /**
     * A null task opens the editor for a new task, as the no-argument overload does.
     */
    private void openEditFragment(Task task) {
        Navigator navigator = Navigator.from(getActivity());
        if (navigator != null) {
            navigator.navigate(EditTaskFragment.newInstance(task));
        }
    }

    private void openEditFragment() {
        openEditFragment(null);
    }

    private void removeTask(Task task) {
        // The adapter returns the removed position, negative when the task was not in the list;
        // the list is still saved, but no undo is offered.
        int pos = mAdapter.remove(task);
        updateEmptyView();
        saveTasks();
        if (pos >= 0) {
            showUndoRemoveMessage(task, pos);
        }
    }

    private void showUndoRemoveMessage(final Task task, final int index) {
        if (rootView != null) {
            Snackbar snack = Snackbar.make(rootView, R.string.task_deleted, Snackbar.LENGTH_SHORT);
            Context ctx = rootView.getContext();
            if (ctx != null) {
                snack.setActionTextColor(ContextCompat.getColor(ctx, R.color.yellow_dark));
            }
            // Undo puts the task back at its old index and saves again; only a restore at index 0
            // scrolls smoothly to the top.
            snack.setAction(R.string.undo_removal, v -> {
                mAdapter.add(task, index);
                updateEmptyView();
                saveTasks();
                if (index == 0) {
                    RecyclerViewExt.slowSmoothScrollToTop(tasksListView);
                }
            });
            snack.show();
        }
    }

    /**
     * Flips the flag on the Task object itself, then asks the adapter to redraw it before saving.
     */
    private void toggleTaskState(Task task) {
        task.enabled = !task.enabled;
        mAdapter.update(task);
        saveTasks();
    }

    private void saveTasks() {
        // cancel(false) does not interrupt a write already in progress; each save snapshots the
        // full current list.
        if (mCurrentSaveTask != null) {
            mCurrentSaveTask.cancel(false);
        }
        mCurrentSaveTask = new SaveTasksTask(getActivity(), mAdapter.getItems());
        mCurrentSaveTask.execute();
    }

    @Override
    public void onDestroyView() {
        // The fragment and its result listeners outlive the view, so these are cleared and later
        // callbacks skip view work through null checks.
        emptyView = null;
        rootView = null;
        tasksListView = null;
        super.onDestroyView();
    }

    public void onTaskUpdated(@NonNull Task updatedTask) {
        mAdapter.update(updatedTask);
        saveTasks();
    }

    private final Navigator.ResultListener updateListener = (key, result) -> {
        // The key is checked again even though this listener is registered only for
        // RESULT_TASK_UPDATE.
        if (NavigatorKeys.RESULT_TASK_UPDATE.equals(key)) {
            Parcelable obj = result.getParcelable(NavigatorKeys.TASK);
            if (obj instanceof Task) {
                onTaskUpdated((Task) obj);
            }
        }
    };

    private final Navigator.ResultListener createListener = (key, result) -> {
        if (NavigatorKeys.RESULT_TASK_CREATE.equals(key)) {
            Parcelable obj = result.getParcelable(NavigatorKeys.TASK);
            if (obj instanceof Task) {
                onTaskCreated((Task) obj);
                // tasksListView may be null when the result arrives; the flag makes the next
                // onViewCreated jump to the top.
                shouldScrollTasksToTopOnViewCreated = true;
            }
        }
    };

    public void onTaskCreated(@NonNull Task task) {
        mAdapter.add(task);
        updateEmptyView();
        saveTasks();
        RecyclerViewExt.slowSmoothScrollToTop(tasksListView);
    }

    @Override
    public void onTasksLoaded(@NonNull List<Task> tasks) {
        mAdapter.setItems(tasks);
        updateEmptyView();
    }

    @Nullable
    @Override
    public Context obtainContext() {
        // Null when the fragment is detached from its activity.
        return getActivity();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // For example, 0 tasks shows the empty view and 3 tasks hides it.
            emptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.restore) {
            // Confirmation is asked only when there are tasks to lose; an empty list is restored
            // directly.
            if (mAdapter.getItemCount() > 0) {
                showRestoreConfirmation();
            } else {
                restoreDefaults();
            }
            return true;
        }
        return false;
    }

    private void showRestoreConfirmation() {
        Activity ctx = getActivity();
        if (ctx != null) {
            AlertDialog.Builder builder = new MessageDialogBuilder(ctx, R.string.app_name, R.string.restore_default_tasks_warning);
            builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                restoreDefaults();
                dialog.dismiss();
            });
            // Avoids showing a dialog on an activity that is already finishing.
            if (!ctx.isFinishing()) {
               builder.show();
            }
        }
    }

    private void restoreDefaults() {
        Activity ctx = getActivity();
        if (ctx == null) return;

        // Each entry of the string array becomes a new enabled Task with a fresh id, replacing all
        // current tasks.
        String[] tasks = ctx.getResources().getStringArray(R.array.tasks);
        List<Task> taskList = new ArrayList<>(tasks.length);
        for (String taskStr : tasks) {
            taskList.add(new Task(taskStr));
        }
        mAdapter.setItems(taskList);
        updateEmptyView();
        saveTasks();
    }
}
