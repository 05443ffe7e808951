/*
 * Declares three downloads that take only a context: the client count, the full client list and
 * the meeting purpose list.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;

public interface ClientListDownloadPresentor {

    void reqToGetTheClientListCount(Context context);

    void reqToGetTheCompleteClientList(Context context);

    void reqTOGetPurposeListFromPresenter(Context context);
}
