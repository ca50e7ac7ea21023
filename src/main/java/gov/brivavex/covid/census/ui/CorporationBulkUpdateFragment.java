/*
 * Lets the user pick a district, a municipal corporation within it and a ward within that, from
 * location data read through GetLocationData, and sends the three names to the server as a bulk
 * update. Each spinner list starts with a placeholder at index 0. Choosing a district rebuilds the
 * corporation list and empties the wards, and choosing a corporation fills the wards. The button
 * checks that no spinner rests on its placeholder, shows a progress dialog and starts an AsyncTask
 * that enqueues a Retrofit call with the saved token. The callback shows a toast and, on a
 * "Success" status, clears the back stack and opens NewRecordFragment.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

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

public class CorporationBulkUpdateFragment extends Fragment implements MaterialSpinner.OnItemSelectedListener, View.OnClickListener{
    private static final String TAG = CorporationBulkUpdateFragment.class.getSimpleName();

    private MaterialSpinner districtSpinner;
    private MaterialSpinner corporationSpinner;
    private MaterialSpinner wardSpinner;

    private AppCompatButton btnBulkUpdate;

    private List<String> districtList;
    private List<String> corporationList;
    private List<String> wardList;

    /**
     * Corporation name to its data for the currently chosen district only; it is replaced on every
     * district choice.
     */
    HashMap<String, LocationData.Mmcrop> corpHashMap;
    /**
     * District name to its data; stays null when no location data is stored, which the null check
     * in onItemSelected covers.
     */
    HashMap<String, LocationData.Datum> datumHashMap;

    ProgressDialog progressDialog;
    GetLocationData getLocationData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corporation_bulk_update, container, false);
        initViews(view);
        return view;
    }

    /**
     * Must run before onViewCreated, which uses the spinners, the lists and getLocationData set
     * here.
     */
    public void initViews(View view) {
        districtSpinner = view.findViewById(R.id.corp_spinner_one);
        corporationSpinner = view.findViewById(R.id.corp_spinner_two);
        wardSpinner = view.findViewById(R.id.corp_spinner_three);

        btnBulkUpdate = view.findViewById(R.id.btn_bulk_update);

        btnBulkUpdate.setOnClickListener(this);

        districtSpinner.setOnItemSelectedListener(this);
        corporationSpinner.setOnItemSelectedListener(this);
        wardSpinner.setOnItemSelectedListener(this);
        // Corporations and wards are filled only by a choice above them, so a saved index cannot be
        // restored into the rebuilt spinners.
        corporationSpinner.setSaveEnabled(false);
        wardSpinner.setSaveEnabled(false);

        districtList = new ArrayList<>();
        corporationList = new ArrayList<>();
        wardList = new ArrayList<>();

        corpHashMap = new HashMap<>();

        getLocationData = new GetLocationData(getActivity());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be cancelled by the user; only the network callbacks close it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no stored location data the spinners get no adapters and datumHashMap stays null,
        // so the form cannot be filled.
        if(getLocationData.isLocationDataNull()) {
            showToast(getActivity().getResources().getString(R.string.please_update_data));
            return;
        }

        datumHashMap = getLocationData.getDistrict(getActivity());
        // keySet gives the names in no set order; setDistrictAdapter sorts them.
        districtList = new ArrayList<>(datumHashMap.keySet());
        wardList = new ArrayList<>();
        corporationList = new ArrayList<>();

        if(districtList != null) {
            // Each setter sorts its list and puts a placeholder in front; the corporation and ward
            // lists are empty here, so those spinners show only their placeholder.
            setDistrictAdapter();
            setMCAdapter();
            setWardAdapter();
        }

        corporationSpinner.setSelectedIndex(0);
        wardSpinner.setSelectedIndex(0);

    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // Dispatch by spinner id; a ward choice needs no action because the ward is read from its
        // selected index when the update is built.
        switch (view.getId()) {

            case R.id.corp_spinner_one:
                // Position 0 is the placeholder, and choosing it leaves the lower spinners as they
                // were.
                if(position != 0) {
                    // The items include the placeholder, so position indexes them directly: with
                    // items [placeholder, A, B], position 2 gives B.
                    String district = view.getItems().get(position).toString();
                    if(datumHashMap != null) {
                        LocationData.Datum districtData = datumHashMap.get(district);
                        // A fresh map keeps corporations of an earlier district out of the list,
                        // and the wards are emptied because they belonged to the earlier
                        // corporation.
                        corpHashMap = new HashMap<>();
                        wardList = new ArrayList<>();
                        setWardAdapter();

                        for(LocationData.Mmcrop mmcropData: districtData.getMmcrop()) {
                            // If two entries share a name, the later one replaces the earlier, so
                            // each name appears once.
                            corpHashMap.put(mmcropData.getMcropName(), mmcropData);
                        }
                        // setMCAdapter then sorts the names, adds the placeholder and resets the
                        // selection to 0.
                        corporationList = new ArrayList<>(corpHashMap.keySet());
                        if(corporationList != null) {
                            setMCAdapter();
                        }
                    }
                }
                break;

            case R.id.corp_spinner_two:
                if(position != 0) {
                    String mcorp = view.getItems().get(position).toString();
                    if (corpHashMap != null) {
                        // The lookup works because the spinner's names were taken from this map's
                        // keys.
                        LocationData.Mmcrop mmcropData = corpHashMap.get(mcorp);
                        wardList = new ArrayList<>();
                        // The corporation's own ward list is copied, so the placeholder goes into
                        // the copy only. Without a ward list only the placeholder is shown.
                        if(mmcropData.getWard() != null) {
                            wardList = new ArrayList<>(mmcropData.getWard());
                        }
                        setWardAdapter();
                    }
                }
                break;

            default: break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bulk_update:
                // checkDataEntered shows its own toast when it returns false.
                if(checkDataEntered()) {
                    progressDialog.show();
                    // The task only builds the request and enqueues it; enqueue returns at once
                    // and the reply arrives later through the Callback.
                    new BulkUpdateOnServer().execute();
                }
                break;

            default: break;
        }
    }

    private void showToast(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void setDistrictAdapter() {
        // Sorting comes before the placeholder is added, so the placeholder stays at index 0,
        // which the index checks rely on.
        Collections.sort(districtList);
        // The list is changed in place, so each call needs a freshly built list or a second
        // placeholder would be added.
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setMCAdapter() {
        Collections.sort(corporationList);
        corporationList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_2));
        ArrayAdapter<String> corporationAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, corporationList);
        corporationSpinner.setAdapter(corporationAdapter);
        corporationSpinner.setSelectedIndex(0);
    }

    private void setWardAdapter() {
        Collections.sort(wardList);
        wardList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_3));
        ArrayAdapter<String> wardSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, wardList);
        wardSpinner.setAdapter(wardSpinnerAdapter);
        wardSpinner.setSelectedIndex(0);
    }

    /**
     * Returns true only when all three spinners are past their placeholder; the checks run
     * district, corporation, ward, so only the first missing choice is reported.
     */
    private boolean checkDataEntered() {
        if(districtSpinner != null &&
                corporationSpinner != null &&
                wardSpinner != null &&
                districtSpinner.getItems() != null &&
                corporationSpinner.getItems() != null &&
                wardSpinner.getItems() != null) {

            if(districtSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_1));
                return false;
            } else if(corporationSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_2));
                return false;
            } else if(wardSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_3));
                return false;
            }
        } else {
            // Any missing spinner or item list gives a general alert instead.
            Toast.makeText(getActivity(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public class BulkUpdateOnServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            bulkUpdateOnServer();
            return null;
        }
    }

    /**
     * Runs on the AsyncTask's background thread and reads the current spinner selections through
     * prepareBulkUpdate.
     */
    public void bulkUpdateOnServer() {

        ApiService apiService = RetrofitClientInstance
                .getRetrofitInstance().create(ApiService.class);

        Call<UpdatePartialRecordResponse> call = apiService.bulkUpdate
                (
                        "Token " + getToken(), prepareBulkUpdate());

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                // The dialog is hidden first so it closes even if the fragment has left; when not
                // added, the method returns before getResources, which needs an attached fragment.
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Success needs both a successful HTTP code and a status exactly equal to
                    // "Success"; every other outcome shows the failure toast.
                    if(response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success),
                                Toast.LENGTH_SHORT).show();
                        navigateToFragment();
                        try {
                            // Marks the first item of the activity's navigation menu as checked;
                            // any exception is logged and the flow goes on.
                            MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                        } catch (Exception error) {
                            Log.e("Error", error.getLocalizedMessage());
                        }
                    }
                    else {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        // Reads key "token" from the "sharedPrefs" file, falling back to an empty string when it
        // is not saved.
        return sharedPreferences.getString("token", "");
    }

    public BulkUpdate prepareBulkUpdate() {

        BulkUpdate bulkUpdate = new BulkUpdate();

        // Validation has already rejected index 0, so each index points at a real name, e.g. ward
        // index 2 reads the second sorted ward after the placeholder.
        int distPos = districtSpinner.getSelectedIndex();
        int corpPos = corporationSpinner.getSelectedIndex();
        int wardPos = wardSpinner.getSelectedIndex();


        bulkUpdate.setDistrict(districtSpinner.getItems().get(distPos).toString());
        bulkUpdate.setMunicipalCorporation(corporationSpinner.getItems().get(corpPos).toString());
        bulkUpdate.setWard(wardSpinner.getItems().get(wardPos).toString());

        //SET DEFAULT VALUES FOR OTHER FIELDS

        bulkUpdate.setMunicipalCouncil("NA");
        bulkUpdate.setTaluka("NA");
        bulkUpdate.setPhc("NA");
        bulkUpdate.setSc("NA");
        bulkUpdate.setVillage("NA");

        return bulkUpdate;
    }

    public void navigateToFragment() {
        Fragment fragment = new NewRecordFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE removes every back stack entry, including the
        // chooser's, so back does not return to this form; the new fragment is also not added to
        // the back stack.
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

}
