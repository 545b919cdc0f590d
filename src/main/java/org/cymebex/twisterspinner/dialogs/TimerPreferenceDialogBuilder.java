/*
 * Builds an AlertDialog whose content is a new TimePreferenceDialogContentView, made on each call
 * to create. It also wires the view's OK action to dismiss that dialog.
 */
package org.cymebex.twisterspinner.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class TimerPreferenceDialogBuilder extends AlertDialog.Builder
{
    private TimePreferenceDialogContentView.OnSingleChoiceChangedListener choiceChangedListener;

    public TimerPreferenceDialogBuilder(@NonNull Context context)
    {
        super(context);
    }

    public TimerPreferenceDialogBuilder(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /**
     * Set this before create, which hands the listener to the content view it makes; a later call
     * does not reach a dialog already built.
     */
    public void setOnSingleChoiceChangedListener(TimePreferenceDialogContentView.OnSingleChoiceChangedListener listener)
    {
        this.choiceChangedListener = listener;
    }

    @Override
    public AlertDialog create()
    {
        final TimePreferenceDialogContentView view = new TimePreferenceDialogContentView(getContext());
        view.setOnSingleChoiceChangedListener(choiceChangedListener);
        setView(view);
        final AlertDialog dialog = super.create();
        // This has to follow super.create, because the dialog to dismiss exists only after that
        // call.
        view.setButtonClickListener(dialog::dismiss);
        return dialog;
    }
}
