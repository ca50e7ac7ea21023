/*
 * Shows the signed-in surveyor's census records as a list that can be filtered by region type and
 * opened for editing one at a time or several at once. onCreateView shows a blocking progress
 * dialog and starts a background task that sends a Retrofit request carrying the token saved in
 * shared preferences. A successful reply updates the title with the record count and hands the
 * records to newLoadDataInList, which fills the spinner and the list and wires up taps. A long
 * press opens a contextual action bar whose update action forwards the chosen record IDs to one of
 * three bulk-update activities, based on the spinner position. Selection state lives in public
 * static fields, so it is shared by every instance of this fragment.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.adapters.SurveyorRecordsListViewAdapter;
import gov.brivavex.covid.census.model.SurveyorRecordsResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyorRecordsFragment extends Fragment {

    private static final String SEMI_URBAN = "semi-urban";
    private static final String RURAL = "rural";
    private static final String URBAN = "urban";
    /**
     * Records picked in the contextual action bar; onActionItemClicked reads it and
     * onDestroyActionMode empties it.
     */
    public static List<SurveyorRecordsResponse.SurveyorRecords> userSelection = new ArrayList<>();
    public static List<Integer> checkedPosition = new ArrayList<>();
    /**
     * Set only while the contextual action bar is open, with globalActionMode holding that bar;
     * both are reset when the bar closes.
     */
    public static boolean isActionMode = false;
    private final static String TAG = SurveyorRecordsFragment.class.getSimpleName();
    public static ActionMode globalActionMode = null;
    ListView list;
    ProgressDialog progressDialog;
    Spinner regionTypeSpinner;
    /**
     * Localised spinner labels in the fixed order urban, semi-urban, rural; the position-to-region
     * mapping elsewhere in this class depends on this order.
     */
    String[] regionTypes;
    View root;
    SurveyorRecordsListViewAdapter surveyorRecordsListViewAdapter;
    private List<SurveyorRecordsResponse.SurveyorRecords> surveyorRecords;
    /**
     * Kept on the instance so a rebuilt view, for example after coming back from the back stack,
     * can show the count from the earlier load in onViewCreated.
     */
    private int totalRecordCount = 0;

    /**
     * Function to create action bar in the fragment
     */
    AbsListView.MultiChoiceModeListener modeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the update action is handled; returning false for any other item leaves it to
            // the framework.
            switch (item.getItemId()) {
                case R.id.update_select:
                    if (userSelection != null && userSelection.size() > 0) {
                        Bundle bundle = new Bundle();
                        // IDs are copied out before mode.finish() below, because finishing runs
                        // onDestroyActionMode, which clears userSelection.
                        String[] recordIds = new String[userSelection.size()];
                        for (int i = 0; i < userSelection.size(); i++) {
                            recordIds[i] = String.valueOf(userSelection.get(i).getRecordId());
                        }
                        String regionType;
                        // The spinner position picks the region, matching regionTypes: 0 is urban,
                        // 1 is semi-urban, any other position is rural.
                        if (regionTypeSpinner.getSelectedItemPosition() == 0) {
                            regionType = URBAN;
                        } else if (regionTypeSpinner.getSelectedItemPosition() == 1) {
                            regionType = SEMI_URBAN;
                        } else {
                            regionType = RURAL;
                        }

                        bundle.putString("region_type", regionType);
                        bundle.putStringArray("recordIDs", recordIds);

                        // Each region opens its own bulk-update activity, and each gets the same
                        // two extras, "region_type" and "recordIDs".
                        if (regionType.equals(URBAN))
                        {
                            Intent intent = new Intent(getActivity(),SelectiveUpdateActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (regionType.equals(SEMI_URBAN)) {
                            Intent intent = new Intent(getActivity(),SelectiveUpdateUrbanActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(),SelectiveUpdateRuralActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        showToast("Select atleast one record");
                    }
                    // The bar is closed whether or not anything was selected, so an empty
                    // selection shows the toast and then leaves selection mode.
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the spinner and the main toolbar while selecting so the action bar takes their
            // place; a missing toolbar is only logged.
            mode.getMenuInflater().inflate(R.menu.survery_context_menu, menu);
            isActionMode = true;
            globalActionMode = mode;
            // A fresh list is created for each selection session.
            checkedPosition = new ArrayList<>();
            regionTypeSpinner.setVisibility(View.GONE);
            try {
                MainActivity.toolbar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(TAG, "Toolbar not found");
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            checkedPosition = null;
            userSelection.clear();
            isActionMode = false;
            globalActionMode = null;
            regionTypeSpinner.setVisibility(View.VISIBLE);
            try {
                MainActivity.toolbar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "Toolbar not found");
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu inflated in onCreateActionMode needs no
            // refresh.
            return false;
        }
    };


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The dialog is shown right away and is not cancelable, so the screen stays blocked until
        // the request callback hides it.
        root = inflater.inflate(R.layout.fragment_surveyor_records, container, false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        regionTypeSpinner = root.findViewById(R.id.regionTypeSpinner);
        regionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions outside the three labels before filtering.
                if (position < 0 || position >= regionTypes.length) {
                    showToast("Selected Region Type does not exist");
                    return;
                }
                // Each selection builds a new adapter over a fresh filtered list instead of
                // filtering the current adapter in place.
                List<SurveyorRecordsResponse.SurveyorRecords> records = getSelectedRegionTypeRecords(position);
                surveyorRecordsListViewAdapter = new SurveyorRecordsListViewAdapter(records, getContext());
                list.setAdapter(surveyorRecordsListViewAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The task only enqueues the request, and Retrofit's callback fills the list later.
        // regionTypes is set in onViewCreated, which runs before any response arrives.
        new SurveyorRecordsAsyncTask().execute();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A zero count means no load has finished on this instance yet, so the plain menu title is
        // used instead of the count.
        if (totalRecordCount == 0) {
            requireActivity().setTitle(getResources().getString(R.string.menu_7));
        } else {
            requireActivity().setTitle(getResources().getString(R.string.total_record_count) + ": " + totalRecordCount);
        }
        regionTypes = new String[]{getResources().getString(R.string.urban), getResources().getString(R.string.semi_urban),getResources().getString(R.string.rural)};


    }

    public void getAllSurveyorRecords() {
        // Runs on the AsyncTask worker thread; enqueue below returns at once, and Retrofit on
        // Android delivers its callbacks on the main thread.
        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = getToken();
        if (token.isEmpty()) {
            // This runs on the task's worker thread, so the toast is shown on the main thread, if
            // the list is still shown by then.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The saved token is sent in the header as "Token " followed by the token.
        Call<SurveyorRecordsResponse> responseCall = service.getAllSurveyorRecords("Token " + token);
        responseCall.enqueue(new Callback<SurveyorRecordsResponse>() {
            @Override
            public void onResponse(@NotNull Call<SurveyorRecordsResponse> call, @NotNull Response<SurveyorRecordsResponse> response) {
                progressDialog.hide();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A reply is used only when the body's status is exactly "Success"; any
                        // other status leaves the dialog hidden and the list unchanged, with no
                        // toast.
                        if (response.body().getStatus().equals("Success")) {
                            // The title shows the total across all region types, not the size of
                            // the filtered list. For example, 10 urban and 4 rural records give a
                            // count of 14.
                            totalRecordCount = response.body().getData().size();
                            try {
                                // The fragment may already be detached when the reply arrives;
                                // requireActivity then throws, and the error is logged instead.
                                requireActivity().setTitle(getResources().getString(R.string.total_record_count) + ": " + totalRecordCount);
                            } catch (Exception e) {
                                Log.e(TAG, "No Activity attached");
                            }
                            newLoadDataInList(response.body().getData());
                        }
                    }
                } else if (isAdded()) {
                    // An unsuccessful HTTP status shows the error toast only while the fragment is
                    // still attached.
                    Toast.makeText(requireContext(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NotNull Call<SurveyorRecordsResponse> call, @NotNull Throwable t) {
                progressDialog.hide();
                Log.e(TAG, "Failed to fetch data from server " + t.getMessage());
                // Skips the toast if the fragment was detached while the request was in flight.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(requireContext(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Function to fetch saved token on mobile
     *
     * @return : returns the token string
     */
    private String getToken() {
        // Returns an empty string when no "token" entry has been saved, which
        // getAllSurveyorRecords checks with isEmpty.
        SharedPreferences preferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }

    /**
     * Builds a plain SimpleAdapter list that puts each record's ID, head name, mobile, and house
     * key with district into the four text views. Single-choice mode is not set here.
     */
    private void loadDataInList(List<SurveyorRecordsResponse.SurveyorRecords> surveyorRecords) {
        this.surveyorRecords = surveyorRecords;
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Taps resolve a row back to its record through its ID string. If two records share an ID,
        // the later one replaces the earlier one in this map.
        HashMap<String, SurveyorRecordsResponse.SurveyorRecords> surveyorRecordsHashMap = new HashMap<>();
        HashMap<String, String> row;
        for (SurveyorRecordsResponse.SurveyorRecords record : this.surveyorRecords) {
            row = new HashMap<String, String>();
            row.put("record_id", String.valueOf(record.getRecordId()));
            row.put("family_head_name", "Family Head Name: " + record.getFamilyHeadName());
            row.put("family_head_mobile", "Family Head Mobile: " + record.getFamilyHeadMobile());
            row.put("unique_house_key", "Unique House Key: " + record.getUniqueHouseKey() + "  District: " + record.getDistrict());
            rows.add(row);
            surveyorRecordsHashMap.put(String.valueOf(record.getRecordId()), record);
        }
        String[] from = {"record_id", "family_head_name", "family_head_mobile", "unique_house_key"};
        // Each key in from fills the view at the same index in to, so both arrays must stay the
        // same length and order.
        int[] to = {R.id.txt, R.id.cur, R.id.noFamilyMember, R.id.totalFamilyMember};

        if (getActivity() != null && isAdded()) {
            SimpleAdapter adapter = new SimpleAdapter(requireActivity().getBaseContext(), rows, R.layout.listview_layout, from, to);
            list = root.findViewById(R.id.list_view_surveyor_records);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                HashMap<String, String> clickedRow = (HashMap<String, String>) adapter.getItem(position);
                                                SurveyorRecordsResponse.SurveyorRecords record = surveyorRecordsHashMap.get(clickedRow.get("record_id"));
                                                Bundle args = new Bundle();
                                                args.putInt("record_id", record.getRecordId());
                                                args.putString("family_head_name", record.getFamilyHeadName());
                                                Fragment fragment = null;
                                                // Only the fields the chosen edit screen needs are
                                                // added. A record whose fields fit no region gets an
                                                // empty type, reaches the default branch, and shows
                                                // a toast instead of navigating.
                                                switch (getRegionType(record)) {
                                                    case URBAN:
                                                        args.putString("district", record.getDistrict());
                                                        args.putString("municipal_corporation", record.getMunicipalCorporation());
                                                        args.putString("ward", record.getWard());
                                                        fragment = new UpdateCorporationRecordFragment();
                                                        break;
                                                    case SEMI_URBAN:
                                                        args.putString("district", record.getDistrict());
                                                        args.putString("municipal_council", record.getMunicipalCouncil());
                                                        fragment = new UpdateUrbanRecordFragment();
                                                        break;
                                                    case RURAL:
                                                        args.putString("district", record.getDistrict());
                                                        args.putString("taluka", record.getTaluka());
                                                        args.putString("phc", record.getPhc());
                                                        args.putString("sc", record.getSc());
                                                        args.putString("village", record.getVillage());
                                                        fragment = new UpdateRuralRecordFragment();
                                                        break;
                                                    default:
                                                        Toast.makeText(getContext(), "Cannot Be Edited", Toast.LENGTH_SHORT).show();
                                                }
                                                if (fragment != null) {
                                                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                                                    fragment.setArguments(args);
                                                    // Replacing with addToBackStack lets the back button
                                                    // bring this list back, rebuilding its view on the
                                                    // same instance.
                                                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, TAG).addToBackStack(TAG).commit();
                                                }
                                            }
                                        }
            );
        }
    }

    private void newLoadDataInList(List<SurveyorRecordsResponse.SurveyorRecords> surveyorRecords) {
        this.surveyorRecords = surveyorRecords;
        if (getActivity() != null && isAdded()) {
            // The spinner gets its adapter only here, after data has arrived, so its selection
            // listener starts filtering only once surveyorRecords is set.
            regionTypeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, regionTypes));
            list = root.findViewById(R.id.list_view_surveyor_records);
            // Modal multiple choice starts the contextual action bar on a long press and routes it
            // to modeListener.
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(modeListener);
            // Urban records, spinner position 0, are shown first; the spinner's initial selection
            // then builds the same list again through its listener.
            surveyorRecordsListViewAdapter = new SurveyorRecordsListViewAdapter(getSelectedRegionTypeRecords(0), getContext());
            list.setAdapter(surveyorRecordsListViewAdapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                        // Reads the record from whichever adapter is current, so taps follow the
                        // latest spinner filter.
                        SurveyorRecordsResponse.SurveyorRecords record = surveyorRecordsListViewAdapter.getItem(position);
                        Bundle args = new Bundle();
                        args.putInt("record_id", record.getRecordId());
                        args.putString("family_head_name", record.getFamilyHeadName());
                        Fragment fragment = null;
                        // Routing uses getRegionType, which infers the region from which location
                        // fields are filled, not the record's own region type string used for
                        // filtering.
                        switch (getRegionType(record)) {
                            case URBAN:
                                args.putString("district", record.getDistrict());
                                args.putString("municipal_corporation", record.getMunicipalCorporation());
                                args.putString("ward", record.getWard());
                                fragment = new UpdateCorporationRecordFragment();
                                break;
                            case SEMI_URBAN:
                                args.putString("district", record.getDistrict());
                                args.putString("municipal_council", record.getMunicipalCouncil());
                                fragment = new UpdateUrbanRecordFragment();
                                break;
                            case RURAL:
                                args.putString("district", record.getDistrict());
                                args.putString("taluka", record.getTaluka());
                                args.putString("phc", record.getPhc());
                                args.putString("sc", record.getSc());
                                args.putString("village", record.getVillage());
                                fragment = new UpdateRuralRecordFragment();
                                break;
                            default:
                                Toast.makeText(getContext(), "Cannot Be Edited", Toast.LENGTH_SHORT).show();
                        }
                        if (fragment != null) {
                            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                            fragment.setArguments(args);
                            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, TAG).addToBackStack(TAG).commit();
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the loading dialog when the view goes away so it does not outlive the fragment's
        // screen.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    /**
     * Classifies a record by which location fields are non-null and returns an empty string when
     * no pattern fits. For example, council "X" with corporation and village null gives
     * semi-urban. Ward "W" with village "V" fails every branch and gives "".
     */
    public String getRegionType(SurveyorRecordsResponse.SurveyorRecords record) {
        String regionType = "";
        if (record.getMunicipalCouncil() != null && record.getMunicipalCorporation() == null && record.getVillage() == null) {
            regionType = SEMI_URBAN;
        } else if ((record.getMunicipalCorporation() != null || record.getWard() != null) && record.getMunicipalCouncil() == null && record.getVillage() == null) {
            regionType = URBAN;
        } else if ((record.getVillage() != null || record.getTaluka() != null || record.getPhc() != null || record.getSc() != null) && (record.getMunicipalCorporation() == null && record.getWard() == null && record.getMunicipalCouncil() == null)) {
            regionType = RURAL;
        }
        return regionType;
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filters the loaded records by their region type string: position 0 keeps urban, 1 keeps
     * semi-urban, and any other value keeps rural. The result is a new list, so the loaded list is
     * never changed.
     */
    private List<SurveyorRecordsResponse.SurveyorRecords> getSelectedRegionTypeRecords(int position) {
        List<SurveyorRecordsResponse.SurveyorRecords> records = new ArrayList<>();
        if (position == 0) {
            for (SurveyorRecordsResponse.SurveyorRecords record : surveyorRecords) {
                if (record.getRegionType().equals(URBAN)) {
                    records.add(record);
                }
            }
        } else if (position == 1) {
            for (SurveyorRecordsResponse.SurveyorRecords record : surveyorRecords) {
                if (record.getRegionType().equals(SEMI_URBAN)) {
                    records.add(record);
                }
            }
        } else {
            for (SurveyorRecordsResponse.SurveyorRecords record : surveyorRecords) {
                if (record.getRegionType().equals(RURAL)) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * Only moves the request setup off the main thread; the pre- and post-execute hooks do nothing
     * beyond the framework defaults.
     */
    private class SurveyorRecordsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Returns as soon as the request is enqueued, not when the reply arrives, so
            // onPostExecute cannot be used to know the data is loaded.
            getAllSurveyorRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
