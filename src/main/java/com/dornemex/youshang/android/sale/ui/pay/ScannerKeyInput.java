/*
 * Builds scanned codes from key events sent by a scanner that types like a keyboard. onKeyEvent
 * maps each key press to a character and joins presses that come less than 100 ms apart. On Enter
 * it posts a flush through a Handler, which hands the buffered text to the callback and empties
 * the buffer. Shift state is tracked across events, so letters and a few symbols come out shifted.
 */
package com.dornemex.youshang.android.sale.ui.pay;

import android.os.Handler;
import android.view.KeyEvent;

public class ScannerKeyInput {

    public interface ScanCallback {
        void onScanned(String code);
    }

    private ScanCallback callback;
    private StringBuffer buffer;
    private final Handler handler;
    private final Runnable flushRunnable;
    private long lastKeyTime = 0L;
    private boolean shiftPressed;

    public ScannerKeyInput(ScanCallback callback) {
        this.callback = callback;
        buffer = new StringBuffer();
        // Handler() binds to the looper of the creating thread, so this object must be built on a
        // thread with a looper, and the flush runs on that thread.
        handler = new Handler();
        flushRunnable = new Runnable() {
            @Override
            public void run() {
                flushBuffer();
            }
        };
    }

    /**
     * Delivers even an empty string when Enter comes with nothing buffered.
     */
    private void flushBuffer() {
        String code = buffer.toString();
        if (callback != null) {
            callback.onScanned(code);
        }
        buffer.setLength(0);
    }

    public void onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        updateShiftState(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            char c = toChar(event);
            if (c != '\0') {
                // If a key arrives 100 ms or more after the previous one, everything buffered before
                // it is discarded and that key starts a new code. With keys at 0, 40 and 250 ms, the
                // buffer holds only the third key.
                if (buffer.length() == 0) {
                    buffer.append(c);
                } else {
                    long now = System.currentTimeMillis();
                    if (now - lastKeyTime < 100) {
                        buffer.append(c);
                    } else {
                        buffer.setLength(0);
                        buffer.append(c);
                    }
                }
            }

            // Updated on every key press, including keys that map to no character such as Shift or
            // Enter, so those also count as the previous key for the 100 ms gap.
            lastKeyTime = System.currentTimeMillis();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Removing first keeps at most one flush pending when Enter is pressed twice
                // before the first flush runs.
                handler.removeCallbacks(flushRunnable);
                handler.post(flushRunnable);
            }
        }
    }

    private void updateShiftState(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Any Shift event other than a press, such as a release, clears the state.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                shiftPressed = true;
            } else {
                shiftPressed = false;
            }
        }
    }

    private char toChar(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Letters map by offset from A, so KEYCODE_C with Shift held gives 'A' + 2 = 'C'. Digits
        // ignore Shift. Unmapped keys, Enter included, give '\0' and are not buffered.
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            char base = shiftPressed ? 'A' : 'a';
            return (char) (base + (keyCode - KeyEvent.KEYCODE_A));
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
                return shiftPressed ? '_' : '-';
            case KeyEvent.KEYCODE_BACKSLASH:
                return shiftPressed ? '|' : '\\';
            case KeyEvent.KEYCODE_PERIOD:
                return '.';
            case KeyEvent.KEYCODE_SLASH:
                return '/';
            default:
                return '\0';
        }
    }
}
