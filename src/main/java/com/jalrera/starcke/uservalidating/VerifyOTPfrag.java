/*
 * Verifies a phone OTP and then logs the user in. On submit, the typed code and the
 * "mVerificationId" argument form a Firebase phone credential. A successful Firebase sign-in
 * triggers a Retrofit login request that carries device details and the "mobno" argument. The
 * reply is stored in preferences and the offline database, tracking may start, and the app opens
 * either the navigation screen or the end-of-subscription screen. A 60-second countdown gates
 * resending, and onStop cancels any pending request and clears the progress dialog.
 */
package com.jalrera.starcke.uservalidating;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a ReqForMobileNo, because resend and the login request cast
 * getActivity() to it to reach trigerFireBaseOTP and the temp battery and root fields.
 */
public class VerifyOTPfrag extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreateView inflates the layout, and every view lookup in this class goes
     * through it.
     */
    private View viewFragment = null;
    /**
     * Initializers run in textual order, so this holds 60000 ms (60 s) by the time countDownTimer
     * below is built from it.
     */
    private long minOTPWaitTime = 60000L;
    /**
     * Kept as a field so onStop can cancel a login request that is still in flight.
     */
    private Call<ResponseBody> callLoginAfterOtpHasVerified = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_verify_otp_resend_otp_textview_id:
                AppCompatTextView otpStatus = viewFragment.findViewById(R.id.fragment_verify_otp_resend_otp_textview_id);
                String status = otpStatus.getText().toString();
                // Resend works only after the countdown ends, because onFinish sets exactly this
                // text; while ticking, the label reads "Max wait time : N" and a tap does nothing.
                if (status.equals("Resend OTP?")) {
                    ((ReqForMobileNo) getActivity()).trigerFireBaseOTP();
                }
                break;
            case R.id.fragment_verify_otp_submit_button_id:
                //validate otp edit text and proceed to validation of otp

                AppCompatEditText editText = viewFragment.findViewById(R.id.fragment_verify_otp_enter_otp_edittext_id);

                /**
                 * verify the otp edit text is empty or not
                 * if  not empty trigger the apis.
                 */

                if (!editText.getText().toString().isEmpty()) {
                    // This only builds the credential; whether the code matches is decided
                    // asynchronously in signInWithPhoneAuthCredential.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(getArguments().getString("mVerificationId"), editText.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                } else {
                    // An empty field never reaches Firebase; the user just gets a prompt.
                    Toast.makeText(getActivity(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ticks every 1000 ms over 60 s; integer division truncates, so 45999 ms left shows "Max wait
     * time : 45".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(minOTPWaitTime, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            ((AppCompatTextView) viewFragment.findViewById(R.id.fragment_verify_otp_resend_otp_textview_id)).setText("Max wait time : " + millisUntilFinished / 1000);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onFinish() {
            ((AppCompatTextView) viewFragment.findViewById(R.id.fragment_verify_otp_resend_otp_textview_id)).setText("Resend OTP?");
        }
    };

    /**
     * Reused across showProgressDialog calls until dismissProgressDialog sets it back to null.
     */
    private Dialog dialogProgress = null;

    /**
     * Creates the dialog once, reapplies the transparent window and loading layout on each call,
     * and only calls show() when it is not already showing, so repeated calls never stack dialogs.
     */
    public void showProgressDialog() {
        if (dialogProgress == null) {
            dialogProgress = new Dialog(getActivity());
        }
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        if (!dialogProgress.isShowing())
            dialogProgress.show();
    }

    public static View getViewFragment(VerifyOTPfrag fragment) {
        return fragment.viewFragment;
    }

    /**
     * Static entry point that reaches the private login request; the Firebase success callback
     * uses it.
     */
    public static void triggerLoginAfterOtpMatched(VerifyOTPfrag fragment) {
        fragment.reqForLoginAfterOTPMatched();
    }

    private void reqForLoginAfterOTPMatched() {
        /**
         * collect device data
         * collect mobile no
         * collect Firebase token
         *
         *
         * trigger retrofit request
         */

        showProgressDialog();

        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Stays "NA" if reading the RAM size throws, so the request is still sent.
        String deviceRam = "NA";
        try {
            deviceRam = String.valueOf(CommonFunc.totalRamMemorySize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String firebaseToken = PreferenceUtils.getFirebaseTokenFromTheSharedPreference(getActivity());
        String currentAppVersionOfTheDevice = CommonFunc.getTheCUrrentAppVersionOfTheDevice(getActivity());
        String os = "Android";
        String mobNo = getArguments().getString("mobno");


        // Arguments are positional, so their order must match the postToLoginAfterOtpHasVerified
        // declaration; the battery and root values come from fields on the host activity.
        callLoginAfterOtpHasVerified = ApiUtils.getAPIService("https://accounts.service.example/app/api/user/PostLogin/").postToLoginAfterOtpHasVerified(mobNo,
                deviceManufacturer,
                deviceModel,
                androidVersion,
                firebaseToken,
                currentAppVersionOfTheDevice,
                os,
                deviceRam,
                ((ReqForMobileNo) getActivity()).tempBatteryHealth,
                ((ReqForMobileNo) getActivity()).tempTotalBatteryCapacity,
                ((ReqForMobileNo) getActivity()).tempBatteryTech,
                ((ReqForMobileNo) getActivity()).tempIsDeviceRooted,
                CommonFunc.generateSixDigitOtp(getActivity())
        );

        // Enqueued asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, so the UI work below runs there.
        callLoginAfterOtpHasVerified.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismissed first, so the spinner clears whether the reply is a success, a server
                // error or an unreadable body.
                dismissProgressDialog();

                if (response.isSuccessful()) {
                    try {
                        int daysLeftInYourSubscription = 0;
                        // body().string() consumes the stream, so the body is read once and then
                        // parsed.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        System.out.println("yyyyyyyyyyyy-Phone----------" + jsonObject.getString("Phone"));
                        // Expiry is today plus DaysLeft; for example, "30" stores the date 30 days
                        // after today, alongside the profile fields and AppSession.
                        PreferenceUtils.addUserPreferences(getActivity(),
                                jsonObject.getString("Phone"),
                                jsonObject.getString("Email"),
                                jsonObject.getString("FullName"),
                                jsonObject.getString("ProfileIcon"),
                                jsonObject.getString("UserId"),
                                jsonObject.getString("DaysLeft"),
                                CommonFunc.getDateAfterDays(CommonFunc.getTodayDate(), Integer.parseInt(jsonObject.getString("DaysLeft"))),
                                jsonObject.getString("RoleID"),
                                jsonObject.getString("RoleName"),
                                jsonObject.getString("RegistrationID"),
                                jsonObject.getString("SubscriptionID"),
                                CommonFunc.formTheSimInfoString(getActivity()),
                                false,
                                10,
                                jsonObject.getString("AppSession")

                        );

                        // A present, non-empty CheckInRefNo means the user is still checked in;
                        // null or "" marks them checked out.
                        if (!jsonObject.isNull("CheckInRefNo")) {
                            if (!jsonObject.getString("CheckInRefNo").equals("")) {
                                // The reference number is parsed as a long and stored as the
                                // check-in time.
                                PreferenceUtils.addCheckInTimeToSharedPreference(getActivity(), Long.parseLong(jsonObject.getString("CheckInRefNo")));
                                PreferenceUtils.setUserHasCheckedIn(getActivity(), jsonObject.getString("CheckInRefNo"));

                                PreferenceUtils.addLastSubmitedAddress(
                                        jsonObject.getString("Latitude"),
                                        jsonObject.getString("Longitude"),
                                        jsonObject.getString("Location"),
                                        getActivity());

                                // Clearing before inserting leaves a single last-location row that
                                // matches the server's location.
                                new OfflineDatabase(getActivity()).deleteAllLastLoc();
                                new OfflineDatabase(getActivity()).insertLastLocValue(jsonObject.getString("Location"), jsonObject.getString("Latitude"), jsonObject.getString("Longitude"));

                                // Tracking starts only when it is not already running, so no
                                // second instance is launched.
                                if (!CommonFunc.isServiceRunning(getActivity())) {
                                    Intent i = new Intent(getActivity(), TrackingService.class);
                                    i.setFlags(1);
                                    getActivity().startService(i);
                                }
                            } else {
                                PreferenceUtils.setUserHasCheckedOut(getActivity());
                            }
                        } else {
                            PreferenceUtils.setUserHasCheckedOut(getActivity());
                        }

                        // Exactly 0 days opens EndOfSubscription; any other value, including a
                        // negative one, opens NavigationActivity.
                        daysLeftInYourSubscription = Integer.parseInt(jsonObject.getString("DaysLeft"));
                        if (daysLeftInYourSubscription != 0) {
                            startActivity(new Intent(getActivity(), NavigationActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), EndOfSubscription.class));
                        }
                        // Closes this activity and those below it in the task, so Back cannot
                        // return to the login screens.
                        getActivity().finishAffinity();

                    } catch (JSONException | IOException e) {
                        // Error code 8 means the reply was 2xx but its body could not be read or a
                        // JSON field was missing.
                        CommonFunc.commonDialog(getActivity(),
                                getString(R.string.internalError), getString(R.string.justErrorCode) + " 8", false, (AppCompatActivity) getActivity(), getViewFragment(VerifyOTPfrag.this).findViewById(R.id.fragment_verify_otp_top_view));
                    }

                } else {
                    // Error code 7 means a non-2xx HTTP status.
                    CommonFunc.commonDialog(getActivity(),
                            getString(R.string.internalError), getString(R.string.justErrorCode) + " 7", false, (AppCompatActivity) getActivity(), getViewFragment(VerifyOTPfrag.this).findViewById(R.id.fragment_verify_otp_top_view));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                // A call cancelled by onStop is not a network failure
                if (!call.isCanceled()) {
                    // Error code 6 is for transport failures; the true flag differs from the
                    // server-error dialogs.
                    CommonFunc.commonDialog(getActivity(), getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 6", true, (AppCompatActivity) getActivity(), getViewFragment(VerifyOTPfrag.this).findViewById(R.id.fragment_verify_otp_top_view));
                }
            }
        });
    }

    /**
     * The listener is registered against the activity, so it is removed when the activity stops
     * and a late result then does nothing.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Only a successful Firebase sign-in proceeds to the server login.
                if (task.isSuccessful()) {

                    //trigger the verifying the otp api

                    triggerLoginAfterOtpMatched(VerifyOTPfrag.this);

                } else {
                    // Sign in failed (an invalid code, or a network, quota or expired-session failure), display a message
                    if (task.getException() != null) {
                        // Prefixing with "" avoids printing a null message as an exception; when
                        // there is no exception, nothing is shown.
                        Toast.makeText(getActivity(), "" + task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fills in a code received by SMS and simulates a submit tap, so it takes the same path as
     * manual entry, including the empty check.
     */
    public void autoFill(String smsOTP) {
        AppCompatEditText otpNo = viewFragment.findViewById(R.id.fragment_verify_otp_enter_otp_edittext_id);
        otpNo.setText("" + smsOTP);
        viewFragment.findViewById(R.id.fragment_verify_otp_submit_button_id).performClick();
    }

    public void dismissProgressDialog() {
        //dismiss the progress dialog
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            // Set to null so the next showProgressDialog builds a fresh Dialog.
            dialogProgress = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_verify_otpfrag, container, false);

        // The same timer instance restarts whenever the view is recreated, so each new view gets a
        // full 60 s.
        countDownTimer.start();

        viewFragment.findViewById(R.id.fragment_verify_otp_submit_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_verify_otp_resend_otp_textview_id).setOnClickListener(this);
        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from touching viewFragment after its views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled call reaches onFailure with isCanceled() true, so no no-internet dialog
        // appears.
        if (callLoginAfterOtpHasVerified != null) {
            callLoginAfterOtpHasVerified.cancel();
        }
        dismissProgressDialog();
    }
}
