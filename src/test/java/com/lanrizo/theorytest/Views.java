package com.lanrizo.theorytest;

import android.view.View;
import android.widget.TextView;

/** Reading the screen in tests. */
final class Views {
    private Views() {
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
