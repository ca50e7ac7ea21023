/*
 * Shows second-phase urban records in a RecyclerView, one row per record with its id, family head
 * name and mobile, house key, member count and phase-2 value. Tapping a row checks OperationMode
 * at that moment: in synchronize mode it asks for confirmation in a dialog, otherwise it opens
 * SecondPhaseAddRecord with the record's id and region type. filteredList swaps the backing list
 * and redraws every row, and a null list gives an empty list view.
 */
package gov.brivavex.covid.census.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.model.UrbanRecordsResponse;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseAddRecord;

import java.util.List;

public class SecondPhaseRecordsAdapter extends RecyclerView.Adapter<SecondPhaseRecordsAdapter.ViewHolder> {
    Context context;
    /**
     * May be null; getItemCount then reports zero rows and onBindViewHolder binds nothing.
     */
    List<UrbanRecordsResponse.UrbanRecordsData> urbanRecordsData = null;
    int recordId;
    OperationMode operationMode;

    public SecondPhaseRecordsAdapter(List<UrbanRecordsResponse.UrbanRecordsData> urbanRecordsData, Context context) {
        this.urbanRecordsData = urbanRecordsData;
        this.context = context;
        operationMode = OperationMode.getInstance();
    }

    @NonNull
    @Override
    public SecondPhaseRecordsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.second_phase_records_recycler_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(urbanRecordsData != null) {
            // Final so the anonymous click listener can capture it; each bind sets a new listener,
            // replacing the one left on a reused holder.
            final UrbanRecordsResponse.UrbanRecordsData record = urbanRecordsData.get(position);
            // Numbers go through String.valueOf because setText(int) would treat the value as a
            // string resource id.
            holder.recordIdTV.setText(String.valueOf(record.getRecordId()));
            holder.headNameTV.setText(record.getFamilyHeadName());
            holder.headPhoneTV.setText(record.getFamilyHeadMobile());
            holder.houseKeyTV.setText(record.getUniqueHouseKey());
            holder.noOfFamilyMembers.setText(String.valueOf(record.getTotalFamilyMembers()));
            // String.valueOf shows whatever type getPhase2Completed returns as plain text.
            holder.phase2Status.setText(String.valueOf(record.getPhase2Completed()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mode is read when the row is tapped, not when it was bound, so a mode
                    // change after binding still takes effect.
                    if (OperationMode.getInstance().isSynchronize()) {
                        new AlertDialog.Builder(context)
                                .setMessage(context.getResources().getString(R.string.exit_confirm_msg))
                                .setCancelable(false)
                                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showToast("SUBMIT TO SERVER");
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                                .show();
                    } else {

                        // The receiving activity has to read these same "record_id" and
                        // "region_type" keys.
                        Bundle bundle = new Bundle();
                        bundle.putInt("record_id", record.getRecordId());
                        bundle.putString("region_type", record.getRegionType());

                        Intent secondRecord = new Intent(context, SecondPhaseAddRecord.class);
                        secondRecord.putExtras(bundle);
                        // Starts the activity from the context given to the constructor.
                        context.startActivity(secondRecord);

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (urbanRecordsData != null)
            return urbanRecordsData.size();
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Member count and phase-2 value reuse the layout's extra-info and update-status views.
         */
        TextView recordIdTV, headNameTV, headPhoneTV, houseKeyTV, noOfFamilyMembers, phase2Status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recordIdTV = itemView.findViewById(R.id.tv_record_id);
            headNameTV = itemView.findViewById(R.id.tv_family_head_name);
            headPhoneTV = itemView.findViewById(R.id.tv_family_head_phone);
            houseKeyTV = itemView.findViewById(R.id.tv_house_key);
            noOfFamilyMembers = itemView.findViewById(R.id.tv_extra_info);
            phase2Status = itemView.findViewById(R.id.tv_update_status);

        }
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds all rows; passing null empties
     * the list.
     */
    public void filteredList(List<UrbanRecordsResponse.UrbanRecordsData> urbanRecordsData){
        this.urbanRecordsData = urbanRecordsData;
        notifyDataSetChanged();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
