/*
 * Gives each non-editable palette row 8dp of extra space below it and draws a 0.5dp divider line
 * in that gap, inset 16dp from both sides of the list. getItemOffsets reserves the gap and onDraw
 * paints into it. Both apply the same test on the row's item, so a line is drawn only where room
 * was made.
 */
package org.cymebex.twisterspinner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.views.adapters.PaletteAdapter;

public class PaletteItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int dividerHeight;
    private final int marginSize;
    /**
     * These sizes are in dp and are converted to pixels once, in the constructor.
     */
    private static final float HEIGHT = 8f;
    private static final float DIVIDER_HEIGHT = 0.5f;
    private static final float MARGIN = 16f;

    public PaletteItemDecoration(Context context){
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setColor(ContextCompat.getColor(context, R.color.divider));
        height = AndroidUtils.dp(context, HEIGHT);
        dividerHeight = AndroidUtils.dp(context, DIVIDER_HEIGHT);
        marginSize = AndroidUtils.dp(context, MARGIN);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The cast assumes that every child of the list is a PaletteAdapter.ViewHolder.
        PaletteAdapter.ViewHolder holder = (PaletteAdapter.ViewHolder) parent.getChildViewHolder(view);
        // Rows with no item and editable rows get no extra space.
        if(holder.item != null && !holder.item.isEditable){
            outRect.bottom += height;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            View view = parent.getChildAt(i);
            if(view == null)
                continue;
            PaletteAdapter.ViewHolder holder = (PaletteAdapter.ViewHolder) parent.getChildViewHolder(view);
            if(holder.item != null && !holder.item.isEditable){
                final float left = marginSize;
                // The line ends just above the middle of the gap. For example, with height 16 and
                // dividerHeight 1, a row ending at y=300 gets a line from 307 to 308.
                final float top = view.getBottom() + height/2f - dividerHeight;
                final float right = parent.getWidth() - marginSize;
                float bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
