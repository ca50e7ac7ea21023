/*
 * Loads a record the surveyor created earlier in the second phase, lets them correct the household
 * head's name and mobile, and prepares an update of that record as step two. As in the add flow,
 * an AsyncTask calls fetchNewRecordDetails, whose Retrofit callback stores the result in
 * newDetailRecordData and fills the views. onClick depends on that field being set. Accepted input
 * becomes a NewPhaseUpdateRecord whose location comes from the fetched record rather than from the
 * arguments. The update record and the fetched record are placed in singletons before
 * SecondPhaseSurveyorRecordsFormThreeFragment replaces this fragment.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.NewDetailRecordDataSingleton;
import gov.brivavex.covid.census.Utils.NewPhaseUpdateRecordSingleton;
import gov.brivavex.covid.census.model.DetailRecordRequestBody;
import gov.brivavex.covid.census.model.NewDetailRecord;
import gov.brivavex.covid.census.model.NewPhaseUpdateRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecondPhaseSurveyorRecordFormTwoFragment extends Fragment implements View.OnClickListener {

    private AppCompatEditText familyHeadName,familyHeadMobile, totalMembers;
    private AppCompatTextView houseKey, surveryDateAndTime;
    private AppCompatButton nextBtn;
    /**
     * Id of the record to fetch, read from the "record_id" argument; Bundle.getInt yields 0 when
     * that key is absent.
     */
    private int recordId;
    private Bundle bundle;
    private static final String TAG = SecondPhaseSurveyorRecordFormTwoFragment.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Null until a fetch returns status "Success"; onClick reads its id, update count, old record
     * id, region, district and location fields from it.
     */
    private NewDetailRecord.NewDetailRecordData newDetailRecordData;

    /**
     * Only calls fetchNewRecordDetails off the main thread; Retrofit's enqueue sends the request
     * itself, so this task ends once the call is queued.
     */
    public class FetchNewRecordDetails extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... Void) {
            fetchNewRecordDetails();
            return null;
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_phase_form_two, container, false);

        familyHeadName = view.findViewById(R.id.et_family_head_name);
        familyHeadMobile = view.findViewById(R.id.et_family_head_mobile);
        houseKey = view.findViewById(R.id.et_unique_key);
        surveryDateAndTime = view.findViewById(R.id.et_survey_time);
        totalMembers = view.findViewById(R.id.et_total_members);
        nextBtn = view.findViewById(R.id.form_two_btn_next);

        // Only "record_id" is read here; the rest of the bundle is passed on unchanged, except for
        // the two keys onClick adds.
        bundle = getArguments();
        recordId = bundle.getInt("record_id");

        // Shown at once and not cancelable by the user; the fetch callback hides it in every
        // outcome, and onDestroyView closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        nextBtn.setOnClickListener(this);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.form_2_heading));
        // Started only after onCreateView has bound the views, since the response callback writes
        // into them.
        new FetchNewRecordDetails().execute();
    }

    /**
     * Turns the corrected form into an update record and moves to the third form. Each failed
     * check only shows a toast and leaves the screen as it is.
     */
    @Override
    public void onClick(View v) {
        // The checks run in order: member count, head name and head mobile must be non-empty, the
        // record must have been fetched, then the count must not be below the fetched total.
        // loadDataInView makes the count field non-editable, so it normally holds exactly the
        // fetched total.
        if(TextUtils.isEmpty(totalMembers.getText().toString())) {
            showToast(getResources().getString(R.string.form_1_alert));
        } else if(TextUtils.isEmpty(familyHeadName.getText().toString())) {
            showToast(getResources().getString(R.string.form_1_alert));
        } else if(TextUtils.isEmpty(familyHeadMobile.getText().toString())) {
            showToast(getResources().getString(R.string.form_1_alert));
        } else if(newDetailRecordData == null) {
            showToast(getResources().getString(R.string.check_internet));
        } else if(Integer.valueOf(totalMembers.getText().toString()) < newDetailRecordData.getTotalFamilyMembers()) {
            showToast(getResources().getString(R.string.family_members_check));
        } else {
            // Head name, mobile, house key, survey time and count come from the views, so the
            // edited name and mobile are what gets submitted. The record ids, region and district
            // come from the fetched record.
            NewPhaseUpdateRecord newPhaseUpdateRecord = new NewPhaseUpdateRecord();
            newPhaseUpdateRecord.setNewRecordId(newDetailRecordData.getId());
            // The update count arrives as a string and is parsed, raised by one and turned back
            // into a string, so "2" becomes "3".
            String updateCount = String.valueOf(Integer.valueOf(newDetailRecordData.getUpdateCount()) + 1);
            newPhaseUpdateRecord.setUpdateCount(updateCount);
            newPhaseUpdateRecord.setOldRecordId(newDetailRecordData.getOldRecordId());
            newPhaseUpdateRecord.setRegionType(newDetailRecordData.getRegionType());
            newPhaseUpdateRecord.setDistrict(newDetailRecordData.getDistrict());
            newPhaseUpdateRecord.setOtherPlace("NA");
            newPhaseUpdateRecord.setFamilyHeadName(familyHeadName.getText().toString());
            newPhaseUpdateRecord.setFamilyHeadMobile(familyHeadMobile.getText().toString());
            newPhaseUpdateRecord.setUniqueHouseKey(houseKey.getText().toString());
            newPhaseUpdateRecord.setSurveyDatetime(surveryDateAndTime.getText().toString());
            newPhaseUpdateRecord.setTotalFamilyMembers(Integer.valueOf(totalMembers.getText().toString()));
            // Branches on the fetched record's region type. Each case copies that region's
            // location fields from the fetched record and sets the rest to "NA". Any other type
            // leaves all location fields unset.
            switch (newPhaseUpdateRecord.getRegionType()) {
                case "rural":
                    newPhaseUpdateRecord.setTaluka(newDetailRecordData.getTaluka());
                    newPhaseUpdateRecord.setPhc(newDetailRecordData.getPhc());
                    newPhaseUpdateRecord.setSc(newDetailRecordData.getSc());
                    newPhaseUpdateRecord.setVillage(newDetailRecordData.getVillage());
                    newPhaseUpdateRecord.setMunicipalCorporation("NA");
                    newPhaseUpdateRecord.setWard("NA");
                    newPhaseUpdateRecord.setMunicipalCouncil("NA");
                    break;
                case "semi-urban":
                    newPhaseUpdateRecord.setMunicipalCouncil(newDetailRecordData.getMunicipalCouncil());
                    newPhaseUpdateRecord.setMunicipalCorporation("NA");
                    newPhaseUpdateRecord.setWard("NA");
                    newPhaseUpdateRecord.setTaluka("NA");
                    newPhaseUpdateRecord.setPhc("NA");
                    newPhaseUpdateRecord.setSc("NA");
                    newPhaseUpdateRecord.setVillage("NA");
                    break;
                case "urban":
                    newPhaseUpdateRecord.setMunicipalCorporation(newDetailRecordData.getMunicipalCorporation());
                    newPhaseUpdateRecord.setWard(newDetailRecordData.getWard());
                    newPhaseUpdateRecord.setMunicipalCouncil("NA");
                    newPhaseUpdateRecord.setTaluka("NA");
                    newPhaseUpdateRecord.setPhc("NA");
                    newPhaseUpdateRecord.setSc("NA");
                    newPhaseUpdateRecord.setVillage("NA");
                    break;
            }

            // Each singleton is cleared and then given this submission's values, replacing
            // whatever an earlier pass left in it.
            NewPhaseUpdateRecordSingleton newPhaseUpdateRecordSingleton = NewPhaseUpdateRecordSingleton.getInstance();
            newPhaseUpdateRecordSingleton.setNull();
            newPhaseUpdateRecordSingleton.setNewPhaseUpdateRecord(newPhaseUpdateRecord);
            NewDetailRecordDataSingleton newDetailRecordDataSingleton = NewDetailRecordDataSingleton.getInstance();
            newDetailRecordDataSingleton.setNull();
            newDetailRecordDataSingleton.setNewDetailRecordData(newDetailRecordData);
            SecondPhaseSurveyorRecordsFormThreeFragment secondPhaseSurveyorRecordsFormThreeFragment = new SecondPhaseSurveyorRecordsFormThreeFragment();
            // Both keys are written into the same Bundle object this fragment received as
            // arguments. The next fragment therefore shares it, with the region taken from the
            // fetched record and the member count stored as an int.
            bundle.putString("region_type", newDetailRecordData.getRegionType());
            bundle.putInt("total_family_members", Integer.valueOf(totalMembers.getText().toString()));
            secondPhaseSurveyorRecordsFormThreeFragment.setArguments(bundle);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // The replacement is added to the back stack under TAG, so Back returns to this form.
            fragmentManager.beginTransaction().replace(R.id.content_frame, secondPhaseSurveyorRecordsFormThreeFragment, TAG).addToBackStack(TAG).commit();

        }
    }

    /**
     * Runs on the AsyncTask worker thread, which is why the empty-token toast goes through
     * runOnUiThread. On Android, Retrofit delivers the enqueue callbacks on the main thread, so
     * they can touch the dialog and views.
     */
    public void fetchNewRecordDetails() {
        ApiService apiService =
                RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);

        String token = getToken();

        if (token.isEmpty()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The header value is the word "Token", a space, then the stored token.
        final String TOKEN = "Token " + token;

        DetailRecordRequestBody detailRecordRequestBody = new DetailRecordRequestBody();
        detailRecordRequestBody.setId(recordId);

        Call<NewDetailRecord> call = apiService.getNewDetailRecord(TOKEN, detailRecordRequestBody);
        call.enqueue(new Callback<NewDetailRecord>() {
            @Override
            public void onResponse(Call<NewDetailRecord> call, Response<NewDetailRecord> response) {
                // Hiding the dialog first means every response outcome closes it. Only a
                // successful HTTP response whose body reports "Success" stores and shows the
                // record; anything else shows the connectivity message.
                progressDialog.hide();
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus().equals("Success")) {
                        newDetailRecordData = response.body().getData();
                        loadDataInView(response.body().getData());
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }
            }

            @Override
            public void onFailure(Call<NewDetailRecord> call, Throwable t) {
                progressDialog.hide();
                showToast(getResources().getString(R.string.check_internet));
            }
        });
    }

    /**
     * Head name and mobile stay editable. The member count is shown but cannot take focus, so a tap
     * only shows the non-editable notice and the fetched total is what onClick compares and submits.
     */
    public void loadDataInView(NewDetailRecord.NewDetailRecordData newDetailRecordData) {
        familyHeadName.setText(newDetailRecordData.getFamilyHeadName());
        familyHeadMobile.setText(newDetailRecordData.getFamilyHeadMobile());
        houseKey.setText(newDetailRecordData.getUniqueHouseKey());
        surveryDateAndTime.setText(getDateAndTime());
        totalMembers.setText(String.valueOf(newDetailRecordData.getTotalFamilyMembers()));
        familyHeadName.setEnabled(true);
        familyHeadMobile.setEnabled(true);
        totalMembers.setFocusable(false);
        totalMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast(getResources().getString(R.string.total_member_non_editable));
            }
        });
    }

    /**
     * Returns the empty string when no token has been saved under "token" in the "sharedPrefs"
     * file.
     */
    private String getToken() {
        SharedPreferences pref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return pref.getString("token", "");
    }

    /**
     * Formats the current time as year-month-day, then 24-hour hour and minute, with no seconds,
     * in the device's default time zone and locale.
     */
    private String getDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(c.getTime());
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the loading dialog whether or not the fetch has finished, before the fragment's view
     * is destroyed.
     */
    @Override
    public void onDestroyView(){
        progressDialog.hide();
        progressDialog.cancel();
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
