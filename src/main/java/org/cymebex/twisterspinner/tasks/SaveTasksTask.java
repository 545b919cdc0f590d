/*
 * Writes a snapshot of the task list to tasks.dat off the main thread: an int count, then each
 * task's text and enabled flag, the order ReadTasksTask reads back. Any IOException, including one
 * from opening the file, is logged and turns the result into false.
 */
package org.cymebex.twisterspinner.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.StreamCompat;
import org.cymebex.twisterspinner.model.Task;

public class SaveTasksTask extends AsyncTask<Void, Void, Boolean> {

	private final WeakReference<Context> weakReference;

	private final List<Task> tasks;

	public SaveTasksTask(Context context, List<Task> list) {
		weakReference = new WeakReference<Context>(context);
		tasks = new ArrayList<Task>(list);
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		if (isCancelled()) {
			return false;
		}
		final Context context = weakReference.get();
		if (context == null) {
			return false;
		}
		try (FileOutputStream outputStream = context.openFileOutput("tasks.dat", Context.MODE_PRIVATE);
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
			// The count goes first so the reader knows how many entries follow. Changing the
			// per-entry fields means changing ReadTasksTask in step.
			int size = tasks.size();
			dataOutputStream.writeInt(size);
			for (int i = 0; i < size; ++i) {
				final Task task = tasks.get(i);
				StreamCompat.writeString(dataOutputStream, task.text);
				dataOutputStream.writeBoolean(task.enabled);
			}
		} catch (IOException e) {
			Log.e("SaveTasksTask", e.toString());
			return false;
		}
		return true;
	}
}
