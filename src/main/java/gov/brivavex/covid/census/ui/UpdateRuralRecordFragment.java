/*
 * Lets the user pick a rural location through five linked spinners (district, taluka, PHC,
 * sub-centre, village) and send it as the new location of an existing record. onCreateView binds
 * the views and prepares empty lists, and onViewCreated loads the district map from
 * GetLocationData and fills every spinner with a prompt at index 0. Choosing an item resolves the
 * name through a name-keyed map, rebuilds the level directly below, and resets the deeper levels
 * to their prompt. The update button validates that every spinner is past its prompt, then posts
 * the selection with Retrofit. On success the back stack is cleared and SurveyorRecordsFragment is
 * shown.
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

public class UpdateRuralRecordFragment extends Fragment implements MaterialSpinner.OnItemSelectedListener, View.OnClickListener {
    private static final String TAG = UpdateRuralRecordFragment.class.getSimpleName();
    private AppCompatEditText etDistrict,etTaluka,etPHC,etSC, etVillage;
    /**
     * Each map is keyed by the name shown in a spinner, so a selected string can be turned back
     * into its location node and that node's children.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    HashMap<String, LocationData.TalukaData> talukaHashMap;
    HashMap<String, LocationData.PhcList> phcHashMap;
    HashMap<String, LocationData.SubCenterData> scHashMap;
    /**
     * Spinner backing lists; after the matching set*Adapter call, index 0 is always the prompt
     * string and the real names follow.
     */
    List<String> districtList,talukaList,phcList,scList,villageList;
    private MaterialSpinner districtSpinner,talukaSpinner,phcSpinner,scSpinner,villageSpinner;
    private AppCompatButton updateBtn;
    GetLocationData getLocationData;
    /**
     * Shown when a submit starts and hidden in both Retrofit callbacks.
     */
    ProgressDialog progressDialog;
    /**
     * Fragment arguments, holding the record's current location strings, the family head name and
     * the record_id used in the update request.
     */
    private Bundle bundle;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_update_rural_record, container, false);

        etDistrict = v.findViewById(R.id.et_district);
        etTaluka = v.findViewById(R.id.et_taluka);
        etPHC = v.findViewById(R.id.et_phc);
        etSC = v.findViewById(R.id.et_sc);
        etVillage = v.findViewById(R.id.et_village);

        districtSpinner = v.findViewById(R.id.rural_spinner_one);
        talukaSpinner = v.findViewById(R.id.rural_spinner_two);
        phcSpinner = v.findViewById(R.id.rural_spinner_three);
        scSpinner = v.findViewById(R.id.rural_spinner_four);
        villageSpinner = v.findViewById(R.id.rural_spinner_five);

        updateBtn = v.findViewById(R.id.update_rural_btn);


        updateBtn.setOnClickListener(this);

        districtSpinner.setOnItemSelectedListener(this);
        talukaSpinner.setOnItemSelectedListener(this);
        phcSpinner.setOnItemSelectedListener(this);
        scSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
        // The lower levels are filled only by a choice above them, so a saved index cannot be
        // restored into the rebuilt spinners.
        talukaSpinner.setSaveEnabled(false);
        // Only the top spinner may keep its saved state, since it is the only level whose items
        // exist before any choice.
        phcSpinner.setSaveEnabled(false);
        scSpinner.setSaveEnabled(false);
        villageSpinner.setSaveEnabled(false);

        // When no arguments are passed, bundle stays null: the default title is used and the text
        // fields stay empty.
        if(getArguments() != null){
            bundle = getArguments();
        }

        // Empty lists let onViewCreated give each lower spinner an adapter holding only its
        // prompt.
        districtList = new ArrayList<>();
        talukaList = new ArrayList<>();
        phcList = new ArrayList<>();
        scList = new ArrayList<>();
        villageList = new ArrayList<>();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Non-cancelable so the dialog stays up until a Retrofit callback hides it.
        progressDialog.setCancelable(false);

        //getting location data
        getLocationData = new GetLocationData(getActivity());

        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The family head name becomes the screen title when the arguments carry one.
        if(bundle != null && bundle.containsKey("family_head_name") && bundle.getString("family_head_name") != null){
            requireActivity().setTitle(bundle.getString("family_head_name"));
        }else{
            requireActivity().setTitle(getResources().getString(R.string.update_form_1));
        }

       // With no stored location data, the spinners get no adapters and the method stops after
       // asking the user to update the data.
       if(getLocationData.isLocationDataNull()){
            showToast(getActivity().getResources().getString(R.string.please_update_data));
            return;
        }
        //getting districts data for spinner
        datumHashMap = getLocationData.getDistrict(getActivity());
        // Key order of a HashMap is unspecified; setDistrictAdapter sorts the names before showing
        // them.
        districtList = new ArrayList<>(datumHashMap.keySet());
        if(districtList != null) {
            // Only the district spinner gets real names here, while the other four start with just
            // their prompt.
            setDistrictAdapter();
            setTalukaAdapter();
            setPHCAdapter();
            setSCAdapter();
            setVillageAdapter();
        }

        if(bundle != null) {
            String district = bundle.getString("district");
            String taluka = bundle.getString("taluka");
            String phc = bundle.getString("phc");
            String sc = bundle.getString("sc");
            String village = bundle.getString("village");

            // The text fields show the record's stored location as read-only context; the spinners
            // are not preset from these values.
            etDistrict.setText(district);
            etTaluka.setText(taluka);
            etPHC.setText(phc);
            etSC.setText(sc);
            etVillage.setText(village);

        }
    }

    @Override
    public void onItemSelected(MaterialSpinner materialSpinner, int position, long l, Object o) {
        switch (materialSpinner.getId()) {
            case R.id.rural_spinner_one:
                // Position 0 is the prompt, so picking it changes nothing below. Position 3 reads
                // the item at index 3, which is the third sorted name because the prompt sits at
                // index 0.
                if(position != 0) {
                    String districtName = materialSpinner.getItems().get(position).toString();
                    if(datumHashMap != null) {
                        LocationData.Datum districtData = datumHashMap.get(districtName);

                        // Fresh lists are needed because each set*Adapter call inserts a prompt
                        // into the list it is given, and reusing a list would add a second prompt.
                        // Resetting PHC, sub-centre and village here removes children left over
                        // from the previous district.
                        talukaHashMap = new HashMap<>();
                        phcList = new ArrayList<>();
                        scList   = new ArrayList<>();
                        villageList= new ArrayList<>();
                        setPHCAdapter();
                        setVillageAdapter();
                        setSCAdapter();

                        for(LocationData.TalukaData talukaData: districtData.getTalukas()) {
                            talukaHashMap.put(talukaData.getTalukaName(), talukaData);
                        }
                        // Names come from map keys, so two talukas with the same name collapse
                        // into one entry, and the one put last wins.
                        talukaList = new ArrayList<>(talukaHashMap.keySet());
                        if (talukaList != null) {
                            setTalukaAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_two:
                if(position != 0) {
                    String talukaName = materialSpinner.getItems().get(position).toString();
                    if(talukaHashMap != null) {
                        LocationData.TalukaData talukaData = talukaHashMap.get(talukaName);
                        // The same cascade one level down: a new taluka resets the sub-centre and
                        // village spinners and rebuilds the PHC list.
                        phcHashMap = new HashMap<>();
                        scList = new ArrayList<>();
                        villageList  = new ArrayList<>();
                        setSCAdapter();
                        setVillageAdapter();

                        for(LocationData.PhcList phcData: talukaData.getPhcList()) {
                            phcHashMap.put(phcData.getPhcName(), phcData);
                        }
                        phcList = new ArrayList<>(phcHashMap.keySet());
                        if (phcList != null) {
                            setPHCAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_three:
                if(position != 0) {
                    String phcName = materialSpinner.getItems().get(position).toString();
                    if(phcHashMap != null) {
                        LocationData.PhcList phcData = phcHashMap.get(phcName);
                        // Choosing a PHC resets the villages and rebuilds the sub-centre list from
                        // that PHC's entries.
                        scHashMap = new HashMap<>();
                        villageList = new ArrayList<>();
                        setVillageAdapter();

                        for(LocationData.SubCenterData scData: phcData.getSubCenter()) {
                            scHashMap.put(scData.getSubCenterName(), scData);
                        }
                        scList = new ArrayList<>(scHashMap.keySet());
                        if (scList != null) {
                            setSCAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_four:
                if(position != 0) {
                    String scName = materialSpinner.getItems().get(position).toString();
                    if(scHashMap != null) {
                        LocationData.SubCenterData scData = scHashMap.get(scName);
                        villageList = new ArrayList<>();
                        // copy so the header entry is not added to the location data itself;
                        // without villages the spinner is reset to its prompt
                        if (scData.getVillage() != null) {
                            villageList = new ArrayList<>(scData.getVillage());
                        }
                        setVillageAdapter();
                    }
                }
                break;
            // A village choice needs no follow-up; its index is read when the record is submitted.
            case R.id.rural_spinner_five:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Validation runs first, so the dialog and request start only when every level has a real
        // selection.
        if (v.getId() == R.id.update_rural_btn) {
            if(checkDataEntered()){
                progressDialog.show();
                // The task's background thread only enqueues the call. On Android, Retrofit by
                // default delivers the callbacks below on the main thread, where the UI is
                // touched.
                new UpdateDataToServer().execute();
            }

        }
    }


    /**
     * The list is sorted before the prompt is inserted, so the prompt stays at index 0 whatever
     * its text. The selection is then reset to the prompt.
     */
    private void  setDistrictAdapter(){
        Collections.sort(districtList);
        districtList.add(0,getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }
    private void  setTalukaAdapter(){
        Collections.sort(talukaList);
        talukaList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_2));
        ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, talukaList);
        talukaSpinner.setAdapter(talukaAdapter);
        talukaSpinner.setSelectedIndex(0);
    }
    private void  setPHCAdapter(){
        Collections.sort(phcList);
        phcList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_3));
        ArrayAdapter<String> phcAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, phcList);
        phcSpinner.setAdapter(phcAdapter);
        phcSpinner.setSelectedIndex(0);
    }
    /**
     * Sub-centres are not sorted and keep the key order of scHashMap.
     */
    private void  setSCAdapter(){
        scList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_4));
        ArrayAdapter<String> scAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, scList);
        scSpinner.setAdapter(scAdapter);
        scSpinner.setSelectedIndex(0);
    }
    /**
     * Villages keep the order given by the location data.
     */
    public void setVillageAdapter() {
        villageList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_5));
        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, villageList);
        villageSpinner.setAdapter(villageAdapter);
        villageSpinner.setSelectedIndex(0);
    }

    /**
     * Levels are checked from top to bottom, and only the first unselected one is reported. For
     * example, with a district chosen and the taluka still at 0, the user sees offline_rural_2 and
     * the result is false.
     */
    private boolean checkDataEntered() {
        if (districtSpinner != null && talukaSpinner != null && phcSpinner != null && scSpinner != null && villageSpinner != null) {
            if (districtSpinner.getItems() != null && talukaSpinner.getItems() != null && phcSpinner.getItems() != null && scSpinner.getItems() != null && villageSpinner.getItems() != null) {
                if (districtSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_rural_1));
                    return false;
                } else if (talukaSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_rural_2));
                    return false;
                } else if (phcSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_rural_3));
                    return false;
                } else if (scSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_rural_4));
                    return false;
                } else if (villageSpinner.getSelectedIndex() == 0) {
                    showToast(getResources().getString(R.string.offline_rural_5));
                    return false;
                } else {
                    return true;
                }

            } else {
                // Reached when any spinner, or any spinner's item list, is missing.
                showToast(getResources().getString(R.string.form_1_alert));
                return false;
            }
        } else {
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
    }

    private void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Wraps only the enqueue call; the network work itself runs through Retrofit's own
     * asynchronous call.
     */
    public class UpdateDataToServer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
           submitToServer();
            return null;
        }
    }

    public void submitToServer() {
        // A new service proxy is built for each submission.
        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The stored token is sent as "Token <value>". If none is saved, getToken yields an empty
        // string, so the header becomes just "Token ".
        Call<UpdatePartialRecordResponse> call = apiService.updateRegionRecord("Token "+getToken(), prepareUpdateRegionRecord());

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                // The dialog is hidden before the isAdded check, so it does not stay on screen
                // when the fragment has already been detached.
                progressDialog.hide();
                if(!isAdded()){
                    return;
                }
                if (response.isSuccessful()) {
                    // Only the exact status "Success" counts as success; a null or any other
                    // status shows the failure message.
                    if(response.body().getStatus() != null && response.body().getStatus().equals("Success")){
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success),Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before navigation replaces this fragment.
                        progressDialog.dismiss();
                        navigateToFragment();
                    }else{
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                // Network errors and exceptions thrown while building or parsing the request land
                // here, with the same failure message.
                progressDialog.hide();
                if(!isAdded()){
                    return;
                }
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure),Toast.LENGTH_SHORT).show();
            }
            });
    }

    private String getToken() {
        // The token is read from the private "sharedPrefs" file under the key "token".
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedpreferences.getString("token","");
    }

    /**
     * Runs after checkDataEntered, so every index is at least 1 and each value read is a real
     * name, not a prompt. Bundle.getInt returns 0 when record_id is absent.
     */
    private UpdateRegionRecord prepareUpdateRegionRecord() {
        int districtIndex = districtSpinner.getSelectedIndex();
        int talukaIndex = talukaSpinner.getSelectedIndex();
        int phcIndex = phcSpinner.getSelectedIndex();
        int scIndex = scSpinner.getSelectedIndex();
        int villageIndex = villageSpinner.getSelectedIndex();

        UpdateRegionRecord updateRegionRecord = new UpdateRegionRecord();
        updateRegionRecord.setRecordId(bundle.getInt("record_id"));
        updateRegionRecord.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        // The urban fields are sent as the literal "NA" alongside the rural selection.
        updateRegionRecord.setMunicipalCorporation("NA");
        updateRegionRecord.setWard("NA");
        updateRegionRecord.setMunicipalCouncil("NA");
        updateRegionRecord.setTaluka(talukaSpinner.getItems().get(talukaIndex).toString());
        updateRegionRecord.setPhc(phcSpinner.getItems().get(phcIndex).toString());
        updateRegionRecord.setSc(scSpinner.getItems().get(scIndex).toString());
        updateRegionRecord.setVillage(villageSpinner.getItems().get(villageIndex).toString());

        return updateRegionRecord;
    }


    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack before the
     * replace, so Back does not return to this form.
     */
    public void navigateToFragment() {

        Fragment fragment = new SurveyorRecordsFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }


}
