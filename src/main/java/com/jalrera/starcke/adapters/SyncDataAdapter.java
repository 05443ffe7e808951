/*
 * Lists sync items, each showing its name and either a "Synced" label or a "Sync" button, chosen
 * by the item's status. Pressing the button checks connectivity through NetworkUtils and, only
 * when that returns true, asks the hosting SyncActivity to sync the item's flag, so the context
 * must be a SyncActivity.
 */
package com.jalrera.starcke.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.SyncActivity;
import com.jalrera.starcke.model.SyncModel;
import com.jalrera.starcke.utils.NetworkUtils;

import java.util.ArrayList;

public class SyncDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to SyncActivity on each sync press, so it must be that activity.
     */
    private Context context;
    private AppCompatActivity appCompatActivity;
    private ArrayList<SyncModel> syncModels;
    /**
     * Only passed to NetworkUtils.checkInternetAndOpenDialog, together with appCompatActivity.
     */
    private View viewTopView;

    public class ConfigHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView nameText = null, fixedText = null;
        public AppCompatButton syncButton = null;

        /**
         * Private, but still callable from onCreateViewHolder, because an outer class may use its
         * inner class's private members.
         */
        private ConfigHolder(View itemView) {
            super(itemView);

            nameText = itemView
                    .findViewById(R.id.configuration_row_textview_id);

            syncButton = itemView
                    .findViewById(R.id.configuration_row_button_id);

            fixedText = itemView
                    .findViewById(R.id.configuration_row_fixed_text_id);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ConfigHolder) {

            // Captured at bind time and reused by the click listener, so the flag sent is that of
            // the item bound to this row.
            final SyncModel syncModel = syncModels.get(holder.getAdapterPosition());

            ((ConfigHolder) holder).nameText
                    .setText(syncModel.get_name());

            // Both visibilities are set in each branch because a recycled row may still show the
            // other state.
            if (syncModel.isStatus()) {

                ((ConfigHolder) holder).syncButton
                        .setVisibility(View.GONE);

                ((ConfigHolder) holder).fixedText
                        .setVisibility(View.VISIBLE);

                ((ConfigHolder) holder).fixedText.setText("Synced");
            }
            else {

                ((ConfigHolder) holder).fixedText
                        .setVisibility(View.GONE);

                ((ConfigHolder) holder).syncButton
                        .setVisibility(View.VISIBLE);

                ((ConfigHolder) holder).syncButton.setText("Sync");
            }

            ((ConfigHolder) holder).syncButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A false result means no sync starts; only true leads to OnSyncData
                            // with this item's flag.
                            if(NetworkUtils
                                    .checkInternetAndOpenDialog(context,
                                            appCompatActivity,viewTopView)) {

                                ((SyncActivity) context)
                                        .OnSyncData(syncModel.getFlag());

                            }

                        }
                    });

        }

    }

    public SyncDataAdapter(ArrayList<SyncModel> syncModels,
                           Context context, AppCompatActivity appCompatActivity,
                           View viewTopView) {

        this.syncModels = syncModels;
        this.context = context;
        this.appCompatActivity = appCompatActivity;
        this.viewTopView = viewTopView;
    }

    @Override
    public int getItemCount() {
        return syncModels.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewtype) {
        // Every item uses the same sync_row layout, so no view type is needed.
        View view = LayoutInflater.from(context).inflate(
                R.layout.sync_row, parent, false);
        return (new ConfigHolder(view));
    }

}
