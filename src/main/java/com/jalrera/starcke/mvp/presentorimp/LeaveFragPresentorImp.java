/*
 * Loads the user's leave list and cancels single leaves on behalf of the leave screen. Both
 * requests show the progress dialog, call the interactor, and dismiss the dialog in both the
 * success and failure callbacks before telling the view. reqToMVPOnStop forwards the screen's stop
 * to the interactor, which is created with the presenter and shared by both requests.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.LeaveDataModel;
import com.jalrera.starcke.model.LeaveModel;
import com.jalrera.starcke.mvp.intractor.LeaveFragIntrector;
import com.jalrera.starcke.mvp.intractorimp.LeaveFragmentIntrImp;
import com.jalrera.starcke.mvp.presentor.LeaveFragPresentor;
import com.jalrera.starcke.mvp.views.LeaveFragmentView;

import java.util.ArrayList;

/**
 * dismissProgressDialog runs on every outcome; on the leave screen it also stops the swipe
 * refresh spinner.
 */
public class LeaveFragPresentorImp implements LeaveFragPresentor {

    private final LeaveFragmentView leaveFragmentView;
    private final LeaveFragIntrector leaveFragIntrector = new LeaveFragmentIntrImp();

    public LeaveFragPresentorImp(LeaveFragmentView leaveFragmentView) {
        this.leaveFragmentView = leaveFragmentView;
    }

    @Override
    public void reqToLodeTheLeaveList(Context context, AppCompatActivity activity, View view) {
        leaveFragmentView.showProgressDialog();
        // The interactor returns LeaveModel.DataBean items, while the view expects LeaveDataModel;
        // the success callback converts between the two.
        leaveFragIntrector.postToDOwnlodeTheLeaveListFromServer(context, new LeaveFragIntrector.LeaveListLoadLisner() {
            @Override
            public void OnLeaveListLoadSuccess(ArrayList<LeaveModel.DataBean> leaveList) {
                // Dismissed before the list is passed on. The list handed to the view is a new
                // ArrayList holding the same items, so adding or removing entries on the view side
                // leaves the interactor's list as it was.
                leaveFragmentView.dismissProgressDialog();
                // Each DataBean is a LeaveDataModel; the view takes the list as such.
                leaveFragmentView.afterLeavesListDownlodeSuccess(new ArrayList<LeaveDataModel>(leaveList));
            }

            @Override
            public void OnLeaveListLoadfail(String message, String alert, boolean isToast) {
                leaveFragmentView.dismissProgressDialog();
                leaveFragmentView.afterLeavesListDownlodeFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void reqToCancelTheLeave(String leaveId, Context context, AppCompatActivity activity, View view) {
        leaveFragmentView.showProgressDialog();
        // Unlike the list request, this call takes the leave id first and the context last, after
        // the listener.
        leaveFragIntrector.postReqToCancelLeaveFromServer(leaveId, new LeaveFragIntrector.LeaveCancelLisner() {
            @Override
            public void OnLeaveCancelSuccess(String message) {
                leaveFragmentView.dismissProgressDialog();
                // Success carries only a message, while failure also carries the alert title and
                // toast flag.
                leaveFragmentView.afterLeaveCancelSuccess(message);
            }

            @Override
            public void OnLeaveCancelFail(String message, String alert, boolean isToast) {
                leaveFragmentView.dismissProgressDialog();
                leaveFragmentView.afterLeaveCancelFail(message, alert, isToast);
            }
        }, context);
    }

    @Override
    public void reqToMVPOnStop() {
        // Stops the interactor; the view is not called.
        leaveFragIntrector.mvpOnStop();
    }
}
