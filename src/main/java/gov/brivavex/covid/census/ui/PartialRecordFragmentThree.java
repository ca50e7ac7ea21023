/*
 * Collects health-survey details for family members one at a time and uploads them, with the
 * household head's id, to the server as a single partial-record update. A completed form is
 * checked by isFormComplete, turned into an UpdatePartialRecordFamilyMember by
 * AddFamilyMemberRunnable and appended to familyMembers. uploadData then builds the request in
 * prepareUpdatePartialRecord and starts the Retrofit call through SubmitToServeAsyncTask. A
 * temperature above 100.4 or an SpO2 below 95 first sends the click through a dialog that asks for
 * the surveyor's action, which is stored with the member. Button visibility follows how many
 * members have been entered against the total passed in the arguments, and the two symptom dialogs
 * share static lists with the form.
 */
package gov.brivavex.covid.census.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.UpdatePartialRecord;
import gov.brivavex.covid.census.model.UpdatePartialRecordFamilyMember;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements all three listener interfaces itself, so onClick, onItemSelected and onCheckedChanged
 * each switch on the view id to tell the buttons, spinners, checkbox and date field apart.
 */
public class PartialRecordFragmentThree extends Fragment implements View.OnClickListener,
        MaterialSpinner.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Log tag built from FragmentTwo's class name, so log lines from this fragment appear under
     * that name.
     */
    private static final String TAG = FragmentTwo.class.getSimpleName();

    /**
     * Opens the date picker when tapped. It is shown only for the current_status_4 answer, and its
     * text is sent as the discharge date only while it is visible.
     */
    private TextView etDischargeDate;
    private AppCompatEditText dischargeDate;
    /**
     * Enabled only while the resident spinner shows the migrant entry; its text is sent only for
     * migrants.
     */
    private AppCompatEditText etMigrateFrom;
    /**
     * Start date for the picker, copied from calendar on each tap of the discharge-date field.
     */
    int year;
    int month;
    int day;
    /**
     * Created once in onCreateView, so the picker opens on the date at which the view was built.
     */
    Calendar calendar;
    /**
     * Item lists for the spinners. Index 0 of each list holds the prompt, and isFormComplete
     * treats index 0 as no answer.
     */
    List<String> spinnerGenderList;
    List<String> spinnerSariSymptomsList;
    List<String> spinnerComorbidSymptomsList;
    List<String> spinnerCovidStatusList;
    List<String> spinnerCurrentStatusList;
    List<String> residentSpinnerList;
    /**
     * Members built on this screen and not yet accepted by the server. The whole list is sent on
     * each upload, and it grows by one each time AddFamilyMemberRunnable runs.
     */
    List<UpdatePartialRecordFamilyMember> familyMembers;
    /**
     * Request body, refilled by prepareUpdatePartialRecord before each upload.
     */
    UpdatePartialRecord updatePartialRecord;
    /**
     * Non-cancelable spinner shown by uploadData and hidden in both Retrofit callbacks and in
     * onDestroyView.
     */
    ProgressDialog progressDialog;

    AppCompatEditText memberName;
    MaterialSpinner gender;
    AppCompatEditText memberAge;
    AppCompatEditText temperatue;
    AppCompatEditText spo2Reading;
    AppCompatTextView sariSymptoms;
    MaterialSpinner sariSymptomsSpinner;
    MaterialSpinner coMoridSymptomsSpinner;
    AppCompatTextView covidMorbidStatus;
    MaterialSpinner covidStatus;
    MaterialSpinner currentStatus;
    AppCompatButton btnAdd;
    AppCompatButton btnSubmit;
    /**
     * When ticked, puts the partial-submit button in place of Add, so fewer members than the total
     * can be sent.
     */
    CheckBox partialSubmitCheckbox;
    LinearLayout addSubmitLinearLayout;
    AppCompatTextView tvRecordInfo;
    AppCompatButton btnPartialSubmit;


    Bundle bundle;
    MaterialSpinner residentSpinner;
    // True when the upload under way appended the member on screen, so only that member is taken
    // back if the upload fails.
    boolean currentMemberAdded;

    /**
     * Household head id from the arguments, sent with every upload.
     */
    private int familyHeadId;
    /**
     * Number of members to enter on this screen, read from the total_family_members_remaining
     * argument.
     */
    private int totalFamilyMembers;
    /**
     * Set to 0 in onCreate. The counter and button checks add it to familyMembers.size().
     */
    private int totalFamilyMembersAlreadyEntered;
    private int totalFamilyMembersRemaining;

    /**
     * Symptoms ticked in the two dialogs. They are static so the static dialog classes can reach
     * them without a fragment reference. onCreateView and resetForm replace them, and
     * AddFamilyMemberRunnable joins them into the member's symptom text.
     */
    static List<String> selectedSARISymptoms;
    /**
     * Checked state passed to setMultiChoiceItems, one flag per entry of the matching string
     * array.
     */
    static boolean[] selectedSARISymptonsSaved;
    static List<String> selectedComorbidSymptoms;
    static boolean[] selectedComorbidSymptomsSaved;

    /**
     * Public no-argument constructor, which the fragment manager needs to recreate the fragment;
     * all inputs come through the arguments bundle.
     */
    public PartialRecordFragmentThree() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        if (bundle != null) {
            familyHeadId = bundle.getInt("family_head_id");
            totalFamilyMembers = bundle.getInt("total_family_members_remaining");
            totalFamilyMembersAlreadyEntered = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partial_record_form_3_new, container, false);
        // Walks the whole form tree from rl_form_container, so a touch anywhere outside an edit
        // box closes the soft keyboard.
        setupUI(rootView.findViewById(R.id.rl_form_container));

        memberName = rootView.findViewById(R.id.et_family_member_name);
        gender = rootView.findViewById(R.id.gender_spinner);
        memberAge = rootView.findViewById(R.id.et_family_member_age);
        temperatue = rootView.findViewById(R.id.et_temp_in_fahrenheit);
        spo2Reading = rootView.findViewById(R.id.et_spo2_reading);
        sariSymptoms = rootView.findViewById(R.id.sariSymptoms);
        covidMorbidStatus = rootView.findViewById(R.id.comorbidSymptoms);
        covidStatus = rootView.findViewById(R.id.covid_status_spinner);
        currentStatus = rootView.findViewById(R.id.current_status_spinner);
        sariSymptomsSpinner = rootView.findViewById(R.id.sari_symptoms_spinner);
        coMoridSymptomsSpinner = rootView.findViewById(R.id.comorbid_symptoms_spinner);
        residentSpinner = rootView.findViewById(R.id.resident_spinner);
        etMigrateFrom = rootView.findViewById(R.id.et_migrated_from);
        etDischargeDate = rootView.findViewById(R.id.dischargedate);
        calendar = Calendar.getInstance();
        btnAdd = rootView.findViewById(R.id.partial_form_three_btn_add);
        btnSubmit = rootView.findViewById(R.id.partial_form_three_btn_submit);
        btnPartialSubmit = rootView.findViewById(R.id.partial_form_three_btn_partial_submit);
        partialSubmitCheckbox = rootView.findViewById(R.id.cb_submit_partial_record);
        tvRecordInfo = rootView.findViewById(R.id.tv_record_info);

        // Must come before setVisibleButtons and the counter text below, because both read
        // familyMembers.size().
        familyMembers = new ArrayList<>();
        updatePartialRecord = new UpdatePartialRecord();

        // Shows the position of the member being entered: with none entered and a total of 4, it
        // shows 1 and 4.
        tvRecordInfo.setText(getString(R.string.form_3_option_1, (totalFamilyMembersAlreadyEntered + 1), totalFamilyMembers));

        setVisibleButtons();

        btnAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnPartialSubmit.setOnClickListener(this);
        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);
        partialSubmitCheckbox.setOnCheckedChangeListener(this);


        // The arrays hold 7 and 9 flags, one per symptom that the dialogs list, and all start
        // unticked.
        selectedSARISymptoms = new ArrayList<>();
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};
        selectedComorbidSymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replacing actionBar label
        requireActivity().setTitle(getResources().getString(R.string.form_3_heading));

        // Not cancelable, so the user cannot dismiss it while an upload is running.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Gender gets no item listener below, because its choice changes no other view; only its
        // selected index is read.
        spinnerGenderList = new ArrayList<>();
        spinnerGenderList.add(0, getResources().getString(R.string.form_3_option_3)); //0 index should be assigned with default option value
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_4));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_5));
        spinnerGenderList.add(getResources().getString(R.string.transgender));

        spinnerSariSymptomsList = new ArrayList<>();
        spinnerSariSymptomsList.add(0, getResources().getString(R.string.form_3_sari_symptoms_spinner_title)); //0 index should be assigned with default option value
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_no));

        spinnerComorbidSymptomsList = new ArrayList<>();
        spinnerComorbidSymptomsList.add(0, getResources().getString(R.string.form_3_comorbid_symptoms_spinner_title)); //0 index should be assigned with default option value
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_no));

        spinnerCovidStatusList = new ArrayList<>();
        spinnerCovidStatusList.add(0, getResources().getString(R.string.form_3_covid_status)); //0 index should be assigned with default option value
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_1));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_2));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_3));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_4));
        spinnerCurrentStatusList = new ArrayList<>();
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));
        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));

        // Every spinner uses the platform's simple dropdown item layout over its string list.
        ArrayAdapter<String> arrayAdapterResidentSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, residentSpinnerList);
        ArrayAdapter<String> arrayAdapterGenderSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerGenderList);
        ArrayAdapter<String> arrayAdapterSariSymptomsSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerSariSymptomsList);
        ArrayAdapter<String> arrayAdapterCoMorbidSymptomsSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerComorbidSymptomsList);
        ArrayAdapter<String> arrayAdapterCovidStatusSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCovidStatusList);
        ArrayAdapter<String> arrayAdapterCurrentStatusSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);

        gender.setAdapter(arrayAdapterGenderSpinner);
        sariSymptomsSpinner.setAdapter(arrayAdapterSariSymptomsSpinner);
        coMoridSymptomsSpinner.setAdapter(arrayAdapterCoMorbidSymptomsSpinner);
        covidStatus.setAdapter(arrayAdapterCovidStatusSpinner);
        currentStatus.setAdapter(arrayAdapterCurrentStatusSpinner);
        residentSpinner.setAdapter(arrayAdapterResidentSpinner);

        // The spinners registered here are the ones onItemSelected switches on by id.
        sariSymptomsSpinner.setOnItemSelectedListener(this);
        coMoridSymptomsSpinner.setOnItemSelectedListener(this);
        covidStatus.setOnItemSelectedListener(this);
        currentStatus.setOnItemSelectedListener(this);
        residentSpinner.setOnItemSelectedListener(this);
        // Current statuses are filled only by a COVID status choice, so a saved index cannot be
        // restored into the rebuilt spinner.
        currentStatus.setSaveEnabled(false);

        etDischargeDate.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.partial_form_three_btn_add:
                if (isFormComplete()) {
                    if(isSurveyorActionDialogToBeShown()){
                        showSurveyorActionDialog(memberName.getText().toString().trim(), v.getId());
                    } else {
                        // run is called directly on the main thread. It appends the member and
                        // clears the form for the next one.
                        new AddFamilyMemberRunnable("NA", true).run();
                    }
                }
                break;
            case R.id.partial_form_three_btn_partial_submit:
                if (isFormComplete()) {
                    if(isSurveyorActionDialogToBeShown()){
                        showSurveyorActionDialog(memberName.getText().toString(), v.getId());
                    } else{
                        // Passes the total and the count including the member on screen: with a
                        // total of 5 and 2 members added, the message gets 5 and 3.
                        String msg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(msg, true, "NA");
                    }
                } else {
                    // Incomplete form: the message gets the number of the member on screen, the
                    // total and the number already added. On OK, only the already added members
                    // are uploaded and the form on screen is left out.
                    String msg = getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1,
                            totalFamilyMembers, familyMembers.size());
                    showPartialRecordDialog(msg, false, "NA");
                }
                break;
            case R.id.partial_form_three_btn_submit:
                if (isFormComplete()) {
                    if(isSurveyorActionDialogToBeShown()){
                        showSurveyorActionDialog(memberName.getText().toString(), v.getId());
                    } else {
                        // Appends without clearing the form, then uploads. If the upload fails,
                        // the callback removes this member again and the entries stay on screen
                        // for another try.
                        new AddFamilyMemberRunnable("NA", false).run();
                        uploadData();
                    }
                } else {
                    String msg = getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1,
                            totalFamilyMembers, familyMembers.size());
                    showPartialRecordDialog(msg, false, "NA");
                }
                break;
            case R.id.comorbidSymptoms:
                // Both symptom dialogs are shown through the activity's fragment manager and write
                // straight into the static selection lists.
                DialogFragment comorbidsymptomsdialog = new CoMorbidSymptomsDialog();
                comorbidsymptomsdialog.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");
                break;
            case R.id.sariSymptoms:
                DialogFragment sarisymptomsdialog = new SARISymptomsDialog();
                sarisymptomsdialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");
                break;
            case R.id.dischargedate:
                // Re-reads the fixed calendar on every tap, so the picker never opens on a date
                // picked earlier.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is 0-based, hence the +1. Parts are not zero-padded,
                        // so month 0 and day 5 give year-1-5.
                        etDischargeDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);

                // Limits the picker to the current moment, so no future discharge date can be
                // picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        String selectedString = view.getItems().get(position).toString();
        switch (view.getId()) {
            case R.id.sari_symptoms_spinner:
                if (selectedString.equals(getResources().getString(R.string.form_3_yes))) {
                    sariSymptoms.setVisibility(View.VISIBLE);
                } else {
                    sariSymptoms.setVisibility(View.GONE);
                }
                break;
            case R.id.comorbid_symptoms_spinner:
                if (selectedString.equals(getResources().getString(R.string.form_3_yes))) {
                    covidMorbidStatus.setVisibility(View.VISIBLE);
                } else {
                    covidMorbidStatus.setVisibility(View.GONE);
                }
                break;
            case R.id.covid_status_spinner:
                // Rebuilds the current-status choices for the picked COVID status. covid_status_1
                // gives one entry, _2 gives three, _3 gives one (current_status_4), _4 gives two,
                // and the prompt gives none beyond the prompt itself.
                spinnerCurrentStatusList = new ArrayList<>();
                spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));
                if (selectedString.equals(getResources().getString(R.string.covid_status_1))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                } else if (selectedString.equals(getResources().getString(R.string.covid_status_2))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
                } else if (selectedString.equals(getResources().getString(R.string.covid_status_3))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                } else if (selectedString.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                }
                setCurrentStatusAdapter();
                break;
            case R.id.current_status_spinner:
                // The discharge date applies only to current_status_4, which only covid_status_3
                // offers. INVISIBLE keeps its layout space, while resetForm uses GONE.
                if (selectedString.equals(getResources().getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.resident_spinner:
                // The migrant entry is the one isFormComplete and AddFamilyMemberRunnable find at
                // index 2.
                if (selectedString.equals(getResources().getString(R.string.form_3_migrant))) {
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }
                break;
        }
    }

    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the form for the next member after AddFamilyMemberRunnable has appended the current
     * one; familyMembers itself is not changed.
     */
    public void resetForm() {
        memberName.setText("");
        memberAge.setText("");
        gender.setSelectedIndex(0);
        residentSpinner.setSelectedIndex(0);
        etMigrateFrom.setText("");
        etMigrateFrom.setEnabled(false);
        temperatue.setText("");
        spo2Reading.setText("");
        sariSymptomsSpinner.setSelectedIndex(0);
        coMoridSymptomsSpinner.setSelectedIndex(0);

        // New lists and arrays, so the next member starts with no symptoms ticked. The previous
        // member's symptoms were already copied into its text by then.
        selectedComorbidSymptoms = new ArrayList<>();
        selectedSARISymptoms = new ArrayList<>();

        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        sariSymptoms.setVisibility(View.GONE);
        covidMorbidStatus.setVisibility(View.GONE);
        covidStatus.setSelectedIndex(0);
        currentStatus.setSelectedIndex(0);
        etDischargeDate.setVisibility(View.GONE);

        // Counter after the append: with 2 members added, 0 already entered and a total of 5, it
        // shows 3 and 5.
        tvRecordInfo.setText(getString(R.string.form_3_option_1, familyMembers.size() + totalFamilyMembersAlreadyEntered + 1, totalFamilyMembers));
        // Unticking fires onCheckedChanged only if the box was ticked; setVisibleButtons then
        // fixes the final button state either way.
        partialSubmitCheckbox.setChecked(false);
        setVisibleButtons();

    }

    /**
     * The member on screen is the last one when alreadyEntered + added + 1 equals the total; only
     * Submit is shown then. Example: total 3 with 2 added gives 0 + 2 + 1 = 3, so Submit.
     * Otherwise Add and the checkbox are shown, and partial submit waits for the checkbox.
     */
    public void setVisibleButtons() {
        if ((totalFamilyMembersAlreadyEntered + familyMembers.size() + 1) == totalFamilyMembers) {
            btnAdd.setVisibility(View.GONE);
            btnPartialSubmit.setVisibility(View.GONE);
            partialSubmitCheckbox.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            btnPartialSubmit.setVisibility(View.GONE);
            partialSubmitCheckbox.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Copies the current list into the request. Remaining is the total minus the members in the
     * list: total 4 with 4 members gives 0 and "False"; with 2 members it gives 2 and "True".
     */
    private void prepareUpdatePartialRecord() {
        updatePartialRecord.setFamilyHeadId(familyHeadId);
        int family_members_left = totalFamilyMembers - familyMembers.size();
        updatePartialRecord.setTotalFamilyMembersRemaining(family_members_left);

        String record_incompleted = "False";
        if (family_members_left > 0) {
            record_incompleted = "True";
        }
        updatePartialRecord.setRecordIncompleted(record_incompleted);
        updatePartialRecord.setFamilyMembers(familyMembers);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if ((totalFamilyMembersAlreadyEntered + familyMembers.size() + 1) == totalFamilyMembers) {
                partialSubmitCheckbox.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                btnPartialSubmit.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            } else {
                partialSubmitCheckbox.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnPartialSubmit.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
            }
        } else {
            if ((totalFamilyMembersAlreadyEntered + familyMembers.size() + 1) == totalFamilyMembers) {
                partialSubmitCheckbox.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                btnPartialSubmit.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            } else {
                partialSubmitCheckbox.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnPartialSubmit.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends updatePartialRecord to the updatePartialRecords endpoint. The response either replaces
     * the whole screen stack or undoes the member this upload added.
     */
    public void submitToServer() {
        Retrofit retrofit = RetrofitClientInstance
                .getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);
        // The stored token is sent in the Authorization-style form "Token " followed by the token.
        Call<UpdatePartialRecordResponse> call = apiService.updatePartialRecords("Token " + getToken(), updatePartialRecord);
        // enqueue runs the request on Retrofit's own thread and, on Android, delivers both
        // callbacks on the main thread, so the UI work inside them is allowed.
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                progressDialog.hide();
                // Once the fragment is detached, getResources and requireActivity would throw. The
                // progress dialog is hidden first and the rest is skipped.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // Success needs both a 2xx code and a body whose status is exactly "Success";
                    // any other body counts as failure.
                    if ((response.body() != null && response.body().getStatus() != null) &&
                            response.body().getStatus().equals("Success")) {
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        Fragment partialRecordFragment = new PartialRecordFragment();
                        FragmentManager fm = requireActivity().getSupportFragmentManager();
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry,
                        // so Back cannot return to the submitted form.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fm.beginTransaction().replace(R.id.content_frame, partialRecordFragment).commit();
                    } else {
                        // When the server does not answer "Success", the member appended just
                        // before uploadData, if any, is dropped, so a retry does not send it twice.
                        if (currentMemberAdded) familyMembers.remove(familyMembers.size() - 1);
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (currentMemberAdded) familyMembers.remove(familyMembers.size() - 1);
                    // HTTP errors are logged with their code and message; the user sees only the
                    // generic failure toast.
                    Log.e(TAG, "updatePartialRecords - code: " + response.code() + " - msg: " + response.message());
                    Toast.makeText(getContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) return;
                // Same rollback as a non-success response: the member this upload added is removed
                // so a resubmit starts from the same list.
                if (currentMemberAdded) familyMembers.remove(familyMembers.size() - 1);
                Log.e(TAG, "Failed to upload date to server "+ t.getMessage());
                Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Installs the rebuilt list. For COVID index 1 the list has only current_status_na at index 1,
     * which is preselected so that answer needs no extra tap; every other status starts on the
     * prompt.
     */
    private void setCurrentStatusAdapter() {
        ArrayAdapter<String> arrayAdapterCurrentStatusSpinner = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatus.setAdapter(arrayAdapterCurrentStatusSpinner);
        if (covidStatus.getSelectedIndex() == 1) {
            currentStatus.setSelectedIndex(1);
        } else {
            currentStatus.setSelectedIndex(0);
        }
    }

    /**
     * Reads the login token from the "sharedPrefs" file, or an empty string when none is stored.
     */
    private String getToken() {
        SharedPreferences pref = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return pref.getString("token", "");
    }

    /**
     * getCurrentFocus returns null when no view has focus; the NullPointerException that follows
     * is caught and logged instead of crashing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("Keyboard", e.getLocalizedMessage());
        }
    }

    /**
     * Every non-edit view in the tree gets a touch listener that closes the keyboard. Returning
     * false lets the touch go on to the view's own handling, so buttons and spinners still
     * respond.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-AppCompatEditText box to hide keyboard.
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Closes the progress dialog with the view, so a dialog left open by a pending upload does not
     * outlive the window it was attached to.
     */
    @Override
    public void onDestroyView() {
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    /**
     * Static nested class, so the fragment manager can recreate it; it reaches the form only
     * through the static selection fields.
     */
    public static class SARISymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms));

            // Each tick changes selectedSARISymptoms at once, so the OK button needs no work. The
            // list keeps the order in which items were ticked.
            builder.setMultiChoiceItems(R.array.sari_symptoms, selectedSARISymptonsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    String[] sari_symptoms = getResources().getStringArray(R.array.sari_symptoms);
                    if (isChecked) {
                        selectedSARISymptoms.add(sari_symptoms[which]);
                    } else if (selectedSARISymptoms.contains(sari_symptoms[which])) {
                        selectedSARISymptoms.remove(sari_symptoms[which]);
                    }
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Same pattern as the SARI dialog, over the comorbid_symptoms array and its static list and
     * flags.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_comorbid_symptoms));

            builder.setMultiChoiceItems(R.array.comorbid_symptoms, selectedComorbidSymptomsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    String[] comorbid_symptoms = getResources().getStringArray(R.array.comorbid_symptoms);
                    if (isChecked) {
                        selectedComorbidSymptoms.add(comorbid_symptoms[which]);
                    } else if (selectedComorbidSymptoms.contains(comorbid_symptoms[which])) {
                        selectedComorbidSymptoms.remove(comorbid_symptoms[which]);
                    }
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            return builder.create();
        }
    }

    /**
     * Checks the fields in a fixed order; the first failing check shows its own toast and returns
     * false, so the user sees one message at a time.
     */
    public boolean isFormComplete() {
        try {
            String family_member_name = memberName.getText().toString().trim();
            // Spinner values are read by their selected index, so a list shorter than the index
            // throws, and the catch below reports the form as incomplete.
            String gender_selection = gender.getItems().get(gender.getSelectedIndex()).toString().trim();
            String member_age = memberAge.getText().toString().trim();
            String resident_type = residentSpinner.getItems().get(residentSpinner.getSelectedIndex()).toString().trim();
            String member_temperature = temperatue.getText().toString().trim();
            String member_spo2_reading = spo2Reading.getText().toString().trim();
            String sari_symptoms_selection = sariSymptomsSpinner.getItems().get(sariSymptomsSpinner.getSelectedIndex()).toString().trim();
            String comorbid_symptoms_selection = coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim();
            String covid_status_selection = covidStatus.getItems().get(covidStatus.getSelectedIndex()).toString().trim();
            String current_status_selection = currentStatus.getItems().get(currentStatus.getSelectedIndex()).toString().trim();

            if (TextUtils.isEmpty(family_member_name)) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            } else if (TextUtils.isEmpty(gender_selection) || gender.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_7));
                return false;
            } else if (TextUtils.isEmpty(member_age)) {
                showToast(getResources().getString(R.string.form_3_alert_2));
                return false;
            } else if (TextUtils.isEmpty(resident_type) || residentSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_8));
                return false;
            } else if (residentSpinner.getSelectedIndex() == 2 && TextUtils.isEmpty(etMigrateFrom.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_9));
                return false;
            } else if (TextUtils.isEmpty(member_temperature)) {
                showToast(getResources().getString(R.string.form_3_alert_3));
                return false;
            } else if (TextUtils.isEmpty(member_spo2_reading)) {
                showToast(getResources().getString(R.string.form_3_alert_4));
                return false;
            } else if (TextUtils.isEmpty(sari_symptoms_selection) || sariSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_12));
                return false;
            } else if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                String sari_symptoms = "";
                for (String s : selectedSARISymptoms) {
                    sari_symptoms += s;
                }
                if(sari_symptoms.isEmpty()){
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }

            // Starts a separate if because the SARI chain above ends without a return once a yes
            // answer has its symptoms.
            if (TextUtils.isEmpty(comorbid_symptoms_selection) || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            } else if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String comorbid_symptoms = "";
                for (String s : selectedComorbidSymptoms) {
                    comorbid_symptoms += s;
                }
                if(comorbid_symptoms.isEmpty()){
                    showToast(getResources().getString(R.string.form_3_alert_11));
                    return false;
                }
            }

            if (TextUtils.isEmpty(covid_status_selection) || covidStatus.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_5));
                return false;
            } else if (TextUtils.isEmpty(current_status_selection) || currentStatus.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_6));
                return false;
            } else if (etDischargeDate.getVisibility() == View.VISIBLE &&
                    ((TextUtils.isEmpty(etDischargeDate.getText().toString().trim())) ||
                            (etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))))) {
                showToast(getResources().getString(R.string.form_3_alert_14));
                return false;
            }
            // Readings that are not numbers, such as ".", throw here and so count as incomplete.
            Double.valueOf(member_temperature);
            Double.valueOf(member_spo2_reading);
        } catch (Exception e) {
            // Any exception above, from a failed parse or a bad spinner index, ends in the generic
            // form_1_alert toast.
            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * True when temperature is above 100.4 or SpO2 is below 95.0. For example, 101 gives true,
     * 100.4 exactly gives false, SpO2 95 gives false and 94 gives true.
     */
    public boolean isSurveyorActionDialogToBeShown(){
        String temp = temperatue.getText().toString();
        String spo2val = spo2Reading.getText().toString();
        try {
            double temperature = Double.valueOf(temp);
            double spo2Reading = Double.valueOf(spo2val);
            if(temperature > 100.4 || spo2Reading < 95.0){
                return true;
            } return false;
        } catch(Exception e){
            // A reading that does not parse shows the exception text and returns false. The
            // callers shown here reach this only after isFormComplete has parsed both readings.
            showToast(e.getMessage());
        }
        return false;
    }

    /**
     * Asks for the action taken for a flagged member, then finishes the action of the button whose
     * id was passed in.
     */
    void showSurveyorActionDialog(String family_member_name, int viewId) {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spo2, null);

        TextView temp_msg = dialogView.findViewById(R.id.tv_temp_msg);
        temp_msg.setText(getResources().getString(R.string.temp_msg, family_member_name));

        EditText actionTaken = dialogView.findViewById(R.id.et_action_taken);
        Button button = dialogView.findViewById(R.id.surveyor_action_button);

        // Not cancelable, so it closes only through its own button.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(false)
                .create();

        // Enables the button only while the action text is non-empty.
        actionTaken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String action = actionTaken.getText().toString();
                if (!action.isEmpty()) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = actionTaken.getText().toString();
                // Guards the click as well, since the button's first state comes from the layout,
                // not from the watcher.
                if (action.isEmpty()) {
                    return;
                }
                switch (viewId) {
                    case R.id.partial_form_three_btn_add:
                        new AddFamilyMemberRunnable(action, true).run();
                        break;
                    case R.id.partial_form_three_btn_submit:
                        new AddFamilyMemberRunnable(action,false).run();
                        uploadData();
                        break;
                    case R.id.partial_form_three_btn_partial_submit:
                        // Passes the typed action to the confirmation dialog; the member is
                        // appended only if that dialog is confirmed.
                        String msg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(msg, true, action);
                        break;
                    default:
                        break;
                }
                // Closes after every handled click; cancel also dismisses the dialog.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * isComplete true appends the member on screen with the given action before uploading; false
     * uploads only the members already in the list. Cancel does nothing.
     */
    void showPartialRecordDialog(String message, boolean isComplete, String surveyorAction){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.submit_dialog_title))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isComplete) {
                            new AddFamilyMemberRunnable(surveyorAction, false).run();
                            uploadData();
                        } else {
                            // Cleared so that a failed upload does not remove the last member,
                            // which an earlier Add click appended and this upload did not.
                            currentMemberAdded = false;
                            uploadData();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Order matters: the request is built from the list as it stands, which must already hold any
     * member appended for this upload.
     */
    public void uploadData(){
        prepareUpdatePartialRecord();
        progressDialog.show();
        new SubmitToServeAsyncTask().execute();
    }



    /**
     * run is called directly, never posted, so it reads the views synchronously on the main
     * thread. It appends one member and sets currentMemberAdded, which the upload callbacks use to
     * undo that append.
     */
    public class AddFamilyMemberRunnable implements Runnable {

        private String actionTaken;
        private boolean resetForm;
        public AddFamilyMemberRunnable(String actionTaken, boolean resetForm) {
            this.actionTaken = actionTaken;
            this.resetForm = resetForm;
        }

        @Override
        public void run() {
            String family_member_name = memberName.getText().toString();
            String member_age = memberAge.getText().toString();
            String member_gender = gender.getItems().get(gender.getSelectedIndex()).toString();
            String member_temperature = temperatue.getText().toString();
            String member_spo2_reading = spo2Reading.getText().toString();

            String sari_iil_symptoms = "";
            // Each symptom is prefixed with ", ", so ticking A then B gives ", A, B", and no ticks
            // give an empty string.
            for (String s : selectedSARISymptoms) {
                sari_iil_symptoms += ", " + s;
            }
            String co_morbid_symptoms = "";
            for (String s : selectedComorbidSymptoms) {
                co_morbid_symptoms += ", " + s;
            }

            String covid_status = covidStatus.getItems().get(covidStatus.getSelectedIndex()).toString();
            String current_status = currentStatus.getItems().get(currentStatus.getSelectedIndex()).toString();

            boolean isMigrated = false;

            // Index 2 is the migrant entry of the resident list; any other index counts as
            // resident.
            if (residentSpinner.getSelectedIndex() == 2) {
                isMigrated = true;
            }

            String migratedFrom = "";
            if (isMigrated) {
                migratedFrom = etMigrateFrom.getText().toString();
            }

            UpdatePartialRecordFamilyMember member = new UpdatePartialRecordFamilyMember();
            member.setMemberName(family_member_name);
            // Age, temperature and SpO2 are parsed with Double.valueOf. isFormComplete checks that
            // age is non-empty and that temperature and SpO2 parse.
            member.setMemberAge(Double.valueOf(member_age));
            member.setMemberGender(member_gender);
            if (isMigrated) {
                member.setIsMigrated("True");
            } else {
                member.setIsMigrated("False");

            }
            member.setMigratedFrom(migratedFrom);

            member.setMemberTemperature(Double.valueOf(member_temperature));
            // SpO2 is stored rounded: 94.5 becomes 95 through Math.round, while the flag below
            // still uses 94.5 and so reports "True".
            member.setMemberSpO2Reading((int) Math.round(Double.valueOf(member_spo2_reading)));

            // Same thresholds as isSurveyorActionDialogToBeShown, so the flag is "True" exactly
            // when the action dialog was called for.
            if (Double.valueOf(member_temperature) > 100.4 || Double.valueOf(member_spo2_reading) < 95) {
                member.setTemperatureSpo2ReportStatus("True");
            } else {
                member.setTemperatureSpo2ReportStatus("False");
            }

            // The SARI status is sent as a boolean, while the comorbid status below is sent as the
            // text "True" or "False".
            if (sariSymptomsSpinner.getSelectedIndex() == 1) { // selectedIndex=1 means Yes has been selected as answer
                member.setSariIliSymptomsStatus(true);
            } else {
                member.setSariIliSymptomsStatus(false);
            }

            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) { // selectedIndex=1 means Yes has been selected as answer
                member.setCovidMorbid("True");
            } else {
                member.setCovidMorbid("False");
            }

            member.setSariIliSymptoms(sari_iil_symptoms);
            member.setCovidMorbidSymptoms(co_morbid_symptoms);
            member.setCovidStatus(covid_status);
            member.setCurrentStatus(current_status);

            // Visibility decides, so a date picked before the status changed is not sent once the
            // field is hidden; the fixed literal goes instead.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                member.setDischargeDate(etDischargeDate.getText().toString());
            } else {
                member.setDischargeDate("2000-01-01");
            }

            member.setSurveryerAction(actionTaken);

            // Appended before the flag is set and before the form is cleared, so resetForm's
            // counter already counts this member.
            familyMembers.add(member);
            currentMemberAdded = true;

            if(resetForm){
                resetForm();
            }

        }
    }

    /**
     * doInBackground only starts the enqueued call. The request itself runs on Retrofit's thread,
     * so onPostExecute may run before the response arrives, and all result handling stays in the
     * Retrofit callbacks.
     */
    public class SubmitToServeAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            submitToServer();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

}
