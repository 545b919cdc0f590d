/*
 * Builds the settings screen from R.xml.preferences and defines the preference keys that other
 * screens read, such as the air toggle in PaletteFragment and the save-players toggle in
 * PlayersFragment. Click handlers open the custom spinners screen (TasksFragment) or the palette
 * screen through Navigator, or launch the intent attached to the text-to-speech entry.
 * onCreateView wraps the default preference list in a vertical layout under a toolbar whose back
 * button pops through Navigator.
 */
package org.cymebex.twisterspinner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.cymebex.twisterspinner.AndroidUtils;
import org.cymebex.twisterspinner.Navigator;
import org.cymebex.twisterspinner.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Each key has to match a preference key in R.xml.preferences for findPreference and the
     * shared-preference lookups to find it.
     */
    public static final String KEY_PREF_CHOICE_KEY = "pref_spinners_choice";
    private static final String KEY_PREF_OPEN_TTS_SETTINGS = "pref_open_tts_settings";
    public static final String PREF_CUSTOM_SPINNERS_CHOICE = "pref_custom_spinners_choice";
    public static final String KEY_PREF_CUSTOM_COLORS = "pref_custom_colors";
    public static final String KEY_PREF_AIR_KEY = "pref_air";
    public static final String KEY_PREF_TIMER_VALUE = "pref_timer_value";
    public static final String KEY_PREF_SAVE_PLAYERS = "pref_save_players";

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        final FragmentActivity activity = requireActivity();
        AndroidUtils.setWindowBackground(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        // findPreference returns null for a key missing from the XML, and that entry then gets no
        // handler. Each handler returns true, marking the click as handled even when no Navigator
        // is found.
        final Preference customSpinnersChoice = findPreference(PREF_CUSTOM_SPINNERS_CHOICE);
        if (customSpinnersChoice != null) {
            customSpinnersChoice.setOnPreferenceClickListener(preference -> {
                final Navigator navigator = Navigator.from(getActivity());
                if (navigator != null) {
                    navigator.navigate(new TasksFragment());
                }
                return true;
            });
        }

        final Preference customColors = findPreference(KEY_PREF_CUSTOM_COLORS);
        if (customColors != null) {
            customColors.setOnPreferenceClickListener(preference -> {
                final Navigator navigator = Navigator.from(getActivity());
                if (navigator != null) {
                    navigator.navigate(new PaletteFragment());
                }
                return true;
            });
        }

        final Preference openTTSSettings = findPreference(KEY_PREF_OPEN_TTS_SETTINGS);
        if (openTTSSettings != null) {
            openTTSSettings.setOnPreferenceClickListener(preference -> {
                openSystemSettings(preference);
                return true;
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, the plain preference view is returned with no toolbar.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        root.setBackgroundColor(ContextCompat.getColor(activity, R.color.bgColor));
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Toolbar toolbar = (Toolbar) inflater.inflate(R.layout.toolbar, root, false);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            final Navigator navigator = Navigator.from(getActivity());
            if (navigator != null) {
                navigator.pop();
            }
        });

        root.addView(toolbar);
        // The list gets MATCH_PARENT in a vertical LinearLayout, so it fills the space left below
        // the toolbar.
        root.addView(super.onCreateView(inflater, container, savedInstanceState), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        ));
        return root;
    }

    private void openSystemSettings(@NonNull Preference preference) {
        try {
            // The intent is the one attached to the preference. Any exception from launching it,
            // such as ActivityNotFoundException when no app handles it, is reported with a long
            // toast instead.
            startActivity(preference.getIntent());
        } catch (Exception e) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.text_to_speech_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
