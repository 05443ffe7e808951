/*
 * Fetches the user's profile and saves the meeting reminder setting for the profile screen. Unlike
 * the other presenters, neither request shows a progress dialog. The fetch can end in success,
 * failure or session loss, and only success and session loss reach the view. Setting the reminder
 * reports its outcome back, while a change of the reminder switch is passed to the interactor with
 * no callback.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;

import com.jalrera.starcke.mvp.intractor.MyProfileIntractor;
import com.jalrera.starcke.mvp.intractorimp.MyProfileIntractorImp;
import com.jalrera.starcke.mvp.presentor.MyProfilePresentor;
import com.jalrera.starcke.mvp.views.MyProfileView;
import com.jalrera.starcke.utils.ConstantUtils;

/**
 * The stored profile picture is a file name under the profile icon folder; the view gets its URL.
 */
public class MyProfilePresentorImp implements MyProfilePresentor {

    private final MyProfileView myProfileView;
    private final MyProfileIntractor myProfileIntractor = new MyProfileIntractorImp();

    public MyProfilePresentorImp(MyProfileView myProfileView) {
        this.myProfileView = myProfileView;
    }

    @Override
    public void reqToGetUserProfile(Context context) {
        // Calls the interactor with no dialog, so the screen stays usable while the profile loads.
        myProfileIntractor.reqToGetUserProfile(context, new MyProfileIntractor.UserProfileFetchLisner() {
            @Override
            public void OnUserProfileFetchSuccess(String userName, String email, String mobile, boolean isReminderOn,
                                                  int reminderMinutes, String profilePic) {
                // The base URL is joined with plain string concatenation and no separator is
                // added, so the stored name follows the constant's text directly.
                myProfileView.setTheMyprofileData(userName, email, mobile, isReminderOn, reminderMinutes,
                        ConstantUtils.PROFILE_IMAGE_BASE_URL + profilePic);
            }

            @Override
            public void OnUserProfileFetchFail(String message, String alert, boolean isToast) {
            }

            @Override
            public void OnSessionLost(String message) {
                // A lost session goes to a separate callback, which passes its message to
                // forceCloseTheUser.
                myProfileView.forceCloseTheUser(message);
            }
        });
    }

    @Override
    public void reqToSetTheMeetingReminderValue(int minutes, Context context) {
        // The minutes value goes to the interactor as given. The minute value returned in the
        // success callback is what the view receives.
        myProfileIntractor.reqToSetTheMeetingReminderValue(minutes, context, new MyProfileIntractor.OnMeetingReminderSetResponse() {
            @Override
            public void OnMeetingReminderSetSuccess(String message, int minute) {
                myProfileView.OnMeetingReminderSetSucccess(message, minute);
            }

            @Override
            public void OnMeetingReminderSetFail(String message, String alert, boolean isToast) {
                myProfileView.OnMeetingReminderSetFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void reqToReminderSwitchButtonChange(Context context) {
        // Fire-and-forget: the interactor gets only the context, and nothing comes back to the
        // view.
        myProfileIntractor.reqToReminderSwitchButtonChange(context);
    }
}
