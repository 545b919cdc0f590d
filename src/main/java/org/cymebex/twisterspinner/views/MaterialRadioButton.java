/*
 * A text view that acts as a radio button by showing a checked or unchecked circle icon on its
 * start side, tinted with the accent color or the unchecked color. Both icons are built once in
 * the constructor, and setChecked only swaps which one is attached.
 */
package org.cymebex.twisterspinner.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import org.cymebex.twisterspinner.R;

public class MaterialRadioButton extends AppCompatTextView implements Checkable {

	private final Drawable uncheckedDrawable;

	private final Drawable checkedDrawable;

	private boolean checked = false;


	public MaterialRadioButton(Context context) {
		this(context, null);
	}


	public MaterialRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}


	public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.baseline_radio_button_unchecked_white_24);
		if (drawable != null) {
			// Wrapping lets setTint take effect on older platform versions too.
			drawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.unchecked_radio));
			uncheckedDrawable = drawable;
		} else {
			uncheckedDrawable = null;
		}

		drawable = ContextCompat.getDrawable(context, R.drawable.baseline_radio_button_checked_white_24);
		if (drawable != null) {
			drawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent));
			checkedDrawable = drawable;
		} else {
			checkedDrawable = null;
		}

		// Attaches the unchecked icon at once; otherwise no icon would show until the first
		// setChecked call.
		setChecked(false);
	}


	@Override
	public void setChecked(boolean checked) {
		final Drawable drawable = checked ? checkedDrawable : uncheckedDrawable;
		// The relative variant places the icon at the start, which is the right side in
		// right-to-left layouts. A null drawable leaves no icon at all.
		TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawable, null, null, null);
		this.checked = checked;
	}


	@Override
	public boolean isChecked() {
		return checked;
	}


	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
