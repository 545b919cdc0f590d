/*
 * The main game screen of a Twister spinner. Each tap or timer tick picks the next
 * body-part/colour segment for the next player, shows it, tints the controls for contrast,
 * animates the background to the segment's colour and speaks the text. Colours, tasks and players
 * load in the background and arrive through onColorsLoaded, onTasksLoaded and onPlayersLoaded into
 * mSegments, mTasks and mPlayers, which setText then reads; until the colours arrive a spin does
 * nothing. The timer is TimerRunnable reposting itself on mTimerHandler every mInterval seconds,
 * and stopTimer ends it by removing callbacks and zeroing mInterval. View fields are nulled in
 * onDestroyView, so later code checks each one for null.
 */
package org.cymebex.twisterspinner.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.Navigator;
import org.cymebex.twisterspinner.PlayersSegmentHistory;
import org.cymebex.twisterspinner.R;
import org.cymebex.twisterspinner.Speaker;
import org.cymebex.twisterspinner.dialogs.TimerPreferenceDialogBuilder;
import org.cymebex.twisterspinner.ext.ListExt;
import org.cymebex.twisterspinner.model.PaletteColor;
import org.cymebex.twisterspinner.model.Player;
import org.cymebex.twisterspinner.model.Task;
import org.cymebex.twisterspinner.model.TwisterSegment;
import org.cymebex.twisterspinner.tasks.ReadColorsTask;
import org.cymebex.twisterspinner.tasks.ReadPlayersTask;
import org.cymebex.twisterspinner.tasks.ReadTasksTask;

/**
 * This is the main screen
 */
public class GameFragment extends Fragment implements ReadTasksTask.Callback, ReadColorsTask.Callback, ReadPlayersTask.Callback {

	/**
	 * Segment uses left hand/right hand/left foot/right foot
	 */
	private static final int[] COMBOS_STRINGS = new int[]{R.string.left_hand, R.string.right_hand, R.string.left_foot, R.string.right_foot};

	/**
	 * on average one segment out of this many carries a task
	 */
	private static final int MOVES_NUMBER = 6;

	//------------------------------------------------------------------------------
	//																	LIFECYCLES
	//------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_game, container, false);
		//---step 1: colorize status and navigation bars
		FragmentActivity activity = getActivity();
		if (activity != null) {
			AndroidUtils.setWindowBackground(activity, ContextCompat.getColor(activity, R.color.bgColor));
		}
		//---step 2: give padding to elements that shouldn't be drawn behind status and navigation bars
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
			// The system-bar heights feed both the game view padding and the button margins, so
			// content clears the status and navigation bars.
			int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
			int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
			// The game view is looked up again from the inset target; its padding is 16dp on every
			// side plus the top or bottom bar height.
			if ((mGameView = v.findViewById(R.id.gameView)) != null) {
				int padding = AndroidUtils.dp(getContext(), 16f);
				mGameView.setPadding(padding, padding + top, padding, padding + bottom);
			}
			updateButtonMargins(top, bottom);
			return insets;
		});
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The default of -1 applies when nothing is stored; any value of 0 or less means the timer
		// is off and spins happen only on taps.
		mInterval = sharedPref.getInt(SettingsFragment.KEY_PREF_TIMER_VALUE, -1);
		// One instance is kept so removeCallbacks can match exactly what was posted.
		mTimerRunnable = new TimerRunnable(this);
		// Starts at -1 so the pre-increment in setText picks player 0 on the first spin.
		mCurrPlayerIdx = -1;

		mGameView = root.findViewById(R.id.gameView);
		mTextView = root.findViewById(R.id.textView);
		mGameView.setOnClickListener(v -> {
			// With the timer on, a tap restarts the cycle: the pending tick is dropped and one
			// runs now, so the next spin comes a full interval later.
			if (mInterval <= 0) {
				setText();
			} else {
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mTimerHandler.post(mTimerRunnable);
			}
		});

		mPlayersButton = root.findViewById(R.id.addPlayers);
		mPlayersButton.setOnClickListener(v -> {
			Navigator navigator = Navigator.from(getActivity());
			if (navigator != null) {
				navigator.navigate(PlayersFragment.createInstance(mPlayers));
			}
		});

		mTimerButton = root.findViewById(R.id.setTimer);
		mTimerButton.setOnClickListener(v -> {
			// Copied first because stopTimer sets mInterval to 0.
			int interval = mInterval;
			if (interval <= 0) {
				showTimerSettings();
			} else {
				stopTimer();
				//restore original value
				sharedPref.edit().putInt(SettingsFragment.KEY_PREF_TIMER_VALUE, interval).apply();
			}
		});

		mTimerTextView = root.findViewById(R.id.timer_value);
		mSubTextView = root.findViewById(R.id.task);

		// Only the icon and label are set here; no tick is posted until the game view is tapped.
		if (mInterval > 0) {
			mTimerButton.setImageResource(R.drawable.ic_timer_black_48dp);
			mTimerButton.setContentDescription(getResources().getText(R.string.accessibility_stop_timer));
			mTimerTextView.setText(getString(R.string.timer_value, mInterval));
		}

		mTimerTextView.setVisibility(mInterval > 0 ? View.VISIBLE : View.GONE);

		mSettingsButton = root.findViewById(R.id.showSettings);
		mSettingsButton.setOnClickListener(v -> {
			Navigator navigator = Navigator.from(getActivity());
			if (navigator != null) {
				navigator.navigate(new SettingsFragment());
			}
		});
		// One animator is reused for every colour change; its listener holds only a weak reference
		// to the fragment.
		mBgAnimator = new ValueAnimator();
		mBgAnimator.setDuration(250);
		mBgAnimator.addUpdateListener(new BackgroundColorUpdateListener(this));
		//---apply settings
		mAirEnabled = sharedPref.getBoolean(SettingsFragment.KEY_PREF_AIR_KEY, false);
		mSpinnersChoiceEnabled = sharedPref.getBoolean(SettingsFragment.KEY_PREF_CHOICE_KEY, false);
		boolean saveAndRestorePlayers = sharedPref.getBoolean(SettingsFragment.KEY_PREF_SAVE_PLAYERS, true);
		// The loads report back later through the callbacks; setText tolerates empty segments and
		// a null task array, so no ordering between them is required.
		initPalette();
		initTasks();
		// mPlayers belongs to the fragment, not the view, so players already held survive a view
		// rebuild and are not reloaded.
		if (mPlayers.isEmpty() && saveAndRestorePlayers) {
			initPlayers();
		}
		return root;
	}

	@Override
	public void onPause() {
		// Leaving the screen stops speech and the timer, but the stored timer preference is left
		// as it was.
		stopTimer();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops any pending tick so none fires after the views are released.
		mTimerHandler.removeCallbacks(mTimerRunnable);
		// The view references are cleared so the destroyed hierarchy is not kept alive; every
		// later use checks them for null.
		mSettingsDialog = null;
		mGameView = null;
		mTextView = null;
		mPlayersButton = null;
		mTimerButton = null;
		mTimerTextView = null;
		mSettingsButton = null;
		mSubTextView = null;
		if (mBgAnimator != null) {
			mBgAnimator.removeAllUpdateListeners();
			mBgAnimator.cancel();
			mBgAnimator = null;
		}
		super.onDestroyView();
	}

	//------------------------------------------------------------------------------
	//																		SEGMENTS
	//------------------------------------------------------------------------------
	private int mCurrentSegmentIdx = 0;
	private final List<TwisterSegment> mSegments = new ArrayList<>();
	private int mCurrentTaskIdx = 0;
	/**
	 * Null until onTasksLoaded runs; it then holds only the enabled, non-empty task texts.
	 */
	private CharSequence[] mTasks = null;
	private int mCurrPlayerIdx;
	private final List<Player> mPlayers = new ArrayList<>();
	/**
	 * Per-player record of the segments shown, used to avoid giving a player the same segment
	 * twice in a row.
	 */
	private final PlayersSegmentHistory mHistory = new PlayersSegmentHistory();
	private boolean mSpinnersChoiceEnabled = false;
	private boolean mAirEnabled = false;
	private ImageView mTimerButton;
	private ImageView mPlayersButton;
	private final Random mRandom = new SecureRandom();
	private final StringBuilder mStringBuilder = new StringBuilder();
	private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
	/**
	 * Created with the looper of the thread that constructs the fragment; the timer ticks run
	 * there.
	 */
	private final Handler mTimerHandler = new Handler();
	private ImageView mSettingsButton;
	private TextView mTimerTextView;
	/**
	 * Seconds between timer spins; 0 or less means the timer is off.
	 */
	private int mInterval = 0;
	private TextView mTextView;
	private TextView mSubTextView;
	private TimerRunnable mTimerRunnable;
	private AlertDialog mSettingsDialog;
	private View mGameView;
	private ValueAnimator mBgAnimator;

	private void initTasks() {
		new ReadTasksTask(this).execute();
	}

	private void initPalette() {
		new ReadColorsTask(this).execute();
	}

	private void shuffleTasks() {
		if (mTasks != null && mTasks.length > 0) {
			CharSequence swap;
			// A Fisher–Yates shuffle: walking down from the last index, each slot swaps with a
			// random index from 0 to i. For length 3, slot 2 draws from 0..2, then slot 1 draws
			// from 0..1.
			for (int i = mTasks.length - 1; i > 0; i--) {
				int idx = mRandom.nextInt(i + 1);        // get random index in range from 0 to i
				swap = mTasks[idx];                // swap values
				mTasks[idx] = mTasks[i];
				mTasks[i] = swap;
			}
		}
	}

	/**
	 * shuffles the segments and picks again which of them carry a task
	 */
	private void shuffleSegments() {
		if (mSegments.isEmpty()) {
			return;
		}
		Collections.shuffle(mSegments, mRandom);
		List<TwisterSegment> newList = new ArrayList<>();
		for (TwisterSegment item : mSegments) {
			// Each segment is rebuilt because hasTask is re-rolled: nextInt(6) == 0 gives about
			// one segment in six a task. The id, title and colour are copied.
			boolean force = mRandom.nextInt(MOVES_NUMBER) == 0;
			newList.add(new TwisterSegment(item.id, item.title, item.color, force));
		}
		mSegments.clear();
		mSegments.addAll(newList);
	}

	//------------------------------------------------------------------------------
	//																	INTERFACES
	//------------------------------------------------------------------------------

	@Override
	public void onTasksLoaded(List<Task> tasks) {
		// Disabled and empty tasks are removed in place, so the caller's list is changed.
		for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
			Task task = iterator.next();
			if (!task.enabled || TextUtils.isEmpty(task.text)) {
				iterator.remove();
			}
		}
		int size = tasks.size();
		mTasks = new CharSequence[size];
		for (int i = 0; i < size; i++) {
			mTasks[i] = tasks.get(i).text;
		}
		shuffleTasks();
	}

	@Override
	public void onColorsLoaded(List<PaletteColor> paletteColors) {
		// Null when the fragment is detached, in which case the segments stay as they were.
		Context context = obtainContext();
		if (context == null) {
			return;
		}
		PaletteColor air = new PaletteColor(ContextCompat.getColor(context, R.color.air), context.getString(R.string.air));
		String[] combosNames = new String[COMBOS_STRINGS.length];
		for (int i = 0; i < COMBOS_STRINGS.length; i++) {
			combosNames[i] = context.getString(COMBOS_STRINGS[i]);
		}
		mSegments.clear();
		int counter = 0;
		int size = combosNames.length;
		// One segment is made per body part and colour. With 4 palette colours that gives 4 × 4 =
		// 16 segments, or 20 with the air segments; ids run 0..n-1 in creation order.
		for (int k = 0; k < size; k++) {
			String title = combosNames[k % size];
			//---iterate over palette colors
			for (int i = 0; i < paletteColors.size(); i++) {
				boolean forceTask = mRandom.nextInt(MOVES_NUMBER) == 0;
				mSegments.add(new TwisterSegment(
						counter++,
						title,
						paletteColors.get(i),
						forceTask
				));
			}
			// Adds one air segment per body part, but only if air was enabled when the load
			// finished.
			if (mAirEnabled) {
				boolean forceTask = mRandom.nextInt(MOVES_NUMBER) == 0;
				mSegments.add(new TwisterSegment(
						counter++,
						title,
						air,
						forceTask
				));
			}
		}
		//---shuffle twister segments
		Collections.shuffle(mSegments, mRandom);
	}

	@Override
	public Context obtainContext() {
		// Returns null once the fragment is detached, which onColorsLoaded treats as a signal to
		// stop.
		return getActivity();
	}

	//
	//static nested classes holding only a weak reference to this fragment, so they don't leak it.
	//
	private static class TimerRunnable implements Runnable {
		private final WeakReference<GameFragment> weakReference;

		TimerRunnable(GameFragment fragment) {
			this.weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void run() {
			GameFragment fragment = weakReference.get();
			// The chain of reposts ends once the fragment is gone or detached.
			if (fragment != null && fragment.isAdded()) {
				fragment.setText();  //trigger processing
				// mInterval is read on each tick; for example, 5 schedules the next spin 5000 ms
				// later.
				fragment.mTimerHandler.postDelayed(this, fragment.mInterval * 1000L);
			}
		}
	}

	private static class BackgroundColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		final WeakReference<GameFragment> weakReference;

		BackgroundColorUpdateListener(GameFragment fragment) {
			this.weakReference = new WeakReference<>(fragment);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			GameFragment fragment = weakReference.get();
			if (fragment == null) {
				return;
			}
			// The values were set with setIntValues and an ArgbEvaluator, so each frame is a
			// packed ARGB colour.
			int color = (Integer) animation.getAnimatedValue();
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				AndroidUtils.setWindowBackground(activity, color);
			}
			View gameView = fragment.mGameView;
			if (gameView != null) {
				gameView.setBackgroundColor(color);
			}
			TextView timerText = fragment.mTimerTextView;
			if (timerText != null) {
				// The timer label's background follows the same colour as the rest of the screen.
				ViewCompat.setBackgroundTintList(timerText, ColorStateList.valueOf(color));
			}
		}
	}

	/**
	 * generates given text depending on configuration
	 */
	private void setText() {
		if (mSegments.isEmpty()) {
			return;
		}
		Player currPlayer = Player.EMPTY;
		String playerName = null;
		if (!mPlayers.isEmpty()) {
			// Round-robin: pre-increment, then modulo, so with 3 players the index runs 0, 1, 2,
			// 0. Without players, Player.EMPTY is the history key.
			currPlayer = mPlayers.get(mCurrPlayerIdx = (++mCurrPlayerIdx) % mPlayers.size());
			playerName = currPlayer.name;
		}
		List<TwisterSegment> segments = mHistory.get(currPlayer);
		TwisterSegment lastSegment = segments != null ? ListExt.lastOrNull(segments) : null;
		//---obtain currSeg segment and verify it doesn't match to the previous one
		TwisterSegment currSeg = null;
		// Advances until the segment differs, by softEquals, from this player's previous one. The
		// loop stops at index 0 even on a match, so a repeat can happen at the wrap.
		while (currSeg == null || currSeg.softEquals(lastSegment)) {
			currSeg = mSegments.get(mCurrentSegmentIdx = (++mCurrentSegmentIdx) % mSegments.size());
			if (mCurrentSegmentIdx == 0) {
				//---stop once the list has wrapped around
				break;
			}
		}
		// After a full pass the segments are reshuffled and their tasks re-rolled. currSeg was
		// already taken from the old order, and the next spin starts at index 1 of the new one.
		if (mCurrentSegmentIdx == 0) {
			shuffleSegments();
		}
		//---save segment for future checks
		mHistory.add(currPlayer, currSeg);
		//---prepare text being spoken/shown
		mStringBuilder.setLength(0);
		if (!TextUtils.isEmpty(playerName)) {
			mStringBuilder.append(playerName).append(',').append('\n');
		}
		mStringBuilder.append(currSeg.title);
		//---obtain associated type/color
		PaletteColor paletteColor = currSeg.color;
		// White text and icons on dark colours, black on light ones, for contrast.
		ColorStateList colorList = ColorStateList.valueOf(paletteColor.isDark() ? Color.WHITE : Color.BLACK);
		if (mTextView != null) {
			mTextView.setText(mStringBuilder);
			mTextView.setTextColor(colorList);
		}
		if (getActivity() != null) {
			setBackgroundColor(paletteColor.value);
		}
		if (mTimerButton != null) {
			ImageViewCompat.setImageTintList(mTimerButton, colorList);
		}
		if (mPlayersButton != null) {
			ImageViewCompat.setImageTintList(mPlayersButton, colorList);
		}
		if (mSettingsButton != null) {
			ImageViewCompat.setImageTintList(mSettingsButton, colorList);
		}
		if (mTimerTextView != null) {
			mTimerTextView.setTextColor(colorList);
		}
		mStringBuilder.append(' ').append(paletteColor.name);
		// Marks where the colour name starts. For example, with the title "Left hand" and the
		// colour "Red", the builder reaches length 13, 13 - 3 = 10, and the substring is "Red"
		// plus any task.
		int secondPartPosition = mStringBuilder.length() - paletteColor.name.length();
		//---append the next task if the segment carries one
		CharSequence[] tasks = mTasks;
		// A task is added only when the choice setting is on, tasks are loaded and the segment's
		// hasTask came up true.
		if (mSpinnersChoiceEnabled && tasks != null && tasks.length > 0 && currSeg.hasTask) {
			// Same pre-increment and modulo as the players; when it lands on 0 the tasks are
			// reshuffled after this one is taken.
			CharSequence task = tasks[mCurrentTaskIdx = (++mCurrentTaskIdx) % tasks.length];
			mStringBuilder.append(",\n").append(getString(R.string.tasks_and_then)).append(' ').append(task);
			if (mCurrentTaskIdx == 0) {
				shuffleTasks();
			}
		}
		if (mSubTextView != null) {
			mSubTextView.setTextColor(colorList);
			mSubTextView.setText(mStringBuilder.substring(secondPartPosition));
		}
		//---say
		Speaker speaker = Speaker.from(getActivity());
		if (speaker != null) {
			// The whole text is spoken: player name, body part, colour and any task.
			speaker.say(mStringBuilder.toString());
		}
	}

	private void setBackgroundColor(@ColorInt int newColor) {
		if (mGameView == null) {
			return;
		}
		// Animates from the current ColorDrawable colour, or from 0 (transparent) if the
		// background is not a ColorDrawable. An unchanged colour does nothing.
		Drawable background = mGameView.getBackground();
		int oldColor = 0;
		if (background instanceof ColorDrawable) {
			oldColor = ((ColorDrawable) background).getColor();
		}
		if (oldColor == newColor) {
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The window jumps straight to the target colour while the game view fades; the update
			// listener then sets the window colour again on each frame.
			AndroidUtils.setWindowBackground(activity, newColor);
		}
		if (mBgAnimator != null) {
			mBgAnimator.setIntValues(oldColor, newColor);
			mBgAnimator.setEvaluator(mArgbEvaluator);
			mBgAnimator.start();
		}
	}

	//------------------------------------------------------------------------------
	//																		TIMER
	//------------------------------------------------------------------------------

	private void stopTimer() {
		// Also stops speech, and forgets the dialog so the next timer-button press builds a new
		// one.
		Speaker speaker = Speaker.from(getActivity());
		if (speaker != null) {
			speaker.stop();
		}
		mTimerHandler.removeCallbacks(mTimerRunnable);
		mInterval = 0;
		mSettingsDialog = null;
		if (mTimerButton != null) {
			mTimerButton.setImageResource(R.drawable.ic_timer_off_black_48dp);
			mTimerButton.setContentDescription(getResources().getText(R.string.accessibility_show_timer_settings));
		}
		if (mTimerTextView != null) {
			mTimerTextView.setText(null);
			mTimerTextView.setVisibility(View.GONE);
		}
	}

	private void updateButtonMargins(int topInset, int bottomInset) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (mSettingsButton != null) {
			// The buttons sit in a FrameLayout, so their params are cast to that type; each margin
			// is the bar inset plus a fixed dp offset.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSettingsButton.getLayoutParams();
			layoutParams.topMargin = topInset + AndroidUtils.dp(context, 12f);
			mSettingsButton.setLayoutParams(layoutParams);
		}
		if (mPlayersButton != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPlayersButton.getLayoutParams();
			layoutParams.bottomMargin = bottomInset + AndroidUtils.dp(context, 24f);
			mPlayersButton.setLayoutParams(layoutParams);
		}
		if (mTimerButton != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTimerButton.getLayoutParams();
			layoutParams.bottomMargin = bottomInset + AndroidUtils.dp(context, 24f);
			mTimerButton.setLayoutParams(layoutParams);
		}
		if (mTimerTextView != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTimerTextView.getLayoutParams();
			layoutParams.bottomMargin = bottomInset + AndroidUtils.dp(context, 48f);
			mTimerTextView.setLayoutParams(layoutParams);
		}
	}

	private void showTimerSettings() {
		// An existing dialog is shown again rather than built anew.
		if (mSettingsDialog != null) {
			mSettingsDialog.show();
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		TimerPreferenceDialogBuilder builder = new TimerPreferenceDialogBuilder(activity);
		builder.setOnSingleChoiceChangedListener(which -> {
			// Any pending tick is dropped first. A positive choice starts ticking at once and
			// updates the icon and label, while 0 leaves mInterval at 0 and the timer off.
			mTimerHandler.removeCallbacks(mTimerRunnable);
			mInterval = which;
			if (which > 0) {
				mTimerHandler.post(mTimerRunnable);
				if (mTimerButton != null) {
					mTimerButton.setImageResource(R.drawable.ic_timer_black_48dp);
					mTimerButton.setContentDescription(getResources().getText(R.string.accessibility_stop_timer));
				}
				if (mTimerTextView != null) {
					mTimerTextView.setText(getString(R.string.timer_value, which));
					mTimerTextView.setVisibility(View.VISIBLE);
				}
			}
			if (mSettingsDialog != null) {
				mSettingsDialog.dismiss();
			}
		});
		mSettingsDialog = builder.show();
	}

	private void initPlayers() {
		new ReadPlayersTask(this).execute();
	}

	@Override
	public void onPlayersLoaded(List<Player> players) {
		// Replaces the player list and rebuilds the history from the new players, so earlier spin
		// history is discarded.
		mPlayers.clear();
		mPlayers.addAll(players);
		mHistory.clear();
		mHistory.putAll(players);
	}
}
