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

/**
 * Loads players from "players.dat" and passes them to the callback. Unlike the colour and task
 * loaders, there is no default list.
 */
public class ReadPlayersTask extends AsyncTask<Void, Void, Boolean> {

	private final WeakReference<ReadPlayersTask.Callback> weakReference;

	public ReadPlayersTask(ReadPlayersTask.Callback callback) {
		weakReference = new WeakReference<ReadPlayersTask.Callback>(callback);
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		if (isCancelled()) {
			return false;
		}
		final ReadPlayersTask.Callback callback = weakReference.get();
		if (callback == null) {
			return false;
		}
		final Context context = callback.obtainContext();
		if (context == null) {
			return false;
		}
		final List<Player> players = new ArrayList<Player>();
		try {
			final FileInputStream inputStream = context.openFileInput("players.dat");
			final DataInputStream dataInputStream = new DataInputStream(inputStream);
			// Layout must match SavePlayersTask: an int count, then for each player a StreamCompat
			// name, then the move and combo ints, in that order.
			int size = dataInputStream.readInt();
			for (int i = 0; i < size; ++i) {
				final String name = StreamCompat.readString(dataInputStream);
				final Player player = new Player(name);
				player.move = dataInputStream.readInt();
				player.combo = dataInputStream.readInt();
				players.add(player);
			}
			dataInputStream.close();
		} catch (IOException e) {
			Log.e("ReadPlayersTask", e.toString());
			return false;
		}
		// Reached only when the whole file was read; after an IOException the callback is not
		// called.
		callback.onPlayersLoaded(players);
		return true;
	}


	public interface Callback {

		Context obtainContext();

		void onPlayersLoaded(List<Player> players);
	}
}
