/*
 * Lets a user pick a rural location through five linked spinners (district, taluka, PHC,
 * sub-centre, village) and send it to the server as one bulk update. Location data comes from
 * GetLocationData; each level keeps a HashMap from display name to its nested record. Choosing an
 * entry at one level rebuilds the map and list for the level below and resets every deeper spinner
 * to its prompt. Each adapter puts a prompt string at index 0, so a selected index of 0 means
 * nothing was chosen, and the validation relies on that. The button validates the choices, shows a
 * progress dialog, then enqueues a Retrofit call; on a "Success" status the callback clears the
 * back stack and opens NewRecordFragment.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Serves as both the item listener for all five spinners and the click listener for the button,
 * telling them apart by view id.
 */
public class RuralBulkUpdateFragment extends Fragment implements MaterialSpinner.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = RuralBulkUpdateFragment.class.getSimpleName();

    /**
     * Spinners listed from the top level down; each lower one is filled only from the record
     * chosen in the one above.
     */
    private MaterialSpinner districtSpinner;
    private MaterialSpinner talukaSpinner;
    private MaterialSpinner phcSpinner;
    private MaterialSpinner scSpinner;
    private MaterialSpinner villageSpinner;
    private AppCompatButton btnBulkUpdate;
    ProgressDialog progressDialog;

    /**
     * Backing lists for the spinner adapters; after a set*Adapter call each holds the prompt at
     * index 0 ahead of the real names.
     */
    List<String> districtList;
    List<String> talukaList;
    List<String> phcList;
    List<String> scList;
    List<String> villageList;
    /**
     * Maps from the shown name to its record, used to find the children of the chosen entry; the
     * taluka, PHC and sub-centre maps stay null until their parent level has a selection.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    HashMap<String, LocationData.TalukaData> talukaHashMap;
    HashMap<String, LocationData.PhcList> phcHashMap;
    HashMap<String, LocationData.SubCenterData> scHashMap;

    GetLocationData getLocationData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rural_bulk_update, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        districtSpinner = view.findViewById(R.id.rural_spinner_one);
        talukaSpinner = view.findViewById(R.id.rural_spinner_two);
        phcSpinner = view.findViewById(R.id.rural_spinner_three);
        scSpinner = view.findViewById(R.id.rural_spinner_four);
        villageSpinner = view.findViewById(R.id.rural_spinner_five);
        btnBulkUpdate = view.findViewById(R.id.btn_bulk_update);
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
        getLocationData = new GetLocationData(getActivity());
        // Not cancelable, so the dialog stays up until a network callback hides it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle
            savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no stored location data this returns before any list or adapter is made, so the
        // spinners stay empty.
        if (getLocationData.isLocationDataNull()) {
            showToast(getActivity().getResources().getString(R.string.please_update_data));
            return;
        }
        datumHashMap = getLocationData.getDistrict(getActivity());
        // A new list over the map's keys, so sorting it and inserting the prompt leave the map
        // itself untouched.
        districtList = new ArrayList<>(datumHashMap.keySet());
        talukaList = new ArrayList<>();
        phcList = new ArrayList<>();
        scList = new ArrayList<>();
        villageList = new ArrayList<>();
        if(districtList != null) {
            setDistrictAdapter();
            // The lower levels start out holding only their prompt; the village list also gets the
            // "other" entry, so an empty list becomes [prompt, other].
            setTalukaAdapter();
            setPHCAdapter();
            setSCAdapter();
            setVillageAdapter();
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner materialSpinner, int position, long l, Object o) {
        // The village spinner has no case here; its choice is only read back later through its
        // selected index. In each case position 0 is the prompt and is ignored.
        switch (materialSpinner.getId()) {
            case R.id.rural_spinner_four :
                if(position != 0) {
                    String scSelectedValue = materialSpinner.getItems().get(position).toString();
                    if (scHashMap != null) {
                        LocationData.SubCenterData subCenterData = scHashMap.get(scSelectedValue);
                        // The selected text is a key of scHashMap, because the sub-centre list was
                        // built from that map's keys plus the prompt.
                        villageList = subCenterData.getVillage();
                        // The prompt and "other" go into a copy, not into the sub-centre's own list.
                        villageList = villageList != null ? new ArrayList<>(villageList) : new ArrayList<String>();
                        setVillageAdapter();
                    }
                }
                break;
            case R.id.rural_spinner_one :
                if(position != 0) {
                    String districtSelectedValue = materialSpinner.getItems().get(position).toString();
                    if (datumHashMap != null) {
                        LocationData.Datum datumData = datumHashMap.get(districtSelectedValue);
                        // A new district clears the PHC, sub-centre and village lists and resets
                        // those spinners to their prompts before the talukas are filled, so no
                        // choice from the old district stays visible.
                        talukaHashMap = new HashMap<>();
                        phcList = new ArrayList<>();
                        scList = new ArrayList<>();
                        villageList = new ArrayList<>();
                        setPHCAdapter();
                        setVillageAdapter();
                        setSCAdapter();
                        for(LocationData.TalukaData talukaData : datumData.getTalukas()) {
                            // Talukas with the same name collapse into one map entry; the last one
                            // put wins.
                            talukaHashMap.put(talukaData.getTalukaName(), talukaData);
                        }
                        // For example talukas B and A give [A, B] after sorting and [prompt, A, B]
                        // in the spinner, so position 1 maps back to A through the map.
                        talukaList = new ArrayList<>(talukaHashMap.keySet());
                        if(talukaList != null) setTalukaAdapter();
                    }
                }
                break;
            case R.id.rural_spinner_three :
                if(position != 0) {
                    String phcSelectedValue = materialSpinner.getItems().get(position).toString();
                    if (phcHashMap != null) {
                        LocationData.PhcList phcData = phcHashMap.get(phcSelectedValue);
                        scHashMap = new HashMap<>();
                        villageList = new ArrayList<>();
                        setVillageAdapter();
                        // Same pattern one level down: sub-centres of the chosen PHC are keyed by
                        // name, and the village spinner was reset to [prompt, other] beforehand.
                        for (LocationData.SubCenterData subCenterData : phcData.getSubCenter()) {
                            scHashMap.put(subCenterData.getSubCenterName(), subCenterData);
                        }
                        scList = new ArrayList<>(scHashMap.keySet());
                        if(scList != null) setSCAdapter();
                    }
                }
                break;
            case R.id.rural_spinner_two :
                if(position != 0) {
                    String talukaSelectedValue = materialSpinner.getItems().get(position).toString();
                    if (talukaHashMap != null) {
                        LocationData.TalukaData talukaData = talukaHashMap.get(talukaSelectedValue);
                        phcHashMap = new HashMap<>();
                        scList = new ArrayList<>();
                        villageList = new ArrayList<>();
                        setSCAdapter();
                        setVillageAdapter();
                        for (LocationData.PhcList phcData : talukaData.getPhcList()) {
                            phcHashMap.put(phcData.getPhcName(), phcData);
                        }
                        phcList = new ArrayList<>(phcHashMap.keySet());
                        if(phcList != null) setPHCAdapter();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bulk_update :
                // Nothing is sent and no dialog is shown unless every level has a choice past the
                // prompt.
                if(checkDataEntered()) {
                    progressDialog.show();
                    new BulkUpdateOnServer().execute();
                }
                break;
        }
    }

    /**
     * Only calls bulkUpdateOnServer off the main thread; that method builds the request from the
     * spinners and enqueues it, and Retrofit then runs the request asynchronously and delivers its
     * callbacks.
     */
    public class BulkUpdateOnServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... urls) {
            bulkUpdateOnServer();
            return null;
        }
    }

    private void setDistrictAdapter() {
        // Sorting happens before the prompt is inserted, so the prompt stays at index 0 and does
        // not sort in among the names.
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter districtAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setTalukaAdapter() {
        Collections.sort(talukaList);
        talukaList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_2));
        ArrayAdapter talukaAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, talukaList);
        talukaSpinner.setAdapter(talukaAdapter);
        talukaSpinner.setSelectedIndex(0);
    }

    private void setPHCAdapter() {
        Collections.sort(phcList);
        phcList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_3));
        ArrayAdapter phcAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, phcList);
        phcSpinner.setAdapter(phcAdapter);
        phcSpinner.setSelectedIndex(0);
    }

    private void setSCAdapter() {
        // Sub-centre names are not sorted here, so they keep the key order of scHashMap.
        scList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_4));
        ArrayAdapter scAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, scList);
        scSpinner.setAdapter(scAdapter);
        scSpinner.setSelectedIndex(0);
    }

    public void setVillageAdapter() {
        // Villages get the prompt in front and the "other" label at the end; villages [V1, V2]
        // become [prompt, V1, V2, other], so indexes 1 to 3 are valid choices.
        villageList.add(0, getResources().getString(R.string.form_1_option_3_dropdown_5));
        villageList.add(getResources().getString(R.string.form_1_option_3_other));
        ArrayAdapter villageAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, villageList);
        villageSpinner.setAdapter(villageAdapter);
        villageSpinner.setSelectedIndex(0);
    }

    private boolean checkDataEntered() {
        // Covers the case where the view or adapters were never set up, such as the early return
        // in onViewCreated, before any selected index is read.
        if (districtSpinner == null || talukaSpinner == null || phcSpinner == null || scSpinner == null || villageSpinner == null
                || districtSpinner.getItems() == null || talukaSpinner.getItems() == null || phcSpinner.getItems() == null
                || scSpinner.getItems() == null || villageSpinner.getItems() == null) {
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
        // Levels are checked from the top down, so the message names the highest unchosen level;
        // with district at 2 and taluka at 0 the taluka message is shown.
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
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void bulkUpdateOnServer(){
        ApiService apiService= RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The request carries the stored token in an Authorization-style "Token " prefix together
        // with the location built from the current selections.
        Call<UpdatePartialRecordResponse> call = apiService.bulkUpdate("Token " + getToken(), prepareBulkUpdate());
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(@NonNull Call<UpdatePartialRecordResponse> call,
                                   @NonNull Response<UpdatePartialRecordResponse> response) {
                // The dialog is hidden in every case; the rest needs the fragment attached, since
                // it reads resources and changes fragments.
                progressDialog.hide();
                if (!isAdded()) return;
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Only the exact status string "Success" counts; a successful HTTP reply with
                    // any other or a null status still shows the failure message.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        navigateToFragment();
                        // Marks the first drawer item through the static navigationView of
                        // MainActivity; any exception there is only logged, because the navigation
                        // has already been done.
                        try {
                            MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                        } catch (Exception ex) {
                            Log.e("Error", ex.getLocalizedMessage());
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                }  else {
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(@NonNull Call<UpdatePartialRecordResponse> call,
                                   @NonNull Throwable t) {
                progressDialog.hide();
                if (!isAdded()) return;
                progressDialog.dismiss();
                // A network or conversion failure shows the same message as a rejected upload.
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        // Reads the login token saved under "token" in the private "sharedPrefs" file.
        return getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getString("token", "");
    }

    public BulkUpdate prepareBulkUpdate() {
        BulkUpdate bulkUpdate = new BulkUpdate();
        // checkDataEntered has already ensured none of these indexes is 0, so each read below gets
        // a real name rather than a prompt.
        int districtIndex = districtSpinner.getSelectedIndex();
        int talukaIndex = talukaSpinner.getSelectedIndex();
        int phcIndex = phcSpinner.getSelectedIndex();
        int scIndex = scSpinner.getSelectedIndex();
        int villageIndex = villageSpinner.getSelectedIndex();
        bulkUpdate.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        // Urban fields do not apply to a rural update
        bulkUpdate.setMunicipalCorporation("NA");
        bulkUpdate.setWard("NA");
        bulkUpdate.setMunicipalCouncil("NA");
        bulkUpdate.setTaluka(talukaSpinner.getItems().get(talukaIndex).toString());
        bulkUpdate.setPhc(phcSpinner.getItems().get(phcIndex).toString());
        bulkUpdate.setSc(scSpinner.getItems().get(scIndex).toString());
        // If the last village entry was chosen, the "other" label text itself is sent as the
        // village.
        bulkUpdate.setVillage(villageSpinner.getItems().get(villageIndex).toString());
        return bulkUpdate;
    }

    public void navigateToFragment() {
        Fragment fragment = new NewRecordFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // A null name with the inclusive flag pops every back-stack entry, so Back does not return
        // to this form after the upload; the new fragment then replaces content_frame.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                .commit();
    }
}
