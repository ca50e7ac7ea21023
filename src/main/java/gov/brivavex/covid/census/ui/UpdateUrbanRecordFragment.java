/*
 * Edits the district and municipal council of one existing urban record and sends the change to
 * the server. onCreateView binds the views and builds the location helper and progress dialog,
 * then onViewCreated fills the district spinner from the stored location map and shows the
 * record's current values passed in the arguments. Choosing a district rebuilds the council
 * spinner from that district's entry. The button checks that both spinners are past their prompt,
 * shows the dialog and runs a background task that enqueues the Retrofit call. A "Success" status
 * clears the back stack and opens SurveyorRecordsFragment; any other outcome shows a failure toast
 * and leaves the form in place.
 */
package gov.brivavex.covid.census.ui;

import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.fragment.app.FragmentTransaction;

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
 * Serves as the listener for both spinners and the button itself, so each callback dispatches on
 * the view id.
 */
public class UpdateUrbanRecordFragment extends Fragment implements MaterialSpinner.OnItemSelectedListener,
        View.OnClickListener {

    private static final String TAG = UpdateUrbanRecordFragment.class.getSimpleName();
    private MaterialSpinner districtSpinner, councilSpinner;
    private AppCompatButton updateBtn;
    private AppCompatEditText etDistrict, etCouncil;
    /**
     * Fragment arguments, read for family_head_name, district, municipal_council and record_id;
     * left null when the fragment was created without arguments.
     */
    private Bundle bundle;
    GetLocationData getLocationData;
    ProgressDialog progressDialog;
    List<String> districtList, councilList;
    /**
     * Maps each district name to its location entry; the spinner shows the keys, so the selected
     * item's text is looked up here to find that district's councils.
     */
    HashMap<String, LocationData.Datum> datumHashMap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update_urban_record, container, false);

        etDistrict = root.findViewById(R.id.et_district);
        etCouncil = root.findViewById(R.id.et_council);
        districtSpinner = root.findViewById(R.id.urban_spinner_one);
        councilSpinner = root.findViewById(R.id.urban_spinner_two);
        updateBtn = root.findViewById(R.id.update_urban_btn);

        districtSpinner.setOnItemSelectedListener(this);
        councilSpinner.setOnItemSelectedListener(this);
        // The councils are filled only by a district choice, so a saved council index cannot be
        // restored into the rebuilt spinner.
        councilSpinner.setSaveEnabled(false);
        updateBtn.setOnClickListener(this);

        if (getArguments() != null)
            bundle = getArguments();

        districtList = new ArrayList<>();
        councilList = new ArrayList<>();

        getLocationData = new GetLocationData(getActivity());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it and resubmit while the request is
        // outstanding; only the Retrofit callbacks close it.
        progressDialog.setCancelable(false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the generic form title unless a non-null family head name was passed.
        if (bundle == null || !bundle.containsKey("family_head_name") || bundle.getString("family_head_name") == null) {
            requireActivity().setTitle(getResources().getString(R.string.update_form_1));
        } else
            requireActivity().setTitle(bundle.getString("family_head_name"));

        // Without stored location data only a toast is shown and the spinners get no adapters, so
        // the user must refresh that data before editing.
        if (getLocationData.isLocationDataNull()) {
            showToast(getActivity().getResources().getString(R.string.please_update_data));
        } else {
            datumHashMap = getLocationData.getDistrict(getActivity());
            // HashMap key order is unspecified, which is why setDistrictAdapter sorts this list
            // before showing it.
            districtList = new ArrayList<>(datumHashMap.keySet());
            councilList = new ArrayList<>();
            if (districtList != null) {
                setDistrictAdapter();
                // The council spinner starts with just its prompt and is filled only after a
                // district is picked.
                setCouncilAdapter();
            }
            if (bundle != null){
                String districtName = bundle.getString("district");
                String councilName = bundle.getString("municipal_council");

                // These fields only display the record's current district and council; the values
                // sent come from the spinners, not from these texts.
                etDistrict.setText(districtName);
                etCouncil.setText(councilName);
            }
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner materialSpinner, int position, long l, Object o) {
        switch (materialSpinner.getId()) {
            case R.id.urban_spinner_one: {
                // Index 0 is the prompt, so choosing it keeps the council list as it was.
                if (position == 0)
                    return;
                // The item text is a map key, e.g. position 2 in [prompt, A, B] yields "B", which
                // selects that district's entry.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_urban_btn: {
                if (checkDataEntered()) {
                    progressDialog.show();
                    new UpdateDataToServer().execute();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void setDistrictAdapter() {
        // Sorting before inserting the prompt keeps the prompt at index 0 and real entries at
        // 1..n; e.g. keys {B, A} become [prompt, A, B]. The rest of the class relies on index 0
        // meaning nothing chosen.
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                districtList);
        districtSpinner.setAdapter(arrayAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setCouncilAdapter() {
        Collections.sort(councilList);
        councilList.add(0, getResources().getString(R.string.form_1_option_2_dropdown_2));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                councilList);
        councilSpinner.setAdapter(arrayAdapter);
        // Resetting to the prompt on every rebuild means a council picked for an earlier district
        // can never be submitted with a new one, since checkDataEntered rejects index 0.
        councilSpinner.setSelectedIndex(0);
    }

    /**
     * Returns true only when both spinners have items and each is past its prompt; otherwise shows
     * one toast naming the first missing choice, district before council.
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

    public void submitToServer() {

        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        Call<UpdatePartialRecordResponse> call = service.
                updateRegionRecord("Token " + getToken(), prepareUpdateRegionRecord());
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                progressDialog.hide();
                // Once the fragment is detached, getContext and getResources are unusable, so the
                // result is dropped without a message.
                if (!isAdded())
                    return;
                if (response.isSuccessful()) {
                    // Only a 2xx response whose body status is exactly "Success" counts; any other
                    // status or HTTP error shows the failure toast and keeps the form for another
                    // try.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        navigateToFragment();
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
                Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences("sharedPrefs", Activity.MODE_PRIVATE);
        return settings.getString("token", "");
    }

    private UpdateRegionRecord prepareUpdateRegionRecord() {
        // Both indexes are read at send time; onClick validated them as past the prompts just
        // before starting the task.
        int districtIndex = districtSpinner.getSelectedIndex();
        int councilIndex = councilSpinner.getSelectedIndex();

        UpdateRegionRecord updateRegionRecord = new UpdateRegionRecord();
        // Bundle.getInt yields 0 if record_id is absent, so the caller must pass the id of the
        // record being edited.
        updateRegionRecord.setRecordId(bundle.getInt("record_id"));
        updateRegionRecord.setDistrict(districtSpinner.getItems().get(districtIndex).toString());
        // This urban form sets only district and council; every other location field is sent as
        // the literal "NA".
        updateRegionRecord.setMunicipalCorporation("NA");
        updateRegionRecord.setWard("NA");
        updateRegionRecord.setMunicipalCouncil(councilSpinner.getItems().get(councilIndex).toString());
        updateRegionRecord.setTaluka("NA");
        updateRegionRecord.setPhc("NA");
        updateRegionRecord.setSc("NA");
        updateRegionRecord.setVillage("NA");

        return updateRegionRecord;
    }

    public void navigateToFragment(){
        Fragment fragment = new SurveyorRecordsFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Popping with a null name and the inclusive flag empties the whole back stack, so Back
        // cannot return to this finished form.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }


    /**
     * doInBackground only enqueues the call and returns, and there is no onPostExecute; the dialog
     * is closed solely by the callbacks in submitToServer.
     */
    public class UpdateDataToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            submitToServer();
            return null;
        }
    }
}
