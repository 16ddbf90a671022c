// Stand-in for the Picasso controller's host plugins (an engine host): hooks a listener on the
// activity's window layout, where the engine would watch the soft keyboard.
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class PCSHostPlugin {

    /** Listens to the layout of the activity's window; the host is told nothing. */
    public static class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final View root;

        KeyboardListener(View root) {
            this.root = root;
        }

        @Override
        public void onGlobalLayout() {
        }
    }

    public static KeyboardListener registerKeyboardListener(Activity activity, PicassoVCHost host) {
        if (activity == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        KeyboardListener listener = new KeyboardListener(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public static void unregisterKeyboardListener(KeyboardListener listener) {
        listener.root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
