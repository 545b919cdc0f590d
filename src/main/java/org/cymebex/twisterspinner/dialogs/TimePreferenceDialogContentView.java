/*
 * Lets the user pick a timer interval in seconds, either from a list of preset values or by typing
 * a custom one, and saves the choice to default shared preferences under the timer key. A keyboard
 * button switches between the list and a text field, and closing the field offers a positive typed
 * number to the list. The OK button saves the typed value while the field is open; when the list
 * is showing, it runs the button listener instead. Each saved choice is also passed to the
 * single-choice listener. The private adapter holds the presets plus one extra slot for a custom
 * value and tracks which value is checked.
 */
package org.cymebex.twisterspinner.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.ext.ArrayExt;
import org.cymebex.twisterspinner.ext.CharSequenceExt;
import org.cymebex.twisterspinner.ext.ViewExt;
import org.cymebex.twisterspinner.fragments.SettingsFragment;
import org.cymebex.twisterspinner.views.MaterialRadioButton;
import org.cymebex.twisterspinner.views.TextWatcherAdapter;

public class TimePreferenceDialogContentView extends LinearLayout
{
    private Adapter adapter;
    private EditText input;
    private TextView label;
    private ImageView keyboardIconView;
    private View inputContainer;
    /**
     * Told of every new value, whether tapped in the list or confirmed from the text field; it
     * receives -1 when the field holds no positive number.
     */
    private OnSingleChoiceChangedListener choiceChangedListener;
    /**
     * Run by the OK button only while the list, not the text field, is showing.
     */
    private OnButtonClickListener buttonClickListener;

    public interface OnSingleChoiceChangedListener
    {
        void onChanged(int newValue);
    }

    public interface OnButtonClickListener
    {
        void onClick();
    }

    public TimePreferenceDialogContentView(Context context)
    {
        this(context, null);
    }

    public TimePreferenceDialogContentView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimePreferenceDialogContentView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public TimePreferenceDialogContentView(Context context, @Nullable AttributeSet attrs, int defStyle1, int defStyle2)
    {
        super(context, attrs, defStyle1, defStyle2);
        init(context, attrs, defStyle1);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        LayoutInflater.from(context).inflate(R.layout.dialog_timer, this);
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is the default for "nothing stored" and leaves the text field empty below.
        final int interval = prefs.getInt(SettingsFragment.KEY_PREF_TIMER_VALUE, -1);

        final RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        final int[] intervals = context.getResources().getIntArray(R.array.intervals);
        adapter = new Adapter(intervals, interval);
        // A list tap saves the value at once and notifies the listener; the adapter moves the
        // check mark itself.
        adapter.setItemClickListener(newValue -> {
            prefs.edit().putInt(SettingsFragment.KEY_PREF_TIMER_VALUE, newValue).apply();
            if (choiceChangedListener != null)
            {
                choiceChangedListener.onChanged(newValue);
            }
        });
        recyclerView.setAdapter(adapter);

        inputContainer = findViewById(R.id.input);
        input = inputContainer.findViewById(R.id.custom_value);
        label = inputContainer.findViewById(R.id.seconds_label);

        final String value = interval >= 0 ? String.valueOf(interval) : "";
        input.setText(value);
        // Puts the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.getText().length());
        updateLabel(value);
        input.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s)
            {
                // strip leading zeros
                int zeroCount = 0;
                // Counts the zeros at the start, so "007" becomes "7" and "000" becomes empty.
                // Deleting from the Editable fires this callback again, but the second pass finds
                // no leading zero and only refreshes the label.
                for (int i = 0, len = s.length(); i < len && s.charAt(i) == '0'; i++)
                {
                    ++zeroCount;
                }
                if (zeroCount > 0)
                {
                    s.delete(0, zeroCount);
                }

                updateLabel(s);
            }
        });

        keyboardIconView = findViewById(R.id.keyboard);
        keyboardIconView.setOnClickListener(v -> {
            // A hidden field means the user is opening it. A visible field means the user is
            // closing it, so its number is first offered to the list.
            final boolean needToShow = !ViewExt.isVisible(inputContainer);
            if (!needToShow)
            {
                // add new value
                addNewValue();
            }

            ViewExt.setIsVisible(inputContainer, needToShow);
            ViewExt.setIsVisible(recyclerView, !needToShow);
            keyboardIconView.setImageResource(needToShow ? R.drawable.baseline_keyboard_hide_white_24 : R.drawable.baseline_keyboard_white_24);
            final int descriptionRes = needToShow ? R.string.accessibility_hide_custom_interval : R.string.accessibility_custom_interval;
            keyboardIconView.setContentDescription(getResources().getText(descriptionRes));
            // The soft keyboard follows the field: it is hidden when the field closes and shown
            // when it opens.
            if (!needToShow)
            {
                AndroidUtils.hideKeyboard(input);
            }
            else
            {
                AndroidUtils.showKeyboard(input);
            }
        });

        findViewById(R.id.ok_action).setOnClickListener(v -> {
            // While the field is open, OK confirms the typed value instead of running the button
            // listener.
            if (ViewExt.isVisible(inputContainer))
            {
                onUserValueChanged();
            }
            else if (buttonClickListener != null)
            {
                buttonClickListener.onClick();
            }
        });
    }

    public void setOnSingleChoiceChangedListener(OnSingleChoiceChangedListener listener)
    {
        choiceChangedListener = listener;
    }

    public void setButtonClickListener(OnButtonClickListener listener)
    {
        buttonClickListener = listener;
    }

    private void updateLabel(CharSequence s)
    {
        // A positive number picks the plural seconds label for that count; anything else shows the
        // hint text.
        final int value = CharSequenceExt.toUnsignedInt(s);
        final CharSequence hint = value > 0
                ? getContext().getResources().getQuantityText(R.plurals.seconds_label, value)
                : getContext().getText(R.string.timer_value_hint);
        label.setText(hint);
    }

    private void addNewValue()
    {
        if (adapter != null && input != null)
        {
            // Only positive numbers reach the list, and nothing is written to preferences here.
            final int value = CharSequenceExt.toUnsignedInt(input.getText());
            if (value > 0)
            {
                adapter.addUserValue(value);
            }
        }
    }

    private void onUserValueChanged()
    {
        if (adapter != null && input != null)
        {
            final int parsed = CharSequenceExt.toUnsignedInt(input.getText());
            // Any result that is not positive becomes -1, the same value read back when nothing is
            // stored. The adapter ignores it, but it is still saved and reported.
            final int value = parsed > 0 ? parsed : -1;
            adapter.addUserValue(value);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(input.getContext());
            // The write is skipped when the stored value is already the same, but the listener
            // below is called either way.
            if (value != prefs.getInt(SettingsFragment.KEY_PREF_TIMER_VALUE, -1))
            {
                prefs.edit().putInt(SettingsFragment.KEY_PREF_TIMER_VALUE, value).apply();
            }

            if (choiceChangedListener != null)
            {
                choiceChangedListener.onChanged(value);
            }
        }
    }

    private static class Adapter extends RecyclerView.Adapter<RecyclerHolder>
    {
        private static final int ITEM_VIEW_TYPE = 0;
        private static final int STUB_VIEW_TYPE = 1;

        private final int[] predefined;
        /**
         * The presets plus one slot, kept sorted ascending; a slot left at 0 is drawn as an empty
         * stub row.
         */
        private int[] intervals;
        /**
         * The checked value, or -1 when none; after construction it changes only when a row is
         * tapped.
         */
        private int userValue;
        private ItemClickListener clickListener;
        private final ViewModel viewModel = new ViewModel();

        interface ItemClickListener
        {
            void onClick(int newValue);
        }

        Adapter(int[] intervals, int userValue)
        {
            this.predefined = intervals;
            // copyOf pads the extra slot with 0. With presets {5, 10, 30}, a stored 7 gives {5, 7,
            // 10, 30}, while a stored 10, already present, leaves {0, 5, 10, 30}.
            this.intervals = Arrays.copyOf(predefined, predefined.length + 1);
            this.userValue = userValue > 0 ? userValue : -1;
            if (userValue > 0 && !ArrayExt.contains(this.intervals, userValue))
            {
                this.intervals[this.intervals.length - 1] = userValue;
            }
            Arrays.sort(this.intervals);
        }

        void addUserValue(int value)
        {
            // Ignores the checked value, any value already listed and anything not positive, so
            // repeated confirmations do not rebuild the list.
            if (userValue == value || ArrayExt.contains(intervals, value) || value <= 0)
            {
                return;
            }
            addValueInternal(value);
            notifyDataSetChanged();
        }

        /**
         * Rebuilds from the presets rather than the current array, so a new custom value replaces
         * the previous one instead of adding a second. With presets {5, 10, 30}, adding 7 and then
         * 12 ends as {5, 10, 12, 30}.
         */
        private void addValueInternal(int value)
        {
            // add value as last one
            this.intervals = Arrays.copyOf(this.predefined, this.predefined.length + 1);
            intervals[intervals.length - 1] = value;
            Arrays.sort(intervals);
        }

        void setItemClickListener(ItemClickListener listener)
        {
            this.clickListener = listener;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Positions outside the array and 0 entries become stub rows, which stay empty because
            // the base bind does nothing.
            if (position < 0 || position >= intervals.length)
            {
                return STUB_VIEW_TYPE;
            }
            if (intervals[position] == 0)
            {
                return STUB_VIEW_TYPE;
            }
            return ITEM_VIEW_TYPE;
        }

        @Override
        public @NonNull RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if (viewType == STUB_VIEW_TYPE)
            {
                return new StubHolder(parent);
            }

            ViewHolder result = ViewHolder.newInstance(parent);
            result.itemView.setOnClickListener(v -> {
                // The position is read at tap time and can be out of range, for example -1 while
                // the holder is not laid out, so such taps are dropped.
                final int layoutPosition = result.getLayoutPosition();
                if (layoutPosition < 0 || layoutPosition >= intervals.length)
                {
                    return;
                }
                final int value = intervals[layoutPosition];
                if (clickListener != null)
                {
                    clickListener.onClick(value);
                }
                // Recording the tapped value and rebinding every row moves the check mark, since
                // each bind compares its value with userValue.
                userValue = value;
                notifyDataSetChanged();
            });

            return result;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerHolder holder, int position)
        {
            if (holder.getItemViewType() != ITEM_VIEW_TYPE)
            {
                return;
            }
            final int value = intervals[position];

            // The first row is always shown as the manual entry and every other row shows its
            // seconds count. The row holding the chosen value is checked.
            if (position == 0)
            {
                viewModel.text = holder.getString(R.string.manual);
            }
            else
            {
                viewModel.text = holder.getQuantityString(R.plurals.seconds, value, value);
            }
            viewModel.checked = value == userValue;

            holder.bind(viewModel);
        }

        @Override
        public int getItemCount()
        {
            return intervals.length;
        }
    }

    /**
     * Common base so stub rows and item rows share one adapter type. bind does nothing here, and
     * the string helpers resolve resources through the row's own view.
     */
    private abstract static class RecyclerHolder extends RecyclerView.ViewHolder
    {
        RecyclerHolder(@NonNull View itemView)
        {
            super(itemView);
        }

        void bind(@NonNull ViewModel m)
        {

        }

        String getString(int resId)
        {
            return itemView.getResources().getString(resId);
        }

        String getQuantityString(int resId, int quantity, Object... formatArgs)
        {
            return itemView.getResources().getQuantityString(resId, quantity, formatArgs);
        }
    }

    /**
     * Holds a bare View with no content, used for 0 entries and out-of-range positions.
     */
    private static class StubHolder extends RecyclerHolder
    {
        StubHolder(@NonNull ViewGroup parent)
        {
            super(new View(parent.getContext()));
        }
    }

    private static class ViewHolder extends RecyclerHolder
    {
        /**
         * Looked up at android.R.id.text1 in the select_dialog_singlechoice layout; that view must
         * be a MaterialRadioButton.
         */
        final MaterialRadioButton radioButton;

        ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            radioButton = itemView.findViewById(android.R.id.text1);
        }

        @Override
        void bind(@NonNull ViewModel m)
        {
            radioButton.setChecked(m.checked);
            radioButton.setText(m.text);
        }

        static ViewHolder newInstance(ViewGroup parent)
        {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.select_dialog_singlechoice, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * One instance is reused for every bind. This works because each bind assigns both fields
     * before use and copies them into the radio button at once.
     */
    private static class ViewModel
    {
        CharSequence text = null;
        boolean checked = false;
    }
}
