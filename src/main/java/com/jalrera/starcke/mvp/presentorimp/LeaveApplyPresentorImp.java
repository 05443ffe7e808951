/*
 * Drives the leave application screen through three separate steps: loading the leave types,
 * checking the form locally, and posting the application. The two network steps each show the
 * progress dialog, call the interactor and dismiss the dialog in whichever callback answers.
 * validateLeaveApply makes no request and reports success only through
 * afterLeaveApplyValidationSuccess. reqToApplyForLeave does not repeat those checks and sends the
 * fields exactly as given. reqToMVPOnStop passes the stop on to the shared interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LeaveTypeDataModel;
import com.jalrera.starcke.mvp.intractor.LeaveApplyInteractor;
import com.jalrera.starcke.mvp.intractorimp.LeaveApplyInteractorImp;
import com.jalrera.starcke.mvp.presentor.LeaveApplyPresentor;
import com.jalrera.starcke.mvp.views.LeaveApplyView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class LeaveApplyPresentorImp implements LeaveApplyPresentor {

    private final LeaveApplyView leaveApplyView;
    private final LeaveApplyInteractor leaveApplyInteractor = new LeaveApplyInteractorImp();

    public LeaveApplyPresentorImp(LeaveApplyView leaveApplyView) {
        this.leaveApplyView = leaveApplyView;
    }

    @Override
    public void reqToGetTheLeaveTypes(Context context, AppCompatActivity activity, View view) {
        leaveApplyView.showProgressDialog();
        // Although the interactor's method and listener use the word post, this is the leave-type
        // download, and its success returns the list of types.
        leaveApplyInteractor.reqToPostDownlodeLeaveTypesFromIntractor(context, new LeaveApplyInteractor.OnLeaveTypePostLisner() {
            @Override
            public void OnLeaveTypePostSuccess(ArrayList<LeaveTypeDataModel> leaveTypeList) {
                leaveApplyView.dismissProgressDialog();
                leaveApplyView.afterLeaveTypesDownlodeSuccess(leaveTypeList);
            }

            @Override
            public void OnLeaveTypePostFail(String message, String alert, boolean isToast) {
                leaveApplyView.dismissProgressDialog();
                leaveApplyView.afterLeaveTypeDownlodeFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void validateLeaveApply(Context context, String leaveType, String fromDate, String toDate, String remarks,
                                   AppCompatActivity activity, View view) {
        // The checks run in order and the first one that fails wins. For example, leaveType "Sick"
        // with an empty fromDate shows the from-date dialog. Only leaveType and fromDate are
        // required; toDate and remarks pass through whatever they hold.
        if (leaveType == null || leaveType.isEmpty()) {
            // A failed check shows the dialog directly through CommonFunc, so the view gets no
            // callback on that path.
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select the leave type", false, activity, view);
        } else if (fromDate == null || fromDate.isEmpty()) {
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select the from date", false, activity, view);
        } else {
            leaveApplyView.afterLeaveApplyValidationSuccess();
        }
    }

    @Override
    public void reqToApplyForLeave(Context context, String leaveType, String fromDate, String toDate, String remarks,
                                   AppCompatActivity activity, View view) {
        // The values go to the interactor unchanged, with the listener after them; nothing here
        // checks that validation ran first.
        leaveApplyView.showProgressDialog();
        leaveApplyInteractor.reqToPostLeaveApplyFromInteractor(context, leaveType, fromDate, toDate, remarks,
                new LeaveApplyInteractor.OnLeaveApplyLisner() {
                    @Override
                    public void OnLeaveApplySuccess(String message, String alert, boolean isToast) {
                        leaveApplyView.dismissProgressDialog();
                        // Success carries the same message, alert and isToast trio as failure, so
                        // the view decides how to show each.
                        leaveApplyView.afterLeaveApplySuccess(message, alert, isToast);
                    }

                    @Override
                    public void OnLeaveApplyFail(String message, String alert, boolean isToast) {
                        leaveApplyView.dismissProgressDialog();
                        leaveApplyView.afterLeaveApplyFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqToMVPOnStop() {
        leaveApplyInteractor.reqToMVPOnStop();
    }
}
