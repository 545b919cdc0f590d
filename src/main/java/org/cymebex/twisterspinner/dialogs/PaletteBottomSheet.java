/*
 * Wraps a PaletteBottomSheetView in a bottom sheet for editing one palette colour and its name.
 * The content view is built in the constructor and kept in a field, so the chainable setters can
 * be called straight after construction. The close button dismisses the sheet. The action button
 * is labelled with the save string and runs whatever listener the caller supplies, and the entered
 * values are read back as a PaletteColor.
 */
package org.cymebex.twisterspinner.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.model.PaletteColor;
import org.cymebex.twisterspinner.views.PaletteBottomSheetView;

public class PaletteBottomSheet extends BottomSheetDialog
{
    private PaletteBottomSheetView contentView;

    public PaletteBottomSheet(@NonNull Context context)
    {
        super(context);

        setContentView(onCreateView(context));
    }

    private View onCreateView(@NonNull Context context)
    {
        final PaletteBottomSheetView view = new PaletteBottomSheetView(context);
        view.setOnCloseButtonClickListener(v -> PaletteBottomSheet.this.dismiss());
        view.setActionButtonText(context.getString(R.string.save));

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int bottomPadding = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
            return ViewCompat.onApplyWindowInsets(v, insets);
        });

        contentView = view;
        return view;
    }

    public PaletteBottomSheet setDialogTitle(CharSequence title)
    {
        contentView.setTitle(title);
        return this;
    }

    public PaletteBottomSheet setColorName(CharSequence name)
    {
        contentView.setColorName(name);
        return this;
    }

    /**
     * The same colour value is passed to both setColor and setLightness on the view.
     */
    public PaletteBottomSheet setColor(int color)
    {
        contentView.setColor(color);
        contentView.setLightness(color);
        return this;
    }

    public PaletteBottomSheet setOnActionButtonClickListener(View.OnClickListener listener)
    {
        contentView.setOnActionButtonClickListener(listener);
        return this;
    }

    /**
     * The name is trimmed, so "  Red " is stored as "Red"; isValid applies the same trimming.
     */
    public PaletteColor getPaletteColor()
    {
        final int color = contentView.getColor();
        final String name = contentView.getColorName().trim();
        return new PaletteColor(color, name);
    }

    /**
     * True only when the name still has characters after trimming, so a name made only of spaces
     * is invalid.
     */
    public boolean isValid()
    {
        return !TextUtils.isEmpty(contentView.getColorName().trim());
    }

    public void setFocusToNameInput()
    {
        contentView.setFocusToNameInput();
    }
}
