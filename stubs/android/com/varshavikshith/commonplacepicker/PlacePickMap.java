// Stands in for the place-picker library's PlacePickMap activity: confirms a latitude/longitude and returns it as the picked place.
package com.varshavikshith.commonplacepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * In: optional doubles SELECT_LOCATION_LATITUDE / SELECT_LOCATION_LONGITUDE to start from (else the
 * last known GPS, then network, fix); GOOGLE_MAPS_KEY is accepted and unused. Out (RESULT_OK): doubles
 * SELECT_LOCATION_LATITUDE / SELECT_LOCATION_LONGITUDE and String PLACE_PICKER_ADDRESS "lat, lng".
 * Back gives RESULT_CANCELED. Views: android.R.id.text1 / text2 (fields), android.R.id.button1 (select).
 */
public class PlacePickMap extends Activity {
    public static final String EXTRA_LATITUDE = "SELECT_LOCATION_LATITUDE";
    public static final String EXTRA_LONGITUDE = "SELECT_LOCATION_LONGITUDE";
    public static final String EXTRA_ADDRESS = "PLACE_PICKER_ADDRESS";

    private EditText latitudeField, longitudeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a location");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        latitudeField = coordinateField("Latitude", android.R.id.text1);
        longitudeField = coordinateField("Longitude", android.R.id.text2);
        Intent in = getIntent();
        if (in.hasExtra(EXTRA_LATITUDE) && in.hasExtra(EXTRA_LONGITUDE)) {
            latitudeField.setText(String.valueOf(in.getDoubleExtra(EXTRA_LATITUDE, 0)));
            longitudeField.setText(String.valueOf(in.getDoubleExtra(EXTRA_LONGITUDE, 0)));
        } else {
            Location fix = lastKnownFix();
            if (fix != null) {
                latitudeField.setText(String.valueOf(fix.getLatitude()));
                longitudeField.setText(String.valueOf(fix.getLongitude()));
            }
        }
        Button select = new Button(this);
        select.setId(android.R.id.button1);
        select.setText("Select this location");
        select.setOnClickListener(v -> select());
        layout.addView(latitudeField);
        layout.addView(longitudeField);
        layout.addView(select);
        setContentView(layout);
    }

    private EditText coordinateField(String hint, int id) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null; // no permission or provider: the user types the place
        }
    }

    private void select() {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeField.getText().toString().trim());
            longitude = Double.parseDouble(longitudeField.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter a latitude and a longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent()
                .putExtra(EXTRA_LATITUDE, latitude)
                .putExtra(EXTRA_LONGITUDE, longitude)
                .putExtra(EXTRA_ADDRESS, latitude + ", " + longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
