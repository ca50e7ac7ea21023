/*
 * Lets a surveyor change the district, municipal corporation and ward of one record and send the
 * change to a server. On view creation it reads district names from GetLocationData. It fills
 * three cascading spinners, each with a prompt at index 0, and shows the record's current region,
 * taken from the fragment arguments, in three text fields. Picking a district rebuilds the
 * corporations and clears the wards, and picking a corporation loads its wards. The button checks
 * that no spinner rests on its prompt, shows a progress dialog and starts an AsyncTask that
 * enqueues a Retrofit call. On a "Success" status it clears the back stack and shows
 * SurveyorRecordsFragment.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

/**
 * The spinners and the update button all report to this one object, which tells them apart by view
 * id.
 */
public class UpdateCorporationRecordFragment extends Fragment implements MaterialSpinner.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = UpdateCorporationRecordFragment.class.getSimpleName();
    private Bundle bundle;
    /**
     * These fields only display the record's stored region and are never read when the update is
     * built.
     */
    private AppCompatEditText etDistrict, etCorp, etWard;
    private MaterialSpinner districtSpinner, corpSpinner, wardSpinner;
    private AppCompatButton updateBtn;

    /**
     * Maps each district name to its data; it stays null until onViewCreated finds stored location
     * data, which onItemSelected checks before use.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    /**
     * Maps each corporation name to its entry for the district chosen last, and is rebuilt on
     * every district choice.
     */
    HashMap<String, LocationData.Mmcrop> corpHashMap;

    /**
     * Each list backs one spinner and holds the prompt at index 0 once its adapter is set, so a
     * spinner index is one more than the name's sorted position.
     */
    private List<String> districtList, corporationList, wardList;

    GetLocationData getLocationData;
    ProgressDialog progressDialog;

    public UpdateCorporationRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_corporation_record, container, false);

        etDistrict = view.findViewById(R.id.et_district);
        etCorp = view.findViewById(R.id.et_corp);
        etWard = view.findViewById(R.id.et_ward);

        districtSpinner = view.findViewById(R.id.corp_spinner_one);
        corpSpinner = view.findViewById(R.id.corp_spinner_two);
        wardSpinner = view.findViewById(R.id.corp_spinner_three);
        updateBtn = view.findViewById(R.id.update_corp_btn);

        districtSpinner.setOnItemSelectedListener(this);
        corpSpinner.setOnItemSelectedListener(this);
        wardSpinner.setOnItemSelectedListener(this);
        // Corporations and wards are filled only by a choice above them, so a saved index cannot be
        // restored into the rebuilt spinners.
        corpSpinner.setSaveEnabled(false);
        wardSpinner.setSaveEnabled(false);

        updateBtn.setOnClickListener(this);

        // bundle stays null when the fragment has no arguments, and onViewCreated checks for that
        // before reading it.
        if (getArguments() != null){
            bundle = getArguments();
        }

        districtList = new ArrayList<>();
        corporationList = new ArrayList<>();
        wardList = new ArrayList<>();
        corpHashMap = new HashMap<>();
        getLocationData = new GetLocationData(getActivity());

        // The dialog is shown by onClick and hidden by the Retrofit callbacks; it cannot be
        // cancelled, so the form stays covered while a request is in flight.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is the family head's name when that argument exists and is non-null, otherwise
        // the generic form title.
        if(bundle != null && bundle.containsKey("family_head_name") && bundle.getString("family_head_name") != null){
            requireActivity().setTitle(bundle.getString("family_head_name"));
        } else {
            requireActivity().setTitle(getResources().getString(R.string.update_form_1));
        }

        // Without stored location data the spinners get no adapters, and only a toast asks the
        // user to update data.
        if (getLocationData.isLocationDataNull()) {
            showToast(getActivity().getResources().getString(R.string.please_update_data));
        } else {
            // Set District Adapter && get HashMap
            datumHashMap = getLocationData.getDistrict(getActivity());
            // The district list is a new list of the map's keys, so sorting it and adding the
            // prompt leaves the map unchanged.
            districtList = new ArrayList<>(datumHashMap.keySet());
            // The corporation and ward lists start empty, so their spinners show only their prompt
            // until a choice above them.
            wardList = new ArrayList<>();
            corporationList = new ArrayList<>();

            if (districtList != null) {
                setDistrictAdapter();
                setMCAdapter();
                setWardAdapter();
            }

            if(bundle != null){
                String district = bundle.getString("district");
                String municipalCorporation = bundle.getString("municipal_corporation");
                String ward = bundle.getString("ward");

                // The text fields keep the stored values, while the spinners start on their
                // prompts.
                etDistrict.setText(district);
                etCorp.setText(municipalCorporation);
                etWard.setText(ward);
            }
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // Only the district and corporation spinners change data; a ward choice matches no case,
        // and its index is read at submit time.
        switch (view.getId()) {
            case R.id.corp_spinner_one:
                // Position 0 is the prompt, so choosing it leaves the lower spinners as they were.
                if (position != 0) {
                    String district = view.getItems().get(position).toString();
                    LocationData.Datum datum;

                    if (datumHashMap != null) {
                        datum = datumHashMap.get(district);
                        // A fresh map and an empty ward list drop whatever the previous district
                        // loaded, so the ward spinner holds only its prompt until a corporation is
                        // chosen.
                        corpHashMap = new HashMap<>();
                        wardList = new ArrayList<>();
                        setWardAdapter();

                        for (LocationData.Mmcrop mmcrop : datum.getMmcrop()) {
                            // If two corporations in a district share a name, the later one
                            // replaces the earlier in the map.
                            corpHashMap.put(mmcrop.getMcropName(), mmcrop);
                        }

                        // Populate Corporation List
                        corporationList = new ArrayList<>(corpHashMap.keySet());

                        if (corporationList != null) {
                            setMCAdapter();
                        }
                    }
                }
                break;

            case R.id.corp_spinner_two:
                if (position != 0) {
                    String corp = view.getItems().get(position).toString();
                    LocationData.Mmcrop corporation;

                    if (corpHashMap != null) {
                        corporation = corpHashMap.get(corp);
                        // The ward list is a copy of the chosen corporation's, which
                        // setWardAdapter then sorts and adds the prompt to.
                        wardList = corporation.getWard();

                        // A corporation without a ward list gets an empty one, so the ward spinner
                        // shows just its prompt.
                        wardList = wardList != null ? new ArrayList<>(wardList) : new ArrayList<String>();
                        setWardAdapter();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_corp_btn :
                // A request is sent only after validation passes, and the dialog is shown first so
                // that it covers the whole call.
                if(checkDataEntered()){
                    progressDialog.show();
                    // The task only enqueues the call, which Retrofit runs asynchronously, so
                    // doInBackground returns at once.
                    new UpdateDataToServer().execute();
                }
                break;
        }
    }

    // Show a short toast
    private void showToast(String toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sorts the list in place, inserts the prompt and selects it. For example, ["B", "A"] becomes
     * [prompt, "A", "B"]. Because the list is changed in place, each set...Adapter method expects
     * a freshly built list; a second call on the same list would add a second prompt.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));

        ArrayAdapter<String> districtArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtArrayAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setMCAdapter() {
        Collections.sort(corporationList);
        corporationList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_2));

        ArrayAdapter<String> mcArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, corporationList);
        corpSpinner.setAdapter(mcArrayAdapter);
        corpSpinner.setSelectedIndex(0);
    }

    private void setWardAdapter() {
        Collections.sort(wardList);
        wardList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_3));

        ArrayAdapter<String> wardArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, wardList);
        wardSpinner.setAdapter(wardArrayAdapter);
        wardSpinner.setSelectedIndex(0);
    }


    /**
     * Stops at the first failure, checking district, then corporation, then ward, and shows that
     * level's toast. Index 0 is the prompt in each spinner.
     */
    private boolean checkDataEntered() {
        if (districtSpinner == null || corpSpinner == null || wardSpinner == null || districtSpinner.getItems() == null ||
                corpSpinner.getItems() == null || wardSpinner.getItems() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (districtSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_corp_1));
            return false;
        }

        if (corpSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_corp_2));
            return false;
        }

        if (wardSpinner.getSelectedIndex() == 0) {
            showToast(getResources().getString(R.string.offline_corp_3));
            return false;
        }

        return true;
    }


    /**
     * Runs on the AsyncTask's worker thread; the header is the stored token after a "Token "
     * prefix, and the body comes from prepareUpdateRegionRecord.
     */
    public void submitToServer() {

        Call<UpdatePartialRecordResponse> call = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class)
                .updateRegionRecord("Token " + getToken(), prepareUpdateRegionRecord());

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                // The dialog is hidden before the isAdded check so it goes away even if the
                // fragment has left its activity. The early return then avoids calling
                // getResources on a detached fragment.
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // An update counts as done only when HTTP succeeds and the status is exactly
                    // "Success". Any other status shows the failure toast and leaves the form in
                    // place for another try.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before the fragment is replaced by the records
                        // list.
                        progressDialog.dismiss();
                        navigateToFragment();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Get Authentication Token
    private String getToken() {
        // Reads the app-private "sharedPrefs" file and falls back to the default when no token has
        // been saved.
        SharedPreferences prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }


    /**
     * Uses the names at the selected indices; checkDataEntered has already ensured that none of
     * them is the prompt at index 0.
     */
    private UpdateRegionRecord prepareUpdateRegionRecord() {

        int districtIndex = districtSpinner.getSelectedIndex();
        int corporationIndex = corpSpinner.getSelectedIndex();
        int wardIndex = wardSpinner.getSelectedIndex();

        UpdateRegionRecord data = new UpdateRegionRecord();

        // The record id comes from the fragment arguments, and region fields that this form does
        // not edit are sent as "NA".
        data.setRecordId(bundle.getInt("record_id"));
        data.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        data.setMunicipalCorporation(corpSpinner.getItems().get(corporationIndex).toString());
        data.setWard(wardSpinner.getItems().get(wardIndex).toString());

        data.setMunicipalCouncil("NA");
        data.setTaluka("NA");
        data.setPhc("NA");
        data.setSc("NA");
        data.setVillage("NA");

        return data;
    }

    public void navigateToFragment() {

        SurveyorRecordsFragment fragment = new SurveyorRecordsFragment();
        FragmentManager fm = requireActivity().getSupportFragmentManager();

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack, so
        // Back from the records list does not return to this form.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * Its only job is to call submitToServer off the main thread; it takes no input and returns
     * nothing.
     */
    public class UpdateDataToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            submitToServer();
            return null;
        }
    }
}
