/*
 * Forwards a view click to one of five static HelpActivity handlers, chosen by the action index
 * fixed at construction; the listener passes its stored activity and the clicked view on.
 */
package com.jalrera.starcke.activities;

import android.view.View;

/**
 * Routes a click to one of the HelpActivity handlers, chosen by the action index.
 */
public final class HelpClickListener implements View.OnClickListener {

    public final int action;
    public final HelpActivity activity;

    public HelpClickListener(HelpActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                HelpActivity.onBackClicked(activity,view);
                return;
            }

            case 1: {
                HelpActivity.onResetClicked(activity, view);
                return;
            }

            case 2: {
                HelpActivity.onQuickSupportClicked(activity, view);
                return;
            }

            case 3: {
                HelpActivity.onAnyDeskClicked(activity, view);
                return;
            }

            // Any index other than 0 to 3, negative values included, ends up here, so the
            // send-data handler is the fallback for every unknown action.
            default: {
                HelpActivity.onSendDataClicked(activity, view);
                return;
            }
        }
    }
}
