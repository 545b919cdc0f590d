/*
 * Lists tasks in a RecyclerView with stable ids taken from each task's id, and add without a
 * position puts the new task at the top. Each row shows the task text with its first character in
 * upper case, and disabled tasks are drawn in a faded text colour. A single StringBuilder owned by
 * the adapter is shared by every holder and cleared at the start of each bind. Taps and long
 * presses turn the row's layout position into a Task through getItem before calling the listener.
 */
package org.cymebex.twisterspinner.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.model.Task;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.Holder>
{
    static class Holder extends RecyclerView.ViewHolder
    {
        private final TextView text;
        /**
         * This buffer is the adapter's single StringBuilder, so no holder may rely on its contents
         * after its own bind returns.
         */
        private final StringBuilder stringBuilder;

        Holder(@NonNull final View view, final StringBuilder stringBuilder)
        {
            super(view);
            text = view.findViewById(R.id.text);
            this.stringBuilder = stringBuilder;
        }

        public void bind(@NonNull final Task item)
        {
            stringBuilder.setLength(0);
            if(! TextUtils.isEmpty(item.text))
            {
                // For example "buy milk" becomes "Buy milk", while empty or null text leaves the
                // builder empty.
                stringBuilder.append(Character.toUpperCase(item.text.charAt(0)));
                // When the text is a single character, the first append alone holds the whole
                // text.
                if (item.text.length() > 1) {
                    stringBuilder.append(item.text, 1, item.text.length());
                }
            }
            text.setText(stringBuilder);
            // 0x40 is 64 out of 255, about a quarter opacity, for disabled tasks.
            final int alpha = item.enabled ? 0xff : 0x40;
            // setAlphaComponent replaces whatever alpha the resource colour has with the value
            // chosen above.
            final int color = ColorUtils.setAlphaComponent(itemView.getResources().getColor(R.color.text_dark), alpha);
            text.setTextColor(color);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(Task item);

        boolean onItemLongClick(Task item);
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    private final List<Task> mItems = new ArrayList<>();
    private final StringBuilder stringBuilder = new StringBuilder();

    public TasksAdapter() {
        // Stable ids need getItemId to give each task a lasting id, so RecyclerView can follow
        // rows across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public void add(final Task item)
    {
        mItems.add(0, item);
        notifyItemInserted(0);
    }

    public void add(final Task item, final int position)
    {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void update(final Task item)
    {
        // The entry is found with Task.equals and is then replaced by the given object, so the
        // list holds the newer instance.
        final int position = mItems.indexOf(item);
        if(position >= 0)
        {
            mItems.set(position, item);
            notifyItemChanged(position);
        }
    }

    public int remove(final Task item)
    {
        final int position = mItems.indexOf(item);
        if(position >= 0)
        {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
        return position;
    }

    public Task getItem(final int position)
    {
        if(position >= 0 && position < mItems.size())
            return mItems.get(position);
        return null;
    }

    public void setItems(final List<Task> items)
    {
        mItems.clear();
        // The entries are copied into the adapter's own list, and a null list throws here after
        // the old rows are cleared.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public List<Task> getItems()
    {
        // The internal list itself is returned, so changes made to it skip the notify calls.
        return mItems;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_tasks, parent, false);
        final Holder viewHolder = new Holder(view, stringBuilder);

        // The listener must be set before rows are created, because rows made earlier get no click
        // handlers.
        if(clickListener != null)
        {
            view.setOnClickListener(v -> {
                final int position = viewHolder.getLayoutPosition();
                // getItem returns null when the position is out of range, so the listener can
                // receive null.
                clickListener.onItemClick(getItem(position));
            });
            view.setOnLongClickListener(v -> {
                final int position = viewHolder.getLayoutPosition();
                return clickListener.onItemLongClick(getItem(position));
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position)
    {
        final Task item = getItem(position);
        if(item != null)
            holder.bind(item);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        final Task item = getItem(position);
        if(item !=null)
            return item.id;
        return RecyclerView.NO_ID;
    }
}
