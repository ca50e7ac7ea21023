/*
 * Sends one chosen district and municipal council to the server as a bulk update. initViews,
 * called from onCreateView, binds the spinners and button and builds the location helper and
 * progress dialog; onViewCreated then fills the district spinner from the stored location map.
 * Choosing a district rebuilds the council spinner from that district's entry, and the button
 * validates both choices before a background task enqueues the Retrofit call. A "Success" status
 * clears the back stack, opens NewRecordFragment and marks the first drawer menu item checked;
 * other outcomes show a failure toast.
 */
package gov.brivavex.covid.census.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.GetLocationData;
import gov.brivavex.covid.census.model.BulkUpdate;
import gov.brivavex.covid.census.model.LocationData;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UrbanBulkUpdateFragment extends Fragment implements View.OnClickListener,
        MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = UrbanBulkUpdateFragment.class.getSimpleName();
    private MaterialSpinner districtSpinner, councilSpinner;
    private AppCompatButton btnBulkUpdate;
    GetLocationData getLocationData;
    ProgressDialog progressDialog;
    List<String> districtList, councilList;
    HashMap<String, LocationData.Datum> datumHashMap;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, e.g.
     * after a configuration change.
     */
    public UrbanBulkUpdateFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_urban_bulk_update, container, false);
        initViews(root);
        return root;
    }

    /**
     * Must run before onViewCreated, which reads getLocationData; calling it from onCreateView
     * guarantees that order.
     */
    public void initViews(View root) {
        districtSpinner = root.findViewById(R.id.urban_spinner_one);
        councilSpinner = root.findViewById(R.id.urban_spinner_two);
        btnBulkUpdate = root.findViewById(R.id.btn_bulk_update);
        btnBulkUpdate.setOnClickListener(this);

        districtList = new ArrayList<>();
        councilList = new ArrayList<>();

        districtSpinner.setOnItemSelectedListener(this);
        councilSpinner.setOnItemSelectedListener(this);
        // The councils are filled only by a district choice, so a saved council index cannot be
        // restored into the rebuilt spinner.
        councilSpinner.setSaveEnabled(false);


        getLocationData = new GetLocationData(getActivity());
        // Non-cancelable so a second request cannot be started while one is outstanding; the
        // callbacks hide and then dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no stored location data the spinners stay without adapters and only a toast asks
        // the user to refresh the data.
        if (getLocationData.isLocationDataNull()) {
            showToast(getActivity().getResources().getString(R.string.please_update_data));
        } else {

            datumHashMap = getLocationData.getDistrict(getActivity());
            // The district names come from the map's keys in unspecified order; setDistrictAdapter
            // sorts them and puts the prompt at index 0.
            districtList = new ArrayList<>(datumHashMap.keySet());
            councilList = new ArrayList<>();
            if (districtList != null)
            {
                setDistrictAdapter();
                // Shows only the council prompt until a district is chosen in onItemSelected.
                setCouncilAdapter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bulk_update: {
                // checkDataEntered must pass first, so the payload never carries a prompt text as
                // a district or council.
                if (checkDataEntered()) {
                    progressDialog.show();
                    new BulkUpdateOnServer().execute();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner materialSpinner, int position, long l, Object o) {
        switch (materialSpinner.getId()) {
            case R.id.urban_spinner_one: {
                // Position 0 is the prompt and leaves the councils untouched.
                if (position == 0)
                    return;
                // The spinner's item text doubles as the map key, e.g. position 1 in [prompt, A,
                // B] looks up "A".
                String districtName = materialSpinner.getItems().get(position).toString();
                if (datumHashMap != null) {
                    LocationData.Datum datum = datumHashMap.get(districtName);
                    // setCouncilAdapter sorts a copy of this returned list and inserts the prompt
                    // into it. A null list leaves only the prompt.
                    councilList = datum.getCouncilName();
                    councilList = councilList != null ? new ArrayList<>(councilList) : new ArrayList<String>();
                    setCouncilAdapter();
                }
                break;
            }
            case R.id.urban_spinner_two: {
                break;
            }
            default: {
                break;
            }
        }
    }

    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                districtList);
        districtSpinner.setAdapter(arrayAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setCouncilAdapter() {
        // Sorts, then inserts the prompt at index 0, e.g. [Y, X] becomes [prompt, X, Y]; selecting
        // 0 afterwards voids any earlier council choice until the user picks again.
        Collections.sort(councilList);
        councilList.add(0, getResources().getString(R.string.form_1_option_2_dropdown_2));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                councilList);
        councilSpinner.setAdapter(arrayAdapter);
        councilSpinner.setSelectedIndex(0);
    }

    /**
     * True only when both spinners have items and neither sits on its prompt; the first missing
     * choice, district before council, gets its own toast.
     */
    private boolean checkDataEntered() {
        boolean flag = false;
        if (districtSpinner == null || councilSpinner == null ||
                districtSpinner.getItems() == null || councilSpinner.getItems() == null)
            showToast(getResources().getString(R.string.form_1_alert));
        else {
            if (districtSpinner.getSelectedIndex() == 0)
                showToast(getResources().getString(R.string.offline_urban_1));
            else if (councilSpinner.getSelectedIndex() == 0)
                showToast(getResources().getString(R.string.offline_urban_2));
            else
                flag = true;
        }
        return flag;
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void bulkUpdateOnServer(){
        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The authorization value is "Token " plus the saved token, which is empty when none was
        // stored.
        Call<UpdatePartialRecordResponse> call = service.bulkUpdate("Token " + getToken(), prepareBulkUpdate());
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                progressDialog.hide();
                // After detachment the context and resources are unavailable, so the result is
                // ignored.
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Success requires a 2xx reply with body status exactly "Success"; anything
                    // else leaves the form filled for a retry.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        navigateToFragment();
                        try {
                            // Keeps the drawer selection in step with NewRecordFragment; any
                            // exception here is only logged because the navigation has already
                            // been committed.
                            MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                        }
                        catch (Exception e){
                            Log.e("Error",e.getLocalizedMessage());
                        }
                    } else
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded())
                    return;
                progressDialog.dismiss();
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences("sharedPrefs", Activity.MODE_PRIVATE);
        return settings.getString("token", "");
    }

    /**
     * Reads the current spinner indexes, which onClick has just validated as past the prompts. No
     * record id is set here, and the remaining location fields are sent as "NA".
     */
    public BulkUpdate prepareBulkUpdate(){

        BulkUpdate bulkUpdate = new BulkUpdate();

        int districtIndex = districtSpinner.getSelectedIndex();
        int councilIndex = councilSpinner.getSelectedIndex();

        bulkUpdate.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        bulkUpdate.setMunicipalCorporation("NA");
        bulkUpdate.setWard("NA");
        bulkUpdate.setMunicipalCouncil(councilSpinner.getItems().get(councilIndex).toString());
        bulkUpdate.setTaluka("NA");
        bulkUpdate.setPhc("NA");
        bulkUpdate.setSc("NA");
        bulkUpdate.setVillage("NA");

        return bulkUpdate;
    }

    public void navigateToFragment(){
        Fragment fragment = new NewRecordFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // An inclusive pop with a null name clears every back stack entry, so NewRecordFragment
        // fills content_frame with nothing to go Back to.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Its doInBackground only enqueues the Retrofit call and returns null; the outcome is handled
     * entirely in the callbacks of bulkUpdateOnServer.
     */
    public class BulkUpdateOnServer extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            bulkUpdateOnServer();
            return null;
        }
    }
}
