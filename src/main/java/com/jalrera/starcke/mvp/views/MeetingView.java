/*
 * Show and dismiss progress methods plus success and failure callbacks for downloading
 * MeetingModel meetings, for cancelling a meeting and for tagging a customer.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.MeetingModel;

import java.util.ArrayList;

public interface MeetingView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterMeetingsListDownlodeSuccess(ArrayList<MeetingModel> meetingsList);

    void afterMeetingsListDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    /**
     * Besides the message, cancel success hands back isReschedule and the affected MeetingModel,
     * so the implementer can act on that same meeting.
     */
    void afterMeetingCancelSuccess(String message, boolean isReschedule, MeetingModel meetingModel);

    void afterMeetingCancelFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterCustomerTagSuccess(String message);

    void afterCustomerTagFail(String errorMessage,String errorTitle,boolean isShowTryAgain);
}
