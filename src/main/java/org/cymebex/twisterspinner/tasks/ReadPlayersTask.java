/*
 * Reads the saved player list from players.dat on a background thread and passes it to a Callback
 * on the main thread. After a leading count, each entry is a name string followed by two ints,
 * move and combo, in the order SavePlayersTask writes them. Unlike the color and task readers,
 * this task builds no fallback list.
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

import org.cymebex.twisterspinner.StreamCompat;
import org.cymebex.twisterspinner.model.Player;

public class ReadPlayersTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Held weakly so a pending task does not keep the callback, and through it its Context, from
	 * being collected.
	 */
	private final WeakReference<Callback> weakReference;

	private final List<Player> players = new ArrayList<Player>();

	public ReadPlayersTask(Callback callback) {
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
		try (FileInputStream inputStream = context.openFileInput("players.dat");
				DataInputStream dataInputStream = new DataInputStream(inputStream)) {
			// A count of zero or below yields an empty list that still counts as success. A count
			// larger than the stored entries runs into end of file.
			int size = dataInputStream.readInt();
			for (int i = 0; i < size; ++i) {
				final String name = StreamCompat.readString(dataInputStream);
				final Player player = new Player(name);
				player.move = dataInputStream.readInt();
				player.combo = dataInputStream.readInt();
				players.add(player);
			}
		} catch (IOException e) {
			Log.e("ReadPlayersTask", e.toString());
			return false;
		}
		return true;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		final Callback callback = weakReference.get();
		// Only a whole file reaches the callback; after an IOException it is not called.
		if (result && callback != null) {
			callback.onPlayersLoaded(players);
		}
	}


	public interface Callback {

		Context obtainContext();

		void onPlayersLoaded(List<Player> players);
	}
}
