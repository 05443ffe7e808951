/*
 * Shows a pick list of meeting purposes read from OfflineDatabase and hands the chosen PurposeList
 * back through the activity result. onCreate loads the whole table once into purposeLists, which
 * the inner PurposeAdapter then reads by position both when binding a row and when a row is
 * tapped, so the list must not change after the adapter is set. The screen's layout goes into the
 * SupportActivity container, so super.onCreate must run before anything else to create that
 * container and the toolbar.
 */
package com.jalrera.starcke.activitysforresults;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.dbModels.PurposeList;

import java.util.ArrayList;

/**
 * Lists the meeting purposes stored offline and returns the tapped one to the caller as the
 * Parcelable extra "purs_model" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PurposeAddActForRes extends SupportActivity {

    /**
     * Filled once in onCreate and shared with the adapter; its indices are the adapter positions.
     */
    private ArrayList<PurposeList> purposeLists = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout contentSupport = findViewById(R.id.content_support);
        // content_support exists only after super.onCreate has set the base layout; passing it as
        // root attaches this screen's layout inside it.
        getLayoutInflater().inflate(R.layout.activity_purpose_add_act_for_res, contentSupport);
        // getSupportActionBar is non-null here because SupportActivity.onCreate set the toolbar as
        // the action bar.
        getSupportActionBar().setTitle("Select purpose");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, so it also ends the screen with
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The purposes are downloaded by DownloadDataService or from the sync screen.
        purposeLists.addAll(new OfflineDatabase(PurposeAddActForRes.this).getPurposesListFromDB());
        // An empty table still opens the screen with an empty list; the toast only prompts a sync.
        if (purposeLists.isEmpty()) {
            Toast.makeText(this, "No purposes found. Please sync the data", Toast.LENGTH_SHORT).show();
        }
        RecyclerView recyclerView = findViewById(R.id.activity_purpose_recycleview_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(PurposeAddActForRes.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new PurposeAdapter());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Inner class, so it reads purposeLists of the enclosing activity directly instead of holding
     * its own copy.
     */
    public class PurposeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the text
            // view is looked up by id on each bind instead of being held in a field.
            return new RecyclerView.ViewHolder(LayoutInflater.from(PurposeAddActForRes.this).inflate(R.layout.purpose_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((AppCompatTextView) holder.itemView.findViewById(R.id.purpose_row_textview_id)).setText("" + purposeLists.get(position).getPurpose());
            // A new listener replaces the one left from the row's earlier use, so a recycled row
            // never returns a stale item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller reads the chosen purpose from the "purs_model" extra.
                    Intent returnIntent = new Intent();
                    // The position is read at click time rather than captured at bind time, so the
                    // returned item matches the row even if it moved since binding.
                    returnIntent.putExtra("purs_model", purposeLists.get(holder.getAdapterPosition()));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return purposeLists.size();
        }
    }
}
