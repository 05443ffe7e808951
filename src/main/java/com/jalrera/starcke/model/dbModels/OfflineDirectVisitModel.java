/*
 * Carries every field of a direct visit captured offline: the user and client, the start position,
 * the client's own address and position, times, purpose and status, travel mode, remarks,
 * follow-up, and the end position. A screen fills it through the setters, and the whole object is
 * later turned into the POST body, so each field name is a request key. All values are strings,
 * including coordinates and IDs, and nothing here validates them.
 */
package com.jalrera.starcke.model.dbModels;

/**
 * A direct visit as saved offline. Gson turns it into the POST fields of PostDirectVisit, so the
 * field names are the server's keys.
 */
public class OfflineDirectVisitModel {
    /**
     * With Gson's default settings, null fields are omitted from the JSON. A key therefore reaches
     * the request only once its setter has run or it was read back with a value.
     */
    private String UserId;
    private String ClientId;
    private String IsMockLocation;
    /**
     * Latitude, Longitude and Location give where the visit starts; EndLatitude, EndLongitude and
     * EndLocation below give where it ends.
     */
    private String Latitude;
    private String Longitude;
    private String Location;
    /**
     * MeetingDateRefNo and FollowupDateRefNo are plain strings, sent unchanged in whatever format
     * the caller used.
     */
    private String MeetingDateRefNo;
    /**
     * OnTime has a getter but no setter. It keeps the value the object was read with, and is null
     * for a freshly built instance.
     */
    private String OnTime;
    private String InTime;
    private String OutTime;
    private String Status;
    private String PurposeID;
    private String FullName;
    /**
     * ClientLocation, ClientLat and ClientLng describe the client's own address. They are
     * independent of the user's start and end positions.
     */
    private String ClientLocation;
    private String ClientLat;
    private String ClientLng;
    private String Phone;
    /**
     * Attachment is text like every other field, so any file must already be encoded as a string
     * before it is set.
     */
    private String Attachment;
    /**
     * ModeOfTravel keeps the label and MotID keeps the numeric id as a string. They are set
     * independently, so callers must keep the two in step.
     */
    private String ModeOfTravel;
    private String MotID;
    /**
     * Remarks and TravelizeRemarks are two separate keys; setting one never fills the other.
     */
    private String Remarks;
    private String TravelizeRemarks;
    private String FollowupDateRefNo;
    private String FollowUpTime;
    private String EndLatitude;
    private String EndLongitude;
    private String EndLocation;

    public String getUserId() { return UserId; }

    public void setUserId(String userId) { this.UserId = userId; }

    public String getClientId() { return ClientId; }

    public void setClientId(String clientId) { this.ClientId = clientId; }

    public String getIsMockLocation() { return IsMockLocation; }

    public void setIsMockLocation(String isMockLocation) { this.IsMockLocation = isMockLocation; }

    public String getLatitude() { return Latitude; }

    public void setLatitude(String latitude) { this.Latitude = latitude; }

    public String getLongitude() { return Longitude; }

    public void setLongitude(String longitude) { this.Longitude = longitude; }

    public String getLocation() { return Location; }

    public void setLocation(String location) { this.Location = location; }

    public String getMeetingDateRefNo() { return MeetingDateRefNo; }

    public void setMeetingDateRefNo(String meetingDateRefNo) { this.MeetingDateRefNo = meetingDateRefNo; }

    public String getOnTime() { return OnTime; }

    public String getInTime() { return InTime; }

    public void setInTime(String inTime) { this.InTime = inTime; }

    public String getOutTime() { return OutTime; }

    public void setOutTime(String outTime) { this.OutTime = outTime; }

    public String getStatus() { return Status; }

    public void setStatus(String status) { this.Status = status; }

    public String getPurposeID() { return PurposeID; }

    public void setPurposeID(String purposeID) { this.PurposeID = purposeID; }

    public String getFullName() { return FullName; }

    public void setFullName(String fullName) { this.FullName = fullName; }

    public String getClientLocation() { return ClientLocation; }

    public void setClientLocation(String clientLocation) { this.ClientLocation = clientLocation; }

    public String getClientLat() { return ClientLat; }

    public void setClientLat(String clientLat) { this.ClientLat = clientLat; }

    public String getClientLng() { return ClientLng; }

    public void setClientLng(String clientLng) { this.ClientLng = clientLng; }

    public String getPhone() { return Phone; }

    public void setPhone(String phone) { this.Phone = phone; }

    public String getAttachment() { return Attachment; }

    public void setAttachment(String attachment) { this.Attachment = attachment; }

    public String getModeOfTravel() { return ModeOfTravel; }

    public void setModeOfTravel(String modeOfTravel) { this.ModeOfTravel = modeOfTravel; }

    public String getMotID() { return MotID; }

    public void setMotID(String motID) { this.MotID = motID; }

    public String getRemarks() { return Remarks; }

    public void setRemarks(String remarks) { this.Remarks = remarks; }

    public String getTravelizeRemarks() { return TravelizeRemarks; }

    public void setTravelizeRemarks(String travelizeRemarks) { this.TravelizeRemarks = travelizeRemarks; }

    public String getFollowupDateRefNo() { return FollowupDateRefNo; }

    public void setFollowupDateRefNo(String followupDateRefNo) { this.FollowupDateRefNo = followupDateRefNo; }

    public String getFollowUpTime() { return FollowUpTime; }

    public void setFollowUpTime(String followUpTime) { this.FollowUpTime = followUpTime; }

    public String getEndLatitude() { return EndLatitude; }

    public void setEndLatitude(String endLatitude) { this.EndLatitude = endLatitude; }

    public String getEndLongitude() { return EndLongitude; }

    public void setEndLongitude(String endLongitude) { this.EndLongitude = endLongitude; }

    public String getEndLocation() { return EndLocation; }

    public void setEndLocation(String endLocation) { this.EndLocation = endLocation; }
}
