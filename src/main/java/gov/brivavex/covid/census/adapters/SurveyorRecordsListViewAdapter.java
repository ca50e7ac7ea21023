/*
 * Builds the rows of a ListView of surveyor records, showing id, head name, mobile, house key, a
 * status line and location lines that depend on the region type. Selection state lives in static
 * fields of SurveyorRecordsFragment: isActionMode shows the checkboxes, checkedPosition restores
 * ticks, userSelection collects the chosen records and globalActionMode's title shows how many are
 * chosen. Each checkbox carries its row position as a tag so its listener can find the record, and
 * a tick toggles both the record and its position together.
 */
package gov.brivavex.covid.census.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.SurveyorRecordsResponse;
import gov.brivavex.covid.census.ui.SurveyorRecordsFragment;

import java.util.ArrayList;
import java.util.List;

public class SurveyorRecordsListViewAdapter extends ArrayAdapter<SurveyorRecordsResponse.SurveyorRecords> {

    private Context context;
    /**
     * The empty list is replaced in the constructor by the same list handed to ArrayAdapter, so
     * the base class's count and this field read one list.
     */
    private List<SurveyorRecordsResponse.SurveyorRecords> surveyorRecords = new ArrayList<>();
    private int resid;

    public SurveyorRecordsListViewAdapter(List<SurveyorRecordsResponse.SurveyorRecords> surveyorRecords, Context context) {
        super (context, R.layout.surveyor_records_list_view_items, surveyorRecords);
        this.surveyorRecords = surveyorRecords;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts the context to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

        // A new row is inflated on every call, so no checkbox state or listener carries over from
        // another row.
        View rowView = layoutInflater.inflate(R.layout.surveyor_records_list_view_items, parent, false);

        TextView recordIdTV = rowView.findViewById(R.id.tv_record_id);
        TextView headNameTV = rowView.findViewById(R.id.tv_family_head_name);
        TextView headPhoneTV = rowView.findViewById(R.id.tv_family_head_phone);
        TextView houseKeyTV = rowView.findViewById(R.id.tv_house_key);
        TextView statusTV = rowView.findViewById(R.id.tv_update_status);
        TextView extraInfoTV = rowView.findViewById(R.id.tv_extra_info);
        CheckBox checkBox = rowView.findViewById(R.id.cb_selection);

        // The listener reads this tag back to know which record it belongs to.
        checkBox.setTag(position);

        if (SurveyorRecordsFragment.isActionMode) {
            checkBox.setVisibility(View.VISIBLE);
            // The tick is restored before the listener is attached below, so restoring it does not
            // toggle the selection.
            checkBox.setChecked(SurveyorRecordsFragment.checkedPosition.contains(position));
        } else
            checkBox.setVisibility(View.GONE);

        SurveyorRecordsResponse.SurveyorRecords data = surveyorRecords.get(position);
        recordIdTV.setText(String.valueOf(data.getRecordId()));
        headNameTV.setText(context.getResources().getString(R.string.form_2_option_1) + ": " + data.getFamilyHeadName());
        headPhoneTV.setText(context.getResources().getString(R.string.form_2_option_2) + ": " + data.getFamilyHeadMobile());
        houseKeyTV.setText(context.getResources().getString(R.string.form_2_option_5) + ": " + data.getUniqueHouseKey());
        String status = data.getUpdateStatus();
        String regionType = data.getRegionType();
        // Values are matched exactly and case-sensitively; "0" and any unknown value both show Not
        // updated.
        switch (status) {
            case "0":
                statusTV.setText(context.getResources().getString(R.string.status) + ": Not updated");
                break;
            case "updated":
                statusTV.setText(context.getResources().getString(R.string.status) + ": Updated");
                break;
            case "Bulk_update":
                statusTV.setText(context.getResources().getString(R.string.status) + ": Bulk Update");
                break;
            default:
                statusTV.setText(context.getResources().getString(R.string.status) + ": Not updated");
                break;
        }

        // The district line always comes first, ending in a newline. Example: a rural record gets
        // four more lines (taluka, PHC, SC, village) for five in all, semi-urban gets two lines,
        // urban three, and an unknown region type leaves only the district line with its trailing
        // newline.
        String extraInfo = context.getResources().getString(R.string.form_1_option_1_dropdown_1) + ": " + data.getDistrict() + "\n";

        switch (regionType) {
            case "urban":
                extraInfo += context.getResources().getString(R.string.form_1_option_1_dropdown_2) +  ": " + data.getMunicipalCorporation() + "\n";
                extraInfo += context.getResources().getString(R.string.form_1_option_1_dropdown_3) +  ": " + data.getWard();
                break;
            case "semi-urban":
                extraInfo += context.getResources().getString(R.string.form_1_option_2_dropdown_2) +  ": " + data.getMunicipalCouncil();
                break;
            case "rural":
                extraInfo += context.getResources().getString(R.string.form_1_option_3_dropdown_2) + ": " + data.getTaluka() + "\n";
                extraInfo += context.getResources().getString(R.string.form_1_option_3_dropdown_3) + ": " + data.getPhc() + "\n";
                extraInfo += context.getResources().getString(R.string.form_1_option_3_dropdown_4) + ": " + data.getSc() + "\n";
                extraInfo += context.getResources().getString(R.string.form_1_option_3_dropdown_5) + ": " + data.getVillage();
                break;
            default:
                break;
        }

        extraInfoTV.setText(extraInfo);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The tag was stored as a boxed Integer at bind time and is unboxed here.
                int pos = (int) buttonView.getTag();

                // Toggles: a record already selected is removed from both collections, otherwise
                // it is added to both, keeping userSelection and checkedPosition in step.
                if (SurveyorRecordsFragment.userSelection.contains(surveyorRecords.get(pos))) {
                    SurveyorRecordsFragment.userSelection.remove(surveyorRecords.get(pos));
                    // Passing an Integer object removes that value; remove(int) would instead
                    // remove by index.
                    SurveyorRecordsFragment.checkedPosition.remove(new Integer(pos));
                } else {
                    SurveyorRecordsFragment.userSelection.add(surveyorRecords.get(pos));
                    SurveyorRecordsFragment.checkedPosition.add(new Integer(pos));
                }
                // Only updates the title while an action mode exists; with three records chosen it
                // reads "3 " followed by the items_selected string.
                if (SurveyorRecordsFragment.globalActionMode != null)
                    SurveyorRecordsFragment.globalActionMode.setTitle(SurveyorRecordsFragment.userSelection.size() + " " + context.getResources().getString(R.string.items_selected));
            }
        });

        return rowView;
    }
}
