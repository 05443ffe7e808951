/*
 * Draws a visit's route on a Google map once the map fragment reports it is ready. onCreate sets
 * the title from ClientName and asks the fragment for the map asynchronously. onMapReady parses
 * both points with toLatLng and shows an alert instead of drawing when either one can't be used.
 * Otherwise it adds a green start marker, a red end marker titled with the client, and a straight
 * blue line between them, then moves the camera to fit both.
 */
package com.jalrera.starcke.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.Arrays;

/**
 * Shows one claimed visit's route: a start marker, an end marker and the line between them.
 * Opened from a ClaimsVisitDetailsAct row with the String extras StartLatitude, StartLongitude,
 * EndLatitude, EndLongitude and ClientName.
 */
public class RouteMapActivity extends SupportActivity implements OnMapReadyCallback {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_route_map, relativeLayout);
        getSupportActionBar().setTitle(getIntent().getStringExtra("ClientName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.route_map_fragment)).getMapAsync(this);
    }

    /** Null when a coordinate is missing, not numeric, or the point is 0.00,0.00. */
    private static LatLng toLatLng(String latitude, String longitude) {
        try {
            // Double.parseDouble throws on null or non-numeric text, and the catch turns that into
            // null.
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            // Only the exact point 0,0 is refused. A point with just one zero coordinate, such as
            // 0.0 and 77.5, is kept.
            return latLng.latitude == 0.0 && latLng.longitude == 0.0 ? null : latLng;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng start = toLatLng(getIntent().getStringExtra("StartLatitude"), getIntent().getStringExtra("StartLongitude"));
        LatLng end = toLatLng(getIntent().getStringExtra("EndLatitude"), getIntent().getStringExtra("EndLongitude"));
        // Both points are needed. If either is missing, nothing is drawn and the map keeps its
        // default view.
        if (start == null || end == null) {
            CommonFunc.commonDialog(this, getString(R.string.alert), "Route is not available for this visit", false, this, findViewById(R.id.route_map_top_view));
            return;
        }
        googleMap.addMarker(new MarkerOptions().position(start).title("Start")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        googleMap.addMarker(new MarkerOptions().position(end).title(getIntent().getStringExtra("ClientName"))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // Only the two end points are joined, so the line is straight and does not follow roads.
        googleMap.addPolyline(new PolylineOptions().addAll(Arrays.asList(start, end)).width(8).color(Color.BLUE));
        LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
        // The 50 is padding in pixels around the two points, so neither marker sits on the map's
        // edge.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }
}
