/*
 * Wraps a TextToSpeech engine that starts asynchronously and calls onInit when ready. onInit takes
 * the configuration's first locale, sets it as the language, and turns speaking on only if that
 * language is usable; otherwise it shows a toast. Until then say does nothing, while stop and
 * shutdown act on the engine directly.
 */
package org.cymebex.twisterspinner;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Locale;

public class Speaker implements TextToSpeech.OnInitListener {
    private final Context context;
    private final TextToSpeech mSpeaker;
    /**
     * Stays false after a failed start or an unsupported language, which keeps say silent for the
     * life of this object.
     */
    private boolean mCanTalk = false;

    Speaker(Context context) {
        this.context = context;
        mSpeaker = new TextToSpeech(context, this);
    }

    @Nullable
    public static Speaker from(Context context) {
        return context instanceof MainActivity ? ((MainActivity) context).getSpeaker() : null;
    }

    public void say(String text) {
        if (!mCanTalk) return;
        // Null text stops the current speech instead of speaking.
        if (text == null) {
            stop();
            return;
        }
        int maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength();
        if (text.length() > maxSpeechInputLength) {
            text = text.substring(0, maxSpeechInputLength-1);
        }
        // QUEUE_FLUSH drops anything still queued or speaking, so each call interrupts the
        // previous phrase.
        mSpeaker.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void stop() {
        mSpeaker.stop();
    }

    public void shutdown() {
        mSpeaker.stop();
        mSpeaker.shutdown();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = TextToSpeech.LANG_MISSING_DATA;
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = Locale.getDefault();
            }
            try {
                result = mSpeaker.setLanguage(locale);
            } catch (Exception e) {
                // If setting the configured locale throws, the language code from the string
                // resource is tried next, and a second exception counts as unsupported.
                try {
                    locale = new Locale(context.getString(R.string.lang_code));
                    result = mSpeaker.setLanguage(locale);
                } catch (Exception e1) {
                    result = TextToSpeech.LANG_NOT_SUPPORTED;
                }
            }

            // Any other result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, turns speech on.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                String errorMessage = context.getString(R.string.lang_not_available);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                mCanTalk = true;
            }
        } else {
            String errorMessage = context.getString(R.string.text_to_speech_failed);
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
