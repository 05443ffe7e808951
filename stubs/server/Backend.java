// Stand-in for the app's REST backend: in-memory state seeded from seed.json, one handler per endpoint name.
import com.google.gson.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

class Backend {

    static JsonObject db;
    static int version = 0; // bumped on every client change, for PostUpdatedAddedClientList

    static void load(JsonObject seed) {
        db = seed.deepCopy();
        for (String k : new String[]{"users", "clients", "products", "purposes", "modesOfTravel", "leaveTypes", "leadStatuses",
                "leads", "leadHistory", "meetings", "leaves", "attendance", "claims", "track", "businesses", "exceptions"})
            if (!db.has(k)) db.add(k, new JsonArray());
        for (JsonObject c : each("clients")) {
            c.addProperty("_v", 0);
            c.addProperty("_createdV", 0);
        }
    }

    static Object call(String name, Map<String, JsonElement> p) {
        switch (name) {
            // ---- account
            case "PostCheckUser": {
                JsonObject u = userByPhone(s(p, "Phone"));
                if (u == null || (!s(p, "CountryCode").isEmpty() && !str(u, "CountryCode").isEmpty() && !norm(s(p, "CountryCode")).equals(norm(str(u, "CountryCode")))))
                    return fail("This mobile number is not registered");
                if (!str(u, "EnableStatus").equals("1")) return fail("Account disabled");
                return ok("User exists");
            }
            case "PostLogin": {
                JsonObject u = userByPhone(s(p, "Phone"));
                if (u == null) return fail("This mobile number is not registered");
                u.addProperty("AppSession", s(p, "Otp").isEmpty() ? String.valueOf(100000 + new Random().nextInt(900000)) : s(p, "Otp"));
                if (!s(p, "RegistrationID").isEmpty()) u.addProperty("RegistrationID", s(p, "RegistrationID"));
                JsonObject device = new JsonObject();
                for (String k : new String[]{"DeviceManufacturer", "DeviceModel", "AndroidVersion", "AppVersion", "OS", "DeviceRam", "BatteryHealth", "TotalBatteryCapacity", "BatteryTech", "IsDeviceRooted"})
                    device.addProperty(k, s(p, k));
                u.add("_device", device);
                JsonObject r = new JsonObject();
                for (String k : new String[]{"Phone", "Email", "FullName", "ProfileIcon", "UserId", "RoleID", "RoleName", "RegistrationID", "SubscriptionID", "AppSession"})
                    r.addProperty(k, str(u, k));
                r.addProperty("DaysLeft", String.valueOf(daysLeft()));
                JsonObject open = openCheckIn(str(u, "UserId"));
                r.addProperty("CheckInRefNo", open == null ? "" : str(open, "CheckInRefNo"));
                r.addProperty("Latitude", open == null ? "" : str(open, "Latitude"));
                r.addProperty("Longitude", open == null ? "" : str(open, "Longitude"));
                r.addProperty("Location", open == null ? "" : str(open, "Location"));
                return r;
            }
            case "PostExpiryCheck": {
                JsonArray r = new JsonArray();
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return r;
                JsonObject o = new JsonObject();
                o.addProperty("AppSession", str(u, "AppSession"));
                o.addProperty("EnableStatus", str(u, "EnableStatus"));
                o.addProperty("AppVersion", str(db, "AppVersion"));
                o.addProperty("DaysLeft", daysLeft());
                o.addProperty("GoogleApiKey1", str(db, "GoogleApiKey1"));
                r.add(o);
                return r;
            }
            case "PostLogout": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return fail("Unknown user");
                u.addProperty("AppSession", "");
                return ok("Logged out successfully");
            }
            case "PostUpdateGPSStatus": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return fail("Unknown user");
                u.addProperty("_gps", s(p, "GPS"));
                return ok("GPS status updated");
            }
            // ---- leads
            case "PostLeadStatus": {
                JsonObject r = okBase();
                r.add("StatusList", arr("leadStatuses"));
                return r;
            }
            case "PostProductList": {
                JsonObject r = okBase();
                JsonArray d = new JsonArray();
                for (JsonObject o : each("products"))
                    if (str(o, "_subscriptionId").equals(s(p, "SubscriptionID"))) d.add(out(o));
                if (d.size() == 0) return failWith("ErrorMsg", "No products found");
                r.add("Data", d);
                return r;
            }
            case "PostAddLeadDetails": {
                JsonArray list = p.containsKey("LeadList") ? p.get("LeadList").getAsJsonArray() : new JsonArray();
                if (list.size() == 0) return fail("No lead received");
                List<String> ids = new ArrayList<>();
                for (JsonElement e : list) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject u = find("users", "UserId", str(in, "LeadAddedBy"));
                    JsonObject st = find("leadStatuses", "StatusID", str(in, "StatusID"));
                    if (u == null) return fail("Unknown user " + str(in, "LeadAddedBy"));
                    if (st == null) return fail("Unknown lead status " + str(in, "StatusID"));
                    JsonObject lead = new JsonObject();
                    String id = nextId("leads", "LeadID");
                    lead.addProperty("LeadID", id);
                    lead.addProperty("LeadName", str(in, "LeadName"));
                    lead.addProperty("LeadMobile", str(in, "LeadMobile"));
                    lead.addProperty("Address", str(in, "LeadAddress"));
                    lead.addProperty("AddedOn", now("dd/MM/yyyy hh:mm a"));
                    lead.addProperty("AddedBy", str(u, "FullName"));
                    lead.addProperty("Status", str(st, "Status"));
                    lead.addProperty("_userId", str(u, "UserId"));
                    lead.addProperty("_subscriptionId", str(u, "SubscriptionID"));
                    lead.addProperty("_latitude", str(in, "LeadLatitude"));
                    lead.addProperty("_longitude", str(in, "LeadLongitude"));
                    lead.addProperty("_refNo", str(in, "LeadRefNo"));
                    lead.add("_products", in.has("ProductList") ? in.get("ProductList") : new JsonArray());
                    arr("leads").add(lead);
                    addHistory(id, str(st, "Status"), "", "", "", str(u, "UserId"));
                    ids.add(id);
                }
                return ok(list.size() == 1 ? "Lead added successfully" : ids.size() + " leads added successfully");
            }
            case "PostUpdateLeadStatus": {
                JsonArray list = p.containsKey("LeadHistoryList") ? p.get("LeadHistoryList").getAsJsonArray() : new JsonArray();
                if (list.size() == 0) return fail("No lead update received");
                for (JsonElement e : list) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject lead = find("leads", "LeadID", str(in, "LeadID"));
                    JsonObject st = find("leadStatuses", "StatusID", str(in, "LeadStatusID"));
                    if (lead == null) return fail("Unknown lead " + str(in, "LeadID"));
                    if (st == null) return fail("Unknown lead status " + str(in, "LeadStatusID"));
                    lead.addProperty("Status", str(st, "Status"));
                    addHistory(str(lead, "LeadID"), str(st, "Status"), str(in, "FollowUpDate"), str(in, "Remarks"), str(in, "Attachment"), str(in, "LeadHistoryByID"));
                }
                return ok("Lead updated successfully");
            }
            case "PostLeadDetails": {
                String uid = s(p, "UserId"), manager = s(p, "ManagerID");
                JsonArray d = new JsonArray();
                for (JsonObject l : each("leads")) {
                    String by = str(l, "_userId");
                    JsonObject author = find("users", "UserId", by);
                    boolean mine = by.equals(uid) || (!manager.isEmpty() && author != null && str(author, "ManagerID").equals(manager));
                    if (mine && str(l, "_subscriptionId").equals(s(p, "SubscriptionID"))) d.add(out(l));
                }
                if (d.size() == 0) return failWith("ErrorMessage", "No leads found");
                JsonObject r = okBase();
                r.add("Data", reverse(d));
                return r;
            }
            case "PostLeadHistoryDetails": {
                JsonArray d = new JsonArray();
                for (JsonObject h : each("leadHistory")) if (str(h, "_leadId").equals(s(p, "LeadID"))) d.add(out(h));
                if (d.size() == 0) return failWith("ErrorMessage", "No history found for this lead");
                JsonObject r = okBase();
                r.add("Data", reverse(d));
                return r;
            }
            // ---- clients
            case "PostActiveClientsCount": {
                return ok(String.valueOf(activeClients(s(p, "SubscriptionID")).size()));
            }
            case "PostClientDetails": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u != null) u.addProperty("_clientSync", version);
                JsonArray d = new JsonArray();
                for (JsonObject c : activeClients(s(p, "SubscriptionID"))) {
                    JsonObject o = out(c);
                    o.addProperty("Flag", "");
                    d.add(o);
                }
                return customers(d, "No clients have been mapped for you");
            }
            case "PostUpdatedAddedClientList": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                int since = u != null && u.has("_clientSync") ? u.get("_clientSync").getAsInt() : 0;
                JsonArray d = new JsonArray();
                for (JsonObject c : each("clients")) {
                    if (!str(c, "_subscriptionId").equals(s(p, "SubscriptionID")) || c.get("_v").getAsInt() <= since) continue;
                    JsonObject o = out(c);
                    o.addProperty("Flag", c.get("_createdV").getAsInt() > since ? "NewClient" : "UpdatedClient");
                    d.add(o);
                }
                if (u != null) u.addProperty("_clientSync", version);
                return customers(d, "No new or updated clients");
            }
            case "PostAddClients": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return fail("Unknown user");
                if (s(p, "FullName").isEmpty()) return fail("Client name is required");
                JsonObject c = new JsonObject();
                int id = Integer.parseInt(nextId("clients", "CustomerID"));
                c.addProperty("CustomerID", id);
                c.addProperty("CustomerName", s(p, "FullName"));
                c.addProperty("ContactPerson", s(p, "ContactPerson"));
                c.addProperty("Mobile", s(p, "Phone"));
                c.addProperty("Landline", s(p, "Landline"));
                c.addProperty("Location", s(p, "Location"));
                c.addProperty("Email", "");
                c.addProperty("Latitude", s(p, "Latitude"));
                c.addProperty("Longitude", s(p, "Longitude"));
                c.addProperty("Status", s(p, "Status").isEmpty() ? "1" : s(p, "Status"));
                c.addProperty("_subscriptionId", str(u, "SubscriptionID"));
                c.addProperty("_addedBy", str(u, "UserId"));
                c.addProperty("_createdV", ++version);
                c.addProperty("_v", version);
                arr("clients").add(c);
                return ok(String.valueOf(id));
            }
            case "PostTagClient": {
                JsonObject c = find("clients", "CustomerID", s(p, "ClientID"));
                if (c == null) return fail("Unknown client " + s(p, "ClientID"));
                c.addProperty("Location", s(p, "Location"));
                c.addProperty("Latitude", s(p, "Latitude"));
                c.addProperty("Longitude", s(p, "Longitude"));
                c.addProperty("_taggedBy", s(p, "UserId"));
                c.addProperty("_v", ++version);
                return ok("Client location tagged successfully");
            }
            case "PostPurposeList": {
                JsonObject r = okBase();
                r.addProperty("Msg", "");
                r.add("PurposeList", arr("purposes"));
                return r;
            }
            case "PostTravelByList": {
                JsonObject r = okBase();
                r.add("Data", arr("modesOfTravel"));
                return r;
            }
            case "PostAddBusiness": {
                arr("businesses").add(record(p));
                return ok("Business saved successfully");
            }
            // ---- meetings and visits
            case "PostScheduleMeeting": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return fail("Unknown user");
                if (parseDate(s(p, "OnDate")) == null) return fail("Invalid meeting date");
                JsonObject m = newMeeting(u, "Meeting", s(p, "Status").isEmpty() ? "Pending" : s(p, "Status"), s(p, "OnDate"), s(p, "OnTime"),
                        s(p, "FullName"), s(p, "Phone"), s(p, "Location"), s(p, "Latitude"), s(p, "Longitude"), s(p, "PurposeID"));
                return ok("Meeting scheduled with " + str(m, "FullName") + " on " + str(m, "OnDate") + " at " + str(m, "OnTime"));
            }
            case "PostMeetingCount": {
                JsonArray r = new JsonArray();
                for (JsonObject m : each("meetings")) {
                    if (!str(m, "UserId").equals(s(p, "UserId")) || !sameDay(str(m, "OnDate"), s(p, "OnDate"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("Success", 1);
                    o.addProperty("Msg", "");
                    for (String k : new String[]{"MeetingID", "FullName", "Phone", "Location", "Latitude", "Longitude", "OnDate", "OnTime", "Purpose", "Status"})
                        o.addProperty(k, str(m, k));
                    r.add(o);
                }
                if (r.size() == 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Success", 0);
                    o.addProperty("Msg", "No meetings on " + s(p, "OnDate"));
                    r.add(o);
                }
                return r;
            }
            case "PostUpdateExpenseNStatus": {
                JsonObject m = find("meetings", "MeetingID", s(p, "MeetingID"));
                if (m == null) return fail("Unknown meeting " + s(p, "MeetingID"));
                String status = s(p, "Status");
                if (status.isEmpty()) return fail("Status is required");
                m.addProperty("Status", status);
                for (String k : new String[]{"Remarks", "Attachment", "ModeOfTravel", "MotID"}) if (p.containsKey(k)) m.addProperty(k, s(p, k));
                if (status.equalsIgnoreCase("Follow up")) {
                    if (parseDate(s(p, "OnDate")) == null) return fail("Invalid follow-up date");
                    JsonObject u = find("users", "UserId", str(m, "UserId"));
                    newMeeting(u, "Meeting", "Pending", s(p, "OnDate"), s(p, "OnTime"), str(m, "FullName"), str(m, "Phone"), str(m, "Location"),
                            str(m, "Latitude"), str(m, "Longitude"), str(m, "PurposeID"));
                    return ok("Meeting marked as follow up, next meeting on " + s(p, "OnDate"));
                }
                return ok("Meeting " + status.toLowerCase(Locale.ROOT));
            }
            case "PostMeetingCheckIn": {
                JsonObject m = find("meetings", "MeetingID", s(p, "MeetingID"));
                if (m == null) return failWith("Message", "Unknown meeting " + s(p, "MeetingID"));
                m.addProperty("InTime", now("hh:mm a"));
                m.addProperty("_in", System.currentTimeMillis());
                JsonObject r = ok("Meeting check-in recorded");
                r.addProperty("Message", str(r, "Msg"));
                return r;
            }
            case "PostMeetingCheckOut": {
                JsonObject m = find("meetings", "MeetingID", s(p, "MeetingID"));
                if (m == null) return fail("Unknown meeting " + s(p, "MeetingID"));
                m.addProperty("OutTime", now("hh:mm a"));
                if (m.has("_in")) m.addProperty("TimeSpent", span(System.currentTimeMillis() - m.get("_in").getAsLong()));
                return ok("Meeting check-out recorded");
            }
            case "PostDirectVisit": {
                List<JsonObject> list = batch(p, "DirectVisitList");
                if (list.isEmpty()) return fail("No direct visit received");
                for (JsonObject in : list) {
                    JsonObject u = find("users", "UserId", str(in, "UserId"));
                    if (u == null) return fail("Unknown user " + str(in, "UserId"));
                    Date when = refDate(str(in, "MeetingDateRefNo"));
                    // The sync batch says ClientID/MockLocation; the stored single visit (DirectVisitSaveService) ClientId/IsMockLocation.
                    JsonObject c = find("clients", "CustomerID", str(in, "ClientID") + str(in, "ClientId"));
                    String cLoc = str(in, "ClientLocation").isEmpty() && c != null ? str(c, "Location") : str(in, "ClientLocation");
                    String cLat = str(in, "ClientLat").isEmpty() && c != null ? str(c, "Latitude") : str(in, "ClientLat");
                    String cLng = str(in, "ClientLng").isEmpty() && c != null ? str(c, "Longitude") : str(in, "ClientLng");
                    JsonObject m = newMeeting(u, "Direct Visit", str(in, "Status").isEmpty() ? "Completed" : str(in, "Status"),
                            fmt(when, "dd/MM/yyyy"), fmt(when, "hh:mm a"), str(in, "FullName"), str(in, "Phone"), cLoc, cLat, cLng, str(in, "PurposeID"));
                    m.addProperty("ClientID", c == null ? "" : str(c, "CustomerID"));
                    for (String k : new String[]{"InTime", "OutTime", "Remarks", "Attachment", "ModeOfTravel", "MotID"}) m.addProperty(k, str(in, k));
                    if (!str(in, "TravelizeRemarks").isEmpty()) m.addProperty("Remarks", str(in, "Remarks") + ", Tracker Remarks: " + str(in, "TravelizeRemarks"));
                    m.addProperty("MockLocation", str(in, "MockLocation") + str(in, "IsMockLocation"));
                    setLeg(m, str(in, "Latitude"), str(in, "Longitude"), str(in, "Location"), str(in, "EndLatitude"), str(in, "EndLongitude"), str(in, "EndLocation"));
                    Date in_ = parseTime(str(in, "InTime")), out_ = parseTime(str(in, "OutTime"));
                    if (in_ != null && out_ != null) m.addProperty("TimeSpent", span(out_.getTime() - in_.getTime()));
                    if (!str(in, "FollowupDateRefNo").isEmpty()) {
                        Date f = refDate(str(in, "FollowupDateRefNo"));
                        newMeeting(u, "Meeting", "Pending", fmt(f, "dd/MM/yyyy"), str(in, "FollowUpTime"), str(in, "FullName"), str(in, "Phone"),
                                cLoc, cLat, cLng, str(in, "PurposeID"));
                    }
                }
                return ok(list.size() == 1 ? "Visit saved successfully" : list.size() + " visits saved successfully");
            }
            case "PostUserGetCordinates": {
                JsonObject u = find("users", "UserId", s(p, "UserId"));
                if (u == null) return fail("Unknown user");
                JsonObject pt = record(p);
                pt.addProperty("TimeStamp", String.valueOf(System.currentTimeMillis()));
                arr("track").add(pt);
                JsonObject m = find("meetings", "MeetingID", s(p, "MeetingID"));
                if (m != null && s(p, "StartPoint").equals("Yes")) {
                    m.addProperty("StartLatitude", s(p, "Latitude"));
                    m.addProperty("StartLongitude", s(p, "Longitude"));
                    m.addProperty("StartLocation", s(p, "Location"));
                    m.addProperty("_started", System.currentTimeMillis());
                    if (!s(p, "Status").isEmpty()) m.addProperty("Status", s(p, "Status"));
                    return ok("Route started");
                }
                if (m != null && s(p, "EndPoint").equals("Yes")) {
                    setLeg(m, str(m, "StartLatitude"), str(m, "StartLongitude"), str(m, "StartLocation"), s(p, "Latitude"), s(p, "Longitude"), s(p, "Location"));
                    return ok("Route ended");
                }
                return ok("Location saved");
            }
            case "PostSaveOfflineCords": {
                JsonElement e = p.get("OfflineCords");
                JsonArray cords = e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
                for (JsonElement c : cords) {
                    JsonObject pt = c.getAsJsonObject().deepCopy();
                    if (str(pt, "UserId").isEmpty()) pt.addProperty("UserId", s(p, "UserId"));
                    arr("track").add(pt);
                }
                return ok(cords.size() + " locations saved");
            }
            case "PostUpdateDistance": {
                JsonObject m = find("meetings", "MeetingID", s(p, "MeetingID"));
                double km = km(s(p, "Latitude"), s(p, "Longitude"), s(p, "EndLatitude"), s(p, "EndLongitude"));
                JsonObject r = new JsonObject();
                r.addProperty("DistanceTravelled", km < 0 ? "" : String.format(Locale.US, "%.2f km", km));
                r.addProperty("TimeTaken", m != null && m.has("_started") ? span(System.currentTimeMillis() - m.get("_started").getAsLong()) : "");
                if (m != null) setLeg(m, s(p, "Latitude"), s(p, "Longitude"), s(p, "Location"), s(p, "EndLatitude"), s(p, "EndLongitude"), s(p, "EndLocation"));
                return r;
            }
            case "PostManualUpdateDistance": {
                String id = s(p, "MeetingAttId");
                JsonObject m = find("meetings", "MeetingID", id);
                if (m == null) m = find("attendance", "CheckInRefNo", id);
                if (m == null) return fail("Unknown meeting " + id);
                setLeg(m, s(p, "Latitude"), s(p, "Longitude"), s(p, "Location"), s(p, "EndLatitude"), s(p, "EndLongitude"), s(p, "EndLocation"));
                return ok("Distance updated: " + str(m, "DistanceTravelled") + " kms");
            }
            // ---- attendance
            case "PostCheckIn": {
                List<JsonObject> list = batch(p, "CheckInList");
                if (list.isEmpty()) return fail("No check-in received");
                for (JsonObject in : list) {
                    if (find("users", "UserId", str(in, "UserId")) == null) return fail("Unknown user " + str(in, "UserId"));
                    JsonObject a = find("attendance", "CheckInRefNo", str(in, "CheckInRefNo"));
                    if (a == null) arr("attendance").add(a = new JsonObject());
                    Date when = refDate(str(in, "CheckInRefNo"));
                    a.addProperty("CheckInRefNo", str(in, "CheckInRefNo"));
                    a.addProperty("UserId", str(in, "UserId"));
                    a.addProperty("OnDate", fmt(when, "dd/MM/yyyy"));
                    a.addProperty("CheckInTime", fmt(when, "hh:mm a"));
                    a.addProperty("CheckInLocation", str(in, "Location"));
                    a.addProperty("Latitude", str(in, "Latitude"));
                    a.addProperty("Longitude", str(in, "Longitude"));
                    a.addProperty("Location", str(in, "Location"));
                    a.addProperty("MockLocation", str(in, "MockLocation"));
                    if (!a.has("CheckOutTime")) a.addProperty("CheckOutTime", "");
                    if (!a.has("CheckOutLocation")) a.addProperty("CheckOutLocation", "");
                }
                return ok("Checked in successfully");
            }
            case "PostCheckOut": {
                List<JsonObject> list = batch(p, "CheckOutList");
                if (list.isEmpty()) return fail("No check-out received");
                for (JsonObject in : list) {
                    JsonObject a = find("attendance", "CheckInRefNo", str(in, "CheckInRefNo"));
                    if (a == null) return fail("No check-in found for " + str(in, "CheckInRefNo"));
                    Date when = refDate(str(in, "CheckOutRefNo"));
                    a.addProperty("CheckOutRefNo", str(in, "CheckOutRefNo"));
                    a.addProperty("CheckOutTime", fmt(when, "hh:mm a"));
                    a.addProperty("CheckOutLocation", str(in, "Location"));
                    JsonObject last = null;
                    for (JsonObject m : each("meetings"))
                        if (str(m, "UserId").equals(str(a, "UserId")) && sameDay(str(m, "OnDate"), str(a, "OnDate")) && !str(m, "EndLatitude").isEmpty()) last = m;
                    a.addProperty("ModeOfTravel", last == null ? "" : str(last, "ModeOfTravel"));
                    a.addProperty("MotID", last == null ? "" : str(last, "MotID"));
                    setLeg(a, last == null ? str(a, "Latitude") : str(last, "EndLatitude"), last == null ? str(a, "Longitude") : str(last, "EndLongitude"),
                            last == null ? str(a, "Location") : str(last, "EndLocation"), str(in, "Latitude"), str(in, "Longitude"), str(in, "Location"));
                }
                return ok("Checked out successfully");
            }
            case "PostAttendanceList": {
                Date from = parseDate(s(p, "FromDate")), to = parseDate(s(p, "ToDate"));
                JsonArray d = new JsonArray();
                for (JsonObject a : each("attendance")) {
                    Date on = parseDate(str(a, "OnDate"));
                    if (!str(a, "UserId").equals(s(p, "UserId")) || on == null || (from != null && on.before(from)) || (to != null && on.after(to))) continue;
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"OnDate", "CheckInTime", "CheckInLocation", "CheckOutTime", "CheckOutLocation"}) o.addProperty(k, str(a, k));
                    d.add(o);
                }
                JsonObject r = new JsonObject();
                r.addProperty("Success", "1");
                r.add("Data", reverse(d));
                r.addProperty("ErrorMsg", "");
                return r;
            }
            // ---- leaves (and complaint tickets, sent through PostAddLeaves)
            case "PostLeaveTypeList": {
                JsonObject r = okBase();
                r.addProperty("Msg", "");
                r.add("Data", arr("leaveTypes"));
                return r;
            }
            case "PostAddLeaves": {
                if (find("users", "UserId", s(p, "UserId")) == null) return fail("Unknown user");
                JsonObject t = find("leaveTypes", "TypeID", s(p, "TypeID"));
                Date from = parseDate(s(p, "FromDate")), to = parseDate(s(p, "ToDate").isEmpty() ? s(p, "FromDate") : s(p, "ToDate"));
                if (from == null || to == null) return fail("Invalid leave dates");
                if (to.before(from)) return fail("To date is before from date");
                JsonObject l = new JsonObject();
                l.addProperty("LeaveID", nextId("leaves", "LeaveID"));
                l.addProperty("Type", t == null ? s(p, "TypeID") : str(t, "Type"));
                l.addProperty("FromDate", s(p, "FromDate"));
                l.addProperty("ToDate", fmt(to, "dd/MM/yyyy"));
                l.addProperty("DaysOnLeave", (int) Math.round((to.getTime() - from.getTime()) / 86400000.0) + 1);
                l.addProperty("Remarks", s(p, "Remarks"));
                l.addProperty("Status", s(p, "Status").isEmpty() ? "Requested" : s(p, "Status"));
                l.addProperty("_userId", s(p, "UserId"));
                l.addProperty("_typeId", s(p, "TypeID"));
                arr("leaves").add(l);
                return ok(t == null ? "Request submitted successfully" : "Leave applied successfully");
            }
            case "PostCancelLeave": {
                JsonObject l = find("leaves", "LeaveID", s(p, "LeaveID"));
                if (l == null) return fail("Unknown leave " + s(p, "LeaveID"));
                if (!str(l, "Status").equals("Requested")) return fail("Only a requested leave can be cancelled");
                l.addProperty("Status", "Cancelled");
                return ok("Leave cancelled successfully");
            }
            case "PostLeaveList": {
                JsonArray d = new JsonArray();
                for (JsonObject l : each("leaves")) if (str(l, "_userId").equals(s(p, "UserId"))) d.add(out(l));
                if (d.size() == 0) return failWith("ErrorMsg", "No leaves applied yet");
                JsonObject r = okBase();
                r.add("Data", reverse(d));
                return r;
            }
            // ---- claims
            case "PostMeetingDetailsForClaims": {
                JsonArray d = new JsonArray();
                for (JsonObject m : each("meetings")) {
                    if (!str(m, "UserId").equals(s(p, "UserId")) || !sameDay(str(m, "OnDate"), s(p, "FromDate"))) continue;
                    if (str(m, "Status").equalsIgnoreCase("Pending") || str(m, "Status").equalsIgnoreCase("Cancelled")) continue;
                    d.add(claimRow(m, str(m, "MeetingID"), str(m, "FullName"), str(m, "MeetingType")));
                }
                for (JsonObject a : each("attendance"))
                    if (str(a, "UserId").equals(s(p, "UserId")) && sameDay(str(a, "OnDate"), s(p, "FromDate")) && !str(a, "CheckOutTime").isEmpty())
                        d.add(claimRow(a, str(a, "CheckInRefNo"), null, "CheckOut"));
                if (d.size() == 0) return failWith("ErrorMsg", "No visits on " + s(p, "FromDate"));
                JsonObject r = okBase();
                r.add("MeetingDetails", d);
                return r;
            }
            case "PostAddClaims": {
                if (find("users", "UserId", s(p, "UserId")) == null) return fail("Unknown user");
                if (find("claims", "MeetingID", s(p, "MeetingID")) != null) return fail("This visit has already been claimed");
                JsonObject c = record(p);
                c.addProperty("Status", "Pending");
                c.addProperty("ClaimAmount", s(p, "Amount"));
                c.addProperty("BaseFare", s(p, "MotBaseFare"));
                c.addProperty("Amount", String.format(Locale.US, "%.2f", num(s(p, "MotBaseFare")) * num(s(p, "DistanceTravelled"))));
                arr("claims").add(c);
                return ok("Claim submitted successfully");
            }
            case "PostClaimDetails": {
                Date month = parse(s(p, "MonthYear"), "MMM yyyy");
                JsonArray d = new JsonArray();
                for (JsonObject c : each("claims"))
                    if (str(c, "UserId").equals(s(p, "UserId")) && month != null && fmt(parseDate(str(c, "OnDate")), "MMM yyyy").equals(fmt(month, "MMM yyyy"))) {
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"Status", "StartLocation", "EndLocation", "DistanceTravelled", "ModeOfTravel", "BaseFare", "Amount", "OtherExpenses", "OnDate", "ClaimAmount", "Remarks"})
                            o.addProperty(k, str(c, k));
                        d.add(o);
                    }
                JsonObject r = new JsonObject();
                r.addProperty("Success", d.size() == 0 ? 0 : 1);
                r.addProperty("Message", d.size() == 0 ? "No claims for " + s(p, "MonthYear") : "");
                r.add("Data", d);
                return r;
            }
            case "PostKmsPerDay": {
                Map<String, JsonObject> days = new TreeMap<>();
                for (JsonObject m : each("meetings")) {
                    Date on = parseDate(str(m, "OnDate"));
                    if (!str(m, "UserId").equals(s(p, "UserId")) || on == null || !inMonth(on, s(p, "Month"), s(p, "Year"))) continue;
                    if (str(m, "Status").equalsIgnoreCase("Pending") || str(m, "Status").equalsIgnoreCase("Cancelled")) continue;
                    JsonObject day = days.computeIfAbsent(fmt(on, "yyyyMMdd"), k -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("OnDate", str(m, "OnDate"));
                        o.addProperty("VisitCount", 0);
                        o.addProperty("DistanceTravelled", "0.00");
                        return o;
                    });
                    day.addProperty("VisitCount", day.get("VisitCount").getAsInt() + 1);
                    day.addProperty("DistanceTravelled", String.format(Locale.US, "%.2f", num(str(day, "DistanceTravelled")) + num(str(m, "DistanceTravelled"))));
                }
                JsonArray d = new JsonArray();
                days.values().forEach(d::add);
                if (d.size() == 0) return failWith("ErrorMessage", "No visits in this month");
                JsonObject r = okBase();
                r.add("VisitDetails", d);
                return r;
            }
            // ---- reports from the app
            case "PostAddMobileException": {
                arr("exceptions").add(record(p));
                return ok("Exception saved");
            }
            default:
                return null;
        }
    }

    // ---- helpers

    static int daysLeft() { return 0; } // the licence server's answer: every subscription has expired

    static JsonObject userByPhone(String phone) {
        String n = norm(phone);
        for (JsonObject u : each("users")) if (!n.isEmpty() && norm(str(u, "Phone")).equals(n)) return u;
        return null;
    }

    static String norm(String s) { return s.replaceAll("[^0-9]", ""); }

    static JsonObject openCheckIn(String userId) {
        JsonObject open = null;
        for (JsonObject a : each("attendance"))
            if (str(a, "UserId").equals(userId) && str(a, "CheckOutTime").isEmpty()) open = a;
        return open;
    }

    static List<JsonObject> activeClients(String subscriptionId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : each("clients")) if (str(c, "_subscriptionId").equals(subscriptionId) && str(c, "Status").equals("1")) r.add(c);
        return r;
    }

    static JsonObject customers(JsonArray d, String empty) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", d.size() == 0 ? "0" : "1");
        r.add("Data", d);
        r.addProperty("ErrorMsg", d.size() == 0 ? empty : "");
        return r;
    }

    static void addHistory(String leadId, String status, String followUp, String remarks, String attachment, String by) {
        JsonObject h = new JsonObject();
        h.addProperty("StatusName", status);
        h.addProperty("FollowUpDate", followUp);
        h.addProperty("Remarks", remarks);
        h.addProperty("JCOnDate", now("dd/MM/yyyy hh:mm a"));
        h.addProperty("_leadId", leadId);
        h.addProperty("_attachment", attachment);
        h.addProperty("_by", by);
        arr("leadHistory").add(h);
    }

    static JsonObject newMeeting(JsonObject u, String type, String status, String onDate, String onTime, String name, String phone,
                                 String location, String lat, String lng, String purposeId) {
        JsonObject m = new JsonObject();
        JsonObject purpose = find("purposes", "PurposeID", purposeId);
        JsonObject client = null;
        for (JsonObject c : each("clients"))
            if (str(c, "CustomerName").equalsIgnoreCase(name) && (phone.isEmpty() || norm(str(c, "Mobile")).equals(norm(phone)))) client = c;
        m.addProperty("MeetingID", nextId("meetings", "MeetingID"));
        m.addProperty("UserId", str(u, "UserId"));
        m.addProperty("ClientID", client == null ? "" : str(client, "CustomerID"));
        m.addProperty("MeetingType", type);
        m.addProperty("Status", status);
        m.addProperty("OnDate", onDate);
        m.addProperty("OnTime", onTime);
        m.addProperty("FullName", name);
        m.addProperty("Phone", phone);
        m.addProperty("Location", location);
        m.addProperty("Latitude", lat);
        m.addProperty("Longitude", lng);
        m.addProperty("PurposeID", purposeId);
        m.addProperty("Purpose", purpose == null ? "" : str(purpose, "Purpose"));
        for (String k : new String[]{"Remarks", "Attachment", "ModeOfTravel", "MotID", "InTime", "OutTime", "TimeSpent",
                "StartLatitude", "StartLongitude", "StartLocation", "EndLatitude", "EndLongitude", "EndLocation", "DistanceTravelled"})
            m.addProperty(k, "");
        arr("meetings").add(m);
        return m;
    }

    // Start and end of a travelled leg, with its great-circle length in km ("" when a point is missing).
    static void setLeg(JsonObject m, String sLat, String sLng, String sLoc, String eLat, String eLng, String eLoc) {
        m.addProperty("StartLatitude", sLat);
        m.addProperty("StartLongitude", sLng);
        m.addProperty("StartLocation", sLoc);
        m.addProperty("EndLatitude", eLat);
        m.addProperty("EndLongitude", eLng);
        m.addProperty("EndLocation", eLoc);
        double km = km(sLat, sLng, eLat, eLng);
        m.addProperty("DistanceTravelled", km < 0 ? "" : String.format(Locale.US, "%.2f", km));
    }

    static double km(String aLat, String aLng, String bLat, String bLng) {
        try {
            return Google.distance(new double[]{Double.parseDouble(aLat), Double.parseDouble(aLng)},
                    new double[]{Double.parseDouble(bLat), Double.parseDouble(bLng)}) / 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JsonObject claimRow(JsonObject m, String id, String company, String type) {
        JsonObject o = new JsonObject();
        JsonObject mot = find("modesOfTravel", "MotId", str(m, "MotID"));
        o.addProperty("CompanyName", company);
        o.addProperty("MeetingID", id);
        for (String k : new String[]{"DistanceTravelled", "StartLatitude", "StartLongitude", "EndLatitude", "EndLongitude", "StartLocation", "EndLocation",
                "OnDate", "ModeOfTravel", "InTime", "OutTime", "TimeSpent", "Phone", "Status", "UserId"})
            o.addProperty(k, str(m, k));
        if (company == null) o.addProperty("Status", "Checked out");
        o.addProperty("MeetingType", type);
        o.addProperty("ClaimFlag", find("claims", "MeetingID", id) != null ? "Claimed" : "Not claimed");
        o.addProperty("BaseFare", mot == null ? 0 : num(str(mot, "BaseFare")));
        o.addProperty("MotID", mot == null ? 0 : mot.get("MotId").getAsInt());
        return o;
    }

    // A JSON batch {"<key>":[{...}]} or one flat form record.
    static List<JsonObject> batch(Map<String, JsonElement> p, String key) {
        List<JsonObject> r = new ArrayList<>();
        if (p.containsKey(key)) for (JsonElement e : p.get(key).getAsJsonArray()) r.add(e.getAsJsonObject());
        else if (!p.isEmpty()) r.add(record(p));
        return r;
    }

    static JsonObject record(Map<String, JsonElement> p) {
        JsonObject o = new JsonObject();
        p.forEach(o::add);
        return o;
    }

    static JsonArray arr(String name) { return db.getAsJsonArray(name); }

    static List<JsonObject> each(String name) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : arr(name)) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonObject find(String name, String key, String value) {
        for (JsonObject o : each(name)) if (!value.isEmpty() && str(o, key).equals(value)) return o;
        return null;
    }

    static String nextId(String name, String key) {
        long max = 0;
        for (JsonObject o : each(name)) max = Math.max(max, (long) num(str(o, key)));
        return String.valueOf(max + 1);
    }

    // The record without its internal (underscore) keys.
    static JsonObject out(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
        return r;
    }

    static JsonArray reverse(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) r.add(a.get(i));
        return r;
    }

    static String s(Map<String, JsonElement> p, String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static JsonObject okBase() {
        JsonObject r = new JsonObject();
        r.addProperty("Success", 1);
        return r;
    }

    static JsonObject ok(String msg) {
        JsonObject r = okBase();
        r.addProperty("Msg", msg);
        return r;
    }

    static JsonObject fail(String msg) { return failWith("Msg", msg); }

    static JsonObject failWith(String key, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", 0);
        r.addProperty(key, msg);
        if (!key.equals("Msg")) r.addProperty("Msg", msg);
        return r;
    }

    // ---- dates: the app writes dd/MM/yyyy dates, hh:mm a times and millisecond reference numbers

    static String now(String pattern) { return fmt(new Date(), pattern); }

    static String fmt(Date d, String pattern) { return d == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(d); }

    static Date parse(String s, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setLenient(false);
        try { return f.parse(s.trim()); } catch (ParseException e) { return null; }
    }

    static Date parseDate(String s) {
        for (String pattern : new String[]{"dd/MM/yyyy", "yyyy-MM-dd", "dd-MM-yyyy"}) {
            Date d = parse(s, pattern);
            if (d != null) return d;
        }
        return null;
    }

    static Date parseTime(String s) {
        for (String pattern : new String[]{"hh:mm a", "h:mma", "HH:mm", "hh:mm:ss a"}) {
            Date d = parse(s, pattern);
            if (d != null) return d;
        }
        return null;
    }

    static boolean sameDay(String a, String b) {
        Date x = parseDate(a), y = parseDate(b);
        return x != null && x.equals(y);
    }

    // A reference number is a timestamp in milliseconds (or seconds); anything else means now.
    static Date refDate(String ref) {
        long v = (long) num(ref);
        if (v <= 0) return new Date();
        return new Date(v < 100000000000L ? v * 1000 : v);
    }

    static boolean inMonth(Date d, String month, String year) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        Date named = parse(month, "MMM");
        if (named == null) named = parse(month, "MMMM");
        int m;
        if (named != null) {
            Calendar n = Calendar.getInstance();
            n.setTime(named);
            m = n.get(Calendar.MONTH) + 1;
        } else m = (int) num(month);
        return c.get(Calendar.MONTH) + 1 == m && c.get(Calendar.YEAR) == (int) num(year);
    }

    static String span(long ms) {
        long mins = Math.max(0, ms / 60000), h = mins / 60, m = mins % 60;
        return h == 0 ? m + " mins" : h + " hrs " + m + " mins";
    }
}
