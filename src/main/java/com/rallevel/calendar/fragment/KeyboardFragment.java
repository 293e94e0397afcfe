/*
 * Base fragment whose hooks (prepare, visibility, load, release, activity result) are empty, so
 * subclasses override only what they need; it also holds a pending index and a changed flag for
 * subclasses and can hide the soft keyboard.
 */
package com.rallevel.calendar.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 *
 *
 * 键盘输入
 */
public class KeyboardFragment extends Fragment {
    /**
     * Starts at Integer.MIN_VALUE, which getPendingIndex returns until a subclass assigns another
     * value.
     */
    protected int pendingIndex = Integer.MIN_VALUE;
    protected boolean hasChanged = false;



    public int getPendingIndex() {
        return pendingIndex;
    }

    public void onPrepare() {
    }

    public void setUserVisible(boolean isUserVisible) {
    }

    /**
     * Empty body, so activity results reaching this class are dropped unless a subclass overrides
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onLoad() {
    }

    public void onRelease() {
    }

    public void hideKeyboard(EditText editText) {
        // Skipped while detached, because getActivity then returns null.
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard open if it was shown by explicit request.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public interface ResultCallback {
        void onResult(int resultCode, int valueType, String jsonValue);
    }
}
