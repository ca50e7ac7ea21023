/*
 * Lets the user pick a district, municipal corporation and ward from three linked spinners, then
 * sends that region to the server for each record ID passed in the launching intent. onCreate
 * fills the district spinner from stored location data. Choosing a district rebuilds the
 * corporation list and clears the wards, and choosing a corporation rebuilds the ward list. The
 * update button checks the three choices, then an AsyncTask starts a chain of Retrofit calls that
 * share the count field: each successful response advances count and sends the next record, and
 * the last one returns to MainActivity.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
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

public class SelectiveUpdateActivity extends AppCompatActivity implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {
    private static final String TAG = SelectiveUpdateActivity.class.getSimpleName();
    private MaterialSpinner districtSpinner, wardSpinner , corporationSpinner;private AppCompatButton btnBulkUpdate;
    private String regionType, recordIDs[];
    /**
     * count is the index into recordIDs of the record being sent. It is raised only after a
     * successful response and is never reset, so pressing the button again after a failure resends
     * from the record that failed.
     */
    private List<String> districtList, corporationList, wardList;private int count=0;
    Bundle bundle;
    /**
     * datumHashMap maps district names to their data, and corpHashMap maps the chosen district's
     * corporation names to their objects. The spinners show only these keys, so a selected name is
     * turned back into its object through the maps.
     */
    GetLocationData getLocationData;HashMap<String, LocationData.Mmcrop> corpHashMap; HashMap<String,LocationData.Datum> datumHashMap;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selective_update);
        // Without extras, no views are bound and no listeners are set, so the screen does nothing.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            regionType = bundle.getString("region_type");
            // The IDs arrive as strings; prepareUpdateRegionRecord parses each one with
            // Integer.valueOf, so each must be a decimal integer.
            recordIDs = bundle.getStringArray("recordIDs");
            districtSpinner = findViewById(R.id.corp_spinner_one);
            corporationSpinner = findViewById(R.id.corp_spinner_two);
            wardSpinner = findViewById(R.id.corp_spinner_three);
            btnBulkUpdate = findViewById(R.id.btn_bulk_update);
            btnBulkUpdate.setOnClickListener(this);
            districtSpinner.setOnItemSelectedListener(this);
            corporationSpinner.setOnItemSelectedListener(this);
            wardSpinner.setOnItemSelectedListener(this);
            // Corporations and wards are filled only by a choice above them, so a saved index
            // cannot be restored into the rebuilt spinners.
            corporationSpinner.setSaveEnabled(false);
            wardSpinner.setSaveEnabled(false);

            districtList = new ArrayList<>();
            corporationList = new ArrayList<>();
            wardList = new ArrayList<>();
            corpHashMap = new HashMap<>();
            getLocationData = new GetLocationData(this);
            progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            // The corporation and ward lists start empty, so after the adapters are set those two
            // spinners hold only their prompt item until a district is chosen.
            if (!getLocationData.isLocationDataNull()) {
                datumHashMap = getLocationData.getDistrict(this);
                districtList = new ArrayList<>(datumHashMap.keySet());
                wardList = new ArrayList<>();
                corporationList = new ArrayList<>();
                if (districtList != null) {
                    setDistrictAdapter();
                    setMCAdapter();
                    setWardAdapter();
                }
                corporationSpinner.setSelectedIndex(0);
                wardSpinner.setSelectedIndex(0);
            }
            else {
                showToast(getResources().getString(R.string.please_update_data));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the bulk update button is handled. The dialog is shown before the task starts and
        // is hidden by whichever callback ends the chain.
        switch (v.getId()){
            case R.id.btn_bulk_update:
                if(checkDataEntered()){
                    progressDialog.show();
                    new SelectiveUpdateActivity.SelectiveUpdateOnServer().execute();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // Index 0 of each spinner is the prompt added by the set*Adapter methods, so picking
        // position 0 is ignored and the dependent spinners keep their current lists.
        switch (view.getId()){
            case R.id.corp_spinner_one:
                if(position!=0) {
                    String district = view.getItems().get(position).toString();
                    if (datumHashMap != null) {
                        LocationData.Datum district_obj = datumHashMap.get(district);
                        // A fresh map is built for each district. If two corporations share a
                        // name, the later one from getMmcrop replaces the earlier, so only one
                        // entry is shown.
                        corpHashMap = new HashMap<>();
                        wardList=new ArrayList<>();
                        // Resetting the wards here leaves only the ward prompt, so a ward of the
                        // previously chosen corporation cannot stay selected.
                        setWardAdapter();
                        for (LocationData.Mmcrop mc : district_obj.getMmcrop()) {
                            corpHashMap.put(mc.getMcropName(), mc);
                        }
                        corporationList = new ArrayList<>(corpHashMap.keySet());
                        if (corporationList != null) {
                            setMCAdapter();
                        }
                    }
                }
                break;
            case R.id.corp_spinner_two:
                if(position!=0) {
                    String corp = view.getItems().get(position).toString();
                    if (corpHashMap != null) {
                        LocationData.Mmcrop corp_obj = corpHashMap.get(corp);
                        // Wards are a copy of the chosen corporation's list, which setWardAdapter
                        // sorts and prefixes. If that list is null, the ward spinner shows only its
                        // prompt.
                        wardList = corp_obj.getWard();
                        wardList = wardList != null ? new ArrayList<>(wardList) : new ArrayList<String>();
                        setWardAdapter();
                    }
                }
                break;

            case R.id.corp_spinner_three:
                break;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sorts the names in place, then inserts the prompt at index 0. For example, districts B and A
     * become prompt, A, B, with indexes 1 and 2 as real choices. setMCAdapter and setWardAdapter
     * follow the same pattern, so their list must be rebuilt before each call; otherwise the old
     * prompt would be sorted in and a second one added.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setMCAdapter() {
        Collections.sort(corporationList);
        corporationList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_2));
        ArrayAdapter<String> corporationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, corporationList);
        corporationSpinner.setAdapter(corporationAdapter);
        corporationSpinner.setSelectedIndex(0);
    }

    private void setWardAdapter() {
        Collections.sort(wardList);
        wardList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_3));
        ArrayAdapter<String> wardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, wardList);
        wardSpinner.setAdapter(wardAdapter);
        wardSpinner.setSelectedIndex(0);
    }

    /**
     * Checks the levels from the top and reports only the first missing one. For example, with a
     * district chosen but the corporation still at index 0, only the corporation message is shown.
     * If any spinner or its item list is null, the generic form alert is shown instead.
     */
    private boolean checkDataEntered() {
        if (districtSpinner != null && corporationSpinner != null && wardSpinner != null) {
            if (districtSpinner.getItems() != null && corporationSpinner.getItems() != null && wardSpinner.getItems() != null) {
                if (districtSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_corp_1));
                    return false;
                } else if (corporationSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_corp_2));
                    return false;
                } else if (wardSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_corp_3));
                    return false;
                } else return true;
            }
        }
        Toast.makeText(this, getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Sends only the first request off the main thread. The Void result leaves nothing for
     * onPostExecute, so completion is signalled only through the Retrofit callbacks.
     */
    public class SelectiveUpdateOnServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            selectiveUpdateOnServer();
            return null;
        }
    }

    // Sends the records one at a time; each successful response triggers the next one.
    public void selectiveUpdateOnServer() {
        // Shows a one-based position. With count 2 of five records, this reads "3/5". The first
        // call comes from the task's worker thread, so the dialog is changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(getResources().getString(R.string.updating) + " "+String.valueOf(count+1)+"/"+recordIDs.length);
            }
        });
        // Retrofit on Android delivers enqueue callbacks on the main thread. So the later calls
        // made from onResponse start on the main thread, and only the first one comes from the
        // task.
        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String authToken = "Token " +getToken();
        // The request body is built from the current count, so count must not change between here
        // and the response.
        Call<UpdatePartialRecordResponse> call = service.updateRegionRecord(authToken,prepareUpdateRegionRecord());
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                if(response.isSuccessful()){
                    // Only a body status of exactly "Success" counts. A different or null status,
                    // an unsuccessful HTTP code, or a network failure ends the chain without
                    // advancing count.
                    if (response.body().getStatus()!=null && response.body().getStatus().equals("Success")) {
                        // Worked example with three IDs: the responses at count 0 and 1 raise
                        // count and send the next record. At count 2, count equals length minus
                        // one, so the activity opens MainActivity and finishes.
                        if(count==recordIDs.length-1){
                            progressDialog.hide();
                            Toast.makeText(SelectiveUpdateActivity.this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SelectiveUpdateActivity.this, MainActivity.class);
                            startActivity(intent); finish();
                        }
                        else{
                            count++;
                            selectiveUpdateOnServer();
                        }
                    }
                    else{
                        Toast.makeText(SelectiveUpdateActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    }
                }
                else{
                        Toast.makeText(SelectiveUpdateActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                Toast.makeText(SelectiveUpdateActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Returns the stored token, or an empty string when none is saved. The caller prefixes "Token
     * " to form the authorization value.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        return prefs.getString("token", "");
    }
    /**
     * Reads the text at each spinner's selected index, which checkDataEntered has checked is not
     * the prompt at 0, and pairs it with recordIDs[count].
     */
    private UpdateRegionRecord prepareUpdateRegionRecord() {
        int districtIndex = districtSpinner.getSelectedIndex();
        int corporationIndex = corporationSpinner.getSelectedIndex();
        int wardIndex = wardSpinner.getSelectedIndex();
        UpdateRegionRecord updateRegionRecord = new UpdateRegionRecord();
        updateRegionRecord.setRecordId(Integer.valueOf(recordIDs[count]));
        updateRegionRecord.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        updateRegionRecord.setMunicipalCorporation(corporationSpinner.getItems().get(corporationIndex).toString());
        updateRegionRecord.setWard(wardSpinner.getItems().get(wardIndex).toString());
        // The remaining region fields are always sent as "NA"; this screen only chooses a
        // district, corporation and ward.
        updateRegionRecord.setMunicipalCouncil("NA");
            updateRegionRecord.setTaluka("NA");
            updateRegionRecord.setPhc("NA");
            updateRegionRecord.setSc("NA");
            updateRegionRecord.setVillage("NA");
        return updateRegionRecord;
    }
}
