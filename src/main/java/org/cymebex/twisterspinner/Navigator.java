/*
 * Drives screen changes inside one container. navigate replaces the shown fragment, optionally on
 * the back stack, and keeps it as the back handler if it implements OnBackPressedListener. A back
 * press goes first to that handler, then pops the back stack, and reports false only when neither
 * acted. A keyed map of result listeners lets screens pass Bundles to each other synchronously,
 * and an optional navigate listener runs before each transition.
 */
package org.cymebex.twisterspinner;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Navigator implements FragmentManager.OnBackStackChangedListener {
    private final FragmentManager fragmentManager;
    private OnBackPressedListener onBackPressedListener;
    private OnNavigateListener onNavigateListener;
    private final Map<String, List<ResultListener>> listenersMap = new HashMap<>();
    private int lastBackStackEntryCount = 0;

    Navigator(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void setOnNavigateListener(OnNavigateListener onNavigateListener) {
        this.onNavigateListener = onNavigateListener;
    }

    /**
     * The same listener added twice is kept twice and called twice for each result.
     */
    public void addResultListener(String key, ResultListener resultListener) {
        List<ResultListener> listeners = listenersMap.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersMap.put(key, listeners);
        }
        listeners.add(resultListener);
    }

    public void removeResultListener(String key, ResultListener resultListener) {
        List<ResultListener> listeners = listenersMap.get(key);
        if (listeners != null) {
            listeners.remove(resultListener);
        }
    }

    /**
     * Listeners run on the caller's thread in registration order, and a key with no listeners
     * drops the result.
     */
    public void setResult(String key, Bundle result) {
        List<ResultListener> listeners = listenersMap.get(key);
        if (listeners != null && !listeners.isEmpty()) {
            for (ResultListener listener : listeners) {
                listener.onResult(key, result);
            }
        }
    }

    public void navigate(Fragment fragment) {
        navigate(fragment, true);
    }

    public void navigate(Fragment fragment, boolean addToBackStack) {
        if (onNavigateListener != null) {
            onNavigateListener.onNavigate();
        }
        // Replaced on every navigation, so only the newest screen gets back presses; a fragment
        // without the interface clears the handler.
        onBackPressedListener = fragment instanceof OnBackPressedListener ? (OnBackPressedListener) fragment : null;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragments_container, fragment, null);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    public void pop() {
        if (onNavigateListener != null) {
            onNavigateListener.onNavigate();
        }
        onBackPressed();
    }

    public boolean onBackPressed() {
        // A handler returning false with two back stack entries pops one and returns true. With no
        // entries this returns false, so the activity handles the press.
        boolean handled = onBackPressedListener != null && onBackPressedListener.onBackPressed();
        if (!handled && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return handled;
    }

    @Override
    public void onBackStackChanged() {
        int newBackStackEntryCount = fragmentManager.getBackStackEntryCount();
        // A shrinking count means a screen was popped, so its handler is dropped and the screen
        // now showing gets none until the next navigate.
        if (lastBackStackEntryCount > newBackStackEntryCount) { // removing fragment from backstack
            onBackPressedListener = null;
        }
        lastBackStackEntryCount = newBackStackEntryCount;
    }

    public static Navigator from(Context context) {
        return context instanceof MainActivity ? ((MainActivity) context).getNavigator() : null;
    }

    interface OnNavigateListener {
        void onNavigate();
    }
    public interface ResultListener {
        void onResult(String key, Bundle result);
    }
}
