/*
 * Lets the user choose a district, taluka, PHC, sub-centre and village from cascading spinners
 * built from stored location data, then sends that region to the server once for each record ID
 * passed in the launching intent. Choosing an entry at one level rebuilds the name map and list
 * for the level below and resets every lower spinner to its prompt at index 0. The button checks
 * that each level has a real choice, shows a dialog and starts a background task for the first
 * request. Each "Success" response advances count and sends the next record until the last one
 * returns to MainActivity; any other outcome hides the dialog and leaves count on the record that
 * stopped.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.GetLocationData;
import gov.brivavex.covid.census.model.LocationData;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.model.UpdateRegionRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectiveUpdateRuralActivity extends AppCompatActivity implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {
    private static final String TAG = SelectiveUpdateRuralActivity.class.getSimpleName();
    Bundle bundle;
    private String regionType;
    /**
     * IDs from the "recordIDs" extra; each is parsed with Integer.valueOf when its record is sent,
     * so a non-numeric ID throws at that point.
     */
    private String[] recordIDs;
    /**
     * Index into recordIDs of the record being sent; it is raised only after a "Success" response
     * and is never reset, so pressing the button again after a failure resumes at the failed
     * record.
     */
    private int count=0 ;
    private MaterialSpinner districtSpinner,talukaSpinner,phcSpinner,scSpinner,villageSpinner;
    private AppCompatButton btnBulkUpdate;
    ProgressDialog progressDialog;
    /**
     * Name-to-model maps for each level, rebuilt whenever the level above is chosen, so each holds
     * only the children of the current parent choice.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    HashMap<String, LocationData.TalukaData> talukaHashMap;
    HashMap<String, LocationData.PhcList> phcHashMap;
    HashMap<String, LocationData.SubCenterData> scHashMap;
    /**
     * Lists backing the spinners; each adapter setter inserts a prompt at index 0, so a selected
     * index of 0 means nothing is chosen yet.
     */
    List<String> districtList,talukaList,phcList,scList,villageList;
    GetLocationData getLocationData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selective_update_rural);

        // Without extras, none of the views, listeners or lists below are set up.
        bundle = getIntent().getExtras();
        if(bundle != null){
            regionType = bundle.getString("region_type");
            recordIDs = bundle.getStringArray("recordIDs");

            districtSpinner = findViewById(R.id.rural_spinner_one);
            talukaSpinner = findViewById(R.id.rural_spinner_two);
            phcSpinner = findViewById(R.id.rural_spinner_three);
            scSpinner = findViewById(R.id.rural_spinner_four);
            villageSpinner = findViewById(R.id.rural_spinner_five);

            btnBulkUpdate = findViewById(R.id.btn_bulk_update);
            btnBulkUpdate.setOnClickListener(this);

            districtSpinner.setOnItemSelectedListener(this);
            talukaSpinner.setOnItemSelectedListener(this);
            phcSpinner.setOnItemSelectedListener(this);
            scSpinner.setOnItemSelectedListener(this);
            villageSpinner.setOnItemSelectedListener(this);
            // The lower levels are filled only by a choice above them, so a saved index cannot be
            // restored into the rebuilt spinners.
            talukaSpinner.setSaveEnabled(false);
            phcSpinner.setSaveEnabled(false);
            scSpinner.setSaveEnabled(false);
            villageSpinner.setSaveEnabled(false);

            getLocationData = new GetLocationData(this);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);

            // With no stored location data the user only gets a toast, and the spinners are left
            // without adapters.
            if(getLocationData.isLocationDataNull()){
                showToast(getResources().getString(R.string.please_update_data));
            } else {
                datumHashMap = getLocationData.getDistrict(this);

                // District names are the map's keys, and the lower lists start empty, so each
                // lower spinner first shows just its prompt (the village spinner also shows its
                // trailing extra entry).
                districtList = new ArrayList<>(datumHashMap.keySet());
                talukaList = new ArrayList<>();
                phcList = new ArrayList<>();
                scList = new ArrayList<>();
                villageList = new ArrayList<>();
                if(districtList!=null){
                    setDistrictAdapter();
                    setTalukaAdapter();
                    setPHCAdapter();
                    setSCAdapter();
                    setVillageAdapter();
                }
            } }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bulk_update:
                if(checkDataEntered()){
                    progressDialog.show();
                    new SelectiveUpdateOnServer().execute();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

        String districtName, talukaName, scName, phcName;
        switch (view.getId()) {
            case R.id.rural_spinner_one:
                if (position != 0) {
                    districtName = view.getItems().get(position).toString();
                    LocationData.Datum district ;
                    if(datumHashMap!=null){
                        district = datumHashMap.get(districtName);
                    } else {
                        return;
                    }
                    // PHC, sub-centre and village are cleared before the talukas are filled, so no
                    // child of the previously chosen district stays selectable.
                    talukaHashMap = new HashMap<>();
                    phcList = new ArrayList<>();
                    scList = new ArrayList<>();
                    villageList = new ArrayList<>();
                    setPHCAdapter();
                    setVillageAdapter();
                    setSCAdapter();
                    List<LocationData.TalukaData> talukaDataList = district.getTalukas();
                    // Names are the map keys, so two talukas with the same name collapse to the
                    // last one read.
                    for (LocationData.TalukaData data: talukaDataList) {
                        talukaHashMap.put(data.getTalukaName(),data);
                    }
                    // The key set comes out in hash order; setTalukaAdapter sorts it before
                    // display.
                    if ((talukaList = new ArrayList<>(talukaHashMap.keySet())) != null) {
                        setTalukaAdapter();
                    }
                } else {
                    return;
                }
                break;

            case R.id.rural_spinner_two:
                if (position != 0) {
                    talukaName = view.getItems().get(position).toString();
                    LocationData.TalukaData taluka  ;
                    if(talukaHashMap!=null){
                        taluka = talukaHashMap.get(talukaName);
                    } else {
                        return;
                    }
                    // Same pattern one level down: sub-centre and village are cleared, then the
                    // PHC map is rebuilt from the chosen taluka.
                    phcHashMap = new HashMap<>();
                    scList = new ArrayList<>();
                    villageList = new ArrayList<>();
                    setSCAdapter();
                    setVillageAdapter();
                    List<LocationData.PhcList> phcDataList = taluka.getPhcList();
                    for (LocationData.PhcList data: phcDataList) {
                        phcHashMap.put(data.getPhcName(),data);
                    }
                    if ((phcList = new ArrayList<>(phcHashMap.keySet())) != null) {
                        setPHCAdapter();
                    }
                } else {
                    return;

                }
                break;

            case R.id.rural_spinner_three:
                if (position != 0) {
                    phcName = view.getItems().get(position).toString();
                    LocationData.PhcList phc ;
                    if(phcHashMap!=null){
                        phc = phcHashMap.get(phcName);
                    }
                    else {
                        return;
                    }
                    // Only the village level is cleared here, because scList is replaced below
                    // with the new sub-centre names.
                    scHashMap = new HashMap<>();
                    villageList = new ArrayList<>();
                    setVillageAdapter();
                    List<LocationData.SubCenterData> subCenterDataList = phc.getSubCenter();
                    for (LocationData.SubCenterData data: subCenterDataList) {
                        scHashMap.put(data.getSubCenterName(),data);
                    }
                    // Unlike the taluka and PHC lists, these names are not sorted by setSCAdapter,
                    // so they appear in hash-map order.
                    if ((scList = new ArrayList<>(scHashMap.keySet())) != null) {
                        setSCAdapter();
                    }
                } else {
                    return;

                }
                break;

            case R.id.rural_spinner_four:
                if (position != 0) {
                    scName = view.getItems().get(position).toString();
                    LocationData.SubCenterData sc ;
                    if(scHashMap!=null){
                        sc = scHashMap.get(scName);
                    } else {
                        return;
                    }
                    villageList = new ArrayList<>();
                    // The village list is a copy of the sub-centre model's, since setVillageAdapter
                    // inserts its prompt and trailing entry into it. Without villages the spinner
                    // is reset to its prompt and extra entry.
                    if (sc.getVillage() != null) {
                        villageList = new ArrayList<>(sc.getVillage());
                    }
                    setVillageAdapter();
                } else {
                    return;

                }
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sorts districtList in place and then prepends the prompt, so the list is changed; a second
     * call would add another prompt.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setTalukaAdapter() {
        Collections.sort(talukaList);
        talukaList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_2));
        ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, talukaList);
        talukaSpinner.setAdapter(talukaAdapter);
        talukaSpinner.setSelectedIndex(0);
    }

    private void setPHCAdapter() {
        Collections.sort(phcList);
        phcList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_3));
        ArrayAdapter<String> phcAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, phcList);
        phcSpinner.setAdapter(phcAdapter);
        phcSpinner.setSelectedIndex(0);
    }

    /**
     * Adds only the prompt, without sorting, so sub-centres keep the key-set order they were built
     * in.
     */
    private void setSCAdapter() {
        scList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_4));
        ArrayAdapter<String> scAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, scList);
        scSpinner.setAdapter(scAdapter);
        scSpinner.setSelectedIndex(0);
    }

    /**
     * Wraps the list with the prompt and a trailing extra entry; for example villages [A, B]
     * become [prompt, A, B, extra], and the extra entry at index 3 passes validation like a real
     * village.
     */
    public void setVillageAdapter() {
        villageList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_5));
        villageList.add(getResources().getString(R.string.form_1_option_3_other));

        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, villageList);
        villageSpinner.setAdapter(villageAdapter);
        villageSpinner.setSelectedIndex(0);
    }

    /**
     * Checks the spinners from the top down and toasts only the first missing level, returning
     * false; true means every index is above 0.
     */
    private boolean checkDataEntered() {
        if (districtSpinner == null || talukaSpinner == null || phcSpinner == null || scSpinner == null || villageSpinner == null || districtSpinner.getItems() == null || talukaSpinner.getItems() == null || phcSpinner.getItems() == null || scSpinner.getItems() == null || villageSpinner.getItems() == null) {
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
        if (districtSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_rural_1));
            return false;
        }

        if (talukaSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_rural_2));
            return false;
        }
        if (phcSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_rural_3));
            return false;
        }

        if (scSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_rural_4));
            return false;
        }
        if (villageSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_rural_5));
            return false;
        }

        return true;
    }

    /**
     * Reads the token stored under "token" in the private "sharedPrefs" file; it is not checked
     * here before being sent.
     */
    private String getToken() {
        SharedPreferences prefs = this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }

    /**
     * Builds the payload for the record at count from the text shown at each selected index; the
     * urban-only fields are filled with "NA".
     */
    private UpdateRegionRecord prepareUpdateRegionRecord(){
        int districtIndex = districtSpinner.getSelectedIndex();
        int talukaIndex = talukaSpinner.getSelectedIndex();
        int phcIndex = phcSpinner.getSelectedIndex();
        int scIndex = scSpinner.getSelectedIndex();
        int villageIndex = villageSpinner.getSelectedIndex();

        UpdateRegionRecord updateRegionRecord = new UpdateRegionRecord();
        updateRegionRecord.setRecordId(Integer.valueOf(recordIDs[count]));
        updateRegionRecord.setDistrict( districtSpinner.getItems().get(districtIndex).toString());
        updateRegionRecord.setMunicipalCorporation("NA");
        updateRegionRecord.setWard("NA");
        updateRegionRecord.setMunicipalCouncil("NA");
        updateRegionRecord.setTaluka(talukaSpinner.getItems().get(talukaIndex).toString());
        updateRegionRecord.setPhc(phcSpinner.getItems().get(phcIndex).toString());
        updateRegionRecord.setSc(scSpinner.getItems().get(scIndex).toString());
        updateRegionRecord.setVillage(villageSpinner.getItems().get(villageIndex).toString());

        return updateRegionRecord;
    }

    // Uploads the records one by one; each successful response triggers the next record.
    public void selectiveUpdateOnServer() {
        // Shows the 1-based position; for example, count 2 with five IDs reads "3/5". The first
        // call comes from the task's worker thread, so the dialog is changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(getResources().getString(R.string.updating) + String.valueOf(count + 1) + "/" + recordIDs.length);
            }
        });
        // A service instance is created for every record sent in the chain.
        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);

        // The first request is built on the task's worker thread, and each later one inside the
        // previous call's response callback.
        Call<UpdatePartialRecordResponse> call = apiService.updateRegionRecord("Token " + getToken(), prepareUpdateRegionRecord());

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                if (response.isSuccessful()) {
                    // Only an exact "Success" status moves the chain on; any other status, an
                    // unsuccessful HTTP code or onFailure ends it with a toast.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        // The last index ends the chain; with three IDs the finish happens when
                        // count is 2, after three successful calls.
                        if(count == (recordIDs.length-1)){
                            progressDialog.hide();
                            Toast.makeText(SelectiveUpdateRuralActivity.this, getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SelectiveUpdateRuralActivity.this, MainActivity.class);
                            startActivity(intent);
                            // The activity finishes after starting MainActivity, so going back
                            // does not return to this form.
                            finish();
                        } else {
                            count++ ;
                            selectiveUpdateOnServer();
                        }
                    } else {
                        progressDialog.hide();
                        Toast.makeText(SelectiveUpdateRuralActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.hide();
                    Toast.makeText(SelectiveUpdateRuralActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                Toast.makeText(SelectiveUpdateRuralActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * doInBackground only sends the first request; every later request is started from a Retrofit
     * callback, not from this task.
     */
    public class SelectiveUpdateOnServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            selectiveUpdateOnServer();
            return null;
        }
    }
}
