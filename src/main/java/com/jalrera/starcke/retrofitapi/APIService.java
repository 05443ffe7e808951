package com.jalrera.starcke.retrofitapi;

import com.jalrera.starcke.model.AtttendanceMainListModel;
import com.jalrera.starcke.model.ClaimMonthlyModel;
import com.jalrera.starcke.model.ClaimsVisitDetailsModel;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerModel;
import com.jalrera.starcke.model.JaldiLeadsModel;
import com.jalrera.starcke.model.LeadHistoryModel;
import com.jalrera.starcke.model.LeaveModel;
import com.jalrera.starcke.model.LeaveTypeModel;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.model.ModeOfTravelModel;
import com.jalrera.starcke.model.ProductsModel;
import com.jalrera.starcke.model.StatusModel;
import com.jalrera.starcke.model.SubscriptionModel;
import com.jalrera.starcke.model.VisitByDateModel;
import com.jalrera.starcke.model.dbModels.PurposeListResModel;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every caller gives ApiUtils the whole endpoint URL (ending in "/") as the base URL, so each
 * method posts to "." which resolves to exactly that URL.
 */
public interface APIService {

    // PostExpiryCheck
    @FormUrlEncoded
    @POST(".")
    Call<List<SubscriptionModel>> postToGetTheUserSubscription(@Field("UserId") String userId);

    // PostCheckUser
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postReqToCheckUserIsPresentOrNot(@Field("Phone") String phone, @Field("CountryCode") String countryCode);

    // PostLogin
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToLoginAfterOtpHasVerified(@Field("Phone") String phone, @Field("DeviceManufacturer") String deviceManufacturer,
                                                      @Field("DeviceModel") String deviceModel, @Field("AndroidVersion") String androidVersion,
                                                      @Field("RegistrationID") String firebaseToken, @Field("AppVersion") String appVersion,
                                                      @Field("OS") String os, @Field("DeviceRam") String deviceRam,
                                                      @Field("BatteryHealth") String batteryHealth, @Field("TotalBatteryCapacity") String totalBatteryCapacity,
                                                      @Field("BatteryTech") String batteryTech, @Field("IsDeviceRooted") String isDeviceRooted,
                                                      @Field("Otp") String otp);

    // PostLogout
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToPerformLogout(@Field("UserId") String userId);

    // PostUserGetCordinates (from TrackingService)
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postUserCoordinatesToServerInService(@Field("UserId") String userId, @Field("Longitude") String longitude,
                                                            @Field("Latitude") String latitude, @Field("BatteryStrength") String batteryStrength,
                                                            @Field("MobileNetwork") String mobileNetwork, @Field("Location") String location,
                                                            @Field("MeetingID") String meetingId, @Field("StartPoint") String startPoint,
                                                            @Field("EndPoint") String endPoint, @Field("MockLocation") String mockLocation,
                                                            @Field("UserActivity") String userActivity, @Field("BatteryTemp") String batteryTemp,
                                                            @Field("NetworkType") String networkType);

    // PostUserGetCordinates (route ended)
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postUserCoordinatesToServerInActivityForEnded(@Field("UserId") String userId, @Field("Longitude") String longitude,
                                                                      @Field("Latitude") String latitude, @Field("BatteryStrength") String batteryStrength,
                                                                      @Field("MobileNetwork") String mobileNetwork, @Field("Location") String location,
                                                                      @Field("MeetingID") String meetingId, @Field("StartPoint") String startPoint,
                                                                      @Field("EndPoint") String endPoint, @Field("MockLocation") String mockLocation);

    // PostUserGetCordinates (route started)
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postUserCoordinatesToServerInActivityForStarted(@Field("UserId") String userId, @Field("Longitude") String longitude,
                                                                        @Field("Latitude") String latitude, @Field("BatteryStrength") String batteryStrength,
                                                                        @Field("MobileNetwork") String mobileNetwork, @Field("Location") String location,
                                                                        @Field("MeetingID") String meetingId, @Field("StartPoint") String startPoint,
                                                                        @Field("EndPoint") String endPoint, @Field("Status") String status,
                                                                        @Field("MockLocation") String mockLocation);

    // PostUpdateGPSStatus
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToUpdateTheGPSChangeStatus(@Field("UserId") String userId, @Field("GPS") String gps);

    // PostMeetingCheckIn
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToServerAfterUserEnteredTheGeoFencedRegion(@Field("MeetingID") String meetingId);

    // PostMeetingCheckOut
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToServerAfterUserExitedTheGeoFencedRegion(@Field("MeetingID") String meetingId);

    // PostSaveOfflineCords
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postOfflineCoordinatesToTheServer(@Field("OfflineCords") String offlineCords, @Field("UserId") String userId);

    // PostUpdateDistance
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToGetTheDistanceTravelled(@Field("MeetingID") String meetingId, @Field("Location") String location,
                                                     @Field("Latitude") String latitude, @Field("Longitude") String longitude,
                                                     @Field("EndLocation") String endLocation, @Field("EndLatitude") String endLatitude,
                                                     @Field("EndLongitude") String endLongitude);

    // PostManualUpdateDistance
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postUpdateDistance(@Field("MeetingAttId") String meetingAttId, @Field("Latitude") String latitude,
                                           @Field("Longitude") String longitude, @Field("Location") String location,
                                           @Field("EndLatitude") String endLatitude, @Field("EndLongitude") String endLongitude,
                                           @Field("EndLocation") String endLocation);

    // PostAddClients
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postAddTheNewClient(@Field("FullName") String fullName, @Field("Phone") String phone,
                                            @Field("Landline") String landline, @Field("Location") String location,
                                            @Field("Status") String status, @Field("UserId") String userId,
                                            @Field("ContactPerson") String contactPerson, @Field("Latitude") String latitude,
                                            @Field("Longitude") String longitude);

    // PostScheduleMeeting
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postScheduleMeeting(@Field("UserId") String userId, @Field("Status") String status,
                                            @Field("OnDate") String onDate, @Field("OnTime") String onTime,
                                            @Field("FullName") String fullName, @Field("Phone") String phone,
                                            @Field("Location") String location, @Field("Latitude") String latitude,
                                            @Field("Longitude") String longitude, @Field("PurposeID") String purposeId);

    // PostTagClient
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToTagTheClient(@Field("Location") String location, @Field("Longitude") String longitude,
                                           @Field("Latitude") String latitude, @Field("ClientID") String clientId,
                                           @Field("UserId") String userId);

    // PostUpdatedAddedClientList
    @FormUrlEncoded
    @POST(".")
    Call<CustomerModel> postToGetTheUpdatedList(@Field("TimeStamp") String timeStamp, @Field("UserId") String userId,
                                                @Field("SubscriptionID") String subscriptionId);

    // PostActiveClientsCount
    @FormUrlEncoded
    @POST(".")
    Call<CommRespModel> postToGetTheClientListCount(@Field("SubscriptionID") String subscriptionId, @Field("UserId") String userId);

    // PostClientDetails
    @FormUrlEncoded
    @POST(".")
    Call<CustomerModel> postToGetTheListOfClientList(@Field("SubscriptionID") String subscriptionId, @Field("UserId") String userId,
                                                     @Field("Flag") String flag);

    // PostPurposeList
    @FormUrlEncoded
    @POST(".")
    Call<PurposeListResModel> postToGetThePurposeList(@Field("SubscriptionID") String subscriptionId);

    // PostMeetingCount
    @FormUrlEncoded
    @POST(".")
    Call<List<MeetingModel>> postToGetTheMeetingList(@Field("UserId") String userId, @Field("OnDate") String onDate);

    // PostTravelByList
    @FormUrlEncoded
    @POST(".")
    Call<ModeOfTravelModel> postToGetTheListOfMOT(@Field("SubscriptionID") String subscriptionId);

    // PostCheckIn
    @POST(".")
    Call<CommRespModel> postToPerformCheckIn(@Body RequestBody body);

    // PostCheckOut
    @POST(".")
    Call<CommRespModel> postToPerformCheckOut(@Body RequestBody body);

    // PostDirectVisit
    @POST(".")
    Call<CommRespModel> postToPerformDirectVisit(@Body RequestBody body);

    // PostLeadStatus (the only field is always sent empty)
    @FormUrlEncoded
    @POST(".")
    Call<StatusModel> postToGetTheStatus(@Field("Data") String data);

    // PostAddLeadDetails
    @POST(".")
    Call<CommRespModel> postToAddLeadsToServer(@Body RequestBody body);

    // PostUpdateLeadStatus
    @POST(".")
    Call<CommRespModel> postToUpdateLeads(@Body RequestBody body);

    // PostLeadDetails (manager)
    @FormUrlEncoded
    @POST(".")
    Call<JaldiLeadsModel> postToGetLeadsForManager(@Field("UserId") String userId, @Field("RoleID") String roleId,
                                                   @Field("ManagerID") String managerId, @Field("SubscriptionID") String subscriptionId);

    // PostLeadDetails
    @FormUrlEncoded
    @POST(".")
    Call<JaldiLeadsModel> postToGetLeads(@Field("UserId") String userId, @Field("RoleID") String roleId,
                                         @Field("SubscriptionID") String subscriptionId);

    // PostLeadHistoryDetails
    @FormUrlEncoded
    @POST(".")
    Call<LeadHistoryModel> postToGetLeadHistory(@Field("LeadID") String leadId);

    // PostProductList
    @FormUrlEncoded
    @POST(".")
    Call<ProductsModel> postToGetTheProductslist(@Field("SubscriptionID") String subscriptionId);

    // PostAttendanceList
    @FormUrlEncoded
    @POST(".")
    Call<AtttendanceMainListModel> postToGetTheAttendanceList(@Field("UserId") String userId, @Field("SubscriptionID") String subscriptionId,
                                                              @Field("FromDate") String fromDate, @Field("ToDate") String toDate);

    // PostLeaveTypeList (the only field is always sent empty)
    @FormUrlEncoded
    @POST(".")
    Call<LeaveTypeModel> postToGetTheLeaveTypeList(@Field("Data") String data);

    // PostAddLeaves (leave and complaint)
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postReqToApplyForLeave(@Field("UserId") String userId, @Field("TypeID") String typeId,
                                              @Field("FromDate") String fromDate, @Field("ToDate") String toDate,
                                              @Field("Remarks") String remarks, @Field("Status") String status);

    // PostCancelLeave
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postToCancelTheLeave(@Field("LeaveID") String leaveId);

    // PostLeaveList
    @FormUrlEncoded
    @POST(".")
    Call<LeaveModel> postToGetTheLeaveList(@Field("UserId") String userId);

    // PostKmsPerDay: UserId, Month, Year
    @FormUrlEncoded
    @POST(".")
    Call<VisitByDateModel> postToGetTheVisitByDateForClaims(@FieldMap HashMap<String, String> fields);

    // PostMeetingDetailsForClaims: UserId, FromDate
    @FormUrlEncoded
    @POST(".")
    Call<ClaimsVisitDetailsModel> postToGetTheClaimsVisitDetails(@FieldMap HashMap<String, String> fields);

    // PostClaimDetails: MonthYear, UserId
    @FormUrlEncoded
    @POST(".")
    Call<ClaimMonthlyModel> postToGetTheClaimByMonth(@FieldMap HashMap<String, String> fields);
}
