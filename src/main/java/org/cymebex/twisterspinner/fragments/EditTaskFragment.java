/*
 * A screen for writing a new task's text or editing an existing one. newInstance stores the
 * optional Task in the arguments, onCreate reads it back, and onCreateView fills in the toolbar
 * and text field. Saving trims the text, lowercases its first letter and hands the Task to the
 * Navigator as an update or create result before popping the back stack. Leaving with changed
 * text, by the back key or the toolbar arrow, first opens a dialog that asks whether to save or
 * exit.
 */
package org.cymebex.twisterspinner.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.Navigator;
import org.cymebex.twisterspinner.NavigatorKeys;
import org.cymebex.twisterspinner.OnBackPressedListener;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.dialogs.MessageDialogBuilder;
import org.cymebex.twisterspinner.model.Task;

public class EditTaskFragment extends Fragment implements Toolbar.OnMenuItemClickListener, OnBackPressedListener {

    private static final String ARG_TASK = "arg_task";

    private EditText mEditText;
    /**
     * Scratch buffer shared by the capitalization of the shown text in onCreateView and the
     * lowercasing in save.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    @Nullable
    private Task mTask;

    /**
     * A null task puts the screen in create mode; otherwise the screen edits the given task.
     */
    public static EditTaskFragment newInstance(@Nullable final Task task) {
        final EditTaskFragment fragment = new EditTaskFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TASK, task);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mTask = bundle.getParcelable(ARG_TASK);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_task, container, false);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        mEditText = view.findViewById(R.id.text);
        toolbar.inflateMenu(R.menu.edit_task);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow runs the same unsaved-change check as the back key and closes directly only
        // when nothing has changed.
        toolbar.setNavigationOnClickListener((View v) -> {
            if (!onBackPressed()) {
                close();
            }
        });
        if (mTask != null) {
            toolbar.setTitle(R.string.edit_move);
            if (!TextUtils.isEmpty(mTask.text)) {
                // Shown text starts with an uppercase letter, so stored "spin left" appears as
                // "Spin left"; save lowercases that letter again.
                stringBuilder.setLength(0);
                stringBuilder.append(Character.toUpperCase(mTask.text.charAt(0)));
                if (mTask.text.length() > 1) {
                    stringBuilder.append(mTask.text, 1, mTask.text.length());
                }
                mEditText.setText(stringBuilder);
            }
        } else {
            toolbar.setTitle(R.string.new_move);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showKeyboard();
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference once the view is destroyed; the keyboard helpers check it for
        // null.
        mEditText = null;
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Only the save item is consumed; any other item returns false.
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        final String currentText = mEditText.getText().toString();
        // The comparison ignores case and surrounding spaces, so stored "spin" against typed "
        // Spin " counts as unchanged and false is returned, letting the caller close. A true
        // return means the warning dialog has taken over.
        final String taskText = mTask != null && !TextUtils.isEmpty(mTask.text) ? mTask.text.trim().toLowerCase() : "";
        final boolean changed = !taskText.equals(currentText.trim().toLowerCase());
        if (changed) {
            showWarningDialog();
            return true;
        }
        return false;
    }

    /**
     * The warning offers exit, which closes without saving, or save, which runs the normal save
     * path.
     */
    private void showWarningDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            final AlertDialog.Builder builder = new MessageDialogBuilder(activity, R.string.app_name, R.string.edit_move_warning);
            builder.setNegativeButton(R.string.exit,
                    (DialogInterface dialog, int which) -> {
                        dialog.dismiss();
                        close();
                    });
            builder.setPositiveButton(R.string.save,
                    (DialogInterface dialog, int which) -> {
                        // Save can leave the screen open when the text is blank, while the dialog
                        // is dismissed either way.
                        save();
                        dialog.dismiss();
                    });
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
    }

    private void close() {
        hideKeyboard();
        if (isVisible()) {
            getParentFragmentManager().popBackStack();
        }
    }

    private void showKeyboard() {
        if (mEditText != null && !mEditText.hasFocus()) {
            AndroidUtils.showKeyboard(mEditText);
        }
    }

    private void hideKeyboard() {
        if (mEditText != null && mEditText.hasFocus()) {
            AndroidUtils.hideKeyboard(mEditText);
        }
    }

    private void save() {
        final String text = mEditText.getText().toString().trim();
        // Blank or whitespace-only text is rejected with a toast, and the screen stays open.
        if (TextUtils.isEmpty(text)) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.error_no_move_description, Toast.LENGTH_SHORT).show();
            }
        } else {
            stringBuilder.setLength(0);
            if (!TextUtils.isEmpty(text)) {
                stringBuilder.append(Character.toLowerCase(text.charAt(0)));
                if (text.length() > 1) {
                    stringBuilder.append(text, 1, text.length());
                }
            }
            final String finalText = stringBuilder.toString();
            final Navigator navigator = Navigator.from(getActivity());
            final Bundle bundle = new Bundle();

            // An unchanged edit sends no result but still closes: stored "spin" with typed "Spin "
            // becomes "spin" again.
            if (mTask != null && !finalText.equals(mTask.text)) {
                mTask.text = finalText;
                if (navigator != null) {
                    bundle.putParcelable(NavigatorKeys.TASK, mTask);
                    navigator.setResult(NavigatorKeys.RESULT_TASK_UPDATE, bundle);
                }
            } else if (mTask == null) {
                bundle.putParcelable(NavigatorKeys.TASK, new Task(finalText));
                if (navigator != null) {
                    navigator.setResult(NavigatorKeys.RESULT_TASK_CREATE, bundle);
                }
            }

            // Close runs after every non-empty save, whether or not a result was sent.
            close();
        }
    }
}
