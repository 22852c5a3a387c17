/* Stand-in for the multiplayer client library (outside code): a room fragment that inflates a(), hands the view to b(View) and gives the new game's options in e(). */
package com.carl.mpclient.activity.room;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.carl.mpclient.GameExtraPkg;

public abstract class a extends Fragment {
    protected abstract int a();

    protected abstract void b(View v);

    public abstract GameExtraPkg e();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = inflater.inflate(a(), container, false);
        b(v);
        return v;
    }
}
