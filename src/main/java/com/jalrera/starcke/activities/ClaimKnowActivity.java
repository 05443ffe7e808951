/*
 * Shows a travel-claim screen for one visit: it fills in the distance, computes a base amount from
 * distance times fare, and keeps a total field equal to that base plus an optional other-expense
 * figure. The user may attach at most one bill image from the gallery or the camera; the result
 * comes back through onActivityResult, is decoded by Glide, resized, Base64-encoded and stored in
 * the shared travelImageModels list that TravelImageAdapter shows, with an add-image entry kept at
 * the end. Pressing save runs check-in and network checks, then PostClaimDataToServer reads the
 * fields on the UI thread, posts them as a URL-encoded form in the background, and closes the
 * screen when the JSON reply has Success equal to 1. A single progress dialog field covers both
 * image loading and upload, and onStop cancels a pending upload and closes that dialog.
 */
package com.jalrera.starcke.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;
import com.jalrera.starcke.model.TravelImageModel;
import com.jalrera.starcke.utils.ImageUtility;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for submitting one claim; the static trigger and getter methods near the end let the
 * inner classes reach private members through an explicit activity reference.
 */
public class ClaimKnowActivity extends SupportActivity {

    /**
     * Backing list for TravelImageAdapter; it always starts with one add-image entry, and real
     * images are inserted at the front so that entry stays last.
     */
    private LinkedList < TravelImageModel >travelImageModels = new LinkedList <> ();
    /**
     * Created in setTheInitialPlaceholderImage and told to refresh whenever travelImageModels
     * changes.
     */
    private TravelImageAdapter travelImageAdapter = null;

    /**
     * Request codes that onActivityResult uses to route a returned result to the gallery or camera
     * handler.
     */
    private final int SELECT_FILE = 20;
    private final int REQUEST_CAMERA = 21;
    /**
     * Content URI the camera writes its photo to; kept in a field because onCaptureImageResult
     * reads the image from here rather than from the result intent.
     */
    private Uri uriCachedBuffer = null;
    /**
     * Visit details passed in by the launching intent; read when the screen is built and again for
     * nearly every field of the upload.
     */
    private ClaimsVisitDetailsDataModel claimsVisitDetailsDataModel = null;
    /**
     * Kept so onStop can cancel an upload that is still queued or running.
     */
    private PostClaimDataToServer postClaimDataToServer = null;
    /**
     * Loading dialog shared by image import and upload; null whenever no dialog is built.
     */
    private Dialog dialog = null;

    //_______________Overridden method start_________________
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app writes to uriCachedBuffer, so a screen recreated meanwhile reads it back.
        if (savedInstanceState != null) {
            uriCachedBuffer = savedInstanceState.getParcelable("uriCachedBuffer");
        }

        // The screen's own layout is inflated into the parent layout's content area, so the
        // toolbar comes from SupportActivity.
        RelativeLayout contentFrameLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_claim_know, contentFrameLayout);

        //----------------Back navigation handling
        getSupportActionBar().setTitle(getIntent().getAction());
        // Up arrow and toolbar navigation both go through onBackPressed, so they behave like the
        // system back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        //---------binding the views and data with the xml
        claimsVisitDetailsDataModel = getIntent().getParcelableExtra("ClaimsVisitDetailsDataModel");
        AppCompatTextView appCompatTextView = null;
        // With no company name the header falls back to the text "Check out".
        if (claimsVisitDetailsDataModel.getCompanyName() != null) {
            appCompatTextView = findViewById(R.id.activity_claim_know_company_name_id);
            appCompatTextView.setText("" + claimsVisitDetailsDataModel.getCompanyName());
        } else {
            appCompatTextView = findViewById(R.id.activity_claim_know_company_name_id);
            appCompatTextView.setText("Check out");
        }

        System.out.println("jjjjjjjjjjjjjjj-----A------------"+ new Gson().toJson(claimsVisitDetailsDataModel));

        //---------------date comes as a separate intent extra
        System.out.println("jjjjjjjjjjjjjjj------B-----------"+ getIntent().getStringExtra("date"));
        appCompatTextView = findViewById(R.id.activity_claim_know_date_id);
        appCompatTextView.setText("" + getIntent().getStringExtra("date"));

        appCompatTextView = findViewById(R.id.activity_claim_know_kms_id);
        appCompatTextView.setText("" + claimsVisitDetailsDataModel.getDistanceTravelled() + " kms");

        // Distance arrives as text and is trimmed before parsing; for example "12.5" at a base
        // fare of 4.0 gives 50.0.
        double amount = Double.valueOf(claimsVisitDetailsDataModel.getDistanceTravelled().trim()) * claimsVisitDetailsDataModel.getBaseFare();

        // Rounded to one decimal place with half-up rounding, e.g. 9.75 becomes 9.8; this value is
        // final so the watcher below can reuse it.
        final BigDecimal baseAmount = new BigDecimal(amount).setScale(1, BigDecimal.ROUND_HALF_UP);

        // Both the amount and the total start at the base amount; only the total changes as other
        // expenses are typed.
        AppCompatEditText appCompatEditText = findViewById(R.id.activity_claim_know_amount_editetxt_id);
        appCompatEditText.setText("" + baseAmount);

        // The total field is read back as the Amount sent to the server, so it must always reflect
        // base plus other expenses.
        appCompatEditText = findViewById(R.id.activity_claim_know_total_editetxt_id);
        appCompatEditText.setText("" + baseAmount);

        //---other expens watcher
        AppCompatEditText otherAppCompatEditText = findViewById(R.id.activity_claim_know_other_editetxt_id);
        // Recomputes the total on every edit of the other-expense field.
        otherAppCompatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A lone "." is skipped so a user starting a decimal does not hit a number parse;
                // such input, like an empty field, resets the total to the base amount.
                if(!charSequence.toString().isEmpty()){
                    if(!charSequence.toString().equals("") && !charSequence.toString().equals(".")){
                        // The field is re-read rather than using charSequence; both hold the same
                        // text at this point.
                        double otherAmount = Double.parseDouble(((AppCompatEditText) findViewById(R.id.activity_claim_know_other_editetxt_id)).getText().toString());
                        // Summed as doubles, so the total shows Java's double formatting: base 9.8
                        // plus other 5 gives "14.8".
                        double totalAmount = otherAmount+Double.parseDouble(""+baseAmount);
                        AppCompatEditText appCompatEditText = findViewById(R.id.activity_claim_know_total_editetxt_id);
                        appCompatEditText.setText(""+totalAmount);
                    }else{
                        // Reached when the text is only "." – total falls back to the base amount.
                        AppCompatEditText appCompatEditText = findViewById(R.id.activity_claim_know_total_editetxt_id);
                        appCompatEditText.setText(""+baseAmount);
                    }

                }else{
                    // Clearing the field restores the total to the bare base amount.
                    AppCompatEditText appCompatEditText = findViewById(R.id.activity_claim_know_total_editetxt_id);
                    appCompatEditText.setText(""+baseAmount);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //-----------------Button trigger
        findViewById(R.id.activity_claim_save_button_id).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submission requires the user to be checked in; the helper is given the
                    // scroll view and strings so it can prompt for check-in when it returns false.
                    Boolean statusOfCheckedIn = PreferenceUtils.getIsUserCheckedInManually(ClaimKnowActivity.this, true, ClaimKnowActivity.this, findViewById(R.id.activity_claim_know_scrool_view_id),
                        getString(R.string.please_check_in), getString(R.string.checkin_button_name));

                    // The Boolean result is unboxed here.
                    if (statusOfCheckedIn) {
                        if (NetworkUtils.checkInternetAndOpenDialog(ClaimKnowActivity.this, ClaimKnowActivity.this, findViewById(R.id.activity_claim_know_scrool_view_id))) {
                            // A fresh task is created for each press, since an AsyncTask can run
                            // only once; the field keeps the latest one for onStop.
                            postClaimDataToServer = new PostClaimDataToServer();
                            postClaimDataToServer.execute();
                        }
                    }
                }
            });

        setTheInitialPlaceholderImage();

    }

    @Override
    public final void onStop() {
        super.onStop();
        // A task still queued or running is cancelled, which keeps onPostExecute from running
        // after the screen is stopped.
        if (postClaimDataToServer != null && (postClaimDataToServer.getStatus() == AsyncTask.Status.RUNNING || postClaimDataToServer.getStatus() == AsyncTask.Status.PENDING)) {
            postClaimDataToServer.cancel(true);
        }
        // Closes any loading dialog, including one left open by an image import.
        dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera target URI survives the activity being recreated while the camera
        // app is in front.
        outState.putParcelable("uriCachedBuffer", uriCachedBuffer);
    }

    /**
     * Lists travelImageModels horizontally; the entry flagged as an add-image button shows a plus
     * icon and opens the picker, every other entry shows its bitmap and a delete control.
     */
    public class TravelImageAdapter extends RecyclerView.Adapter < TravelImageAdapter.TravelImageHolder >
    {
        private TravelImageAdapter() {
        }

        /**
         * Holds the image, its delete icon and a caption that onBindViewHolder always hides.
         */
        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView = null;
            public AppCompatImageView deleteImageView = null;
            public AppCompatTextView imageCaption = null;

            public TravelImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteImageView = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
                imageCaption = itemView.findViewById(R.id.fragment_travel_image_row_image_caption_id);
            }
        }


        // This method inflates the layout and return holder
        @Override
        public TravelImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(ClaimKnowActivity.this).inflate(R.layout.fragment_meetst_image_row, parent, false);
            return new TravelImageHolder(view);
        }

        // Bridge between model and view
        @Override
        public void onBindViewHolder(TravelImageHolder holder, int position) {
            //----check if it is addImage
            if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                // The delete control is hidden on the add-image entry, so that entry cannot be
                // removed through the list.
                holder.deleteImageView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(ClaimKnowActivity.this, R.drawable.ic_add_image));
            } else {
                holder.deleteImageView.setVisibility(View.VISIBLE);
                // Image entries show the already resized bitmap kept in the model.
                holder.imageView.setImageBitmap(travelImageModels.get(holder.getAdapterPosition()).getBitmap());
            }
            //------triggers
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not bind time, so it stays right after
                    // rows are removed.
                    if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                        //-------opening camera and gallery
                        if (travelImageModels.size() < 2) {
                            //------only one image besides the add button
                            triggerSelectUploadImage(ClaimKnowActivity.this);
                        } else {
                            // A size of two or more means one image plus the add entry is already
                            // present, so a second image is refused.
                            Toast.makeText(ClaimKnowActivity.this, "Max image upload is 1", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the tapped image; the add entry stays, letting the user pick a new
                    // image.
                    travelImageModels.remove(holder.getAdapterPosition());
                    // A full refresh rebinds every row so each listener sees the new positions.
                    notifyDataSetChanged();
                }
            });

            // hide caption text
            holder.imageCaption.setVisibility(View.GONE);

        }

        // Return the size of your itemsData (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Count includes the add-image entry, so it is never below one once set up.
            return travelImageModels.size();
        }
    }

    /**
     * Uses the raw AsyncTask type, so doInBackground receives and returns plain Objects and the
     * result is cast to String in onPostExecute.
     */
    public class PostClaimDataToServer extends AsyncTask {

        /**
         * Filled in onPreExecute on the UI thread and read in doInBackground, which must not touch
         * views.
         */
        public String userId = null;
        public String meetingId = null;
        /**
         * Stays empty when no image is attached; otherwise holds the Base64 strings joined by
         * commas.
         */
        public String attachment = "";
        public String otherExpenses = null;
        public String amount = null;
        /**
         * Defaults to empty so the escaping in doInBackground always has a non-null string.
         */
        public String remarks = "";

        private PostClaimDataToServer() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so the user cannot interact until onPostExecute or
            // onStop closes it.
            showProgressDialog();

            //------- read the arraylist and make one comma separated string
            userId = PreferenceUtils.getUserIdFromThePreference(ClaimKnowActivity.this);
            // The meeting id comes from the visit details passed into the activity.
            meetingId = getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getMeetingID();

            // More than one entry means at least one real image beside the add-image entry.
            if (getTravelImageModels(ClaimKnowActivity.this).size() > 1) {
                //--remove the last entry which is addImageButton
                ArrayList < TravelImageModel >travelImageModelsForUpload = new ArrayList <> ();
                // Copies every entry except the add-image one; the raw list needs casts.
                for (int i = 0; i < getTravelImageModels(ClaimKnowActivity.this).size(); i++) {
                    if (!((TravelImageModel) getTravelImageModels(ClaimKnowActivity.this).get(i)).isAddImageButton()) {
                        travelImageModelsForUpload.add((TravelImageModel) getTravelImageModels(ClaimKnowActivity.this).get(i));
                    }
                }

                // First image sets the string and later ones are appended after a comma: two
                // images A and B give "A,B".
                for (int i = 0; i < travelImageModelsForUpload.size(); i++) {
                    // The size check makes a single image be assigned directly even if attachment
                    // were already filled.
                    if (travelImageModelsForUpload.size() == 1 || attachment.isEmpty()) {
                        attachment = travelImageModelsForUpload.get(i).get_b64String();
                    } else {
                        attachment = attachment + "," + travelImageModelsForUpload.get(i).get_b64String();
                    }
                }
            }

            /*-----other expense*/
            AppCompatEditText appCompatEditText = findViewById(R.id.activity_claim_know_other_editetxt_id);
            // Both amounts are sent as the text shown, e.g. other "5" and total "14.8".
            otherExpenses = appCompatEditText.getText().toString();
            appCompatEditText = findViewById(R.id.activity_claim_know_total_editetxt_id);
            amount = appCompatEditText.getText().toString();

            // Remarks are read only when typed, otherwise the empty default stays.
            if (!((AppCompatEditText) findViewById(R.id.activity_claim_know_remark_editetxt_id)).getText().toString().isEmpty()) {
                appCompatEditText = findViewById(R.id.activity_claim_know_remark_editetxt_id);
                remarks = appCompatEditText.getText().toString();
            }
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Form fields for the claim; every value must be non-null because URLEncoder is
            // applied to each one.
            HashMap < String, String >hm = new HashMap <> ();

            hm.put("UserId", userId);
            hm.put("MeetingID", meetingId);
            hm.put("Attachment", attachment);
            hm.put("OtherExpenses", otherExpenses);
            hm.put("Amount", amount);

            // Backslashes are doubled before quotes are escaped; reversing the order would double
            // the backslashes added for quotes. Example: a"b becomes a\"b, and a\b becomes a\\b.
            String remarkWithQuotes = remarks.replace("\\", "\\\\");
            remarkWithQuotes = remarkWithQuotes.replace("\"", "\\\"");
            hm.put("Remarks", remarkWithQuotes);
            // Coordinates, distance, date and travel mode are sent straight from the visit details
            // passed in.
            hm.put("StartLatitude", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getStartLatitude());
            hm.put("StartLongitude", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getStartLongitude());
            hm.put("EndLatitude", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getEndLatitude());
            hm.put("EndLongitude", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getEndLongitude());

            // A missing (null) start or end location is sent as "". Quotes and backslashes are
            // escaped the same way as remarks.
            String startLocation = (getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getStartLocation() == null ? "" : getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getStartLocation()).replace("\\", "\\\\");
            startLocation = startLocation.replace("\"", "\\\"");
            hm.put("StartLocation", startLocation);

            String endLocation = (getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getEndLocation() == null ? "" : getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getEndLocation()).replace("\\", "\\\\");
            endLocation = endLocation.replace("\"", "\\\"");
            hm.put("EndLocation", endLocation);

            hm.put("DistanceTravelled", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getDistanceTravelled());
            hm.put("OnDate", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getOnDate());
            hm.put("ModeOfTravel", getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getModeOfTravel());
            // Numeric id and base fare are sent as their String.valueOf text.
            hm.put("MotID", String.valueOf(getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getMotID()));
            hm.put("MotBaseFare", String.valueOf(getClaimsVisitDetailsDataModel(ClaimKnowActivity.this).getBaseFare()));

            System.out.println("yyyyyyyyyyyyy-------PostClaimDataToServer--doInBackground---------" + hm.toString());
            // Returns the raw body text, or "" when the call fails or the status is not 200.
            return postAddClaims(hm);
        }

        @Override
        public final void onPostExecute(Object response) {
            // Runs on the UI thread, so it may close the dialog and show toasts.
            super.onPostExecute(response);
            dismissProgressDialog();

            // The cast is safe because doInBackground always returns a String.
            String res = (String) response;
            System.out.println("yyyyyyyyyyyyy-------PostClaimDataToServer-----------" + res);

            //----------parse the json response
            try {
                // An empty or non-JSON response throws JSONException, which is caught here, so the
                // screen stays open with an error. A Success value other than 1 also leaves it open,
                // with the server's message.
                JSONObject jsonObject = new JSONObject((String) response);
                int success = jsonObject.getInt("Success");
                if (success == 1) {
                    Toast.makeText(ClaimKnowActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ClaimKnowActivity.this, "" + jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ClaimKnowActivity.this, getString(R.string.internalError), Toast.LENGTH_SHORT).show();
            }

        }

    }

    //_____________Private method start_____________
    private void selectUploadImage() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button opens the gallery and the negative one opens the camera; each checks
        // its permissions first.
        builder.setTitle("Upload bills");
        builder.setMessage("Select source");

        // add the buttons
        builder.setPositiveButton("Gallary", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Without storage permission the helper dialog asks for it, and the picker is not
                // opened.
                if (PermissionUtils.checkStoragePermission(ClaimKnowActivity.this)) {
                    triggerOpenGallery(ClaimKnowActivity.this);
                } else {
                    //-----open the dialog for grant permission
                    PermissionUtils.openPermissionDialog(ClaimKnowActivity.this, "Please grant storage permission");
                }
            }
        });

        // Camera needs both camera and storage permission, checked together.
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The message shown when either permission is missing still mentions storage only.
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(ClaimKnowActivity.this)) {
                    triggerOpenCamera(ClaimKnowActivity.this);
                } else {
                    //-----open the dialog for grant permission
                    PermissionUtils.openPermissionDialog(ClaimKnowActivity.this, "Please grant storage permission");
                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Camera path used by the picker dialog: it creates an empty MediaStore entry and asks the
     * camera app to write the full-size photo into it.
     */
    private void opencamera() {
        //define the contentValues
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        // The description holds the current Unix time in seconds.
        values.put(MediaStore.Images.Media.DESCRIPTION, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

        //provide theURI to put in the image in the store
        uriCachedBuffer = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //then put the image in the store
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the photo is read from uriCachedBuffer later, not from the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        //------then start the intent
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    /**
     * Opens any app that can supply an image; the chosen item's URI comes back in the result
     * intent.
     */
    private void openGalary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // GET_CONTENT lets the user pick from any content provider, not only the gallery.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // A chooser is forced so the user picks the source app each time.
        startActivityForResult(Intent.createChooser(intent, "Select file"), SELECT_FILE);
    }

    /**
     * The intent is ignored; the photo was written to uriCachedBuffer by the camera app.
     */
    private void onCaptureImageResult(Intent data) {
        // Relies on uriCachedBuffer being set by opencamera or restored in onCreate after
        // recreation.
        loadImageFromUri(uriCachedBuffer);
    }

    /**
     * The gallery result carries the selected image's URI as its data.
     */
    private void onSelectFromGalleryResult(Intent data) {
        // Reads the picked image from the returned data URI.
        loadImageFromUri(data.getData());
    }

    /**
     * Decodes either source's URI through Glide and hands the bitmap on; the loading dialog opened
     * in onActivityResult closes in addattachmentImageToLinkedList or onLoadFailed.
     */
    private void loadImageFromUri(Uri uri) {
        // Glide decodes off the main thread and calls back on it, so the list and adapter can be
        // changed in the callback.
        Glide.with(this).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Only a delivered bitmap is resized and added; nothing else is done otherwise.
                if (resource != null) {
                    // Resized with a size argument of 400 before it is encoded and shown.
                    resource = ImageUtility.getResizedBitmap(resource, 400);
                    triggerAddAttachmentImage(ClaimKnowActivity.this, resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Closes the dialog opened in onActivityResult when the image cannot be read.
                dismissProgressDialog();
            }
        });
    }

    private void openCamera() {

        uriCachedBuffer = null;
        //-------time stamp as file name
        uriCachedBuffer = ImageUtility.saveImageInCachaFolder("" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), ClaimKnowActivity.this);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    /**
     * Encodes the bitmap for upload and keeps the bitmap for display in the same model entry.
     */
    private void addattachmentImageToLinkedList(Bitmap bitmap) {
        String b64 = ImageUtility.convertImageToBase64(bitmap, ClaimKnowActivity.this);
        // Added at the front so the add-image entry stays last in the list.
        travelImageModels.addFirst(new TravelImageModel(b64, bitmap, false));
        //--refresh the recyclerView
        travelImageAdapter.notifyDataSetChanged();
        // Ends the loading state that onActivityResult started.
        dismissProgressDialog();
    }

    /**
     * Resets the image list to the single add-image entry and attaches a fresh adapter to the
     * horizontal list.
     */
    private void setTheInitialPlaceholderImage() {
        // Clearing first means calling this again leaves exactly one add entry.
        travelImageModels.clear();
        // Null Base64 and bitmap are fine here because the add entry is drawn with an icon and
        // skipped on upload.
        travelImageModels.add(new TravelImageModel(null, null, true));
        travelImageAdapter = new TravelImageAdapter();
        RecyclerView recyclerView = findViewById(R.id.activity_claim_know_recycleview_id);
        // Horizontal, not reversed, so the add entry appears at the right end.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ClaimKnowActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(travelImageAdapter);
    }

    private Bitmap uriToBitmap(Uri selectedFileUri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the parameters as a form-encoded POST and returns the concatenated body; any exception
     * is printed and an empty string is returned, which onPostExecute then reports as an error.
     */
    private static String performPostCall(String requestURL, HashMap < String, String > postDataParams) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);
            // The connection is wrapped by Firebase Performance so the request is recorded.
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Read and connect timeouts are both 60 seconds.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The body is written as UTF-8 and the writer is closed before the response code is
            // read, so the request is complete.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            // Getting the status code waits for the server's reply.
            int responseCode = conn.getResponseCode();

            // Only a 200 reply is read; other statuses leave the response empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, which still parses as JSON.
                    response += line;
                }
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "" on failure or a non-200 status, never null.
        return response;
    }

    /**
     * Builds key=value pairs joined by "&", each side URL-encoded in UTF-8; HashMap order is
     * unspecified, so the field order may vary.
     */
    public static String getPostDataString(HashMap < String, String > params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // The first pair gets no leading "&", so two entries give "a=1&b=2".
        for (Map.Entry < String, String > entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            // Encoding turns a space into "+" and a comma in the attachment into "%2C".
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value makes URLEncoder throw, which reaches performPostCall's catch and gives
            // an empty response.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Builds the dialog on first use and shows it only when hidden, so repeated calls never stack
     * dialogs.
     */
    public void showProgressDialog() {
        // A null field means no dialog exists yet, either at start or after a dismiss.
        if (dialog == null) {
            dialog = new Dialog(this);
            // Back cannot close it; only dismissProgressDialog ends it.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        // Calling show again while visible would be redundant.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Safe to call repeatedly or with no dialog; the field is cleared so the next show builds a
     * new one.
     */
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared so a later showProgressDialog creates a fresh dialog.
            dialog = null;
        }
    }
    //___________Overriding method start_________
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored and no dialog is
        // shown.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Shown before the image is decoded; the load callbacks close it later.
            showProgressDialog();
            //----for gallery
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            }
            //----for camera
            if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }
    }

    //----------Set and Get start ____________
    public static String postAddClaims(HashMap < String, String >claimParams) {
        // Claims endpoint that receives the form built in doInBackground.
        String url = "https://service.example/app/api/user/PostAddClaims/";
        return performPostCall(url, claimParams);

    }

    /**
     * Gives the inner task access to the visit details through the outer instance it holds.
     */
    public static ClaimsVisitDetailsDataModel getClaimsVisitDetailsDataModel(ClaimKnowActivity claimKnowActivity) {
        return claimKnowActivity.claimsVisitDetailsDataModel;
    }

    /**
     * Returns the live list as a raw type, so callers cast each element to TravelImageModel.
     */
    public static LinkedList getTravelImageModels(ClaimKnowActivity claimKnowActivity) {
        return claimKnowActivity.travelImageModels;
    }

    public static PostClaimDataToServer getPostClaimDataToServer(ClaimKnowActivity claimKnowActivity) {
        return claimKnowActivity.postClaimDataToServer;
    }

    public static PostClaimDataToServer setPostClaimDataToServer(ClaimKnowActivity claimKnowActivity, PostClaimDataToServer postClaimDataToServerPara) {
        claimKnowActivity.postClaimDataToServer = postClaimDataToServerPara;
        return claimKnowActivity.postClaimDataToServer;
    }

    //----Triggered from TravelImageAdapter
    public static void triggerSelectUploadImage(ClaimKnowActivity con) {
        // Adapter click path into the private source picker.
        con.selectUploadImage();
    }
    //-------opening camera
    public static void triggerOpenCamera(ClaimKnowActivity con) {
        con.opencamera();
    }
    //-----opening gallery
    public static void triggerOpenGallery(ClaimKnowActivity con) {
        con.openGalary();
    }

    //----add in linkedlist
    public static void triggerAddAttachmentImage(ClaimKnowActivity con, Bitmap bitmapPara) {
        // Called from the Glide callback to store the resized image and refresh the list.
        con.addattachmentImageToLinkedList(bitmapPara);
    }

}
