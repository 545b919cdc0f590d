/*
 * Loads the saved color palette from the private file colors.dat on a background thread and hands
 * it to a Callback on the main thread. doInBackground reads a count followed by that many entries,
 * each an int color and a name string, the layout SaveColorsTask writes. onPostExecute does not
 * check the result flag: it keeps whatever was read and adds four built-in colors only when the
 * list is empty. The callback is held weakly and asked for a Context at both stages, so the task
 * stops quietly once the callback is gone.
 */
package org.cymebex.twisterspinner.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.StreamCompat;
import org.cymebex.twisterspinner.model.PaletteColor;

public class ReadColorsTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Parallel to COLORS_STRINGS: index i gives both a color resource and its display name, so the
	 * two arrays must keep the same length and order.
	 */
	private static final int[] COLORS = { R.color.red, R.color.green, R.color.blue, R.color.yellow };

	private static final int[] COLORS_STRINGS = { R.string.red, R.string.green, R.string.blue, R.string.yellow };

	private final WeakReference<Callback> weakReference;

	private final List<PaletteColor> colors = new ArrayList<PaletteColor>();

	public ReadColorsTask(Callback callback) {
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
		try (FileInputStream inputStream = context.openFileInput("colors.dat");
				DataInputStream dataInputStream = new DataInputStream(inputStream)) {
			// A size of zero or below skips the loop. A size larger than the entries present ends
			// in an EOFException, which the catch below handles.
			int size = dataInputStream.readInt();
			for (int i = 0; i < size; ++i) {
				final int value = dataInputStream.readInt();
				final String name = StreamCompat.readString(dataInputStream);
				colors.add(new PaletteColor(value, name));
			}
		} catch (IOException e) {
			Log.e("ReadColorsTask", e.toString());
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
		if (colors.isEmpty()) {
			final Context context = callback.obtainContext();
			if (context != null) {
				for (int i = 0; i < COLORS.length; ++i) {
					final int value = ContextCompat.getColor(context, COLORS[i]);
					final String name = context.getString(COLORS_STRINGS[i]);
					this.colors.add(new PaletteColor(value, name));
				}
			}
		}
		callback.onColorsLoaded(colors);
	}


	public interface Callback {

		Context obtainContext();

		void onColorsLoaded(List<PaletteColor> colors);
	}
}
