/*
 * Lets the user enter a lead's name, mobile number, map-picked address and products, then submits
 * it through the presenter. onResume asks the presenter for the product list. The presenter
 * reports back through the AddLeadsView callbacks, which fill the shared product models. The
 * products dialog ticks flags on those models, and its button turns the ticks into JSON product
 * codes and a name list. Submit runs the check-in checks, then validate, then sends the fields
 * with the coordinates stored from the place picker. Failures come back as CommonFunc dialogs, and
 * success shows a toast and closes the screen.
 */
package com.jalrera.starcke.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.model.StatusDataModel;
import com.jalrera.starcke.mvp.presentor.AddLeadsPresentor;
import com.jalrera.starcke.mvp.presentorimp.AddLeadsPresentorImp;
import com.jalrera.starcke.mvp.views.AddLeadsView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AddLeadsView the presenter reports to and as the one click listener for the
 * products field, the submit button and the address field.
 */
public class AddLeadsAct extends SupportActivity implements AddLeadsView, View.OnClickListener {
    /**
     * Created lazily by showProgressDialog and set back to null on dismiss, so the first show
     * after each dismiss builds a new Dialog.
     */
    private Dialog dialogProgress = null;
    /**
     * Replaced in full, not appended, each time the status download succeeds.
     */
    private ArrayList<StatusDataModel> statusDataModelsGlobel = new ArrayList<>();
    /**
     * Shared by the dialog's adapter, which flips each model's selected flag in place, and by the
     * confirm handler, which reads those flags; because the flags live on the models, ticks
     * survive closing and reopening the dialog.
     */
    private ArrayList<ProductsDataModel> productsDataModelsGlobel = new ArrayList<>();
    private AddLeadsPresentor addLeadsPresentor = null;
    /**
     * JSON array text such as [{"ProductCode":...},{"ProductCode":...}] built on confirm, or empty
     * when nothing is ticked; it is passed as-is when the lead is submitted.
     */
    private String tempSelectedProductId = "";
    /**
     * Matched in onActivityResult to pick out the place picker's result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    /**
     * Kept as strings and parsed with Double.valueOf on submit; they stay "0.0" until a place is
     * picked.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The form is inflated into SupportActivity's content_support container, so the parent
        // frame and its toolbar stay in place around it.
        RelativeLayout contentFrameLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_add_imt_leads, contentFrameLayout);
        getSupportActionBar().setTitle("Add lead");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The presenter must exist before onResume runs, because onResume uses it to request the
        // products.
        addLeadsPresentor = new AddLeadsPresentorImp(this);

        // All three views route to this activity's onClick, which switches on the view id.
        findViewById(R.id.add_leads_leads_select_products).setOnClickListener(this);
        findViewById(R.id.add_leads_submit_button).setOnClickListener(this);
        findViewById(R.id.add_leads_lead_address).setOnClickListener(this);

        ((AppCompatEditText) findViewById(R.id.add_leads_lead_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears an error that validate left on the name field as soon as the user starts
                // editing it.
                if(((TextInputLayout) findViewById(R.id.add_leads_lead_name_input_id)).isErrorEnabled()) {
                    ((TextInputLayout) findViewById(R.id.add_leads_lead_name_input_id)).setErrorEnabled(false);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((AppCompatEditText) findViewById(R.id.add_leads_lead_mobile_no)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same clearing for the mobile field, so an error never lingers once typing
                // starts.
                if(((TextInputLayout) findViewById(R.id.add_leads_lead_mobile_no_input_id)).isErrorEnabled()) {
                    ((TextInputLayout) findViewById(R.id.add_leads_lead_mobile_no_input_id)).setErrorEnabled(false);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from the place picker, so the product list is
        // downloaded until it has arrived; once it has, the products and their selection stay.
        if(productsDataModelsGlobel.isEmpty())
        {
            addLeadsPresentor.reqODownloadBusinessProductsFromServer(this, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure: name, mobile empty,
     * mobile shorter than 5 characters, address, products. For example, a filled name with mobile
     * "1234" stops at the length check with "Please enter valid mobile no", and later fields are
     * not checked.
     */
    private boolean validate() {
        int viewId = 0;
        String message = null;
        TextInputLayout textInputLayout = null;
        if ((((AppCompatEditText) findViewById(R.id.add_leads_lead_name)).getText().toString().isEmpty())) {
            viewId = R.id.add_leads_lead_name;
            message = "Please enter lead name";
            textInputLayout = findViewById(R.id.add_leads_lead_name_input_id);
        }  else if ((((AppCompatEditText) findViewById(R.id.add_leads_lead_mobile_no)).getText().toString().isEmpty())) {
            viewId = R.id.add_leads_lead_mobile_no;
            message = "Please enter mobile no";
            textInputLayout = findViewById(R.id.add_leads_lead_mobile_no_input_id);
        } else if ((((AppCompatEditText) findViewById(R.id.add_leads_lead_mobile_no)).getText().toString().length() < 5)) {

            viewId = R.id.add_leads_lead_mobile_no;
            message = "Please enter valid mobile no";
            textInputLayout = findViewById(R.id.add_leads_lead_mobile_no_input_id);
        } else if ((((AppCompatEditText) findViewById(R.id.add_leads_lead_address)).getText().toString().isEmpty())) {
            viewId = R.id.add_leads_lead_address;
            message = "Please enter address";
            textInputLayout = findViewById(R.id.add_leads_lead_address_input_id);
        } else if ((((AppCompatEditText) findViewById(R.id.add_leads_leads_select_products)).getText().toString().isEmpty())) {
            viewId = R.id.add_leads_leads_select_products;
            message = "Please select products";
            textInputLayout = findViewById(R.id.add_leads_leads_select_products_input_id);
        }
        // A viewId of 0 means no branch fired; every failing branch sets a layout together with
        // viewId, so the else side always has a TextInputLayout to use.
        if (viewId == 0)
        {
            return true;
        }
        else
        {
            textInputLayout.setError(message);
            // Focus moves to the failing field so the user lands on what must be fixed.
            findViewById(viewId).requestFocus();
        }
        return false;
    }


    @Override
    public void showProgressDialog()
    {
        // One dialog is reused while it exists, and a call made while it is already showing does
        // nothing.
        if(dialogProgress == null)
        {
            dialogProgress = new Dialog(this);
            // Back presses cannot close it, so it stays up until dismissProgressDialog is called.
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogProgress.setContentView(R.layout.loaging_layout);
        }
        if(!dialogProgress.isShowing())
        {
            dialogProgress.show();
        }

    }

    @Override
    public void dismissProgressDialog()
    {
        if(dialogProgress != null)
        {
            if(dialogProgress.isShowing())
            {
                dialogProgress.dismiss();
            }
            // Dropping the reference makes the next showProgressDialog build a fresh dialog.
            dialogProgress = null;
        }
    }


    /**
     * Lists every downloaded product with a checkbox bound to the shared models, so a tick changes
     * the model at once. The button then turns the current ticks into tempSelectedProductId and a
     * comma-joined name list for the products field. Closing by back or by touching outside keeps
     * the ticks but leaves the field and tempSelectedProductId as they were.
     */
    private void ShowProductsDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.comm_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.products_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.products_dialog_buttton_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from scratch on every confirm, so products that were unticked drop out.
                tempSelectedProductId = "";
                JSONArray jSONArrayProductsId = new JSONArray();
                String productsName = "";
                boolean isFirst = true;
                for(int i = 0; i < productsDataModelsGlobel.size(); i++)
                {
                    if(productsDataModelsGlobel.get(i).isProductsSelected())
                    {
                        JSONObject jSONObjectProductsId = new JSONObject();
                        try {
                            jSONObjectProductsId.put("ProductCode", productsDataModelsGlobel.get(i).getProductID());
                            jSONArrayProductsId.put(jSONObjectProductsId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Names are joined with ", ": ticking A and C out of A, B, C gives "A, C"
                        // and an array holding two ProductCode objects.
                        if(isFirst)
                        {
                            isFirst = false;
                            productsName = productsDataModelsGlobel.get(i).getProductName();
                        }
                        else
                        {
                            productsName = productsName + ", " + productsDataModelsGlobel.get(i).getProductName();
                        }
                    }
                }
                // With nothing ticked, both the id string and the field become empty, and validate
                // then rejects the submit with "Please select products".
                if(jSONArrayProductsId.length() > 0)
                {
                    tempSelectedProductId = jSONArrayProductsId.toString();
                }
                else
                {
                    tempSelectedProductId = "";
                }
                ((AppCompatEditText) findViewById(R.id.add_leads_leads_select_products)).setText(productsName);
                ((TextInputLayout) findViewById(R.id.add_leads_leads_select_products_input_id)).setErrorEnabled(false);
                dialog.dismiss();
            }
        });
        ((AppCompatTextView) dialog.findViewById(R.id.products_dialog_textview_id)).setText("Select products");
        ((RecyclerView) dialog.findViewById(R.id.products_dialog_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) dialog.findViewById(R.id.products_dialog_recycleview_id)).setAdapter(new ProductsAdapter());
        dialog.show();
    }

    /**
     * Reads productsDataModelsGlobel directly rather than keeping its own list, so its row count
     * and contents follow that list.
     */
    public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ProductsAdapter()
        {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(AddLeadsAct.this).inflate(R.layout.products_dialod_row, parent, false);
            return new ProductsHolder(view);
        }
        public class ProductsHolder extends RecyclerView.ViewHolder
        {
            private AppCompatCheckBox appCompatCheckBox = null;
            private CardView cardView = null;
            public ProductsHolder(@NonNull View itemView)
            {
                super(itemView);
                appCompatCheckBox = itemView.findViewById(R.id.products_dialog_row_check_box_id);
                cardView = itemView.findViewById(R.id.products_dialog_row_cardview_id);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
        {
            ((ProductsHolder) holder).appCompatCheckBox.setText(""+productsDataModelsGlobel.get(holder.getAdapterPosition()).getProductName());
            // The checked state is set on every bind because a recycled row still shows the tick
            // of the row it held before.
            if(productsDataModelsGlobel.get(holder.getAdapterPosition()).isProductsSelected())
            {
                ((ProductsHolder) holder).appCompatCheckBox.setChecked(true);
            }
            else
            {
                ((ProductsHolder) holder).appCompatCheckBox.setChecked(false);
            }
            ((ProductsHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so the flag that flips belongs
                    // to the row now shown; the flag on the model, not the checkbox, is what the
                    // confirm button reads.
                    if(productsDataModelsGlobel.get(holder.getAdapterPosition()).isProductsSelected())
                    {
                        productsDataModelsGlobel.get(holder.getAdapterPosition()).setProductsSelected(false);
                        ((ProductsHolder) holder).appCompatCheckBox.setChecked(false);
                    }
                    else
                    {
                        productsDataModelsGlobel.get(holder.getAdapterPosition()).setProductsSelected(true);
                        ((ProductsHolder) holder).appCompatCheckBox.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return productsDataModelsGlobel.size();
        }
    }

    /**
     * Opens a date picker that starts at today with earlier days blocked, and writes the chosen
     * date into the given EditText as day/month/year with zero padding.
     */
    private void myDatePicker(final int viewId)
    {
        DateFormat df = new SimpleDateFormat("yyyy-mm-dd");
        Date startDate;
        startDate = new Date();
        df.format(startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(
                AddLeadsAct.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String currentDay = "" + dayOfMonth;
                        // DatePicker months are 0-based, hence the +1; for example, 5 March
                        // arrives as monthOfYear 2 and is written as 05/03/ followed by the year.
                        String currentMonth = "" + (monthOfYear+1);
                        if(dayOfMonth < 10)
                        {
                            currentDay = "0" + dayOfMonth;
                        }
                        if((monthOfYear+1) < 10)
                        {
                            currentMonth = "0" + (monthOfYear+1);
                        }
                        ((AppCompatEditText) findViewById(viewId)).setText(currentDay + "/" + currentMonth + "/" + year);
                        ((AppCompatEditText) findViewById(viewId)).clearFocus();
                    }
                }, year, month, day);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
        // The minimum is the current moment, so today can still be chosen but any earlier day
        // cannot.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

    }

    @Override
    public void afterLeadAddsuccess(String  message)
    {
        // Finishing after the toast returns the user to the previous screen.
        Toast.makeText(this, ""+message,Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void afterLeadAddFail(String message, String title, boolean isShowTryAgain)
    {
        // The presenter supplies the title, text and whether a try-again option appears; the
        // activity and the scroll view are passed on to CommonFunc.
        CommonFunc.commonDialog(this, title, message, isShowTryAgain, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
    }

    @Override
    public void afterStatusModelDownloadFail(String message, String title, boolean isShowTryAgain)
    {
        CommonFunc.commonDialog(this, title, message, isShowTryAgain, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
    }

    @Override
    public void afterProductsModelDownlodeFail(String message, String title, boolean isShowTryAgain)
    {
        CommonFunc.commonDialog(this, title, message, isShowTryAgain, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
    }

    @Override
    public void afterUpdateLeadSuccess(String  message)
    {

    }

    @Override
    public void afterUpdateLeadFail(String message, String title, boolean isShowTryAgain)
    {

    }

    @Override
    public void afterStatusModelDownlodeSuccess(ArrayList<StatusDataModel> statusDataModels)
    {
        // Clearing first means a repeated download replaces the statuses instead of duplicating
        // them.
        statusDataModelsGlobel.clear();
        statusDataModelsGlobel.addAll(statusDataModels);
        int size = statusDataModels.size();
        String[] statusNamesArray = new String[size];
        for(int i = 0; i < size; i++)
        {
            statusNamesArray[i] = statusDataModels.get(i).getStatus();
        }
        // A status success chains straight into the product download, the same request onResume
        // makes.
        addLeadsPresentor.reqODownloadBusinessProductsFromServer(this, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
    }

    @Override
    public void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsDataModels)
    {
        // The list then holds only the new models, so ticks made on earlier models no longer
        // appear in the dialog.
        productsDataModelsGlobel.clear();
        productsDataModelsGlobel.addAll(productsDataModels);
    }

    @Override
    public void onClick(View v)
    {
        String title = "";
        String message = "";
        switch (v.getId())
        {
            case R.id.add_leads_leads_select_products:
            {
                // Without products the dialog would have no rows, so the user is asked to refresh
                // instead.
                if(!productsDataModelsGlobel.isEmpty())
                {
                    ShowProductsDialog();
                }
                else
                {
                    title = getString(R.string.alert);
                    message = "Products not loaded please refresh the screen";
                    CommonFunc.commonDialog(this, title, message, false, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
                }
            }
            break;
            case R.id.add_leads_submit_button:
                {
                    // Submit passes three gates in order: the user has checked in, the check-in
                    // belongs to today, and validate succeeds. Each PreferenceUtils call receives
                    // the message and button text for its own failure case.
                    if(PreferenceUtils.getIsUserCheckedInManually(this, true, this, findViewById(R.id.add_leads_lead_name_scroolview_id), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
                        if(PreferenceUtils.isCheckInDataMatchTodayDate(this, null, true, this, findViewById(R.id.add_leads_lead_name_scroolview_id), getString(R.string.previous_day_not_check_out_message), getString(R.string.checkout_button_name))) {
                            if (validate()) {
                                // Uses the place picker's coordinates, or 0.0,0.0 when no place
                                // has been picked.
                                LatLng defaultLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                                // Sends the typed name, mobile number and address with the
                                // coordinates, the fixed "1" and null arguments, and the
                                // product-code JSON built in the products dialog.
                                addLeadsPresentor.reqToAddLeadsToTheServer(this, "1", ((AppCompatEditText) findViewById(R.id.add_leads_lead_name)).getText().toString(), ((AppCompatEditText) findViewById(R.id.add_leads_lead_mobile_no)).getText().toString(), ((AppCompatEditText) findViewById(R.id.add_leads_lead_address)).getText().toString(), defaultLocation, null, tempSelectedProductId, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
                            }
                        }
                    }
                }
            break;
            // Opens the map place picker with the stored maps key; the chosen place comes back in
            // onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
            case R.id.add_leads_lead_address:
                try
                {
                    Intent intent = new Intent(this, PlacePickMap.class);
                    intent.putExtra("GOOGLE_MAPS_KEY", PreferenceUtils.getGoogleAPIKey1(this));
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                }
                catch (Exception e)
                {
                    // Any exception while starting the picker is reported as Play services being
                    // unavailable.
                    title = getString(R.string.alert);
                    message = "Google play service is not available";
                    CommonFunc.commonDialog(this, title, message, false, this, findViewById(R.id.add_leads_lead_name_scroolview_id));
                }
            break;
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Stops presenter work when the screen leaves the foreground. onResume requests the
        // products again if they had not arrived.
        if(addLeadsPresentor != null)
        {
            addLeadsPresentor.reqTOStopMvp();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place picker's result is handled; other request codes fall through with no
        // effect.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 0 is returned if a coordinate extra is missing.
                double latitude = data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0);
                double longitude = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0);
                String address = String.valueOf(data.getStringExtra("PLACE_PICKER_ADDRESS"));
                ((AppCompatEditText) findViewById(R.id.add_leads_lead_address)).setText(address);
                // Stored as strings; submit parses them back with Double.valueOf.
                lat = String.valueOf(latitude);
                lng = String.valueOf(longitude);
                ((TextInputLayout) findViewById(R.id.add_leads_lead_address_input_id)).setErrorEnabled(false);
            }
            // A cancel only shows a toast, so the earlier address and coordinates stay in place.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(AddLeadsAct.this, "Cancelled",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
