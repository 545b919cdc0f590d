/*
 * Shows palette colours in a RecyclerView, where each row tints an icon with the colour, shows its
 * name, and shows a pencil icon when the colour is editable or a lock icon when it is not. The
 * adapter keeps its own list of Item rows and sends every change to RecyclerView through the
 * matching notify call. Taps and long presses reach the ViewHolder, which forwards its bound Item
 * to the OnItemClickListener that the adapter hands it at bind time. Calling add without a
 * position places new rows directly after the last locked row.
 */
package org.cymebex.twisterspinner.views.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.model.PaletteColor;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ViewHolder> {

    /**
     * One holder serves one row view and listens to that view itself, so only the item and
     * listener fields change when the holder is rebound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        /**
         * This stays null until the first bind, and both click handlers do nothing while it is
         * null.
         */
        public Item item = null;
        OnItemClickListener clickListener = null;
        public final ImageView imageView;
        public final TextView titleView;
        public final ImageView actionButton;

        public ViewHolder(@NonNull ViewGroup parent) {
            // The third argument is false because RecyclerView attaches the inflated row to the
            // parent itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette, parent, false));
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            actionButton = itemView.findViewById(R.id.action_btn);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(Item item) {
            this.item = item;
            // ColorStateList.valueOf gives the same tint in every view state, taken from the
            // colour's int value.
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(item.color.value));
            titleView.setText(item.color.name);
            int iconRes = item.isEditable ? R.drawable.ic_pencil_black_24dp : R.drawable.ic_lock_black_24dp;
            actionButton.setImageResource(iconRes);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && item != null) {
                clickListener.onItemClick(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null && item != null) {
                clickListener.onItemLongClick(item);
            }
            // The long press is consumed even when nothing is forwarded, so the view never treats
            // it as a normal click.
            return true;
        }
    }

    public static class Item {
        public final PaletteColor color;
        public final boolean isEditable;

        public Item(PaletteColor color, boolean isEditable) {
            this.color = color;
            this.isEditable = isEditable;
        }

        /**
         * Two rows are equal when their editable flags match and their colours are equal by
         * PaletteColor.equals, and both indexOf and removeItem find rows by this test.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Item item = (Item) o;
            if (isEditable != item.isEditable) return false;
            return color.equals(item.color);
        }

        @Override
        public int hashCode() {
            // This combines the same two fields that equals compares, so rows that are equal get
            // the same hash.
            int result = color.hashCode();
            result = 31 * result + (isEditable ? 1 : 0);
            return result;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
        void onItemLongClick(Item item);
    }

    /**
     * The adapter owns this list, and setItems copies entries into it rather than keeping the
     * caller's list.
     */
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener itemClickListener = null;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // When the position is out of range the holder is left untouched, so it keeps whatever it
        // showed before.
        Item item = position >= 0 && position < items.size() ? items.get(position) : null;
        if (item != null) {
            holder.bind(item);
            // The listener is copied into the holder here, so a later setItemClickListener call
            // reaches an existing row only after that row is bound again.
            holder.setClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<Item> items) {
        this.items.clear();
        // Passing a null list throws a NullPointerException here, after the old rows are already
        // cleared.
        boolean isEmpty = items.isEmpty();
        if (!isEmpty) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void add(Item item) {
        // The insert position ends up one past the last locked row found anywhere in the list; for
        // example, with rows [locked A, locked B, editable C] it becomes 1 and then 2, so the new
        // row goes between B and C, and with no locked rows it stays 0.
        int insertPosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEditable == false) insertPosition = i + 1;
        }
        add(item, insertPosition);
    }

    public void add(Item item, int position) {
        // ArrayList.add throws IndexOutOfBoundsException unless the position is between 0 and the
        // current size.
        items.add(position,item);
        notifyItemInserted(position);
    }

    public int removeItem(Item item) {
        // If the row is not found, the -1 is returned unchanged and nothing is removed.
        int position = items.indexOf(item);
        if (position >= 0) {
            removeAt(position);
        }
        return position;
    }

    public void removeAt(int position) {
        // This calls the int overload of remove, which removes by index, and an index out of range
        // throws.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public Item getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * This matches rows by the same equals test as List.indexOf, but a null argument throws
     * because equals is called on it.
     */
    public int indexOf(Item item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) return i;
        }
        return -1;
    }

    public void replaceItem(Item oldItem, Item newItem) {
        int position = indexOf(oldItem);
        if (position >= 0) {
            // The new row takes the old one's position, and notifyItemChanged rebinds only that
            // row.
            items.set(position, newItem);
            notifyItemChanged(position);
        }
    }
}
