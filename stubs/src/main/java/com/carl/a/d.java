/* Stand-in for the maker's base fragment (outside code): inflates a() and hands the view to a(View). */
package com.carl.a;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class d extends Fragment {
    protected abstract int a();

    protected abstract void a(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = inflater.inflate(a(), container, false);
        a(v);
        return v;
    }
}
