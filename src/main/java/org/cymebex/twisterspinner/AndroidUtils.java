/*
 * Gathers small window and input helpers: setting status bar and window background colours,
 * choosing light or dark system bar icons from a colour's brightness, converting dp to pixels, and
 * showing or hiding the soft keyboard. setWindowBackground paints the window and then calls
 * updateSystemBarsAppearance, so the bar icons follow the new background. The keyboard helpers get
 * InputMethodManager from the view's context and log failures instead of throwing.
 */
package org.cymebex.twisterspinner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorInt;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AndroidUtils {
    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        // Does nothing when the activity is null or has no window.
        Window window = activity != null ? activity.getWindow() : null;
        if (window == null) return;
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Switches status and navigation bar icons to light or dark appearance
     * depending on the luminance of the given background color.
     */
    public static void updateSystemBarsAppearance(Window window,
                                                     @ColorInt int appBgColor) {
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());

        // luminance <= 0.5 - dark colour
        double luminance = (0.299 * Color.red(appBgColor) + 0.587 * Color.green(appBgColor) + 0.114 * Color.blue(appBgColor)) / 255;
        // Light appearance, which means dark icons, is used only for backgrounds brighter than
        // 0.5.
        windowInsetsController.setAppearanceLightStatusBars(luminance > 0.5);
        windowInsetsController.setAppearanceLightNavigationBars(luminance > 0.5);
    }

    public static void setWindowBackground(Activity activity, @ColorInt int backgroundColor) {
        Window window = activity != null ? activity.getWindow() : null;
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        updateSystemBarsAppearance(window, backgroundColor);
    }

    public static int dp(Context context, float value) {
        // Zero returns 0 directly, and any other value is rounded up after scaling. For example,
        // 10 at density 2.625 gives 26.25 and returns 27.
        return (int) (value == 0 ? 0 : Math.ceil(value * context.getResources().getDisplayMetrics().density));
    }

    ///  Keyboard ///
    public static void hideKeyboard(View view) {
        if (view == null) return;
        try {
            Context context = view.getContext();
            Object service = context != null ? context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
            InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
            // Hiding is only tried while the input method is active, and the window token selects
            // the window whose keyboard closes.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Log.e("AndroidUtils", errMessage == null ? "null" : errMessage);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        try {
            Context context = view.getContext();
            Object service = context != null ? context.getSystemService(Context.INPUT_METHOD_SERVICE) : null;
            InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
            if (imm != null) {
                // Focus is taken first so the input method shows for this view, and SHOW_IMPLICIT
                // marks the request as not made explicitly by the user.
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            String errMessage = e.getMessage();
            Log.e("AndroidUtils", errMessage == null ? "null" : errMessage);
        }
    }
}
