/*
 * Lets the user choose a district and then one of that district's municipal councils, and sends
 * that pair to the server once for each record ID passed in the launching intent. The district
 * spinner is filled from stored location data, and choosing a district rebuilds the council list
 * from that district's model, with a prompt at index 0 of each list. The button checks both
 * choices, shows a dialog and starts a background task for the first request. Each "Success"
 * response advances count and sends the next record, with every rural field set to "NA", until the
 * last one returns to MainActivity; any other outcome hides the dialog and stops.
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

public class SelectiveUpdateUrbanActivity extends AppCompatActivity implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {
    private static final String TAG = UrbanBulkUpdateFragment.class.getSimpleName();
    Bundle bundle;
    private String regionType;
    private String[] recordIDs;
    /**
     * Index into recordIDs of the record being sent; it rises only on a "Success" response and is
     * not reset, so a later button press resumes at the record that failed.
     */
    private int count=0 ;
    private MaterialSpinner districtSpinner,councilSpinner;
    private AppCompatButton btnBulkUpdate;
    ProgressDialog progressDialog;
    /**
     * District name to model, read once in onCreate; the district spinner's items are its keys
     * plus the prompt.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    List<String> districtList,councilList;
    GetLocationData getLocationData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selective_update_urban);

        bundle = getIntent().getExtras();
        if(bundle != null){
            regionType = bundle.getString("region_type");
            recordIDs = bundle.getStringArray("recordIDs");

            districtSpinner = findViewById(R.id.urban_spinner_one);
            councilSpinner = findViewById(R.id.urban_spinner_two);

            btnBulkUpdate = findViewById(R.id.btn_bulk_update);
            btnBulkUpdate.setOnClickListener(this);

            // The lists start empty before the stored data is checked, so they are never null in
            // the branches below.
            districtList = new ArrayList<>();
            councilList = new ArrayList<>();

            districtSpinner.setOnItemSelectedListener(this);
            councilSpinner.setOnItemSelectedListener(this);
            // The councils are filled only by a district choice, so a saved council index cannot be
            // restored into the rebuilt spinner.
            councilSpinner.setSaveEnabled(false);

            getLocationData = new GetLocationData(this);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);

            // With no stored location data only a toast is shown, and neither spinner gets an
            // adapter.
            if(getLocationData.isLocationDataNull()){
                showToast(getResources().getString(R.string.please_update_data));
            } else {
                datumHashMap = getLocationData.getDistrict(this);

                districtList = new ArrayList<>(datumHashMap.keySet());
                councilList = new ArrayList<>();
                if(districtList!=null){
                    setDistrictAdapter();
                    setCouncilAdapter();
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

        String districtName;
        switch (view.getId()) {
            case R.id.urban_spinner_one:
                if (position != 0) {
                    districtName = view.getItems().get(position).toString();
                    LocationData.Datum district ;
                    if(datumHashMap!=null){
                        district = datumHashMap.get(districtName);
                    } else {
                        return;
                    }
                    // The list is a copy of the district model's, since setCouncilAdapter sorts it
                    // and inserts its prompt into it.
                    councilList = district.getCouncilName();
                    // A district without council names gives an empty list, so the council spinner
                    // shows only its prompt and cannot pass validation.
                    councilList = councilList != null ? new ArrayList<>(councilList) : new ArrayList<String>();
                    setCouncilAdapter();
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
     * Sorts districtList in place, then prepends the prompt; calling it again would add a second
     * prompt.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    /**
     * Sorts the council names and prepends the prompt; for example [B, A] becomes [prompt, A, B],
     * with index 0 treated as no choice.
     */
    private void setCouncilAdapter() {
        Collections.sort(councilList);
        councilList.add(0, getResources().getString(R.string.form_1_option_2_dropdown_2));
        ArrayAdapter<String> councilAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, councilList);
        councilSpinner.setAdapter(councilAdapter);
        councilSpinner.setSelectedIndex(0);
    }

    /**
     * Toasts the first missing level and returns false; true means both selected indexes are above
     * 0.
     */
    private boolean checkDataEntered() {
        if (districtSpinner == null || councilSpinner == null || districtSpinner.getItems() == null || councilSpinner.getItems() == null) {
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
        if (districtSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_urban_1));
            return false;
        }

        if (councilSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_urban_2));
            return false;
        }

        return true;
    }

    private String getToken() {
        SharedPreferences prefs = this.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }

    /**
     * Uses the record at count and the text shown at each selected index; all rural fields and the
     * ward and corporation are sent as "NA".
     */
    private UpdateRegionRecord prepareUpdateRegionRecord(){
        int districtIndex = districtSpinner.getSelectedIndex();
        int councilIndex = councilSpinner.getSelectedIndex();

        UpdateRegionRecord updateRegionRecord = new UpdateRegionRecord();
        updateRegionRecord.setRecordId(Integer.valueOf(recordIDs[count]));
        updateRegionRecord.setDistrict( districtSpinner.getItems().get(districtIndex).toString());
        updateRegionRecord.setMunicipalCorporation("NA");
        updateRegionRecord.setWard("NA");
        updateRegionRecord.setMunicipalCouncil(councilSpinner.getItems().get(councilIndex).toString());
        updateRegionRecord.setTaluka("NA");
        updateRegionRecord.setPhc("NA");
        updateRegionRecord.setSc("NA");
        updateRegionRecord.setVillage("NA");
        return updateRegionRecord;
    }

    // Uploads the records one by one; each successful response triggers the next record.
    public void selectiveUpdateOnServer() {
        // Shows 1-based progress; for example, count 0 with three IDs reads "1/3". The first call
        // comes from the task's worker thread, so the dialog is changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(getResources().getString(R.string.updating) + String.valueOf(count + 1) + "/" + recordIDs.length);
            }
        });
        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);

        // The first request is built on the task's worker thread, and each later one inside the
        // previous response callback.
        Call<UpdatePartialRecordResponse> call = apiService.updateRegionRecord("Token " + getToken(), prepareUpdateRegionRecord());

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                if (response.isSuccessful()) {
                    // Anything other than an exact "Success" status, as well as an unsuccessful
                    // HTTP code or onFailure, ends the chain with a toast.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        // With three IDs the chain finishes when count is 2, after the third
                        // successful call, and then opens MainActivity.
                        if(count == (recordIDs.length-1)){
                            progressDialog.hide();
                            Toast.makeText(SelectiveUpdateUrbanActivity.this, getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SelectiveUpdateUrbanActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            count++ ;
                            selectiveUpdateOnServer();
                        }
                    } else {
                        progressDialog.hide();
                        Toast.makeText(SelectiveUpdateUrbanActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.hide();
                    Toast.makeText(SelectiveUpdateUrbanActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                Toast.makeText(SelectiveUpdateUrbanActivity.this, getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * doInBackground only sends the first request; the rest of the chain runs from Retrofit
     * callbacks.
     */
    public class SelectiveUpdateOnServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            selectiveUpdateOnServer();
            return null;
        }
    }}
