/*
 * Runs phone-number sign-in in four steps. First the typed number is checked with a server
 * endpoint. Then Firebase phone verification sends a code. A successful Firebase sign-in then
 * triggers a server login, which stores the user's profile and opens the next screen. Control
 * flows onClick → checkUserIsPresentOrNot → trigerFireBaseOTP → mCallbacks, and both the
 * typed-code and the auto-verified paths end in signInWithPhoneAuthCredential →
 * reqForLoginAfterOTPMatched. All these asynchronous steps share one progress dialog field, which
 * is closed on every failure branch and in onStop; onStop also cancels any Retrofit call still in
 * flight.
 */
package com.jalrera.starcke.uservalidating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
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
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.jalrera.starcke.utils.RootUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReqForMobileNo extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The Retrofit call handles are kept only so onStop can cancel whichever request is still
     * running; a null handle means that request was never started.
     */
    private Call<ResponseBody> callSendSms=null;
    private Call<ResponseBody> callCheckUserPresentOrNot=null;
    private Call<ResponseBody> callLoginAfterOtpHasVerified=null;
    /**
     * Set in onCodeSent and also handed to the OTP fragment through the bundle, so both sides hold
     * the same id.
     */
    public String mVerificationId=null;
    public PhoneAuthProvider.ForceResendingToken mResendToken=null;
    private PhoneAuthCredential credential=null;
    /**
     * Every outcome of the verification started in trigerFireBaseOTP lands here. Each branch
     * either closes the progress dialog or moves on to sign-in, whose own branches close it.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationFailed(FirebaseException e) {
            dismissProgressDialog();
            Toast.makeText(ReqForMobileNo.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCodeSent(String verificationId,
                               PhoneAuthProvider.ForceResendingToken token) {
            // Save verification ID and resending token, then let the user enter the code
            dismissProgressDialog();
            mVerificationId = verificationId;
            mResendToken = token;
            Bundle bundle = new Bundle();
            bundle.putString("mVerificationId",mVerificationId);
            // The number is read from the field when the callback fires, so the fragment gets the
            // typed digits without the country code that was sent to Firebase.
            bundle.putString("mobno", ((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).getText().toString());
            // Replaces the content container without a back-stack entry.
            showVerifyOtpFragment(ReqForMobileNo.this,new VerifyOTPfrag(),bundle);
            Toast.makeText(ReqForMobileNo.this, "A verification code has been sent to your mobile no.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // The credential already carries the code here, so sign-in goes ahead without the user
            // typing anything.
            signInFromOtpCredential(ReqForMobileNo.this,credential,credential.getSmsCode());

        }
    };

    private AlertDialog.Builder autoStartBuilder;
    private Dialog dialogProgress=null;
    /**
     * These "NA" defaults are what the login request sends if getDeviceBatteryStatus has not
     * overwritten them; onCreate calls it before any click is possible.
     */
    public String tempBatteryTech="NA";
    public String tempBatteryHealth="NA";
    public String tempTotalBatteryCapacity="NA";
    public String tempIsDeviceRooted="NA";
    /**
     * Builds and shows a cancelable dialog. "enable" opens this app's system details settings
     * page, and "skip" only closes the dialog.
     */
    private void autoStartDialog()
    {
        autoStartBuilder=new AlertDialog.Builder(this)
                .setTitle("Alert!!")
                .setMessage("Dear user, Please enable Autostart for " + getString(R.string.app_name) + " , Skip if already enabled.")
                .setCancelable(true)
                .setPositiveButton("enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        try{

                            Intent i=new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with this app's name points the settings screen at
                            // this app's details page rather than at the app list.
                            i.setData(Uri.fromParts("package",getPackageName(),null));
                            startActivity(i);


                        }catch (Exception e){
                            // startActivity throws if no activity handles the settings intent, so
                            // the user is asked to open the settings by hand.
                            Toast.makeText(ReqForMobileNo.this,"Unable to auto start...Goto App settings enable it.",Toast.LENGTH_LONG).show();

                        }

                    }
                })
                .setNegativeButton("skip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        autoStartBuilder.create().show();

    }
    @Override
    public void onClick(View v)
    {
        // Only the generate-OTP button is registered in onCreate, so no other view id reaches this
        // switch.
        switch (v.getId())
            {
            case R.id.activity_req_for_mobile_no_generate_otp_button_id:
                {
                // The checks run in this order: Play services, a non-empty number, network (an
                // offline dialog opens from inside the check), then a SIM. The server check starts
                // only when all of them pass, and each failing check leaves the progress dialog
                // unopened.
                if(CommonFunc.isGooglePlayServicesAvailable(this))
                    {
                    if(((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).getText().toString().isEmpty())
                        {
                        ((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).setError("Please enter mobile no");
                        }
                    else
                        {
                        if(NetworkUtils.checkInternetAndOpenDialog(this,this,findViewById(R.id.req_for_mobile_content_base)))
                            {
                            // formTheSimInfoString returns the value "NO_SIM_CARD" when there is
                            // no SIM. The same string is later saved into preferences at login.
                            if(!CommonFunc.formTheSimInfoString(ReqForMobileNo.this).equals("NO_SIM_CARD"))
                                {
                                checkUserIsPresentOrNot();
                                }
                            else
                                {
                                CommonFunc.commonDialog(ReqForMobileNo.this, getString(R.string.alert), "Without sim card you can not access Tripnote", false, this, findViewById(R.id.req_for_mobile_content_base));
                                }
                            }
                        }
                    }
                break;
                }
            }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_for_mobile_no);
        // Battery and root details are read once, before the button is wired, so the later login
        // request carries real values instead of "NA".
        getDeviceBatteryStatus();
        findViewById(R.id.activity_req_for_mobile_no_generate_otp_button_id).setOnClickListener(this);
        ((AppCompatEditText) findViewById(R.id.activity_req_for_country_code)).setText(CommonFunc.GetCountryZipCode(ReqForMobileNo.this));
    }

    /**
     * Reuses an existing dialog if there is one. Because dismissProgressDialog nulls the field,
     * the next call after a dismissal builds a new one. The show call is skipped when the dialog
     * is already visible, so calling this twice leaves one spinner.
     */
    public void showProgressDialog()
    {
        if (dialogProgress == null)
            {
            dialogProgress = new Dialog(this);
            }
        // Not cancelable, so the back key cannot hide it while a request runs. Only
        // dismissProgressDialog closes it.
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        if (!dialogProgress.isShowing())
            {
            dialogProgress.show();
            }
    }

    /**
     * These static bridges let other classes reach the private sign-in and login steps through an
     * activity instance. signInWithPhoneAuthCredential ignores both string arguments, so the blank
     * number and the code passed here do not affect the result.
     */
    public static void signInFromOtpCredential(ReqForMobileNo reqForMobileNo,PhoneAuthCredential credential,String verificationCode)
    {
        reqForMobileNo.signInWithPhoneAuthCredential(credential, "", verificationCode);
    }

    /**
     * Replaces whatever is in the content container. commitAllowingStateLoss lets this run from an
     * async callback after the activity's state is saved, where a plain commit would throw
     * IllegalStateException.
     */
    private void attachFragment(Fragment fragment, boolean isAddToBackStack, String fragmentName, Bundle bundle) {
        if(bundle!= null)
        {
            fragment.setArguments(bundle);
        }
        FragmentManager frgManager = getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.req_for_mobile_content_base, fragment, fragmentName);
        if (isAddToBackStack)
        {
            ft.addToBackStack(fragmentName);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Called from onCodeSent with the tag "Verify OTP" and no back-stack entry.
     */
    public static void showVerifyOtpFragment(ReqForMobileNo reqForMobileNo,Fragment vOtpFrag,Bundle bundle)
    {
        reqForMobileNo.attachFragment(vOtpFrag,false,"Verify OTP",bundle);
    }

    public static void loginAfterOtpMatched(ReqForMobileNo reqForMobileNo)
    {
        reqForMobileNo.reqForLoginAfterOTPMatched();
    }

    /**
     * Sends the typed number and the country code as separate fields. If the server returns
     * Success == 1, the flow moves on to Firebase; otherwise the server's Msg is shown. The
     * progress dialog stays up into trigerFireBaseOTP, whose showProgressDialog then only resets
     * the content of the dialog that is already showing.
     */
    private void checkUserIsPresentOrNot()
    {
        showProgressDialog();
        callCheckUserPresentOrNot = ApiUtils.getAPIService("https://accounts.tripnote.example/app/api/user/PostCheckUser/").postReqToCheckUserIsPresentOrNot(((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).getText().toString(),CommonFunc.GetCountryZipCode(ReqForMobileNo.this));
        callCheckUserPresentOrNot.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        // A failure to read the body (IOException) or to find the expected keys
                        // (JSONException) both end in the error dialog with suffix " 2". A non-2xx
                        // reply gives " 3", and a network failure gives " 4", so the suffix tells
                        // which step failed.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if(jsonObject.getInt("Success")==1)
                        {
                            trigerFireBaseOTP();
                        }
                        else
                        {
                            dismissProgressDialog();
                            CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.alert),jsonObject.getString("Msg"),false,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                        }
                    }
                    catch (JSONException | IOException e)
                    {
                        dismissProgressDialog();
                        CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.internalError),getString(R.string.justErrorCode) + " 2",false,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                    }
                }
                else
                {
                    dismissProgressDialog();
                    CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.internalError),getString(R.string.justErrorCode) + " 3",false,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                dismissProgressDialog();
                // A call cancelled by onStop is not a network failure
                if (!call.isCanceled())
                {
                    CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.noInternetAlert),getString(R.string.noInternetMessage) + " 4",true,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                }
            }
        });
    }

    /**
     * Turns the EXTRA_HEALTH code into a label. The -1 default used when the extra is absent, and
     * any code not listed, such as cold, both give "Unknown".
     */
    private String getHealthString(int code)
        {
        String value="";
        switch(code)
            {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                {
                value="Dead";
                break;
                }
            case BatteryManager.BATTERY_HEALTH_GOOD:
                {
                value="Good";
                break;
                }
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                {
                value="Over Heat";
                break;
                }
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                {
                value="Over Voltage";
                break;
                }
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                {
                value="Failure";
                break;
                }
            default:
                {
                value="Unknown";
                break;
                }
            }
        return value;
        }

    /**
     * Opens the spinner only if none is showing. This happens on the typed-code path, where
     * onCodeSent already closed it.
     */
    private void reqForLoginAfterOTPMatched()
    {
        if (dialogProgress == null || !dialogProgress.isShowing())
        {
            showProgressDialog();
        }

        String ramSize;
        String deviceBrand = android.os.Build.MANUFACTURER;
        String deviceModel = android.os.Build.MODEL;
        // The API level is sent as text, for example 33 becomes "33".
        String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT) ;
        try
            {
            ramSize=String.valueOf(CommonFunc.totalRamMemorySize(this));
            }
        catch(Exception ex)
            {
            ex.printStackTrace();
            ramSize="NA";
            }
        // Sends device details, the stored Firebase token, the app version and a six-digit value
        // generated on the spot on each call, along with the typed number.
        callLoginAfterOtpHasVerified = ApiUtils.getAPIService("https://accounts.tripnote.example/app/api/user/PostLogin/").postToLoginAfterOtpHasVerified(((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).getText().toString(),deviceBrand,deviceModel,androidVersion,PreferenceUtils.getFirebaseTokenFromTheSharedPreference(this),CommonFunc.getTheCUrrentAppVersionOfTheDevice(ReqForMobileNo.this),"Android",ramSize,tempBatteryHealth,tempTotalBatteryCapacity,tempBatteryTech,tempIsDeviceRooted,CommonFunc.generateSixDigitOtp(ReqForMobileNo.this));
        callLoginAfterOtpHasVerified.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // The dialog is closed before parsing, so no branch below leaves a spinner
                // showing.
                dismissProgressDialog();
                if (response.isSuccessful())
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        System.out.println("yyyyyyyyyyyy-Phone----------"+jsonObject.getString("Phone"));
                        // DaysLeft is sent both as given and as an expiry date counted from today,
                        // for example today plus "30" gives the date 30 days ahead. The SIM info
                        // string and the values false and 10 are stored alongside.
                        PreferenceUtils.addUserPreferences(ReqForMobileNo.this, jsonObject.getString("Phone"),jsonObject.getString("Email"),jsonObject.getString("FullName"),jsonObject.getString("ProfileIcon"),jsonObject.getString("UserId")
                                ,jsonObject.getString("DaysLeft"), CommonFunc.getDateAfterDays(CommonFunc.getTodayDate(),Integer.parseInt(jsonObject.getString("DaysLeft")))
                                ,jsonObject.getString("RoleID"),jsonObject.getString("RoleName"),jsonObject.getString("RegistrationID"),jsonObject.getString("SubscriptionID"), CommonFunc.formTheSimInfoString(ReqForMobileNo.this),false,10, jsonObject.getString("AppSession"));

                        jsonObject.getString("CheckInRefNo");
                        // An open check-in on the server: restore it locally and resume tracking
                        if (!jsonObject.getString("CheckInRefNo").equals("") && !jsonObject.isNull("CheckInRefNo"))
                            {
                            // The same CheckInRefNo value is stored twice: parsed as a long for
                            // the check-in time, and as text for the checked-in flag.
                            PreferenceUtils.addCheckInTimeToSharedPreference(ReqForMobileNo.this,Long.parseLong(jsonObject.getString("CheckInRefNo")));
                            PreferenceUtils.setUserHasCheckedIn(ReqForMobileNo.this,jsonObject.getString("CheckInRefNo"));
                            PreferenceUtils.addLastSubmitedAddress(jsonObject.getString("Latitude"), jsonObject.getString("Longitude"), jsonObject.getString("Location"), ReqForMobileNo.this);
                            // Clearing before inserting leaves exactly one last-location row, the
                            // one the server reported.
                            new OfflineDatabase(ReqForMobileNo.this).deleteAllLastLoc();
                            new OfflineDatabase(ReqForMobileNo.this).insertLastLocValue(jsonObject.getString("Location"),jsonObject.getString("Latitude"),jsonObject.getString("Longitude"));
                            // The tracking service is started only if it is not already running.
                            if (!CommonFunc.isServiceRunning(ReqForMobileNo.this))
                                {
                                Intent intent = new Intent(ReqForMobileNo.this, TrackingService.class);
                                startService(intent);
                                }
                            }
                        // A DaysLeft of exactly 0 opens EndOfSubscription. Any other value,
                        // including a negative one, opens NavigationActivity.
                        if (Integer.parseInt(jsonObject.getString("DaysLeft"))!=0)
                            {
                            startActivity(new Intent(ReqForMobileNo.this, NavigationActivity.class));
                            }
                        else
                            {
                            startActivity(new Intent(ReqForMobileNo.this, EndOfSubscription.class));
                            }
                        // finishAffinity closes this activity and those under it in the task, so
                        // back does not return to the number screen.
                        finishAffinity();
                    }
                    catch (JSONException | IOException e)
                    {
                        // The suffix " 8" marks a parse failure, " 7" a non-2xx reply and " 6" a
                        // network failure, as in the user check.
                        CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.internalError),getString(R.string.justErrorCode) + " 8",false,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                    }
                }
                else
                {
                    CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.internalError),getString(R.string.justErrorCode) + " 7",false,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                dismissProgressDialog();
                // A call cancelled by onStop is not a network failure
                if (!call.isCanceled())
                {
                    CommonFunc.commonDialog(ReqForMobileNo.this,getString(R.string.noInternetAlert),getString(R.string.noInternetMessage) + " 6",true,ReqForMobileNo.this,findViewById(R.id.req_for_mobile_content_base));
                }
            }
        });
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential,String full_ph_with_country_code,String entered_otp)
    {
        // Passing the activity scopes the listener to it, so the Tasks API removes the listener
        // when the activity stops. On success the server login runs and handles the dialog itself.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(ReqForMobileNo.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    loginAfterOtpMatched(ReqForMobileNo.this);
                }
                else
                {
                    // An invalid code, or a network, quota or expired-session failure: close the progress and say why
                    dismissProgressDialog();
                    if (task.getException() != null) {
                        Toast.makeText(ReqForMobileNo.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing and the next
     * showProgressDialog builds a new dialog.
     */
    public void dismissProgressDialog()
    {
        if(dialogProgress != null)
        {
            if(dialogProgress.isShowing())
            {
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public void getDeviceBatteryStatus()
    {
        // Registering a null receiver returns the current sticky battery intent without leaving a
        // receiver registered.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Overwrites the "NA" default with the battery technology text the system reports.
        tempBatteryTech = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        tempBatteryHealth = getHealthString(batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH,-1));
        tempTotalBatteryCapacity = CommonFunc.getTotalBatteryCapacity(ReqForMobileNo.this);
        // Sent to the server as plain "Yes" or "No".
        tempIsDeviceRooted=RootUtil.isDeviceRooted() ? "Yes" : "No";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onStop() {
        // Cancelled calls still reach their onFailure callbacks, where the isCanceled check keeps
        // them from showing the no-internet dialog.
        super.onStop();
        if(callSendSms != null)
        {
            callSendSms.cancel();
        }
        if(callCheckUserPresentOrNot != null)
        {
            callCheckUserPresentOrNot.cancel();
        }
        if (callLoginAfterOtpHasVerified != null)
        {
            callLoginAfterOtpHasVerified.cancel();
        }
        // Closes any spinner left by a request that was just cancelled, since its callback will
        // not close it.
        dismissProgressDialog();
    }

    /**
     * Checks the network again, because this also runs from the server-check callback some time
     * after the click.
     */
    public void trigerFireBaseOTP()
    {
        if (NetworkUtils.checkInternetAndOpenDialog(this, this, findViewById(R.id.req_for_mobile_content_base)))
        {
            showProgressDialog();
            // The full number is the country code string followed directly by the typed digits.
            // The 30-second timeout bounds automatic code retrieval, and passing the activity ties
            // the callbacks to it.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(CommonFunc.GetCountryZipCode(ReqForMobileNo.this)+((AppCompatEditText) findViewById(R.id.activity_req_for_mobile_no_editext_id)).getText().toString(),30, TimeUnit.SECONDS, ReqForMobileNo.this, mCallbacks);
        }
    }
}
