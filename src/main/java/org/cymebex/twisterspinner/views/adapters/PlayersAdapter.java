/*
 * Shows player names in a RecyclerView that works directly on the list given to its constructor,
 * because the adapter keeps that list rather than a copy. getItems returns the same list, so any
 * change made to it from outside must be followed by a notify call. Every add or remove made
 * through the adapter sends the matching insert or remove notification. A tap or long press on a
 * row reports the row view and its layout position to the OnItemClickListener.
 */
package org.cymebex.twisterspinner.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.model.Player;

public class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.Holder>
{
    static class Holder extends RecyclerView.ViewHolder
    {
        final TextView name;

        Holder(@NonNull final View view)
        {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    private final List<Player> mItems;

    public PlayersAdapter(final List<Player> items)
    {
        // Rejecting null here means every later method can use mItems without checking it.
        if(items == null)
            throw new NullPointerException("items == null");
        mItems = items;
    }

    public void add(final Player item)
    {
        mItems.add(item);
        // The new player is appended to the end, so the inserted position is the last index.
        notifyItemInserted(mItems.size() - 1);
    }

    public void add(final Player item, final int position)
    {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public int remove(final Player item)
    {
        // Players are found by equals, and -1 is returned when none matches.
        final int position = mItems.indexOf(item);
        if(position >= 0 && position < mItems.size())
        {
            mItems.remove(position);
            notifyItemRemoved(position);
        }
        return position;
    }

    public Player getItem(final int position)
    {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public List<Player> getItems()
    {
        return mItems;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_players, parent, false);
        final Holder viewHolder = new Holder(view);

        // Rows created while no listener is set never get handlers; the lambdas read the field
        // when clicked, so setting a different listener later affects rows that already have
        // handlers.
        if(clickListener != null)
        {
            view.setOnClickListener(v -> clickListener.onItemClick(v, viewHolder.getLayoutPosition()));
            view.setOnLongClickListener(v -> clickListener.onItemLongClick(v, viewHolder.getLayoutPosition()));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position)
    {
        // There is no bounds check here, so the position must be a valid index into mItems.
        final Player item = mItems.get(position);
        holder.name.setText(item.name);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }
}
