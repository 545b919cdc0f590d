/*
 * Builds an AlertDialog that shows a title and a message, with the message placed in its own text
 * view instead of the builder's standard message area. That view fills the width, gets side and
 * top padding, black 16sp text, and the Roboto regular font when it can be loaded.
 */
package org.cymebex.twisterspinner.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.R;

public class MessageDialogBuilder extends AlertDialog.Builder
{

    public MessageDialogBuilder(@NonNull Context context, int title, int message)
    {
        // The title is read with getString, which drops styling, while the message uses getText so
        // any spans in it survive.
        this(context, context.getResources().getString(title), context.getResources().getText(message));
    }

    public MessageDialogBuilder(@NonNull Context context, CharSequence title, CharSequence message)
    {
        super(context);
        setTitle(title);

        TextView textView = onCreateView(context);
        textView.setText(message);
        setView(textView);
    }

    private TextView onCreateView(@NonNull Context context)
    {
        final TextView messageTextView = new AppCompatTextView(context);
        messageTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageTextView.setPadding(AndroidUtils.dp(context, 24), AndroidUtils.dp(context, 8), AndroidUtils.dp(context, 24), 0);
        messageTextView.setTextColor(Color.BLACK);
        messageTextView.setTextSize(16);
        // If the font cannot be loaded, the error is logged and the view keeps its default
        // typeface.
        try
        {
            messageTextView.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
        }
        catch (Exception ex)
        {
            Log.e("MessageDialogBuilder", "Unable to set typeface", ex);
        }
        return messageTextView;
    }
}
