/*
 * Dialog cancel listener whose onCancel does nothing, so cancelling the dialog triggers no extra
 * work.
 */
package com.jalrera.starcke.fragments;

import android.content.DialogInterface;

class DirectvisitCancelListener implements DialogInterface.OnCancelListener{
    public DirectvisitCancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
