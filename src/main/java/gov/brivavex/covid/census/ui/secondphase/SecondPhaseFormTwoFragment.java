/*
 * Loads an existing record by its id and lets the surveyor confirm its total member count as the
 * second step of adding a second-phase record. When the view is created, an AsyncTask starts
 * fetchRecordDetails, which queues a Retrofit request authorised with the token kept in shared
 * preferences. The response callback stores the record in detailRecordResponseData and fills the
 * views through loadDataInView. onClick reads that stored record, so Next is refused until a fetch
 * has succeeded. On acceptance it builds a NewPhaseAddRecord, puts it and the record into their
 * singletons, and swaps in SecondPhaseFormThreeFragment.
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
import gov.brivavex.covid.census.Utils.DetailRecordResponseDataSingleton;
import gov.brivavex.covid.census.Utils.NewPhaseAddRecordSingleton;
import gov.brivavex.covid.census.model.DetailRecordRequestBody;
import gov.brivavex.covid.census.model.DetailRecordResponse;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecondPhaseFormTwoFragment extends Fragment implements View.OnClickListener {

    private AppCompatEditText familyHeadName,familyHeadMobile, totalMembers;
    private AppCompatTextView houseKey, surveryDateAndTime, recordType;
    private AppCompatButton nextBtn;
    /**
     * Id of the record to fetch, read from the "record_id" argument; Bundle.getInt yields 0 when
     * that key is absent.
     */
    private int recordId;
    private Bundle bundle;
    private String regionType;
    private static final String TAG = SecondPhaseFormTwoFragment.class.getSimpleName();
    ProgressDialog progressDialog;
    /**
     * Null until a fetch returns status "Success"; onClick uses it both as the readiness check and
     * as the source of the head name, mobile, house key and old record id.
     */
    private DetailRecordResponse.DetailRecordResponseData detailRecordResponseData;

    /**
     * Only calls fetchRecordDetails off the main thread; Retrofit's enqueue sends the request
     * itself asynchronously, so this task ends as soon as the call is queued.
     */
    public class FetchRecordDetails extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... Void) {
            fetchRecordDetails();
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
        recordType = view.findViewById(R.id.tv_record_id_type);
        nextBtn = view.findViewById(R.id.form_two_btn_next);

        // The same Bundle is kept and later handed to the form-three fragment, so every key the
        // activity passed on travels with it, including the district and location keys read in
        // onClick.
        bundle = getArguments();
        recordId = bundle.getInt("record_id");
        regionType = bundle.getString("region_type");
        // Shown at once and not cancelable by the user; every branch of the fetch callback hides
        // it, and onDestroyView closes it.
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
        new FetchRecordDetails().execute();

    }

    /**
     * Runs on the AsyncTask worker thread, which is why the empty-token toast is posted through
     * runOnUiThread. On Android, Retrofit delivers enqueue callbacks on the main thread, so they
     * can hide the dialog and set view text directly.
     */
    public void fetchRecordDetails() {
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

        Call<DetailRecordResponse> call = apiService.getDetailRecord(TOKEN, detailRecordRequestBody);
        call.enqueue(new Callback<DetailRecordResponse>() {
            @Override
            public void onResponse(Call<DetailRecordResponse> call, Response<DetailRecordResponse> response) {
                if (response.isSuccessful()) {
                    progressDialog.hide();
                    // Only a successful HTTP response whose body reports status "Success" stores
                    // the data. An empty body or any other status shows the same connectivity
                    // message as an HTTP error or a failed call.
                    if (response.body() != null && response.body().getStatus().equals("Success")) {
                        detailRecordResponseData = response.body().getData();
                        loadDataInView(response.body().getData());
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    progressDialog.hide();
                    showToast(getResources().getString(R.string.check_internet));
                }
            }

            @Override
            public void onFailure(Call<DetailRecordResponse> call, Throwable t) {
                progressDialog.hide();
                showToast(getResources().getString(R.string.check_internet));
            }
        });
    }

    /**
     * Validates the member count against the fetched record and, when it passes, hands a new
     * record to the third form.
     */
    @Override
    public void onClick(View v) {
        // The checks run in order: the field must not be empty, the record must have been fetched,
        // then the count must not be below the fetched total. With a fetched total of 4, entering 3 is rejected, while 4 or 6 is
        // accepted.
        if(TextUtils.isEmpty(totalMembers.getText().toString())) {
            showToast(getResources().getString(R.string.form_1_alert));
        }
        else if(detailRecordResponseData == null) {
            showToast(getResources().getString(R.string.check_internet));
        }
        else if(Integer.valueOf(totalMembers.getText().toString()) < detailRecordResponseData.getTotalFamilyMembers()) {
            showToast(getResources().getString(R.string.family_members_check));
        } else {
            // The household identity (head name, mobile, house key and old record id) comes from
            // the fetched record, not from the text fields. Only the survey time and the member
            // count are taken from the form.
            NewPhaseAddRecord newPhaseAddRecord = new NewPhaseAddRecord();
            newPhaseAddRecord.setDistrict(bundle.getString("district"));
            newPhaseAddRecord.setFamilyHeadMobile(detailRecordResponseData.getFamilyHeadMobile());
            newPhaseAddRecord.setFamilyHeadName(detailRecordResponseData.getFamilyHeadName());
            newPhaseAddRecord.setOldRecordId(detailRecordResponseData.getId());
            newPhaseAddRecord.setOtherPlace("");
            newPhaseAddRecord.setRegionType(bundle.getString("region_type"));
            newPhaseAddRecord.setSurveyDatetime(surveryDateAndTime.getText().toString());
            newPhaseAddRecord.setTotalFamilyMembers(Integer.valueOf(totalMembers.getText().toString()));
            newPhaseAddRecord.setUniqueHouseKey(detailRecordResponseData.getUniqueHouseKey());

            // Each region type fills its own location fields from the arguments and sets the
            // others to "NA". A type outside these three cases matches no branch and leaves every
            // location field unset.
            switch (newPhaseAddRecord.getRegionType()) {
                case "rural":
                    newPhaseAddRecord.setTaluka(bundle.getString("rural_taluka"));
                    newPhaseAddRecord.setPhc(bundle.getString("rural_PHC"));
                    newPhaseAddRecord.setSc(bundle.getString("rural_sub_center"));
                    newPhaseAddRecord.setVillage(bundle.getString("rural_village"));
                    newPhaseAddRecord.setMunicipalCorporation("NA");
                    newPhaseAddRecord.setWard("NA");
                    newPhaseAddRecord.setMunicipalCouncil("NA");
                    break;
                case "semi-urban":
                    newPhaseAddRecord.setMunicipalCouncil(bundle.getString("urban_no_key"));
                    newPhaseAddRecord.setMunicipalCorporation("NA");
                    newPhaseAddRecord.setWard("NA");
                    newPhaseAddRecord.setTaluka("NA");
                    newPhaseAddRecord.setPhc("NA");
                    newPhaseAddRecord.setSc("NA");
                    newPhaseAddRecord.setVillage("NA");
                    break;
                case "urban":
                    newPhaseAddRecord.setMunicipalCorporation(bundle.getString("corp_corp"));
                    newPhaseAddRecord.setWard(bundle.getString("corp_ward"));
                    newPhaseAddRecord.setMunicipalCouncil("NA");
                    newPhaseAddRecord.setTaluka("NA");
                    newPhaseAddRecord.setPhc("NA");
                    newPhaseAddRecord.setSc("NA");
                    newPhaseAddRecord.setVillage("NA");
                    break;
            }

            // Each singleton is cleared and then given this submission's values, replacing
            // whatever an earlier pass left in it.
            NewPhaseAddRecordSingleton newPhaseAddRecordSingleton = NewPhaseAddRecordSingleton.getInstance();
            newPhaseAddRecordSingleton.setNull();
            newPhaseAddRecordSingleton.setNewPhaseAddRecord(newPhaseAddRecord);
            DetailRecordResponseDataSingleton detailRecordResponseDataSingleton = DetailRecordResponseDataSingleton.getInstance();
            detailRecordResponseDataSingleton.setNull();
            detailRecordResponseDataSingleton.setDetailRecordResponseData(detailRecordResponseData);

            SecondPhaseFormThreeFragment secondPhaseFormThreeFragment = new SecondPhaseFormThreeFragment();
            secondPhaseFormThreeFragment.setArguments(bundle);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // The replacement is added to the back stack under TAG, so Back returns to this form
            // instead of leaving the activity.
            fragmentManager.beginTransaction().replace(R.id.content_frame, secondPhaseFormThreeFragment, TAG).addToBackStack(TAG).commit();

        }
    }

    /**
     * Fills the views from a fetched record and stamps the survey time with the current local
     * time, not a time from the server.
     */
    public void loadDataInView(DetailRecordResponse.DetailRecordResponseData responseData) {
        familyHeadName.setText(responseData.getFamilyHeadName());
        familyHeadMobile.setText(responseData.getFamilyHeadMobile());
        houseKey.setText(responseData.getUniqueHouseKey());
        surveryDateAndTime.setText(getDateAndTime());
        totalMembers.setText(String.valueOf(responseData.getTotalFamilyMembers()));
        // The record counts as complete when its stated total equals the number of members listed.
        // A total of 4 with 4 listed members shows the complete label; with 3 listed it shows the
        // partial one.
        if (responseData.getTotalFamilyMembers() == responseData.getFamilyMembers().size()) {
            recordType.setText(getResources().getString(R.string.record_type_complete));
        } else {
            recordType.setText(getResources().getString(R.string.record_type_partial));
        }
        recordType.setVisibility(View.VISIBLE);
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
     * using the device's default time zone and locale.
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
