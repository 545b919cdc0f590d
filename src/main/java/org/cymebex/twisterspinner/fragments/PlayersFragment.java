/*
 * Shows the list of players passed in through the fragment arguments, and lets them be added,
 * renamed, spoken aloud or removed. A tap or the rename action opens a name prompt for an existing
 * player, and the FAB opens the same prompt in add mode. Removal by swipe or by the action sheet
 * offers a Snackbar undo. Each change goes to the adapter and then to savePlayers. savePlayers
 * persists the list through SavePlayersTask only when the save-players preference, read in
 * onCreateView, is on. It cancels the previous save task before starting a new one.
 */
package org.cymebex.twisterspinner.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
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
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.Speaker;
import org.cymebex.twisterspinner.dialogs.ItemsBottomSheet;
import org.cymebex.twisterspinner.model.Player;
import org.cymebex.twisterspinner.tasks.SavePlayersTask;
import org.cymebex.twisterspinner.views.adapters.PlayersAdapter;

/**
 * Fragment displays players list.
 * Allows to add a new player to the list. Preferences option controls whether list will be persisted or not.
 */
public class PlayersFragment extends Fragment {

    /**
     * These are row positions in R.array.players_actions, as shown by showPlayerActions; the entry
     * order of that array must match these indices.
     */
    private static final int ACTION_SPEAK = 0;
    private static final int ACTION_RENAME = 1;
    private static final int ACTION_DELETE = 2;

    private static final String ARG_PLAYERS = "PlayersFragment$ArgPlayers";

    private PlayersAdapter mAdapter;
    /**
     * The last save task is kept so the next save can cancel it before starting its own.
     */
    private SavePlayersTask mCurrentSaveTask;
    private View mRootView;
    private View mEmptyView;
    /**
     * Starts as true and is overwritten in onCreateView from the preference, which also defaults
     * to true.
     */
    private boolean mSavePlayers = true;

    public static PlayersFragment createInstance(final List<Player> players) {
        final PlayersFragment fragment = new PlayersFragment();
        final Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList, or null. Any other List type throws
        // ClassCastException here.
        args.putParcelableArrayList(ARG_PLAYERS, (ArrayList<? extends Parcelable>) players);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_players, container, false);

        final FragmentActivity context = requireActivity();
        AndroidUtils.setWindowBackground(context, ContextCompat.getColor(context, R.color.colorPrimaryDark));

        // Missing arguments or a missing list both leave an empty list, so the adapter always gets
        // a non-null list.
        List<Player> players = null;
        if (getArguments() != null) {
            players = getArguments().getParcelableArrayList(ARG_PLAYERS);
        }
        if (players == null) {
            players = new ArrayList<>();
        }

        final Toolbar toolbar = mRootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.players);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back button pops only while the fragment is visible, and an IllegalStateException
        // from popBackStack is logged rather than thrown.
        toolbar.setNavigationOnClickListener(v -> {
            if (isVisible()) {
                try {
                    getParentFragmentManager().popBackStack();
                } catch (IllegalStateException ex) {
                    final String msg = ex.getMessage();
                    Log.e("PlayersFragment", msg != null ? msg : "null");
                }
            }
        });

        mEmptyView = mRootView.findViewById(R.id.no_players);
        // The empty view is made visible here only for an empty starting list; otherwise it keeps
        // its inflated visibility.
        if (players.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        final RecyclerView recyclerView = mRootView.findViewById(R.id.players_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        mAdapter = new PlayersAdapter(players);
        mAdapter.setOnItemClickListener(new PlayersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final Player player = mAdapter.getItem(position);
                showPromptDialog(player);
            }

            @Override
            public boolean onItemLongClick(View v, int position) {
                final Player player = mAdapter.getItem(position);
                if (player != null) {
                    showPlayerActions(player);
                }
                return true;
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Drag flags are 0, so rows can only be swiped, in either direction, and any swipe removes
        // the player.
        final ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // not supported
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                final int position = viewHolder.getBindingAdapterPosition();
                final Player player = mAdapter.getItem(position);
                if (player != null) {
                    removePlayer(player);
                }
            }
        };

        final ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Passing null opens the prompt in add mode.
        mRootView.findViewById(R.id.fab).setOnClickListener(v -> showPromptDialog(null));

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSavePlayers = preferences.getBoolean(SettingsFragment.KEY_PREF_SAVE_PLAYERS, true);
        return mRootView;
    }

    private void showPlayerActions(final Player player) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        final ItemsBottomSheet dialog = new ItemsBottomSheet(context, R.array.players_actions);
        // Speak leaves the sheet open, so the name can be played again; rename and delete close
        // it.
        dialog.setOnItemClickListener((view, position) -> {
            switch (position) {
                case ACTION_SPEAK:
                    sayPlayerName(player);
                    break;
                case ACTION_RENAME:
                    showPromptDialog(player);
                    dialog.dismiss();
                    break;
                case ACTION_DELETE:
                    removePlayer(player);
                    dialog.dismiss();
                    break;
            }
        });
        dialog.show();
    }

    private void sayPlayerName(Player player) {
        // When no Speaker is available from the activity, nothing is spoken.
        final Speaker speaker = Speaker.from(getActivity());
        if (speaker != null) {
            speaker.say(player.name);
        }
    }

    private void showPromptDialog(final Player player) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        final View dialogView = inflater.inflate(R.layout.dialog_name, null, false);
        final AlertDialog dialog = builder.setView(dialogView).create();

        final EditText view = dialogView.findViewById(R.id.name);

        // Without a player the button reads "add". With a player the field is pre-filled, the
        // cursor is put at the end, and the button reads "save". A null name is treated as empty
        // text.
        @StringRes int actionTitle = R.string.add;
        if (player != null) {
            final String initialName = player.name != null ? player.name : "";
            view.setText(initialName);
            view.setSelection(initialName.length());
            actionTitle = R.string.save;
        }

        final TextView okAction = dialogView.findViewById(R.id.ok_action);
        okAction.setText(actionTitle);
        okAction.setOnClickListener(okView -> {
            // Input is trimmed, so "  Ann " becomes "Ann". A blank result closes the dialog
            // without adding, renaming or saving.
            final String newName = view.getText().toString().trim();
            if (!newName.isEmpty()) {
                if (player == null) {
                    addPlayer(newName);
                } else {
                    updatePlayer(player, newName);
                }
                savePlayers();
            }
            dialog.dismiss();
        });
        // The keyboard opens 160 ms after the dialog shows, and it is hidden again whenever the
        // dialog closes, whichever way that happens.
        dialog.setOnShowListener(dialogInterface -> view.postDelayed(() -> AndroidUtils.showKeyboard(view), 160));
        dialog.setOnDismissListener(dialogInterface -> AndroidUtils.hideKeyboard(view));
        dialog.show();
    }

    private void addPlayer(@NonNull String name) {
        // The empty view is hidden before the first player is added.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.add(new Player(name));
    }

    private void updatePlayer(@NonNull Player player, @NonNull String newName) {
        // The Player object is changed in place, so the adapter's list sees the new name. All rows
        // are refreshed because no position is known here.
        player.name = newName;
        mAdapter.notifyDataSetChanged();
    }

    private void removePlayer(Player player) {
        // The list is saved even when the player was not found. The empty view reappears once the
        // count drops to 0, and undo is offered only for a valid position.
        final int position = mAdapter.remove(player);
        if (mAdapter.getItemCount() == 0 && mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        savePlayers();
        if (position >= 0) {
            showUndoRemoveMessage(player, position);
        }
    }

    private void showUndoRemoveMessage(final Player player, final int position) {
        final Context context = getActivity();
        if (mRootView != null && context != null) {
            final Snackbar snackbar = Snackbar.make(mRootView, R.string.player_deleted, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.yellow_dark));
            // Undo puts the player back at its old index and saves again; this needs the root view
            // to still exist.
            snackbar.setAction(R.string.undo_removal, v -> {
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                mAdapter.add(player, position);
                savePlayers();
            });
            snackbar.show();
        }
    }

    private void savePlayers() {
        // With saving turned off, changes live only in the adapter.
        if (!mSavePlayers) {
            return;
        }

        if (mCurrentSaveTask != null) {
            // The previous task is asked to cancel without being interrupted, and a new task then
            // saves the adapter's current items.
            mCurrentSaveTask.cancel(false);
        }

        mCurrentSaveTask = new SavePlayersTask(getActivity(), mAdapter.getItems());
        mCurrentSaveTask.execute();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped so the destroyed view is not kept alive. The adapter and the
        // save preference are kept.
        mRootView = null;
        mEmptyView = null;
        super.onDestroyView();
    }
}
