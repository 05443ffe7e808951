/*
 * Declares a single stop call that takes no arguments and no request methods.
 */
package com.jalrera.starcke.mvp.presentor;

public interface ComplaintTicketPresentor {

    void reqToApplyIssueOnStop();
}
