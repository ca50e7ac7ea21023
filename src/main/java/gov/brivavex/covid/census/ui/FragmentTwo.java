/*
 * Runs the second census form step: it collects the family head's name and mobile number and the
 * family size, and passes them on to the next form. In online mode with a stored token, it asks
 * the server for the recent record count and builds a house key from the stored supervisor and
 * surveyor ids. It stamps the visit with the time the view was created. Next checks the input,
 * adds these values to the Bundle received from the previous form, and swaps in a third form
 * chosen by operation mode and phase.
 */
package gov.brivavex.covid.census.ui;

import static android.content.Context.MODE_PRIVATE;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.model.RecentCountResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseOfflineFormThreeFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FragmentTwo extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private AppCompatButton next;
    private static final String TAG = FragmentTwo.class.getSimpleName();
    private AppCompatEditText etFamilyHeadName;
    /**
     * Stays null until a successful count reply arrives with both ids stored. In online mode, Next
     * is refused while it is null, empty or "null".
     */
    private String uniqueKey;
    /**
     * Captured once in onViewCreated and reused on Next, so the stored timestamp is when the form
     * opened, not when it was submitted.
     */
    private String currentDateTime;
    private AppCompatTextView etUniqueHouseKey;
    private AppCompatEditText etFamilyHeadMobileNum;
    private AppCompatTextView etSurveyTimeStamp;
    private AppCompatEditText etTotalFamilyMembers;
    /**
     * This is the arguments object itself, not a copy. Values put into it on Next travel to the
     * next fragment together with the earlier form's fields.
     */
    Bundle bundle;
    List<String> spinnerOneList;
    private AppCompatButton prev;
    OperationMode operationMode;
    private ProgressBar uniqueKeyProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_2, container, false);
        next = view.findViewById(R.id.form_two_btn_next);
        etFamilyHeadName = view.findViewById(R.id.et_family_head_name);
        etFamilyHeadMobileNum = view.findViewById(R.id.et_family_head_mobile);
        etUniqueHouseKey = view.findViewById(R.id.et_unique_key);
        etSurveyTimeStamp = view.findViewById(R.id.et_survey_time);
        etTotalFamilyMembers = view.findViewById(R.id.et_total_members);
        uniqueKeyProgressBar = view.findViewById(R.id.unique_key_progressbar);
        next.setOnClickListener(this);
        operationMode = OperationMode.getInstance();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Objects.requireNonNull(requireActivity()).setTitle(getResources().getString(R.string.form_2_heading));
        //api call for getting  unique house key and set it to ET key
        if (!getToken().isEmpty() && operationMode.getMode().equals("online")) {
            // Runs only when a token is stored and the mode is "online". Otherwise the key field
            // and its spinner are hidden, and Next skips the key requirement.
            new HomeKeyAsyncTask().execute();
        } else {
            etUniqueHouseKey.setVisibility(View.GONE);
            uniqueKeyProgressBar.setVisibility(View.GONE);
        }
        currentDateTime = getDateAndTime();//for getting current date and time.
        // The time text is set on every view creation, so coming back to this form through the
        // back stack shows a fresh time.
        etSurveyTimeStamp.setText(getResources().getString(R.string.form_2_option_6) + ": " + "\n" + currentDateTime);
    }

    /**
     * Builds the house key as supervisorId/surveyorId/(totalCount + 1). Retrofit's enqueue returns
     * at once, and the result is handled in the callback below.
     */
    public void getRecentCount() {
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance();
        ApiService service = retrofit.create(ApiService.class);
        String token = getToken();
        Call<RecentCountResponse> call = service.getRecentCount("Token " + token);
        call.enqueue(new Callback<RecentCountResponse>() {
            @Override
            public void onResponse(Call<RecentCountResponse> call, @NonNull Response<RecentCountResponse> response) {
                // The progress bar is hidden on every reply, whether or not it succeeded.
                uniqueKeyProgressBar.setVisibility(View.GONE);
                // The reply can arrive after the user left this form.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        // The next record number is one past the server's count. For example,
                        // supervisor 4, surveyor 17 and a count of 41 give the key "4/17/42".
                        int uniqueId = response.body().getTotalCount() + 1;
                        // If either id is missing (-1 default), the key is never set, the field
                        // stays hidden, and online Next is refused.
                        if (getSurveyorId() != -1 && getSupervisorId() != -1) {
                            int supervisorId = getSupervisorId();
                            int surveyorId = getSurveyorId();
                            uniqueKey = supervisorId + "/" + surveyorId + "/" + uniqueId;
                            etUniqueHouseKey.setText(getResources().getString(R.string.form_2_option_5) + ": " + "\n" + uniqueKey);
                            etUniqueHouseKey.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A non-2xx reply is only logged, so uniqueKey stays null and the user is told
                    // to enter data offline.
                    Log.e(TAG, "getRecentCount - code: " + response.code() + " - msg: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<RecentCountResponse> call, Throwable t) {
                // On a network failure the key stays null, with the same effect on Next as an
                // error reply.
                uniqueKeyProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * doInBackground only enqueues the Retrofit call. The reply comes through the Callback in
     * getRecentCount rather than through this task, so onPostExecute has nothing to handle.
     */
    private class HomeKeyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getRecentCount();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_two_btn_next:
                // Proceeds when a key was obtained, or in any mode other than "online", where no
                // key is needed.
                if ((uniqueKey != null && !uniqueKey.equals("null") && !uniqueKey.isEmpty()) || !operationMode.getMode().equals("online")) {
                    try {
                        int length = Objects.requireNonNull(etFamilyHeadMobileNum.getText()).length();
                        // Only the length is checked, so any input of 10 or more characters
                        // passes. A null text is caught below and gives the same alert.
                        if (length < 10) {
                            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Without arguments nothing is stored, but navigation below still happens
                        // with a null Bundle.
                        if (bundle != null) {
                            bundle.putString("family_head_name", Objects.requireNonNull(etFamilyHeadName.getText()).toString());
                            bundle.putString("family_head_mobile_num", Objects.requireNonNull(etFamilyHeadMobileNum.getText()).toString());
                            if (operationMode.getMode().equals("online"))
                                bundle.putString("unique_house_key", uniqueKey);
                            else
                                bundle.putString("unique_house_key", "");
                            bundle.putString("survey_timestamp", Objects.requireNonNull(currentDateTime));
                            // An empty or non-numeric member count throws NumberFormatException.
                            // It is caught below, shows the alert and keeps the user on this form.
                            bundle.putInt("total_family_members", Integer.parseInt(Objects.requireNonNull(etTotalFamilyMembers.getText()).toString()));
                        }
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, e.getLocalizedMessage());
                        return;
                    }
                    Fragment fragment;
                    // Only offline mode branches by phase. Online mode, or any unrecognised value,
                    // goes to OnlineFragmentThree. Every branch replaces content_frame and adds to
                    // the back stack, so Back returns here.
                    if (operationMode.getMode().equals("offline") && operationMode.getPhase().equals("second")) {
                        fragment = new SecondPhaseOfflineFormThreeFragment();
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    } else if (operationMode.getMode().equals("offline") && operationMode.getPhase().equals("first")) {
                        fragment = new OfflineFragmentThree();
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    } else {
                        fragment = new OnlineFragmentThree();
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    }
                } else {
                    // Reached only in online mode when no house key was built.
                    Toast.makeText(requireContext(), getResources().getString(R.string.enter_data_using_offline), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
    }

    /**
     * Formats with minute precision as yyyy-MM-dd HH:mm, in the device's default time zone and
     * locale.
     */
    private String getDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(c.getTime());
    }

    //get token from shared preference
    public String getToken() {
        // Reads from the private "sharedPrefs" file. A missing token returns "", which
        // onViewCreated treats as not logged in.
        SharedPreferences sp = getActivity().getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        return sp.getString("token", "");
    }

    /**
     * Returns -1 when the id is absent, which the count callback uses as a sign to skip building
     * the key.
     */
    public int getSurveyorId() {
        SharedPreferences sp = getActivity().getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        return sp.getInt("surveyorId", -1);
    }

    /**
     * Same -1 default as getSurveyorId. Both ids must be present for a key to be built.
     */
    public int getSupervisorId() {
        SharedPreferences sp = getActivity().getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        return sp.getInt("supervisorId", -1);
    }
}
