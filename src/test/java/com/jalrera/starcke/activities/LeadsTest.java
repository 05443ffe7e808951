/*
 * Exercises the leads screens under Robolectric: the LeadsAct list and its search, and adding a
 * lead in AddLeadsAct through the place picker and product dialog. It also covers refusing an
 * empty name, and updating a lead then reading its history. Each screen reached by a click is
 * built from the intent the shadow recorded. After a save, a fresh LeadsAct is built, so what is
 * checked is the data the server stored.
 */
package com.jalrera.starcke.activities;

import static org.junit.Assert.assertEquals;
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
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LeadsTest extends AppTest {

    private LeadsAct openLeads(String userId, String roleId) {
        // Signs in before building the list, so the first load is made for that user, then waits
        // until at least one row has arrived.
        signIn(userId, roleId);
        LeadsAct leads = Robolectric.buildActivity(LeadsAct.class).setup().get();
        waitFor(() -> count(leads, R.id.fragment_leave_recycleview_id) > 0);
        return leads;
    }

    private int rowOf(Activity activity, String name) {
        // Unlike the claims lookup, this does not wait. It scans the rows present and returns -1
        // when none has that exact name, so callers wait on it or assert a non-negative result.
        for (int i = 0; i < count(activity, R.id.fragment_leave_recycleview_id); i++) {
            if (text(row(activity, R.id.fragment_leave_recycleview_id, i), R.id.jaldi_leads_row_name_id).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void leadsListLoadsAndSearchFiltersByName() {
        LeadsAct leads = openLeads("101", "3");
        assertTrue(rowOf(leads, "Kiran Bakery") >= 0);
        ((SearchView) leads.findViewById(R.id.fragment_leave_searchview)).setQuery("kiran", false);
        assertEquals(1, count(leads, R.id.fragment_leave_recycleview_id));
        ((SearchView) leads.findViewById(R.id.fragment_leave_searchview)).setQuery("no such lead", false);
        assertEquals(0, count(leads, R.id.fragment_leave_recycleview_id));
    }

    @Test
    public void managerSeesTheLeadsOfTheTeam() {
        // User 100 with role 2 also sees Kiran Bakery, the lead that user 101 lists.
        LeadsAct leads = openLeads("100", "2");
        assertTrue(rowOf(leads, "Kiran Bakery") >= 0);
    }

    @Test
    public void addLeadFromTheListThenItIsListed() {
        LeadsAct leads = openLeads("101", "3");
        // Check-in comes before adding, as in the empty-name test.
        checkIn();
        leads.findViewById(R.id.fragment_leave_add_leave_floatbutton).performClick();
        Intent next = shadowOf(leads).getNextStartedActivity();
        assertEquals(AddLeadsAct.class.getName(), next.getComponent().getClassName());
        AddLeadsAct add = Robolectric.buildActivity(AddLeadsAct.class, next).setup().get();

        ((AppCompatEditText) add.findViewById(R.id.add_leads_lead_name)).setText("Lotus \"Rx\" Pharmacy"); // quotes reach the server as typed
        ((AppCompatEditText) add.findViewById(R.id.add_leads_lead_mobile_no)).setText("9300000009");

        // Address through the place picker, from the device's fix.
        Application app = (Application) context();
        // The fine location permission and a last known GPS fix give the picker a starting
        // position without a live fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.95);
        fix.setLongitude(77.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        add.findViewById(R.id.add_leads_lead_address).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        PlacePickMap picker = Robolectric.buildActivity(PlacePickMap.class, pick).setup().get();
        // button1 confirms the shown position, which returns to the form as "latitude, longitude",
        // here "12.95, 77.6".
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("12.95, 77.6", ((AppCompatEditText) add.findViewById(R.id.add_leads_lead_address)).getText().toString());

        // Products from PostProductList, picked in the dialog.
        add.findViewById(R.id.add_leads_leads_select_products).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView products = dialog.findViewById(R.id.products_dialog_recycleview_id);
        // The dialog's adapter fills from PostProductList after it opens. Measuring and laying out
        // the list afterwards creates view holders, so position 1 can be clicked.
        waitFor(() -> products.getAdapter().getItemCount() == 3);
        products.measure(0, 0);
        products.layout(0, 0, 1080, 5000);
        products.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.products_dialog_row_cardview_id).performClick();
        dialog.findViewById(R.id.products_dialog_buttton_id).performClick();
        // Only the second product was picked, so the field holds just its name.
        assertEquals("Filter cartridge", ((AppCompatEditText) add.findViewById(R.id.add_leads_leads_select_products)).getText().toString());

        add.findViewById(R.id.add_leads_submit_button).performClick();
        waitFor(add::isFinishing);

        LeadsAct again = Robolectric.buildActivity(LeadsAct.class).setup().get();
        // The new lead is looked for in a freshly built list, and its name with quotes must come
        // back unchanged along with its mobile number.
        waitFor(() -> rowOf(again, "Lotus \"Rx\" Pharmacy") >= 0);
        assertEquals("9300000009", text(row(again, R.id.fragment_leave_recycleview_id, rowOf(again, "Lotus \"Rx\" Pharmacy")), R.id.jaldi_leads_row_mobile_id));
    }

    @Test
    public void emptyLeadNameIsRefusedWithTheCodesMessage() {
        signIn("101", "3");
        checkIn();
        AddLeadsAct add = Robolectric.buildActivity(AddLeadsAct.class).setup().get();
        // Submitting an empty form sets the error on the name's input layout and keeps the
        // activity open.
        add.findViewById(R.id.add_leads_submit_button).performClick();
        assertEquals("Please enter lead name", ((TextInputLayout) add.findViewById(R.id.add_leads_lead_name_input_id)).getError().toString());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void updateLeadThenHistoryShowsIt() {
        LeadsAct leads = openLeads("101", "3");
        int position = rowOf(leads, "Kiran Bakery");
        row(leads, R.id.fragment_leave_recycleview_id, position).findViewById(R.id.jaldi_leads_row_update_button_id).performClick();
        Intent next = shadowOf(leads).getNextStartedActivity();
        // The update button's start names the lead in its action.
        assertEquals("Kiran Bakery's Update lead", next.getAction());
        UpdateLead update = Robolectric.buildActivity(UpdateLead.class, next).setup().get();
        Spinner status = update.findViewById(R.id.update_lead_status_spinner_id);
        // Waits until all five statuses from the server are in the spinner before choosing one.
        waitFor(() -> status.getAdapter() != null && status.getAdapter().getCount() == 5);
        status.setSelection(2); // "Interested", StatusID 4: the server lists its statuses in its own order
        ((AppCompatEditText) update.findViewById(R.id.update_lead_remark_id)).setText("Call \"Ravi\" back\nnext week"); // as typed
        update.findViewById(R.id.update_lead_submit_button_id).performClick();
        waitFor(update::isFinishing);

        LeadsAct again = Robolectric.buildActivity(LeadsAct.class).setup().get();
        waitFor(() -> rowOf(again, "Kiran Bakery") >= 0);
        row(again, R.id.fragment_leave_recycleview_id, rowOf(again, "Kiran Bakery")).findViewById(R.id.jaldi_leads_row_history_button_id).performClick();
        ViewLeadHistory history = Robolectric.buildActivity(ViewLeadHistory.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The history must list at least two entries with this update at row 0. Its remark must
        // keep the quotes and the line break.
        waitFor(() -> count(history, R.id.fragment_leave_recycleview_id) >= 2);
        assertEquals("Interested", text(row(history, R.id.fragment_leave_recycleview_id, 0), R.id.jaldi_leads_his_row_status_id));
        assertEquals("Call \"Ravi\" back\nnext week", text(row(history, R.id.fragment_leave_recycleview_id, 0), R.id.jaldi_leads_his_row_remark_id));
    }
}
