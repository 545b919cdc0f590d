/*
 * Writes a snapshot of the color palette to the private file colors.dat on a background thread.
 * The layout is the one ReadColorsTask reads: an int count, then each color's int value and its
 * name string. The list is copied when the task is built, so the caller may keep adding or
 * removing entries while the write runs.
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
import org.cymebex.twisterspinner.model.PaletteColor;

public class SaveColorsTask extends AsyncTask<Void, Void, Boolean> {

	private final WeakReference<Context> weakReference;

	private final List<PaletteColor> colors;

	public SaveColorsTask(Context context, List<PaletteColor> list) {
		weakReference = new WeakReference<Context>(context);
		colors = new ArrayList<PaletteColor>(list);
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
		// MODE_PRIVATE replaces any earlier file instead of appending to it, so the file always
		// starts with the new count.
		try (FileOutputStream outputStream = context.openFileOutput("colors.dat", Context.MODE_PRIVATE);
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
			int size = colors.size();
			dataOutputStream.writeInt(size);
			for (int i = 0; i < size; ++i) {
				final PaletteColor color = colors.get(i);
				dataOutputStream.writeInt(color.value);
				StreamCompat.writeString(dataOutputStream, color.name);
			}
		} catch (IOException e) {
			Log.e("SaveColorsTask", e.toString());
			return false;
		}
		return true;
	}
}
