/* Plain stand-in for the ad service's banner view (ads are not rebuilt): an empty view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Empty here; the real view releases its ad.
     */
    public void destroy() {
    }
}
