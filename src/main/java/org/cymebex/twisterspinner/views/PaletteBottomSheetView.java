/*
 * A bottom sheet for picking a named color, laid out by hand. It has a header row with a close
 * button at the start, an action button at the end and a title between them, then a divider, a
 * name field, a hex color field, and a palette with a lightness slider laid over its bottom edge.
 * The palette, the slider and the hex text stay in step: picking on the palette or dragging the
 * slider rewrites the hex text through onColorChanged, and editing the hex text is parsed back
 * into the palette, slider and swatch through the text watcher. The swatch is a stroked oval drawn
 * at the start of the hex field and tinted with the current color.
 */
package org.cymebex.twisterspinner.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.ext.ColorIntExt;
import org.cymebex.twisterspinner.ext.NumberExt;

public class PaletteBottomSheetView extends ViewGroup {

    private final ImageView closeButton;
    private final TextView titleView;
    private final TextView actionButton;
    private final View dividerView;
    private final EditText nameInputView;
    private final EditText colorInputView;
    private final PaletteView paletteView;
    private final LightnessSliderView lightnessSliderView;
    /**
     * Swatch shown inside the hex field; a multiply color filter recolors it. It is null if the
     * resource cannot be loaded, which the constructor and onColorChanged check.
     */
    private final Drawable ovalDrawable;

    public PaletteBottomSheetView(Context context) {
        this(context, null);
    }

    public PaletteBottomSheetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleRes is dropped here; only attrs and defStyleAttr reach the superclass.
     */
    public PaletteBottomSheetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public PaletteBottomSheetView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root adds the layout's views as direct children, with params
        // from generateLayoutParams(AttributeSet). The findViewById calls below and the measure
        // and layout passes depend on that, so the layout must provide every id looked up here.
        inflate(context, R.layout.bottom_sheet_palette, this);

        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        actionButton = findViewById(R.id.action_btn);
        dividerView = findViewById(R.id.divider);
        nameInputView = findViewById(R.id.name_input);
        colorInputView = findViewById(R.id.input);
        paletteView = findViewById(R.id.palette);
        lightnessSliderView = findViewById(R.id.brightness);

        ovalDrawable = ContextCompat.getDrawable(context, R.drawable.circle_stroked);
        // Explicit 14dp square bounds are needed because setCompoundDrawablesRelative draws with
        // the drawable's own bounds, not its intrinsic size.
        if(ovalDrawable != null)
            ovalDrawable.setBounds(0, 0, AndroidUtils.dp(context, 14), AndroidUtils.dp(context, 14));
        TextViewCompat.setCompoundDrawablesRelative(colorInputView, ovalDrawable, null, null, null);

        paletteView.setOnColorChangedListener(this::onColorChanged);
        // After a lightness change, the palette's resulting color is read back and pushed to the
        // swatch and the hex text by hand.
        lightnessSliderView.setOnLightnessChangedListener(lightness -> {
            paletteView.setLightness(lightness);
            onColorChanged(paletteView.getColor());
        });
        colorInputView.addTextChangedListener(textWatcher);
    }

    /**
     * Mirrors a color chosen on the palette or slider into the swatch and the hex text.
     */
    private void onColorChanged(@ColorInt int color){
        if(ovalDrawable != null){
            ovalDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        // Detach the watcher so that updating the text doesn't feed back into the palette
        colorInputView.removeTextChangedListener(textWatcher);
        CharSequence colorStr = NumberExt.toHexRgbString(color);
        colorInputView.setText(colorStr);
        // Moves the cursor to the end, so further typing continues after the last hex digit.
        colorInputView.setSelection(colorStr.length());
        // Re-attached so that later typing by the user is parsed again.
        colorInputView.addTextChangedListener(textWatcher);
    }

    /**
     * The width is always the spec size. The height is the padding plus the header row, name
     * field, hex field and palette; margins are not added. The header row is as tall as its
     * tallest visible child. For example, with 32 padding, a 48 close button, a 40 action button
     * and a 56 title, the header is 56. Adding name 48, hex 48 and palette 200 gives a total of
     * 384. usedWidth grows across the header so that the title is measured in what the two buttons
     * leave.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int usedWidth = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        int usedHeight = verticalPadding;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if(closeButton.getVisibility() != GONE){
            measureChildWithMargins(closeButton, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedWidth += closeButton.getMeasuredWidth();
            usedHeight += closeButton.getMeasuredHeight();
        }
        if(actionButton.getVisibility() != GONE){
            measureChildWithMargins(actionButton, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedWidth += actionButton.getMeasuredWidth();
            usedHeight = Math.max(usedHeight, verticalPadding + actionButton.getMeasuredHeight());
        }
        if(titleView.getVisibility() != GONE){
            measureChildWithMargins(titleView, widthMeasureSpec, usedWidth, heightMeasureSpec, usedHeight);
            usedHeight = Math.max(usedHeight, verticalPadding + titleView.getMeasuredHeight());
        }
        if(dividerView.getVisibility() != GONE){
            // The divider is measured at full width, and its height is not added because onLayout
            // lays it over the bottom of the title.
            measureChildWithMargins(dividerView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
        }
        if(nameInputView.getVisibility() != GONE){
            measureChildWithMargins(nameInputView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
            usedHeight += nameInputView.getMeasuredHeight();
        }
        if(colorInputView.getVisibility() != GONE){
            measureChildWithMargins(colorInputView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
            usedHeight += colorInputView.getMeasuredHeight();
        }
        if(paletteView.getVisibility() != GONE){
            // The slider's height is not counted, since onLayout places it over the bottom of the
            // palette.
            if(lightnessSliderView.getVisibility() != GONE)
                measureChildWithMargins(lightnessSliderView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
            measureChildWithMargins(paletteView, widthMeasureSpec, 0, heightMeasureSpec, usedHeight);
            usedHeight += paletteView.getMeasuredHeight();
        }
        setMeasuredDimension(width, usedHeight);
    }

    /**
     * The header band runs from the top padding down by the title's height. The close and action
     * buttons are centred vertically at its start and end, and the title fills the gap between
     * them. Below it, each layoutChild call returns a bottom edge that becomes the next child's
     * top, so gone children take no space.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int contentLeft = getPaddingLeft();
        final int contentTop = getPaddingTop();
        final int contentRight = getWidth() - getPaddingRight();
        final int contentBottom = getHeight() - getPaddingBottom();

        final int layoutDirection = ViewCompat.getLayoutDirection(this);
        boolean isRTL = layoutDirection == LAYOUT_DIRECTION_RTL;

        final int top = contentTop + titleView.getMeasuredHeight();
        layoutChild(closeButton, contentLeft, contentTop, contentRight, top, Gravity.START | Gravity.CENTER_VERTICAL, layoutDirection);
        layoutChild(actionButton, contentLeft, contentTop, contentRight, top, Gravity.END | Gravity.CENTER_VERTICAL, layoutDirection);
        // In RTL the action button sits on the left and the close button on the right, so the
        // title's bounds swap.
        int titleLeft = isRTL ? actionButton.getRight() : closeButton.getRight();
        int titleRight = isRTL ? closeButton.getLeft() : actionButton.getLeft();
        layoutChild(titleView, titleLeft, contentTop, titleRight, top, Gravity.START | Gravity.CENTER_VERTICAL, layoutDirection);

        // Places the divider so that its bottom meets the title's bottom; the name field then
        // starts at that edge.
        final int dividerTop = titleView.getBottom() - dividerView.getMeasuredHeight();
        final int nameInputTop = layoutChild(dividerView, contentLeft, dividerTop, contentRight, contentBottom, Gravity.START | Gravity.TOP, layoutDirection);
        final int inputTop = layoutChild(nameInputView, contentLeft, nameInputTop, contentRight, contentBottom, Gravity.START | Gravity.TOP, layoutDirection);

        final int paletteTop = layoutChild(colorInputView, contentLeft, inputTop, contentRight, contentBottom, Gravity.START | Gravity.TOP, layoutDirection);
        layoutChild(paletteView, contentLeft, paletteTop, contentRight, contentBottom, Gravity.START | Gravity.TOP, layoutDirection);
        // BOTTOM has no horizontal bits, so the slider is left-aligned. It is pinned to the
        // content bottom, which overlaps the palette's lower part.
        layoutChild(lightnessSliderView, contentLeft, paletteTop, contentRight, contentBottom, Gravity.BOTTOM, layoutDirection);
    }

    /**
     * Lays out the child inside the given bounds and returns its bottom edge,
     * or parentTop if the child is missing or gone.
     */
    private int layoutChild(View view,
                            int parentLeft, int parentTop, int parentRight, int parentBottom,
                            int gravity, int layoutDirection){
        if(view == null || view.getVisibility() == GONE)
            return parentTop;
        // The cast holds because checkLayoutParams admits only MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();

        int left;
        int right;
        int top;
        int bottom;
        // Resolves START and END to LEFT and RIGHT for this direction, so only RIGHT needs its own
        // case. LEFT, CENTER_HORIZONTAL and no horizontal gravity all align to the left.
        gravity = GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK){
            case Gravity.RIGHT:
                right = parentRight - MarginLayoutParamsCompat.getMarginEnd(layoutParams);
                left = right - view.getMeasuredWidth();
                break;
            default:
                left = parentLeft + MarginLayoutParamsCompat.getMarginStart(layoutParams);
                right = left + view.getMeasuredWidth();
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK){
            default:
            // Any vertical gravity other than BOTTOM or CENTER_VERTICAL is treated as TOP.
            case Gravity.TOP:
                top = parentTop + layoutParams.topMargin;
                bottom = top + view.getMeasuredHeight();
                break;
            case Gravity.BOTTOM:
                bottom = parentBottom - layoutParams.bottomMargin;
                top = bottom - view.getMeasuredHeight();
                break;
            case Gravity.CENTER_VERTICAL:
                // Centres within the band, then shifts by the margin difference. For example, band
                // 0..56, height 40 and margins of 4 top and 0 bottom give 8 + 4 = 12.
                top = parentTop + (parentBottom - parentTop - view.getMeasuredHeight())/2
                        + layoutParams.topMargin - layoutParams.bottomMargin;
                bottom = top + view.getMeasuredHeight();
                break;
        }
        view.layout(left, top, right, bottom);
        return bottom;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams layoutParams) {
        // measureChildWithMargins and layoutChild both cast to MarginLayoutParams; other params
        // are converted through generateLayoutParams(LayoutParams).
        return layoutParams instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        return new MarginLayoutParams(layoutParams);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setColorName(CharSequence name){
        nameInputView.setText(name);
    }

    public void setActionButtonText(CharSequence title){
        actionButton.setText(title);
    }

    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    public void setOnActionButtonClickListener(@Nullable View.OnClickListener listener){
        actionButton.setOnClickListener(listener);
    }

    /**
     * Setting the text also fires the attached watcher. The watcher parses the hex back and sets
     * the palette and slider again.
     */
    public void setColor(@ColorInt int color){
        paletteView.setColor(color);
        ovalDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        colorInputView.setText(NumberExt.toHexRgbString(color));
    }

    /**
     * Takes a color, not a lightness value, and passes only its derived lightness to the slider.
     */
    public void setLightness(@ColorInt int color){
        lightnessSliderView.setLightness(ColorIntExt.getLightness(color));
    }

    public void setFocusToNameInput(){
        AndroidUtils.showKeyboard(nameInputView);
    }

    @ColorInt
    public int getColor(){
        return paletteView.getColor();
    }

    public String getColorName(){
        return nameInputView.getText().toString();
    }

    /**
     * Partial input such as "#12" makes Color.parseColor throw. That is only logged, so the
     * palette, slider and swatch keep their last color until the text parses.
     */
    private void onColorHexChanged(Editable editable){
        if(editable.length() == 0){
            // An emptied field gets its '#' back, so new digits are typed after the prefix.
            editable.append('#');
        }
        try {
            final int color = Color.parseColor(editable.toString());
            ovalDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            paletteView.setColor(color);
            lightnessSliderView.setLightness(ColorIntExt.getLightness(color));
        } catch(Exception e){
            Log.w("PaletteBottomSheetView", "Unable to parse color " + editable);
        }
    }

    /**
     * Instance initializers run before the constructor body, so this watcher already exists when
     * the constructor registers it.
     */
    private final TextWatcher textWatcher = new TextWatcherAdapter(){
        @Override
        public void afterTextChanged(Editable editable) {
            onColorHexChanged(editable);
        }
    };

}
