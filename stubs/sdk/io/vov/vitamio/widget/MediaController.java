// Stand-in for Vitamio's MediaController: the platform controller that also reports when it shows and hides.
package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Vitamio's own controller is a FrameLayout with its own controls, but this stub inherits the
 * platform controller's controls instead.
 */
public class MediaController extends android.widget.MediaController {
    private OnShownListener shownListener;
    private OnHiddenListener hiddenListener;

    public MediaController(Context context) {
        super(context);
    }

    public void setOnShownListener(OnShownListener l) {
        shownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        hiddenListener = l;
    }

    @Override
    public void show(int timeout) {
        boolean wasShowing = isShowing();
        super.show(timeout);
        if (!wasShowing && isShowing() && shownListener != null) shownListener.onShown();
    }

    @Override
    public void hide() {
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing && hiddenListener != null) hiddenListener.onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }
}
