/*
 * Shows a list of text entries in a bottom sheet and reports which row was tapped. Both
 * constructors turn their input into a character-sequence array for a private adapter, then build
 * a vertically scrolling RecyclerView as the sheet's content. A caller's ItemClickListener is
 * passed through to the adapter, which attaches it to each row holder it creates. A tap reports
 * the clicked view and its current layout position.
 */
package org.cymebex.twisterspinner.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.cymebex.twisterspinner.R;

public class ItemsBottomSheet extends BottomSheetDialog
{
    private final Adapter mAdapter;

    public ItemsBottomSheet(@NonNull Context context, @ArrayRes int items)
    {
        super(context);
        // getTextArray keeps any styling in the resource strings, unlike a plain string array.
        CharSequence[] array = context.getResources().getTextArray(items);
        mAdapter = new Adapter(array);
        setContentView(onCreateView(context));
    }

    public ItemsBottomSheet(@NonNull Context context, CharSequence[] items)
    {
        super(context);
        mAdapter = new Adapter(items);
        setContentView(onCreateView(context));
    }

    private View onCreateView(Context context)
    {
        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Pads the list's bottom by the navigation bar inset so the last rows can scroll clear of
        // it. The other paddings are kept, and the insets are then passed on for default handling.
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {
            int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
            return ViewCompat.onApplyWindowInsets(v, insets);
        });

        return recyclerView;
    }

    /**
     * Call this before the sheet lays out its rows: a row only gets a click handler if a listener
     * is already set when its holder is created.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public interface ItemClickListener
    {
        void onItemClick(View v, int position);
    }

    private static class Adapter extends RecyclerView.Adapter<Adapter.ItemHolder>
    {
        private final CharSequence[] mItems;
        private ItemClickListener clickListener;

        Adapter(CharSequence[] items)
        {
            mItems = items;
        }

        void setOnItemClickListener(ItemClickListener listener)
        {
            clickListener = listener;
        }

        @Override
        public @NonNull ItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType)
        {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.item_bottom_sheet, parent, false);
            final ItemHolder holder = new ItemHolder(view);
            if (clickListener != null)
            {
                // getLayoutPosition is read at tap time, so the reported index matches the row's
                // current place in the list, not the place it had when the holder was made.
                holder.itemView.setOnClickListener(v -> clickListener.onItemClick(v, holder.getLayoutPosition()));
            }
            return holder;
        }

        /**
         * The cast requires item_bottom_sheet to have a TextView as its root.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position)
        {
            ((TextView) holder.itemView).setText(mItems[position]);
        }

        @Override
        public int getItemCount()
        {
            return mItems.length;
        }

        static class ItemHolder extends RecyclerView.ViewHolder
        {
            ItemHolder(View itemView)
            {
                super(itemView);
            }
        }
    }
}
