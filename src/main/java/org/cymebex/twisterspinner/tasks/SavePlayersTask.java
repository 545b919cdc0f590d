/*
 * Saves a snapshot of the players to players.dat on a background thread. The file holds an int
 * count, then each player's name, move and combo, in the order ReadPlayersTask expects. Only the
 * Context is held, weakly, so the task stops early if that Context has been collected. Failures
 * are logged and reported as false.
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
import org.cymebex.twisterspinner.model.Player;

public class SavePlayersTask extends AsyncTask<Void, Void, Boolean> {

	private final WeakReference<Context> weakReference;

	private final List<Player> players;

	public SavePlayersTask(Context context, List<Player> list) {
		weakReference = new WeakReference<Context>(context);
		// Copies the list but not the Player objects, so field changes made before the write still
		// reach the file.
		players = new ArrayList<Player>(list);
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
		try (FileOutputStream outputStream = context.openFileOutput("players.dat", Context.MODE_PRIVATE);
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream)) {
			int size = players.size();
			dataOutputStream.writeInt(size);
			for (int i = 0; i < size; ++i) {
				final Player player = players.get(i);
				StreamCompat.writeString(dataOutputStream, player.name);
				dataOutputStream.writeInt(player.move);
				dataOutputStream.writeInt(player.combo);
			}
		} catch (IOException e) {
			Log.e("SavePlayersTask", e.toString());
			return false;
		}
		return true;
	}
}
