/*
 * Routes a click to MyVisitFragment's close or save handler, chosen by the id set at construction.
 */
package com.jalrera.starcke.fragments;

import android.view.View;

public final class MyVisitClickListener implements View.OnClickListener {
    public final int id;
    public final MyVisitFragment fragment;

    public MyVisitClickListener(MyVisitFragment myVisitFragment, int id) {
        this.id = id;
        this.fragment = myVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        // Any non-zero id means close; only 0 means save.
        if (this.id != 0) {
            MyVisitFragment.onCloseClicked(this.fragment, view);
        } else {
            MyVisitFragment.onSaveClicked(this.fragment, view);
        }
    }
}
