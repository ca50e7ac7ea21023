/*
 * Lists the second-phase records saved on the device, and opens the record list screen for a
 * record's region type when the user taps it. onCreateView reads each row of the local query into
 * a NewPhaseAddRecord, decoding the family members from a JSON blob with Gson, and shows the
 * records through an ArrayAdapter. On a tap, the shared OperationMode is put into synchronize mode
 * and the record is stored in NewPhaseAddRecordSingleton. Its location fields and local id go into
 * fragment arguments for the next screen. The database read and decoding run on the main thread
 * inside onCreateView.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.NewPhaseAddRecordSingleton;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.ui.RuralRecordsListFragment;
import gov.brivavex.covid.census.ui.SemiUrbanRecordsListFragment;
import gov.brivavex.covid.census.ui.UrbanRecordsListFragment;

import java.util.ArrayList;
import java.util.List;

public class SecondPhaseSynchronizeFragment extends Fragment {

    private static final String TAG = SecondPhaseSynchronizeFragment.class.getSimpleName();
    DBManager dbManager;
    ProgressDialog progressDialog;
    ListView listView;

    /**
     * Shared holder that receives the tapped record before navigation.
     */
    NewPhaseAddRecordSingleton newPhaseAddRecordSingleton;
    /**
     * Rebuilt on each onCreateView. The adapter and the click listener both index this same list,
     * so a row's position is its index here.
     */
    private List<NewPhaseAddRecord> newPhaseAddRecords = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_phase_synchronize, container, false);

        // initialize the List-view
        listView = view.findViewById(R.id.second_phase_synchronize_listview);
        // progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        newPhaseAddRecords = new ArrayList<>();
        // The query below runs synchronously on the main thread while the view is being built.
        dbManager = new DBManager(requireContext());
        //Retrieve the cursor containing the second phase records from local db
        Cursor secondPhaseRecordsCursor = dbManager.secondPhaseViewData();
        newPhaseAddRecordSingleton = NewPhaseAddRecordSingleton.getInstance();
        // Starting before the first row, moveToNext visits each row once; an empty result leaves
        // the list empty.
        while (secondPhaseRecordsCursor.moveToNext()) {
            NewPhaseAddRecord newPhaseAddRecord = new NewPhaseAddRecord();
            // Column 0 is read by position as the old record id, while every other field is looked
            // up by column name.
            newPhaseAddRecord.setOldRecordId(secondPhaseRecordsCursor.getInt(0));
            newPhaseAddRecord.setRegionType(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("region_type")));
            newPhaseAddRecord.setDistrict(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("district")));
            newPhaseAddRecord.setMunicipalCorporation(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("municipal_corporation")));
            newPhaseAddRecord.setWard(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("ward")));
            newPhaseAddRecord.setMunicipalCouncil(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("municipal_council")));
            newPhaseAddRecord.setOtherPlace(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("other_place")));
            newPhaseAddRecord.setTaluka(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("taluka")));
            newPhaseAddRecord.setPhc(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("phc")));
            newPhaseAddRecord.setSc(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("sc")));
            newPhaseAddRecord.setVillage(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("village")));
            newPhaseAddRecord.setFamilyHeadName(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("family_head_name")));
            newPhaseAddRecord.setFamilyHeadMobile(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("family_head_mobile")));
            newPhaseAddRecord.setSurveyDatetime(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("survey_datetime")));
            // Latitude and longitude are stored as text and parsed with Double.valueOf, so "18.52"
            // becomes 18.52. Null or non-numeric text throws here.
            newPhaseAddRecord.setLocationLatitude(Double.valueOf(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("location_latitude"))));
            newPhaseAddRecord.setLocationLongitude(Double.valueOf(secondPhaseRecordsCursor.getString(secondPhaseRecordsCursor.getColumnIndex("location_longitude"))));
            // The member count comes from its own column, separate from the JSON list below, and
            // this column is what the row displays.
            newPhaseAddRecord.setTotalFamilyMembers(secondPhaseRecordsCursor.getInt(secondPhaseRecordsCursor.getColumnIndex("total_family_members")));

            int familyMembersIndex = secondPhaseRecordsCursor.getColumnIndex("family_members");
            // The family_members column holds JSON text as a blob, which new String(byte[])
            // decodes with the platform default charset.
            byte[] blob = secondPhaseRecordsCursor.getBlob(familyMembersIndex);
            String json = new String(blob);

            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds FamilyMember objects
            // rather than maps. A JSON array of two objects gives a list of two members.
            ArrayList<FamilyMember> familyMembers = gson.fromJson(json, new TypeToken<ArrayList<FamilyMember>>() {
            }.getType());
            newPhaseAddRecord.setFamilyMembers(familyMembers);


            newPhaseAddRecords.add(newPhaseAddRecord);
        }
        // Closed once every row has been copied, so the records no longer depend on the cursor.
        secondPhaseRecordsCursor.close();
        // The adapter is given the same list object the click listener indexes.
        SecondPhaseSynchronizeListViewAdapter secondPhaseListViewAdapter = new SecondPhaseSynchronizeListViewAdapter(newPhaseAddRecords, getContext());
        listView.setAdapter(secondPhaseListViewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewPhaseAddRecord newPhaseAddRecord = newPhaseAddRecords.get(position);
                OperationMode operationMode = OperationMode.getInstance();
                // The synchronize flag is set before the region check, so it stays set even when
                // the region type matches no case.
                operationMode.setSynchronize(true);

                Fragment fragment;
                // A switch on a String throws NullPointerException for a null region type; a value
                // matching no case navigates nowhere.
                switch (newPhaseAddRecord.getRegionType()) {
                    case "urban":// Municipal Corporation
                        // All three branches store "urban" under "region_type". They differ in the
                        // location keys they add and in the fragment they open.
                        Bundle args = new Bundle();
                        args.putString("region_type", "urban");
                        args.putString("district", newPhaseAddRecord.getDistrict());
                        args.putString("corp_corp", newPhaseAddRecord.getMunicipalCorporation());
                        args.putString("corp_ward", newPhaseAddRecord.getWard());
                        // "primary_key" carries the record's local id to the next screen.
                        args.putInt("primary_key", newPhaseAddRecord.getOldRecordId());

                        // The full record travels through the singleton, since the Bundle carries
                        // only the location fields and the id.
                        newPhaseAddRecordSingleton.setNewPhaseAddRecord(newPhaseAddRecord);

                        fragment = new UrbanRecordsListFragment();
                        fragment.setArguments(args);

                        // Replaces the content frame and adds the transaction to the back stack,
                        // so Back returns to this list.
                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                        break;
                    case "semi-urban":// Municipal Council
                        args = new Bundle();
                        args.putString("region_type", "urban");
                        args.putString("district", newPhaseAddRecord.getDistrict());
                        // The municipal council goes under the "urban_no_key" key.
                        args.putString("urban_no_key", newPhaseAddRecord.getMunicipalCouncil());
                        args.putInt("primary_key", newPhaseAddRecord.getOldRecordId());

                        newPhaseAddRecordSingleton = NewPhaseAddRecordSingleton.getInstance();
                        newPhaseAddRecordSingleton.setNewPhaseAddRecord(newPhaseAddRecord);

                        fragment = new SemiUrbanRecordsListFragment();
                        fragment.setArguments(args);

                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();

                        break;
                    case "rural":
                        args = new Bundle();
                        args.putString("region_type", "urban");
                        args.putString("district", newPhaseAddRecord.getDistrict());
                        // Rural records pass their four location levels: taluka, PHC, sub center
                        // and village.
                        args.putString("rural_taluka", newPhaseAddRecord.getTaluka());
                        args.putString("rural_PHC", newPhaseAddRecord.getPhc());
                        args.putString("rural_sub_center", newPhaseAddRecord.getSc());
                        args.putString("rural_village", newPhaseAddRecord.getVillage());
                        args.putInt("primary_key", newPhaseAddRecord.getOldRecordId());

                        newPhaseAddRecordSingleton = NewPhaseAddRecordSingleton.getInstance();
                        newPhaseAddRecordSingleton.setNewPhaseAddRecord(newPhaseAddRecord);

                        fragment = new RuralRecordsListFragment();
                        fragment.setArguments(args);

                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                        break;
                }

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the activity title once the view exists.
        requireActivity().setTitle(getResources().getString(R.string.menu_10));
    }

    /**
     * ArrayAdapter that builds each row from a NewPhaseAddRecord, including region-specific
     * location lines.
     */
    public class SecondPhaseSynchronizeListViewAdapter extends ArrayAdapter<NewPhaseAddRecord> {

        private List<NewPhaseAddRecord> newPhaseAddRecordList;
        private Context context;

        public SecondPhaseSynchronizeListViewAdapter(List<NewPhaseAddRecord> newPhaseAddRecordList, Context context) {
            // The same list is handed to ArrayAdapter, so its item count matches the list getView
            // indexes.
            super(context, R.layout.second_phase_synchronize_list_view_item, newPhaseAddRecordList);
            this.newPhaseAddRecordList = newPhaseAddRecordList;
            this.context = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Each call inflates a fresh row and does not reuse convertView.
            View rowView = inflater.inflate(R.layout.second_phase_synchronize_list_view_item, parent, false);

            TextView primaryKeyTV = rowView.findViewById(R.id.tv_primary_key);
            TextView headNameTV = rowView.findViewById(R.id.tv_family_head_name);
            TextView headPhoneTV = rowView.findViewById(R.id.tv_family_head_phone);
            TextView totalMembersTV = rowView.findViewById(R.id.tv_total_members);
            TextView extraInfoTV = rowView.findViewById(R.id.tv_extra_info);

            NewPhaseAddRecord newPhaseAddRecord = newPhaseAddRecordList.get(position);

            // The local record id is shown as a bare number.
            primaryKeyTV.setText(String.valueOf(newPhaseAddRecord.getOldRecordId()));
            headNameTV.setText("Family Head Name: " + newPhaseAddRecord.getFamilyHeadName());
            headPhoneTV.setText("Family Head Mobile: " + newPhaseAddRecord.getFamilyHeadMobile());
            totalMembersTV.setText("Total Members: " + newPhaseAddRecord.getTotalFamilyMembers());

            // The district line always comes first, followed by region-specific lines. A rural
            // record gets five lines, an urban one three, a semi-urban one two, and an unknown
            // region type only the district.
            String extraInfo = "District: " + newPhaseAddRecord.getDistrict() + "\n";
            switch (newPhaseAddRecord.getRegionType()) {
                case "urban": // Municipal Corporation
                    extraInfo = extraInfo + "Municipal Corporation: " + newPhaseAddRecord.getMunicipalCorporation() + "\n";
                    extraInfo = extraInfo + "Ward: " + newPhaseAddRecord.getWard();
                    break;
                case "semi-urban":// Municipal Council
                    extraInfo = extraInfo + "Municipal Council: " + newPhaseAddRecord.getMunicipalCouncil();
                    break;
                case "rural":
                    extraInfo = extraInfo + "Taluka: " + newPhaseAddRecord.getTaluka() + "\n";
                    extraInfo = extraInfo + "PHC: " + newPhaseAddRecord.getPhc() + "\n";
                    extraInfo = extraInfo + "SC: " + newPhaseAddRecord.getSc() + "\n";
                    extraInfo = extraInfo + "Village: " + newPhaseAddRecord.getVillage();
                    break;
            }

            // The lines are joined with "\n", so a single TextView shows them all.
            extraInfoTV.setText(extraInfo);
            return rowView;
        }
    }

}
