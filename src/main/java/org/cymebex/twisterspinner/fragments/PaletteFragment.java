/*
 * Shows the user's palette colors in a list, lets them be added, edited and removed, and writes
 * every change back to storage. ReadColorsTask gets this fragment as its Callback and hands the
 * stored colors to onColorsLoaded, which fills the shared adapter. When the air preference is on,
 * a non-editable air entry comes first. Adding (FAB), editing (tap or long-press menu) and
 * removing (swipe or menu, with undo) all change the adapter first and then call saveFile.
 * saveFile writes only the editable entries, so the air entry is never stored. Views are set in
 * onCreateView, loading starts in onViewCreated, and view references are cleared in onDestroyView.
 */
package org.cymebex.twisterspinner.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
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
import org.cymebex.twisterspinner.dialogs.ItemsBottomSheet;
import org.cymebex.twisterspinner.dialogs.PaletteBottomSheet;
import org.cymebex.twisterspinner.ext.RecyclerViewExt;
import org.cymebex.twisterspinner.model.PaletteColor;
import org.cymebex.twisterspinner.tasks.ReadColorsTask;
import org.cymebex.twisterspinner.tasks.SaveColorsTask;
import org.cymebex.twisterspinner.views.PaletteItemDecoration;
import org.cymebex.twisterspinner.views.adapters.PaletteAdapter;

/**
 * Fragment displays palette with colors
 */
public class PaletteFragment extends Fragment implements ReadColorsTask.Callback {

    /**
     * These are row indices in the actions array built in showActions, where index 0 is the edit
     * label and index 1 the remove label; the two orders must stay in step.
     */
    private static final int ACTION_EDIT = 0;
    private static final int ACTION_DELETE = 1;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;

    /**
     * Created once per fragment instance, so it outlives a destroyed view; onColorsLoaded refills
     * it with setItems each time the view is created again.
     */
    private final PaletteAdapter adapter = new PaletteAdapter();

    private View rootView;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so creating the view assumes an
        // attached activity.
        final FragmentActivity context = requireActivity();
        AndroidUtils.setWindowBackground(context, ContextCompat.getColor(context, R.color.colorPrimaryDark));
        rootView = inflater.inflate(R.layout.fragment_palette, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);

        setupToolbar(rootView);
        setupRecyclerView(rootView);
        setupFABView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has run, so when the callback arrives the adapter
        // is attached to the list and emptyView is set.
        loadColors();
    }

    private void loadColors() {
        // The task gets this fragment as its Callback, and its result comes back through
        // onColorsLoaded.
        new ReadColorsTask(this).execute();
    }

    private void setupToolbar(final View rootView) {
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.colors);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            // The back button pops only while the fragment is visible. popBackStack can throw
            // IllegalStateException once the manager's state is saved; that error is logged, with
            // "null" as the text when it has no message.
            if (isVisible()) {
                try {
                    getParentFragmentManager().popBackStack();
                } catch (IllegalStateException ex) {
                    final String msg = ex.getMessage();
                    Log.e("PaletteFragment", msg != null ? msg : "null");
                }
            }
        });
    }

    private void setupRecyclerView(final View rootView) {
        final Context context = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PaletteItemDecoration(context));

        // A tap goes straight to the edit dialog. A long press first checks editability, showing a
        // toast for the air entry and otherwise the edit/remove sheet.
        adapter.setItemClickListener(new PaletteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaletteAdapter.Item item) {
                openEditDialog(item);
            }

            @Override
            public void onItemLongClick(PaletteAdapter.Item item) {
                if (!item.isEditable) {
                    showToast(R.string.color_not_editable);
                } else {
                    showActions(item);
                }
            }
        });

        // Drag flags are 0 and swipe flags allow both directions, so rows can be swiped away but
        // never reordered; onMove therefore always refuses.
        final ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The null check skips any position for which the adapter returns no item, such as
                // a holder that is no longer bound.
                final int position = viewHolder.getBindingAdapterPosition();
                final PaletteAdapter.Item item = adapter.getItemAt(position);
                if (item != null) {
                    removeItem(item);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getBindingAdapterPosition();
                final PaletteAdapter.Item item = adapter.getItemAt(position);
                // An unknown item falls through to the default swipe directions, and onSwiped then
                // ignores it because of its own null check.
                if (item != null && !item.isEditable) {
                    return 0; // swipe action is disabled for items that can not be modified
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        final ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void openEditDialog(final PaletteAdapter.Item item) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        // A tap reaches this method without checking editability, so the check is repeated here to
        // keep the air entry from being edited.
        if (!item.isEditable) {
            showToast(R.string.color_not_editable);
            return; // editing is not allowed
        }

        PaletteBottomSheet dialog = new PaletteBottomSheet(context)
                .setDialogTitle(getString(R.string.edit_color))
                .setColor(item.color.value)
                .setColorName(item.color.name);
        // When the name is invalid, the dialog stays open, with focus moved to the name field so
        // the user can correct it.
        dialog.setOnActionButtonClickListener(v -> {
            if (!dialog.isValid()) {
                dialog.setFocusToNameInput();
                showToast(R.string.color_invalid_name);
                return;
            }

            // The edited color replaces the old item in place and is always marked editable. The
            // list is then saved before the dialog closes.
            final PaletteAdapter.Item newItem = new PaletteAdapter.Item(dialog.getPaletteColor(), true);

            adapter.replaceItem(item, newItem);
            saveFile();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void setupFABView(View rootView) {
        // Same flow as editing, but the dialog starts blank and the new item is appended with add.
        // The empty view is updated before saving, and the list then scrolls to the top.
        rootView.findViewById(R.id.fab).setOnClickListener(v -> {
            final FragmentActivity context = getActivity();
            if (context == null) {
                return;
            }

            final PaletteBottomSheet dialog = new PaletteBottomSheet(context)
                    .setDialogTitle(getString(R.string.new_color));
            dialog.setOnActionButtonClickListener(view -> {
                if (!dialog.isValid()) {
                    dialog.setFocusToNameInput();
                    showToast(R.string.color_invalid_name);
                    return;
                }

                final PaletteAdapter.Item item = new PaletteAdapter.Item(dialog.getPaletteColor(), true);

                adapter.add(item);
                updateEmptyView();
                saveFile();
                dialog.dismiss();
                RecyclerViewExt.slowSmoothScrollToTop(recyclerView);
            });
            dialog.show();
        });
    }

    @Override
    public void onColorsLoaded(List<PaletteColor> items) {
        // The task can finish after the fragment has been detached; in that case the result is
        // dropped.
        final Context context = getActivity();
        if (context == null) {
            return; // fragment no longer attached to activity
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The air preference defaults to off. When it is on, the list gets an extra entry even
        // with no stored colors, so the empty view stays hidden.
        final boolean airEnabled = preferences.getBoolean(SettingsFragment.KEY_PREF_AIR_KEY, false);
        final List<PaletteAdapter.Item> adapterItems = new ArrayList<>();

        if (airEnabled) {
            // The air entry is built from resources rather than storage and is marked
            // non-editable. For example, with air on and 3 stored colors the adapter gets 4 items,
            // with air at index 0.
            final PaletteColor paletteColor = new PaletteColor(ContextCompat.getColor(context, R.color.air), context.getString(R.string.air));
            adapterItems.add(new PaletteAdapter.Item(paletteColor, false));
        }

        for (PaletteColor paletteColor : items) {
            adapterItems.add(new PaletteAdapter.Item(paletteColor, true));
        }

        adapter.setItems(adapterItems);
        updateEmptyView();
    }

    /**
     * Removes an item from the list and saves list to the storage
     *
     * @param item item to be removed
     */
    private void removeItem(final PaletteAdapter.Item item) {
        // A negative position means the item was not in the adapter; in that case nothing is saved
        // and no undo is offered.
        final int position = adapter.removeItem(item);
        if (position >= 0) {
            saveFile();
            updateEmptyView();
            showUndoRemoveMessage(item, position);
        }
    }

    private void showUndoRemoveMessage(final PaletteAdapter.Item item, final int position) {
        final FragmentActivity context = getActivity();
        if (rootView != null && context != null) {
            // Snackbar needs a view, so nothing is shown once rootView has been cleared in
            // onDestroyView.
            final Snackbar snackbar = Snackbar.make(rootView, R.string.color_deleted, Snackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.yellow_dark));
            snackbar.setAction(R.string.undo_removal, v -> {
                // The item goes back at the index it was removed from, which counts the air entry
                // if present. Removing the item at index 2 and undoing puts it back at index 2,
                // and the list is saved again.
                adapter.add(item, position);
                updateEmptyView();
                saveFile();
                // Only a restore at index 0 scrolls, so the restored first row comes into view.
                if (position == 0) {
                    RecyclerViewExt.slowSmoothScrollToTop(recyclerView);
                }
            });
            snackbar.show();
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The count includes the air entry, so the empty view appears only when there is no
            // row at all.
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Context obtainContext() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped so the destroyed view hierarchy is not kept alive; the
        // adapter is kept.
        rootView = null;
        recyclerView = null;
        layoutManager = null;
        super.onDestroyView();
    }

    private void saveFile() {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        // Non-editable items are skipped, so [air, red, blue] saves as [red, blue]. Each call
        // starts a new SaveColorsTask with a snapshot of the current list.
        final int itemCount = adapter.getItemCount();
        final List<PaletteColor> items = new ArrayList<>(itemCount);

        for (int i = 0; i < itemCount; i++) {
            PaletteAdapter.Item item = adapter.getItemAt(i);
            if (item != null && item.isEditable) {
                items.add(item.color);
            }
        }

        new SaveColorsTask(context, items).execute();
    }

    private void showToast(@StringRes int message) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is shown when the fragment is detached. The label order here must match ACTION_EDIT
     * and ACTION_DELETE.
     */
    private void showActions(final PaletteAdapter.Item item) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        final CharSequence[] actions = {getString(R.string.edit), getString(R.string.remove)};
        final ItemsBottomSheet dialog = new ItemsBottomSheet(context, actions);
        dialog.setOnItemClickListener(createBottomSheetClickListener(dialog, item));
        dialog.show();
    }

    private ItemsBottomSheet.ItemClickListener createBottomSheetClickListener(final ItemsBottomSheet dialog,
                                                                              final PaletteAdapter.Item item) {
        return (view, position) -> {
            switch (position) {
                case ACTION_EDIT:
                    openEditDialog(item);
                    break;

                case ACTION_DELETE:
                    removeItem(item);
                    break;
            }
            // The sheet is dismissed for any row, including after edit has opened its own dialog;
            // an unknown position only closes the sheet.
            dialog.dismiss();
        };
    }
}
