/*
 * Implemented by a screen to show and dismiss progress and to receive either a downloaded
 * AttendanceModel list or an error message, title and isShowTryAgain flag.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.AttendanceModel;

import java.util.ArrayList;

public interface AttendanceView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterAttendanceListDownlodeSuccess(ArrayList<AttendanceModel> attnList);

    void afterAttendanceListDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);


}
