/*
 * Reads the saved task list from tasks.dat on a background thread and delivers it to a Callback on
 * the main thread. The file holds a count, then each task's text string and enabled flag, matching
 * SaveTasksTask. When nothing was read, whether the file was missing, unreadable or held zero
 * entries, onPostExecute builds the list from the R.array.tasks string resources instead.
 */
package org.cymebex.twisterspinner.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.StreamCompat;
import org.cymebex.twisterspinner.model.Task;

public class ReadTasksTask extends AsyncTask<Void, Void, Boolean> {

	private final WeakReference<Callback> weakReference;

	private final List<Task> tasks = new ArrayList<Task>();

	public ReadTasksTask(Callback callback) {
		weakReference = new WeakReference<Callback>(callback);
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		if (isCancelled()) {
			return false;
		}
		final Callback callback = weakReference.get();
		if (callback == null) {
			return false;
		}
		final Context context = callback.obtainContext();
		if (context == null) {
			return false;
		}

		try (FileInputStream inputStream = context.openFileInput("tasks.dat");
				DataInputStream dataInputStream = new DataInputStream(inputStream)) {
			int size = dataInputStream.readInt();
			for (int i = 0; i < size; ++i) {
				final String text = StreamCompat.readString(dataInputStream);
				final Task task = new Task(text);
				// readBoolean consumes one byte, the counterpart of writeBoolean in SaveTasksTask.
				task.enabled = dataInputStream.readBoolean();
				tasks.add(task);
			}
		} catch (IOException e) {
			Log.e("ReadTasksTask", e.toString());
			return false;
		}
		return true;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		final Callback callback = weakReference.get();
		if (callback == null) {
			return;
		}
		// Tasks built from resources get only their text, and enabled keeps whatever the Task
		// constructor sets. If the Context is already gone, the callback still receives the empty
		// list.
		if (this.tasks.isEmpty()) {
			final Context context = callback.obtainContext();
			if (context != null) {
				for (String text : context.getResources().getStringArray(R.array.tasks)) {
					final Task task = new Task(text);
					this.tasks.add(task);
				}
			}
		}
		callback.onTasksLoaded(tasks);
	}


	public interface Callback {

		Context obtainContext();

		void onTasksLoaded(List<Task> tasks);
	}
}
