/*
 * Records one tracking sample: position, battery, network, activity and route markers. Every value
 * is a string set once in the constructor.
 */
package com.jalrera.starcke.model;

/**
 * One tracked point kept while offline. Gson writes the list of these as the OfflineCords field,
 * so the field names are the server's keys (the same ones PostUserGetCordinates takes).
 */
public class UserLocDataModel {

    /**
     * There are no getters, so these fields are read only by reflection-based serialization;
     * renaming a field changes the key that is sent.
     */
    private String UserId;
    private String Longitude;
    private String Latitude;
    private String BatteryStrength;
    private String MobileNetwork;
    private String Location;
    private String MeetingID;
    /**
     * StartPoint, EndPoint and MeetingID ride along with every point, taken as given with no
     * checks.
     */
    private String StartPoint;
    private String EndPoint;
    private String MockLocation;
    private String UserActivity;
    private String BatteryTemp;
    private String NetworkType;
    private String TimeStamp;

    /**
     * Arguments map to fields in the listed order. Both coordinates are plain strings, so passing
     * longitude and latitude swapped would swap them in the payload without any error.
     */
    public UserLocDataModel(String userId, String longitude, String latitude, String batteryStrength, String mobileNetwork,
                            String location, String meetingID, String startPoint, String endPoint, String mockLocation,
                            String userActivity, String batteryTemp, String networkType, String timeStamp) {
        UserId = userId;
        Longitude = longitude;
        Latitude = latitude;
        BatteryStrength = batteryStrength;
        MobileNetwork = mobileNetwork;
        Location = location;
        MeetingID = meetingID;
        StartPoint = startPoint;
        EndPoint = endPoint;
        MockLocation = mockLocation;
        UserActivity = userActivity;
        BatteryTemp = batteryTemp;
        NetworkType = networkType;
        TimeStamp = timeStamp;
    }
}
