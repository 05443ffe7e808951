/*
 * Robolectric tests for the client, purpose and product pickers and for the business save flow,
 * run against a live test server. They check the rows each screen shows and the results it hands
 * back. Clients and purposes reach the local OfflineDatabase through DownloadDataService or
 * straight through the server API. The device fix comes from the shadowed LocationManager, and
 * results of separately built activities are passed back by hand with receiveResult. Any test that
 * reads a list downloads first, because the screens read the database.
 */
package com.jalrera.starcke.activitysforresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.fragments.BusinessFragment;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.apipostservices.BUsinessSaveService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ClientsBusinessTest extends AppTest {

    /**
     * Every list screen here (clients, nearby clients, products) uses this RecyclerView id, so the
     * row helpers below work for all of them.
     */
    private static final int LIST = R.id.activity_business_add_products_recycleview_id;

    /**
     * Builds a new helper over the app's database on each call; no state is kept between calls.
     */
    private OfflineDatabase db() {
        return new OfflineDatabase(context());
    }

    /** Clients and purposes reach the database the app's way: DownloadDataService. */
    private void download() {
        // The download runs for the signed-in user "101".
        signIn("101", "3");
        // The service is created and started by hand with no flags and start id 1, because
        // Robolectric does not run a started service on its own.
        Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1);
        // At least 3 clients, because tests add more clients to the server, but exactly 3
        // purposes, which no test adds; the wait ends only when both tables are filled.
        waitFor(() -> db().getClientsFromDBCount() >= 3 && db().getPurposesFromDBCount() == 3);
    }

    /** Another device adds a client on the server. */
    private void addOnServer(String name, String lat, String lng) throws IOException {
        // Posts the client through the same API the app uses and blocks on execute() until the
        // server answers. The location text is built as "lat, lng", and a lat and lng of "0.0" is
        // how these tests create an untagged client.
        ApiUtils.getAPIService("https://api.example/app/api/user/PostAddClients/")
                .postAddTheNewClient(name, "9111111111", "", lat + ", " + lng, "1", "101", "Owner", lat, lng).execute();
    }

    private void fixAt(double lat, double lng) {
        // Grants both location permissions, then makes the given point the GPS provider's last
        // known location.
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Returns the first position whose name text equals name exactly, or -1 when none does; the
     * match is case sensitive, unlike the screen's search.
     */
    private int rowOf(Activity activity, String name) {
        for (int i = 0; i < count(activity, LIST); i++) {
            if (text(row(activity, LIST, i), R.id.selection_row_textview_id).equals(name)) return i;
        }
        return -1;
    }

    private ClientNameActForRes openClients() {
        // setup() runs create, start and resume, and the rows load after that, hence the wait for
        // the three downloaded clients.
        ClientNameActForRes clients = Robolectric.buildActivity(ClientNameActForRes.class).setup().get();
        waitFor(() -> count(clients, LIST) >= 3);
        return clients;
    }

    private CustomerDataModel stored(String name) {
        // Looks up the client by exact name in what is stored, not what is shown, and returns null
        // when it is absent.
        for (CustomerDataModel c : db().getClientsFromDB()) if (c.getCustomerName().equals(name)) return c;
        return null;
    }

    @Test
    public void pickATaggedClientAfterSearch() {
        download();
        ClientNameActForRes clients = openClients();
        ((SearchView) clients.findViewById(R.id.activity_business_add_products_searchview_id)).setQuery("sunrise", false);
        // The lowercase query "sunrise" leaves only the Sunrise Traders row, so the search ignores
        // case.
        assertEquals(1, count(clients, LIST));
        // A tagged client's row offers "Re-tag", while an untagged one offers "Tag", as the next
        // test checks.
        assertEquals("Re-tag", text(row(clients, LIST, 0), R.id.selection_row_tag_textview));
        row(clients, LIST, 0).findViewById(R.id.row_layout).performClick();
        // Tapping a tagged client's row finishes the picker with RESULT_OK and the chosen
        // CustomerDataModel under "cust_model".
        assertEquals(Activity.RESULT_OK, shadowOf(clients).getResultCode());
        CustomerDataModel picked = shadowOf(clients).getResultIntent().getParcelableExtra("cust_model");
        assertEquals("Sunrise Traders", picked.getCustomerName());
    }

    @Test
    public void untaggedClientOffersTagInsteadOfReturning() throws IOException {
        // The nanoTime suffix keeps the name unique on the server, so rowOf finds this run's
        // client and not one left by an earlier run.
        String name = "Untagged " + System.nanoTime();
        addOnServer(name, "0.0", "0.0");
        download();
        ClientNameActForRes clients = openClients();
        int position = rowOf(clients, name);
        assertEquals("Tag", text(row(clients, LIST, position), R.id.selection_row_tag_textview));
        // On an untagged row the tap returns nothing: a dialog offers to tag the client and the
        // activity keeps running.
        row(clients, LIST, position).findViewById(R.id.row_layout).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tag", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(clients.isFinishing());
    }

    /** Tags through the picker; PostTagClient then PostUpdatedAddedClientList update the database. */
    private ClientNameActForRes tag(String name, double lat, double lng) {
        // The user is checked in and the fix is set before the screen opens, so the place picker's
        // confirm returns exactly lat, lng.
        checkIn();
        fixAt(lat, lng);
        ClientNameActForRes clients = openClients();
        row(clients, LIST, rowOf(clients, name)).findViewById(R.id.selection_row_tag_loc_button).performClick();
        // The tag button starts the place picker for a result. Its intent is built into a real
        // PlacePickMap, and the result is handed back with receiveResult, because Robolectric does
        // not pass results between separately built activities.
        Intent pick = shadowOf(clients).getNextStartedActivityForResult().intent;
        PlacePickMap picker = Robolectric.buildActivity(PlacePickMap.class, pick).setup().get();
        // button1 is the picker's confirm button; it finishes with the chosen point.
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(clients).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return clients;
    }

    @Test
    public void tagAClientThenItReadsBackTagged() throws IOException {
        String name = "Tag Me " + System.nanoTime();
        addOnServer(name, "0.0", "0.0");
        download();
        ClientNameActForRes clients = tag(name, 12.95, 77.6);
        // The screen finishes only after the server round trip, so waiting for it lets the stored
        // client be read afterwards.
        waitFor(clients::isFinishing);
        CustomerDataModel result = shadowOf(clients).getResultIntent().getParcelableExtra("cust_model");
        // The tag comes back as text: 12.95 reads as "12.95" and 77.6 as "77.6", both in the
        // result and in the database.
        assertEquals("12.95", result.getLatitude());
        assertEquals("12.95", stored(name).getLatitude());
        assertEquals("77.6", stored(name).getLongitude());
        // A new screen reads the database again, so "Re-tag" here shows the tag was stored and not
        // only held by the old screen.
        ClientNameActForRes again = openClients();
        assertEquals("Re-tag", text(row(again, LIST, rowOf(again, name)), R.id.selection_row_tag_textview));
    }

    @Test
    public void tagRefusedByTheServerLeavesTheClientUntagged() {
        download();
        // Client 9999 exists only in the local database, so the server refuses to tag it and
        // replies with the message checked below.
        db().addClientToDatabase(new CustomerDataModel(9999, "Unknown Shop", "X", "9100000099", "", "", "", "0.0", "0.0", "1", ""));
        ClientNameActForRes clients = tag("Unknown Shop", 12.95, 77.6);
        // The refusal arrives asynchronously, so the test waits for the AlertDialog before reading
        // its message view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Unknown client 9999", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(clients.isFinishing());
        // On refusal nothing is written: the stored latitude is still "0.0" and the screen stays
        // open.
        assertEquals("0.0", stored("Unknown Shop").getLatitude());
    }

    @Test
    public void pullToRefreshAppliesNewUpdatedAndRemovedClients() throws IOException {
        download();
        // Old Mill Supplies was closed on the server (Status 0) after this device stored it.
        CustomerDataModel closed = new CustomerDataModel(4, "Old Mill Supplies", "Joseph D", "9100000004", "", "13.028400, 77.589700", "", "77.5897", "13.0284", "1", "");
        // The client is stored locally as if it had been downloaded earlier, so the refresh has to
        // remove it, not merely never add it.
        db().addClientToDatabase(closed);
        String fresh = "Fresh Mart " + System.nanoTime();
        addOnServer(fresh, "12.96", "77.61");
        String place = "Green Leaf, " + System.nanoTime();
        // Re-tags client "2", whose row the final assertion reads as Green Leaf Stores, with a
        // place text made unique by nanoTime.
        ApiUtils.getAPIService("https://api.example/app/api/user/PostTagClient/").postToTagTheClient(place, "77.6245", "12.9352", "2", "101").execute();
        // Client 4 also gets a tag change on the server, and the refresh must still drop it from
        // the list.
        ApiUtils.getAPIService("https://api.example/app/api/user/PostTagClient/").postToTagTheClient("13.028400, 77.589700", "77.5897", "13.0284", "4", "101").execute();

        ClientNameActForRes clients = openClients();
        clients.onRefresh(); // the SwipeRefreshLayout's listener
        // The new client's row showing means the refresh has applied; the removal and re-tag
        // checks then read that updated list.
        waitFor(() -> rowOf(clients, fresh) >= 0);
        assertEquals(-1, rowOf(clients, "Old Mill Supplies"));
        assertEquals(place, text(row(clients, LIST, rowOf(clients, "Green Leaf Stores")), R.id.selection_location_textview_id));
    }

    @Test
    public void aRowReboundToAClientWithoutLandlineHidesTheLandline() {
        download();
        // A client with a null landline, added locally so a row can be bound for it after one for
        // a client that has a landline.
        db().addClientToDatabase(new CustomerDataModel(9998, "Quiet Corner", "Q", "9100000098", null, "12.97, 77.59", "", "77.59", "12.97", "1", ""));
        ClientNameActForRes clients = openClients();
        SearchView search = clients.findViewById(R.id.activity_business_add_products_searchview_id);
        search.setQuery("sunrise", false);
        // Each query change rebinds the same first row view. This checks that the landline layout
        // is hidden again for a client without one, not left visible from the earlier binding.
        assertEquals(View.VISIBLE, row(clients, LIST, 0).findViewById(R.id.landline_layout).getVisibility());
        search.setQuery("quiet", false);
        assertEquals(View.GONE, row(clients, LIST, 0).findViewById(R.id.landline_layout).getVisibility());
    }

    /**
     * Filters the list and taps its first row while a reload on resume has read the database in
     * the background, as AsyncTask does, but its result is not yet posted; returns the picked name.
     */
    private String pickDuringReload(ActivityController<? extends Activity> controller, String search) throws InterruptedException {
        Activity activity = controller.get();
        ((SearchView) activity.findViewById(R.id.activity_business_add_products_searchview_id)).setQuery(search, false);
        // The row view is taken before the reload, so the tap below goes to the row the user was
        // looking at.
        View first = row(activity, LIST, 0);
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is queued in this list instead of running, so the reload's background
        // step can be run at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Pausing and resuming the activity starts the reload.
        controller.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()); // the reload's loading dialog
        // The normal executor is restored before the captured work runs, so later AsyncTasks
        // behave as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The captured work runs on its own thread and is joined, so by the time of the tap the
        // database read has ended while the main looper has not yet run its result.
        Thread worker = new Thread(() -> background.forEach(Runnable::run));
        worker.start();
        worker.join();
        first.findViewById(R.id.row_layout).performClick();
        // Returns the picked name from "cust_model" so the caller can compare it with the filtered
        // row that was tapped.
        return shadowOf(activity).getResultIntent().<CustomerDataModel>getParcelableExtra("cust_model").getCustomerName();
    }

    @Test
    public void aReloadInTheBackgroundLeavesTheShownRowsAlone() throws InterruptedException {
        download();
        ActivityController<ClientNameActForRes> clients = Robolectric.buildActivity(ClientNameActForRes.class).setup();
        waitFor(() -> count(clients.get(), LIST) >= 3);
        // With the query "green" the first row is Green Leaf Stores, and the pick must still
        // return it while the reload's result is pending.
        assertEquals("Green Leaf Stores", pickDuringReload(clients, "green"));
        fixAt(12.9716, 77.5946);
        // Runs the same check on the nearby screen, which needs the fix set just above before it
        // lists anything.
        ActivityController<NearbyClients> nearby = Robolectric.buildActivity(NearbyClients.class).setup();
        waitFor(() -> count(nearby.get(), LIST) > 0);
        // the fix's address lookup ends first: its result closes the loading dialog
        waitFor(() -> !"NA".equals(((TextView) nearby.get().findViewById(R.id.activity_meeting_details_current_loc_address_id)).getText().toString()));
        assertEquals("Green Leaf Stores", pickDuringReload(nearby, "green"));
    }

    @Test
    public void nearbyWithGpsOffOpensTheSettingsUnblocked() {
        download();
        fixAt(12.9716, 77.5946);
        // The fix is set but the GPS provider is off, so the screen has to send the user to the
        // location settings.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NearbyClients nearby = Robolectric.buildActivity(NearbyClients.class).setup().get();
        // A wait that is true at once, used so the work the screen queued on start can run before
        // the checks.
        waitFor(() -> true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(nearby).getNextStartedActivityForResult().intent.getAction());
        // Every dialog ever shown must be closed, so no loading dialog is left blocking the screen
        // while settings are open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    private NearbyClients openNearby(double lat, double lng) {
        // The fix is set before the screen is built so the first lookup reads it; the wait ends
        // once any nearby client is listed.
        fixAt(lat, lng);
        NearbyClients nearby = Robolectric.buildActivity(NearbyClients.class).setup().get();
        waitFor(() -> count(nearby, LIST) > 0);
        return nearby;
    }

    @Test
    public void nearbyClientsListsThoseWithinTenWithDistanceAndReturnsThePick() {
        download();
        NearbyClients nearby = openNearby(12.9716, 77.5946);
        int sunrise = rowOf(nearby, "Sunrise Traders");
        // Distances are shown in kilometres with one decimal; a fix at 12.9716, 77.5946 is within
        // 50 m of Sunrise Traders, so it shows "0.0 Kms".
        assertEquals("0.0 Kms", text(row(nearby, LIST, sunrise), R.id.selection_distance_textview_id));
        assertEquals("5.2 Kms", text(row(nearby, LIST, rowOf(nearby, "Green Leaf Stores")), R.id.selection_distance_textview_id));
        // A pick from the nearby list is returned under "cust_model", just as from the full client
        // list.
        row(nearby, LIST, sunrise).findViewById(R.id.row_layout).performClick();
        CustomerDataModel picked = shadowOf(nearby).getResultIntent().getParcelableExtra("cust_model");
        assertEquals("Sunrise Traders", picked.getCustomerName());
    }

    @Test
    public void nearbyLeavesOutFarAndUntaggedClients() throws IOException {
        // Both names are unique to this run, so -1 below means these clients were left out, not
        // that they were never added.
        String far = "Far Away " + System.nanoTime();
        String untagged = "No Fix " + System.nanoTime();
        addOnServer(far, "13.09", "77.5946"); // 13.2 km: 8.2 miles, but past 10 km
        addOnServer(untagged, "0.0", "0.0");
        download();
        NearbyClients nearby = openNearby(12.9716, 77.5946);
        // Sunrise Traders is listed, which shows the screen did load before the two absences are
        // checked.
        assertTrue(rowOf(nearby, "Sunrise Traders") >= 0);
        assertEquals(-1, rowOf(nearby, far));
        assertEquals(-1, rowOf(nearby, untagged));
    }

    @Test
    public void pickAPurpose() {
        download();
        PurposeAddActForRes purposes = Robolectric.buildActivity(PurposeAddActForRes.class).setup().get();
        for (int i = 0; i < count(purposes, R.id.activity_purpose_recycleview_id); i++) {
            // Taps only the row whose text is "Payment collection", and the picker finishes with
            // its PurposeList under "purs_model".
            if (text(row(purposes, R.id.activity_purpose_recycleview_id, i), R.id.purpose_row_textview_id).equals("Payment collection")) {
                row(purposes, R.id.activity_purpose_recycleview_id, i).performClick();
            }
        }
        PurposeList picked = shadowOf(purposes).getResultIntent().getParcelableExtra("purs_model");
        assertEquals("Payment collection", picked.getPurpose());
    }

    private Dialog openQuantity(BusinessAddProducts products, String search) {
        // The product list must hold exactly 3 products before filtering, and each search term the
        // tests use leaves exactly one row.
        waitFor(() -> count(products, LIST) == 3);
        ((SearchView) products.findViewById(R.id.activity_business_add_products_searchview_id)).setQuery(search, false);
        assertEquals(1, count(products, LIST));
        // Tapping the product's card, not the row root, opens the quantity dialog, which is then
        // the latest dialog.
        row(products, LIST, 0).findViewById(R.id.product_list_cardview_id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickAProductWithQuantity() {
        // No download runs first, so the screen gets its 3 products on its own once the user is
        // signed in.
        signIn("101", "3");
        BusinessAddProducts products = Robolectric.buildActivity(BusinessAddProducts.class).setup().get();
        Dialog dialog = openQuantity(products, "filter");
        ((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_edittext_id)).setText("2");
        dialog.findViewById(R.id.select_qty_dialog_save_button_id).performClick();
        Intent result = shadowOf(products).getResultIntent();
        assertEquals("Filter cartridge", result.getStringExtra("PRODUCT_NAME"));
        // Every value comes back as a string extra: id "2", quantity "2" and price "1300.0".
        assertEquals("2", result.getStringExtra("PRODUCT_ID"));
        assertEquals("2", result.getStringExtra("QTY"));
        assertEquals("1300.0", result.getStringExtra("PRICE"));
    }

    @Test
    public void emptyQuantityIsRefused() {
        signIn("101", "3");
        BusinessAddProducts products = Robolectric.buildActivity(BusinessAddProducts.class).setup().get();
        Dialog dialog = openQuantity(products, "purifier");
        // With the quantity left empty, save only shows a toast and the screen does not finish.
        dialog.findViewById(R.id.select_qty_dialog_save_button_id).performClick();
        assertEquals("Please enter quantity", ShadowToast.getTextOfLatestToast());
        assertFalse(products.isFinishing());
    }

    @Test
    public void saveABusinessThenTheServiceUploadsAndClearsIt() throws IOException {
        download();
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        // The theme is set on the activity before setup, so the host is inflated with the
        // no-action-bar theme.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        SupportActivity host = controller.setup().get();
        // commitNow attaches BusinessFragment at once, so its views can be found through the host.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_support, new BusinessFragment()).commitNow();

        host.findViewById(R.id.fragment_business_client_name_edittext_id).performClick();
        Intent pickClient = shadowOf(host).getNextStartedActivityForResult().intent;
        ClientNameActForRes clients = Robolectric.buildActivity(ClientNameActForRes.class, pickClient).setup().get();
        waitFor(() -> rowOf(clients, "Sunrise Traders") >= 0);
        row(clients, LIST, rowOf(clients, "Sunrise Traders")).findViewById(R.id.row_layout).performClick();
        // Each picker's result is fed back to the host by hand, and the fragment receives it
        // through the host.
        shadowOf(host).receiveResult(pickClient, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());

        host.findViewById(R.id.fragment_business_add_product_button_id).performClick();
        Intent pickProduct = shadowOf(host).getNextStartedActivityForResult().intent;
        BusinessAddProducts products = Robolectric.buildActivity(BusinessAddProducts.class, pickProduct).setup().get();
        Dialog dialog = openQuantity(products, "service");
        ((AppCompatEditText) dialog.findViewById(R.id.select_qty_dialog_qty_edittext_id)).setText("3");
        dialog.findViewById(R.id.select_qty_dialog_save_button_id).performClick();
        shadowOf(host).receiveResult(pickProduct, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());

        host.findViewById(R.id.fragment_business_save_button_id).performClick();
        // Saving stores one business row locally; its stored timestamp is the reference the upload
        // must carry.
        assertEquals(1, db().getBusinessCount(false));
        String refNo = db().getBusinessFromDB(false).get(0).getStoredTimeStamp();
        // Save also starts BUsinessSaveService, and the test runs that service itself from the
        // captured intent.
        Intent upload = shadowOf(host).getNextStartedService();
        assertEquals(BUsinessSaveService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(BUsinessSaveService.class, upload).create().startCommand(0, 1);
        // The wait ends once getBusinessCount(true) reaches 0 after the service has run.
        waitFor(() -> db().getBusinessCount(true) == 0);
        // The server's log file, found under the server.dir system property, must show a
        // PostAddBusiness call that carries the reference.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("server.dir"), "server.log")));
        assertTrue(log.contains("PostAddBusiness") && log.contains(refNo));
    }
}
