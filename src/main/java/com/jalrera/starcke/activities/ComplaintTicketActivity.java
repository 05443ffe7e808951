/*
 * Runs a complaint screen: the user picks an issue subject from a spinner, can attach gallery
 * images, and on submit the subject is validated and an email chooser opens. The email carries the
 * chosen images and the app database file when it exists, plus a body with device, app version and
 * user details. Picked images are turned into file paths through a MediaStore lookup in
 * onActivityResult, and sendEmail reads those paths later. A second image flow feeds bitmaps from
 * the gallery or camera, via Glide, into a horizontal RecyclerView whose list always ends with an
 * add-image tile. The static wrappers let the inner adapter and dialog listeners reach private
 * members, and one progress dialog field is shared by the show and dismiss helpers.
 */
package com.jalrera.starcke.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.model.IssueTypeDataModel;
import com.jalrera.starcke.model.TravelImageModel;
import com.jalrera.starcke.mvp.presentor.ComplaintTicketPresentor;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ImageUtility;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Extends SupportActivity and inflates its own layout into the base layout's content area, so it
 * relies on the base class for the toolbar and action bar.
 */
public class ComplaintTicketActivity extends SupportActivity implements View.OnClickListener {

    public Button attachmentButton;
    public TextView attachmentTextView;
    /**
     * Request code for the multi-select picker that openFolder starts; onActivityResult acts only
     * on results with this code.
     */
    private static final int PICK_FROM_GALLERY = 101;
    private String imagePath;
    /**
     * Absolute file paths resolved from picked images. The list is cleared each time the
     * attachment button is pressed, so a new pick replaces earlier ones, and sendEmail turns each
     * entry into an attachment.
     */
    private List<String> imagePathList = new ArrayList<>();
    /**
     * Request codes for the single-image gallery picker and the camera capture in the thumbnail
     * flow.
     */
    private final int SELECT_FILE = 20;
    private final int REQUEST_CAMERA = 21;
    public String emailBody = "";
    public String appVersionName = "";
    public Integer appVersionCode = 0;
    /**
     * Output URI given to the camera intent. It is kept in a field because the camera app writes
     * the photo to this URI and the result intent need not carry it, so the capture handler reads
     * it back from here.
     */
    private Uri uriCachedBuffer = null;
    /**
     * Created lazily by showProgressDialog and set back to null by dismissProgressDialog, so the
     * next show builds a fresh dialog.
     */
    private Dialog dialog = null;

    /**
     * Backing list for ComplaintsImageAdapter. A placeholder entry flagged as the add-image button
     * sits at the end, and new bitmaps are added at the front so that placeholder stays last.
     */
    private LinkedList<TravelImageModel> travelImageModels = new LinkedList<>();
    private ComplaintsImageAdapter complaintsImageAdapter = null;
    private ComplaintTicketPresentor issueApplyPresentor = null;
    private ArrayList<IssueTypeDataModel> issueTypeDataModels = new ArrayList<>();
    public LabelledSpinner issueTypeSpinner = null;
    /**
     * Text of the spinner's current item. validate checks it, and sendEmail puts it in both the
     * subject and the body.
     */
    public String selectedSubject = "";
    public String userMessage = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because the content_support container and the toolbar
        // used below come from the base layout.
        super.onCreate(savedInstanceState);
        RelativeLayout fl = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_complaint_ticket, fl);
        getSupportActionBar().setTitle("Complaints");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.complaint_ticket_submt_button_id).setOnClickListener(this);
        attachmentButton = findViewById(R.id.btAttachment);
        attachmentTextView = findViewById(R.id.tvAttachment);

        issueTypeSpinner = findViewById(R.id.complaint_ticket_issue_type_spinner_id);
        // Seeds selectedSubject from position 0 so validate has a value even if the user never
        // touches the spinner; if that first item is "--Select--", submission is refused until a
        // real choice is made.
        issueTypeSpinner.setSelection(0);
        selectedSubject = issueTypeSpinner.getSpinner().getSelectedItem().toString();
        issueTypeSpinner.setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                // Restores the accent colour, undoing the red that validate sets on a rejected
                // subject.
                issueTypeSpinner.setColor(R.color.colorAccent);
                selectedSubject = issueTypeSpinner.getSpinner().getSelectedItem().toString();
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {
            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.checkStoragePermission(ComplaintTicketActivity.this)) {
                    // The old paths are dropped before the picker opens, so cancelling the picker
                    // also leaves no attachments.
                    ComplaintTicketActivity.getImagePathList(ComplaintTicketActivity.this).clear();
                    openFolder();
                } else {
                    PermissionUtils.openPermissionDialog(ComplaintTicketActivity.this, "Please grant Storage Permission");
                }
            }
        });
    }

    public void openFolder() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images as ClipData; onActivityResult
        // handles both that case and the single-URI case.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_GALLERY);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker usually returns no intent. Any result without data is ignored,
        // whatever its request code.
        if (null == data) {
            return;
        }
        if (requestCode == PICK_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // Multi-select results come as ClipData, single picks as getData. For example, three
            // chosen images give the text " 3 images have been attached." and three path lookups.
            // The count shown is the number of items returned, even if some lookups add nothing.
            if (data.getClipData() != null) {
                int itemcount = data.getClipData().getItemCount();
                attachmentTextView.setText(" " + itemcount + " images have been attached.");
                attachmentTextView.setVisibility(View.VISIBLE);
                for (int i = 0; i < itemcount; i++) {
                    getImageFilePath(data.getClipData().getItemAt(i).getUri());
                }
            } else {
                getImageFilePath(data.getData());
                attachmentTextView.setText(" An image has been attached");
                attachmentTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (data.getData() != null) {
                Uri mImageUri = data.getData();
                String path = mImageUri.getPath();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (issueApplyPresentor != null) {
            issueApplyPresentor.reqToApplyIssueOnStop();
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener; nothing is sent unless a
        // subject passes validate.
        if (v.getId() == R.id.complaint_ticket_submt_button_id) {
            if (validate()) {
                sendEmail();
            }
        }
    }

    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes showProgressDialog create a new dialog next time, not reuse
            // a dismissed one.
            dialog = null;
        }
    }

    /**
     * Returns the live field, not a copy, so clear() on the result empties the activity's own
     * list.
     */
    public static List getImagePathList(ComplaintTicketActivity complaintTicketActivity) {
        return complaintTicketActivity.imagePathList;
    }

    /**
     * Takes the text after the last ':' in the URI path as a MediaStore image id. For example, a
     * path "/document/image:57" gives "57", which is queried as _ID = 57 in external images; the
     * DATA column of the first row is then appended. When no row matches, nothing is added. A path
     * without ':' is used whole as the id.
     */
    private void getImageFilePath(Uri uri) {
        File file = new File(uri.getPath());
        String[] filePath = file.getPath().split(":");
        String image_id = filePath[filePath.length - 1];
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // imagePath keeps only the most recent path; the list keeps all of them.
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imagePathList.add(imagePath);
            }
            cursor.close();
        }
    }

    /**
     * Encodes the bitmap to Base64 through ImageUtility, stores both forms, and inserts at the
     * front so the add-image placeholder stays last. The adapter must already exist, and any open
     * progress dialog is closed once the image is in.
     */
    private void addattachmentImageToLinkedList(Bitmap bitmap) {
        String bitmapInString = ImageUtility.convertImageToBase64(bitmap, this);
        travelImageModels.addFirst(new TravelImageModel(bitmapInString, bitmap, false));
        complaintsImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    /**
     * Resets the list to only the add-image placeholder and binds a new adapter to the horizontal
     * RecyclerView. It has to run before any bitmap is added, because adding calls
     * notifyDataSetChanged on this adapter.
     */
    private void setTheInitialPlaceholderImage() {
        travelImageModels.clear();
        travelImageModels.add(new TravelImageModel(null, null, true));
        complaintsImageAdapter = new ComplaintsImageAdapter();
        ((RecyclerView) findViewById(R.id.complaint_ticket_add_imege_recycleview)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.complaint_ticket_add_imege_recycleview)).setAdapter(complaintsImageAdapter);
    }

    /**
     * Decodes the image at full size through a read-only file descriptor; on an IOException the
     * trace is printed and null is returned.
     */
    private Bitmap uriToBitmap(Uri uri) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void loadImageFromUri(Uri uri) {
        // Glide decodes asynchronously and calls onResourceReady later. The bitmap is passed to
        // getResizedBitmap with 400 and then added to the thumbnail list.
        Glide.with(ComplaintTicketActivity.this).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmapToSet, @Nullable Transition<? super Bitmap> transition) {
                if (bitmapToSet != null) {
                    Bitmap updated = ImageUtility.getResizedBitmap(bitmapToSet, 400);
                    addAttachmentBitmap(ComplaintTicketActivity.this, updated);
                }
            }
        });
    }

    /**
     * Reads the list through the static accessor on every call, so additions and removals on the
     * activity's field show up after notifyDataSetChanged.
     */
    public class ComplaintsImageAdapter extends RecyclerView.Adapter<ComplaintsImageAdapter.ComplaintsImageHolder> {
        private ComplaintsImageAdapter() {
        }

        @NonNull
        @Override
        public ComplaintsImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(ComplaintTicketActivity.this).inflate(R.layout.fragment_travel_image_row, viewGroup, false);
            return new ComplaintsImageHolder(view);
        }

        public class ComplaintsImageHolder extends RecyclerView.ViewHolder {

            public AppCompatImageView imageView = null;
            public AppCompatImageView deleteImageView = null;

            public ComplaintsImageHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteImageView = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ComplaintsImageHolder complaintsImageHolder, int position) {
            // Uses getAdapterPosition rather than the bound position, and the click listeners
            // below read it again at click time, so they act on the tile's current slot after
            // earlier removals.
            if (((TravelImageModel) getTravelImageModels(ComplaintTicketActivity.this).get(complaintsImageHolder.getAdapterPosition())).isAddImageButton()) {
                complaintsImageHolder.deleteImageView.setVisibility(View.GONE);
                complaintsImageHolder.imageView.setImageDrawable(ContextCompat.getDrawable(ComplaintTicketActivity.this, R.drawable.ic_add_image));
            } else {
                complaintsImageHolder.deleteImageView.setVisibility(View.VISIBLE);
                complaintsImageHolder.imageView.setImageBitmap(((TravelImageModel) getTravelImageModels(ComplaintTicketActivity.this).get(complaintsImageHolder.getAdapterPosition())).getBitmap());
            }
            complaintsImageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((TravelImageModel) getTravelImageModels(ComplaintTicketActivity.this).get(complaintsImageHolder.getAdapterPosition())).isAddImageButton()) {
                        // The size includes the placeholder, so at most three real images fit.
                        // With three images and the placeholder the size is 4 and the toast shows
                        // instead of the picker.
                        if (getTravelImageModels(ComplaintTicketActivity.this).size() < 4) {
                            triggerUploadImageSelection(ComplaintTicketActivity.this);
                        } else {
                            Toast.makeText(ComplaintTicketActivity.this, "Maximum image upload limit is 3.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            complaintsImageHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tapped tile. The delete icon is hidden on the placeholder, so
                    // this path never removes the add-image entry.
                    getTravelImageModels(ComplaintTicketActivity.this).remove(complaintsImageHolder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return getTravelImageModels(ComplaintTicketActivity.this).size();
        }
    }

    private void onCaptureImageResult(Intent data) {
        // The camera app has already written the photo to uriCachedBuffer, so the result intent is
        // not read.
        loadImageFromUri(uriCachedBuffer);
    }

    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImage = data.getData();
        loadImageFromUri(selectedImage);
    }

    private void openCamera() {
        uriCachedBuffer = null;
        // The file name is the current time in whole seconds, and the returned URI is where the
        // camera app writes. The read and write grant flags let the camera app use that URI.
        uriCachedBuffer = ImageUtility.saveImageInCachaFolder("" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), this);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void openGalary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Single-image picker; its result is reported under SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void opencamera() {
        // Inserts an empty MediaStore image row, with the current seconds as description, and
        // hands its URI to the camera app as the output target.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        uriCachedBuffer = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Static wrappers that let the inner adapter and dialog listeners call the activity's private
     * methods.
     */
    public static void launchGallery(ComplaintTicketActivity complaintTicketActivity) {
        complaintTicketActivity.openGalary();
    }

    public static void launchCamera(ComplaintTicketActivity complaintTicketActivity) {
        complaintTicketActivity.opencamera();
    }

    public static void addAttachmentBitmap(ComplaintTicketActivity complaintTicketActivity, Bitmap bitmapToSet) {
        complaintTicketActivity.addattachmentImageToLinkedList(bitmapToSet);
    }

    public static LinkedList getTravelImageModels(ComplaintTicketActivity complaintTicketActivity) {
        return complaintTicketActivity.travelImageModels;
    }

    public static void triggerUploadImageSelection(ComplaintTicketActivity complaintTicketActivity) {
        complaintTicketActivity.selectUploadImage();
    }

    private int randomnumber() {
        Random random = new Random();
        // nextInt(900) gives 0 to 899; adding 100 gives 100 to 999, always three digits. For
        // example, 42 becomes 142.
        return (random.nextInt(900) + 100);

    }

    /**
     * Gathers device and app details, user identity from preferences, the typed message and the
     * attachment URIs into one ACTION_SEND_MULTIPLE intent, then opens a chooser. Any failure,
     * including a FileProvider error, ends in a toast showing the exception text.
     */
    public void sendEmail() {
        try {
            final String manufacturerName = Build.MANUFACTURER;
            final String deviceModel = Build.MODEL;
            final String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
            String ram = "NA";
            try {
                // If the RAM lookup throws, "NA" stays in the body and the email still goes out.
                ram = String.valueOf(CommonFunc.totalRamMemorySize(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // When the package is not found, the version name and code keep their last values,
                // which start as an empty string and 0.
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersionName = pInfo.versionName;
                appVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            emailBody = "Device Name :- " + manufacturerName + "\n" + "Model :- " + deviceModel + "\n" + "Android Version :- " + androidVersion + "\n" + "RAM :- " + ram + "\n" + "App Version Name :- " + appVersionName + "\n" + "App Version Code :- " + appVersionCode.toString();
            // Reads the stored mobile number from private preferences; "NA" is used when none was
            // saved.
            SharedPreferences prefs = getSharedPreferences("SESSION_PREFERENCE_NAME", MODE_PRIVATE);
            String mobileNum = prefs.getString("SESSION_PREFERENCE_MOBILE_NO", "NA");
            userMessage = ((AppCompatEditText) findViewById(R.id.complaint_ticket_issue_edittext_id)).getText().toString();
            // The token is the user id, an underscore and a three-digit random number, for example
            // "_457" after the id. Nothing checks it for uniqueness.
            String emailSubject = "Starcke - Problem with " + selectedSubject + " (Complaint Token - " + PreferenceUtils.getUserIdFromThePreference(this) + "_" + randomnumber() + ")";
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // Lets the receiving mail app read the FileProvider content URIs put in EXTRA_STREAM.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (imagePathList.size() > 0) {
                for (String file : imagePathList) {
                    File fileIn = new File(file);
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths; that is caught by the outer catch and shown as
                    // a toast.
                    Uri u = FileProvider.getUriForFile(this, "com.jalrera.starcke.fileprovider", fileIn);
                    uris.add(u);
                }
                // The app's database file is attached in both branches when it exists, so a report
                // without images still carries it.
                File vFile = new File("data/data/" + getPackageName() + "/databases/" + "starckedb.db");
                if (vFile.exists()) {
                    Uri vUri = FileProvider.getUriForFile(this, "com.jalrera.starcke.fileprovider", vFile);
                    uris.add(vUri);
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                File vFile = new File("data/data/" + getPackageName() + "/databases/" + "starckedb.db");
                if (vFile.exists()) {
                    Uri vUri = FileProvider.getUriForFile(this, "com.jalrera.starcke.fileprovider", vFile);
                    uris.add(vUri);
                }
                emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
            }
            // With a typed message, the body gets a "User Message" section. Without one, the
            // sentence ends with a full stop and goes straight to the device details.
            if (!userMessage.equals("")) {
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "A Starcke user, " + PreferenceUtils.getUserNameFromThePreference(this) + " with userid " + PreferenceUtils.getUserIdFromThePreference(this) + " and mobile number " + mobileNum + " is facing a problem with " + selectedSubject + "\n\n" + "User Message:- " + userMessage + "\n\n" + emailBody);
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "A Starcke user, " + PreferenceUtils.getUserNameFromThePreference(this) + " with userid " + PreferenceUtils.getUserIdFromThePreference(this) + " and mobile number " + mobileNum + " is facing a problem with " + selectedSubject + "." + "\n\n" + emailBody);
            }
            startActivity(Intent.createChooser(emailIntent, "Email: "));
        } catch (Throwable t) {
            Toast.makeText(this, "Request failed try again: " + t.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void sendemail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@example.com"});
        email.putExtra(Intent.EXTRA_SUBJECT, "subject here");
        email.putExtra(Intent.EXTRA_TEXT, "body text");
        File root = Environment.getExternalStorageDirectory();
        String pathToMyAttachedFile = "temp/attachement.xml";
        File file = new File(root, pathToMyAttachedFile);
        if (!file.exists() || !file.canRead()) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        email.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(email, "Pick an Email provider"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void selectUploadImage() {
        // Asks whether to add a picture from the gallery or the camera. Each choice checks its
        // permissions first; the gallery needs storage, and the camera needs camera and storage.
        // If they are not granted, a permission prompt opens and nothing is launched.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Pictures Option");
        builder.setMessage("How do you want to set your picture?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkStoragePermission(ComplaintTicketActivity.this)) {
                    launchGallery(ComplaintTicketActivity.this);
                } else {
                    PermissionUtils.openPermissionDialog(ComplaintTicketActivity.this, "Please grant Storage Permission");
                }
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(ComplaintTicketActivity.this)) {
                    launchCamera(ComplaintTicketActivity.this);
                } else {
                    PermissionUtils.openPermissionDialog(ComplaintTicketActivity.this, "Please grant Camera and Storage Permission");
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds the dialog once, not cancelable and with a transparent window background, and shows
     * it only when it is not already showing, so repeated calls never stack dialogs.
     */
    public void showProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Rejects an empty subject or the "--Select--" entry. The spinner then shows the error text,
     * takes focus and turns red until a new item is chosen.
     */
    private boolean validate() {
        if (!selectedSubject.equals("") && !selectedSubject.equals("--Select--")) {
            return true;
        } else {
            issueTypeSpinner.setDefaultErrorText("Please select subject");
            issueTypeSpinner.requestFocus();
            issueTypeSpinner.setColor(R.color.red);
            return false;
        }
    }

}
