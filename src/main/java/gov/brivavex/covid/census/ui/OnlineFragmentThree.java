/*
 * Collects health details for each member of one household, one member at a time on one form, and
 * sends the household record to a server, storing it in the local database when the upload does
 * not succeed. Each Add, Submit or partial-submit click first passes isFormComplete. A temperature
 * above 100.4 or an SpO2 below 95 routes through a dialog that asks what the surveyor did.
 * AddFamilyMemberRunnable then reads the widgets into a FamilyMember and appends it to
 * familyMembers. uploadData builds the AddRecord from the fragment arguments, the member list and
 * the last known location. submitToServer posts it, with insertData as the fallback, and either
 * path that saves the record ends in navigateToFragments. Symptom choices live in static fields
 * shared with the two nested dialog classes.
 */
package gov.brivavex.covid.census.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.InternetChecker;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.AddRecordResponse;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineFragmentThree extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = OnlineFragmentThree.class.getSimpleName();

    /**
     * Local store, used only by insertData when the server does not confirm the upload.
     */
    DBManager db;

    private int remainingFamilyMembers;
    /**
     * Household size, read from the argument total_family_members. The member on screen is the
     * last one exactly when familyMembers.size() equals this value minus one.
     */
    private int totalFamilyMembers;

    OperationMode operationMode;

    InternetChecker internetChecker;

    AppCompatEditText memberName;
    AppCompatEditText memberAge;
    AppCompatEditText temperatue;
    AppCompatEditText spo2Reading;
    AppCompatTextView sariSymptoms;
    AppCompatTextView covidMorbidStatus;
    MaterialSpinner genderSpinner;
    MaterialSpinner sariSymptomsSpinner;
    MaterialSpinner coMoridSymptomsSpinner;
    MaterialSpinner residentSpinner;
    /**
     * Enabled only while the resident spinner shows the migrant entry. isFormComplete then
     * requires it, and the saved member otherwise gets an empty string.
     */
    private AppCompatEditText etMigrateFrom;
    /**
     * Shown only for a discharge-type current status. Its text is compared against the placeholder
     * string to tell whether a date was picked.
     */
    private TextView etDischargeDate;

    MaterialSpinner covidStatusSpinner;
    MaterialSpinner currentStatusSpinner;

    /**
     * Filled in place by prepareAddRecordObject before each upload. navigateToFragments and
     * insertData read it afterwards.
     */
    AddRecord addRecord;

    /**
     * Members saved so far. Only AddFamilyMemberRunnable appends to it, so size() + 1 is the
     * number of the member being entered on screen.
     */
    List<FamilyMember> familyMembers;

    /**
     * Every spinner list keeps a prompt at index 0, and isFormComplete treats index 0 as no
     * answer.
     */
    List<String> residentSpinnerList;
    List<String> spinnerGenderList;
    List<String> spinnerSariSymptomsList;
    List<String> spinnerComorbidSymptomsList;
    List<String> spinnerCovidStatusList;
    List<String> spinnerCurrentStatusList;

    AppCompatButton btnAdd;
    AppCompatButton btnSubmit;
    AppCompatButton btnPartialSubmit;

    AppCompatTextView tvRecordInfo;

    /**
     * Static so the static SARISymptomsDialog and CoMorbidSymptomsDialog classes can reach them.
     * The String lists hold the chosen labels. The boolean arrays are the tick state each dialog
     * reopens with.
     */
    static List<String> selectedSARISymptoms;
    static boolean[] selectedSARISymptonsSaved;

    static List<String> selectedComorbidSymptoms;
    static boolean[] selectedComorbidSymptomsSaved;

    /**
     * Created in onViewCreated, shown by uploadData and insertData, and hidden by the upload
     * callbacks and insertData.
     */
    ProgressDialog progressDialog;

    CheckBox partialSubmitCheckbox;
    /**
     * Set in onCreate. onCreateView and prepareAddRecordObject dereference it without a null
     * check, so the fragment must be created with arguments.
     */
    Bundle bundle;
    // True when the upload under way appended the member on screen, so only that member is taken
    // back if the record cannot be stored.
    boolean currentMemberAdded;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because onCreateView reads the household size from it and prepareAddRecordObject
        // later copies the household and location fields from it.
        bundle = getArguments();
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.offline_fragment_form_3, container, false);

        // Runs before the fields are bound. It walks the whole form container so that touching any
        // non-editable view hides the keyboard.
        setupUI(v.findViewById(R.id.rl_form_container));

        memberName = v.findViewById(R.id.et_family_member_name);
        genderSpinner = v.findViewById(R.id.gender_spinner);
        memberAge = v.findViewById(R.id.et_family_member_age);
        temperatue = v.findViewById(R.id.et_temp_in_fahrenheit);
        spo2Reading = v.findViewById(R.id.et_spo2_reading);
        sariSymptoms = v.findViewById(R.id.sariSymptoms);
        covidMorbidStatus = v.findViewById(R.id.comorbidSymptoms);
        covidStatusSpinner = v.findViewById(R.id.covid_status_spinner);
        currentStatusSpinner = v.findViewById(R.id.current_status_spinner);
        sariSymptomsSpinner = v.findViewById(R.id.sari_symptoms_spinner);
        coMoridSymptomsSpinner = v.findViewById(R.id.comorbid_symptoms_spinner);
        residentSpinner = v.findViewById(R.id.resident_spinner);
        etMigrateFrom = v.findViewById(R.id.et_migrated_from);
        etDischargeDate = v.findViewById(R.id.dischargedate);

        btnAdd = v.findViewById(R.id.form_three_btn_add);
        btnSubmit = v.findViewById(R.id.form_three_btn_submit);
        btnPartialSubmit = v.findViewById(R.id.form_three_btn_partial_submit);

        tvRecordInfo = v.findViewById(R.id.tv_record_info);

        partialSubmitCheckbox = v.findViewById(R.id.cb_submit_partial_record);

        operationMode = OperationMode.getInstance();

        internetChecker = new InternetChecker();

        // Supplies today's date to seed the discharge date picker each time it opens.
        calendar = Calendar.getInstance();

        familyMembers = new ArrayList<>();
        addRecord = new AddRecord();

        // getInt yields 0 when the key is absent. With an empty list, 0 == -1 is false, so
        // setVisibleButtons then shows Add rather than Submit.
        totalFamilyMembers = bundle.getInt("total_family_members");



        // The list is empty here, so the counter starts at member 1 of the total.
        tvRecordInfo.setText(getString(R.string.form_3_option_1, familyMembers.size() + 1, totalFamilyMembers));

        setVisibleButtons();

        btnAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnPartialSubmit.setOnClickListener(this);
        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);
        partialSubmitCheckbox.setOnCheckedChangeListener(this);

        // The boolean arrays are handed directly to the dialogs as their checked-item state. Fresh
        // arrays and lists mean a new fragment starts with no symptoms ticked, even though the
        // fields are static.
        selectedSARISymptoms = new ArrayList<>();
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};

        selectedComorbidSymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        // Opened on the hosting activity. It is used only if an upload has to fall back to a local
        // insert.
        db = new DBManager(getActivity());

        // Asks for fine location, then reads the cached fix once. If permission is not yet
        // granted, getLatLong returns without a fix and latitude and longitude stay at 0.0.
        requestPermission();

        client = LocationServices.getFusedLocationProviderClient(requireActivity());
        getLatLong();

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.form_3_heading));

        // setCancelable(false) keeps the loading dialog up until an upload callback or insertData
        // hides it, so the user cannot act on the form mid-upload.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Index 0 is the prompt. Any real gender choice is index 1 or higher.
        spinnerGenderList = new ArrayList<>();
        spinnerGenderList.add(0, getResources().getString(R.string.form_3_option_3));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_4));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_5));
        spinnerGenderList.add(getResources().getString(R.string.transgender));

        spinnerSariSymptomsList = new ArrayList<>();
        spinnerSariSymptomsList.add(0, getResources().getString(R.string.form_3_sari_symptoms_spinner_title));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_no));

        spinnerComorbidSymptomsList = new ArrayList<>();
        spinnerComorbidSymptomsList.add(0, getResources().getString(R.string.form_3_comorbid_symptoms_spinner_title));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_no));


        spinnerCovidStatusList = new ArrayList<>();
        spinnerCovidStatusList.add(0, getResources().getString(R.string.form_3_covid_status));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_1));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_2));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_3));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_4));


        spinnerCurrentStatusList = new ArrayList<>();
        // Holds only the prompt until a COVID status is picked. onItemSelected then rebuilds this
        // list and setCurrentStatusAdapter attaches it.
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        // Indexes are 0 for the prompt, 1 for resident and 2 for migrant. isFormComplete and
        // AddFamilyMemberRunnable test for index 2 to mean migrant.
        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));


        ArrayAdapter residentSpinnerAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, residentSpinnerList);
        ArrayAdapter genderSpinnerAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerGenderList);
        ArrayAdapter sariSymptomsAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerSariSymptomsList);
        ArrayAdapter comorbidSymptomsAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerComorbidSymptomsList);
        ArrayAdapter covidStatusAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCovidStatusList);
        ArrayAdapter currentStatusAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);

        genderSpinner.setAdapter(genderSpinnerAdapter);
        sariSymptomsSpinner.setAdapter(sariSymptomsAdapter);
        coMoridSymptomsSpinner.setAdapter(comorbidSymptomsAdapter);
        covidStatusSpinner.setAdapter(covidStatusAdapter);
        currentStatusSpinner.setAdapter(currentStatusAdapter);
        residentSpinner.setAdapter(residentSpinnerAdapter);

        // The gender spinner gets no listener because its value is only read at validation and
        // save time. These five drive field visibility instead.
        sariSymptomsSpinner.setOnItemSelectedListener(this);
        coMoridSymptomsSpinner.setOnItemSelectedListener(this);
        covidStatusSpinner.setOnItemSelectedListener(this);
        currentStatusSpinner.setOnItemSelectedListener(this);
        residentSpinner.setOnItemSelectedListener(this);
        // Current statuses are filled only by a COVID status choice, so a saved index cannot be
        // restored into the rebuilt spinner.
        currentStatusSpinner.setSaveEnabled(false);

        etDischargeDate.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dischargedate:
                // These fields only seed the picker with today's date. The chosen date is written
                // straight into the text view.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);

                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence the + 1. Nothing is zero-padded:
                        // month index 0 and day 7 become year-1-7.
                        etDischargeDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);

                // Caps the picker at the current moment, so no future day can be chosen.
                dateDialog.getDatePicker().setMaxDate(new Date().getTime());

                dateDialog.show();
                break;

            case R.id.comorbidSymptoms:
                // Both symptom dialogs are shown on the activity's fragment manager and record
                // each tick in the static fields as it happens.
                CoMorbidSymptomsDialog coMorbidSymptomsDialog = new CoMorbidSymptomsDialog();
                coMorbidSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");
                break;

            case R.id.sariSymptoms:
                SARISymptomsDialog sariSymptomsDialog = new SARISymptomsDialog();
                sariSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");
                break;


            case R.id.form_three_btn_add:
                // Validation comes first. A failing field shows its own toast and nothing is
                // saved.
                if (isFormComplete()) {

                    // Out-of-range readings go to the action dialog, which finishes the add itself
                    // once an action is typed.
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString().trim(), view.getId());
                    } else {
                        // "NA" records that no surveyor action was needed. true clears the form
                        // for the next member.
                        AddFamilyMemberRunnable addFamilyMemberRunnable = new AddFamilyMemberRunnable("NA", true);
                        // run() is called on a Thread that is never started, so the runnable
                        // executes on this thread. The member is appended and the form reset
                        // before the handler returns.
                        new Thread(addFamilyMemberRunnable).run();
                    }

                }
                break;

            case R.id.form_three_btn_partial_submit:

                if (isFormComplete()) {

                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), view.getId());
                    } else {
                        // The arguments are the household total and the on-screen member number.
                        // Confirming saves this member too and uploads a record marked incomplete.
                        String msg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(msg, true, "NA");
                    }

                } else {
                    // The arguments are the on-screen member number, the total and the count
                    // already saved. Confirming uploads only the members saved before, leaving the
                    // on-screen member out.
                    String msg = getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1, totalFamilyMembers, familyMembers.size());
                    showPartialRecordDialog(msg, false, "NA");
                }

                break;

            case R.id.form_three_btn_submit:
                if (isFormComplete()) {


                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), view.getId());
                    } else {
                        // Appends without clearing the form. Because the runnable runs on this
                        // thread, the new member is already in the list when uploadData builds the
                        // record.
                        AddFamilyMemberRunnable addFamilyMemberRunnable = new AddFamilyMemberRunnable("NA", false);
                        new Thread(addFamilyMemberRunnable).run();

                        /* show progress dialog */
                        uploadData();
                    }
                } else {

                    // An incomplete last-member form reaches the same choice as partial submit:
                    // send the household without this member.
                    String msg = getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1, totalFamilyMembers, familyMembers.size());
                    showPartialRecordDialog(msg, false, "NA");
                }

                break;


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Checking the box means stopping early. For a member who is not the last, Add gives way
        // to partial submit. For the last member, both branches show only Submit; with a total of
        // 4 and 3 saved, for example, checking the box changes nothing.
        if (isChecked) {
            if (familyMembers.size() == totalFamilyMembers - 1) {
                btnPartialSubmit.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                partialSubmitCheckbox.setVisibility(View.GONE);
            } else {
                btnPartialSubmit.setVisibility(View.VISIBLE);
                partialSubmitCheckbox.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
            }

        } else {
            // Unchecked restores the plain layout that setVisibleButtons would give.
            if (familyMembers.size() == totalFamilyMembers - 1) {
                btnSubmit.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnPartialSubmit.setVisibility(View.GONE);
                partialSubmitCheckbox.setVisibility(View.GONE);
            } else {
                btnPartialSubmit.setVisibility(View.GONE);
                partialSubmitCheckbox.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

        // The label text is compared against string resources, so every branch depends on those
        // strings matching the entries put into the lists in onViewCreated.
        String value = view.getItems().get(position).toString();

        switch (view.getId()) {

            case R.id.sari_symptoms_spinner:
                // The symptom picker row appears only for the yes answer. Picking no hides it but
                // keeps any ticks already made.
                if (value.equals(getResources().getString(R.string.form_3_yes))) {
                    sariSymptoms.setVisibility(View.VISIBLE);
                } else {
                    sariSymptoms.setVisibility(View.GONE);
                }
                break;

            case R.id.comorbid_symptoms_spinner:
                if (value.equals(getResources().getString(R.string.form_3_yes))) {
                    covidMorbidStatus.setVisibility(View.VISIBLE);
                } else {
                    covidMorbidStatus.setVisibility(View.GONE);
                }
                break;

            case R.id.covid_status_spinner:
                // A fresh list on every pick means options from an earlier COVID status never
                // linger. The prompt goes back in at index 0.
                spinnerCurrentStatusList = new ArrayList<>();
                spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));
                if (value.equals(getResources().getString(R.string.covid_status_1))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (value.equals(getResources().getString(R.string.covid_status_2))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (value.equals(getResources().getString(R.string.covid_status_3))) {
                    // This branch leaves the discharge date field untouched.
                    // setCurrentStatusAdapter then selects the single status and shows the field.
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                } else if (value.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (position == 0) {
                    etDischargeDate.setVisibility(View.GONE);
                }

                setCurrentStatusAdapter();
                break;

            case R.id.current_status_spinner:
                // current_status_4 is offered only under covid_status_3. It is the one status that
                // asks for a discharge date.
                if (value.equals(getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.GONE);
                }
                break;
            case R.id.resident_spinner:
                if (value.equals(getResources().getString(R.string.form_3_migrant))) {
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }

                break;

        }


    }

    /**
     * Recurses through every child. Each view that is not an AppCompatEditText hides the keyboard
     * on touch. The listener returns false so the touch still reaches the view.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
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
     * getCurrentFocus() returns null when nothing has focus. The resulting NullPointerException is
     * caught and logged, so the call then does nothing.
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
     * Assigned in onCreateView just before getLatLong uses it.
     */
    private FusedLocationProviderClient client;

    private void requestPermission() {
        // Request code 1. getLatLong is called only from onCreateView, so a grant given later is
        // not used until the form is opened again.
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * These stay at 0.0 until a cached fix arrives. They are copied into the record at upload
     * time, so a fix that comes later is never sent.
     */
    double latitude;
    double longitude;

    private void getLatLong() {

        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        }
        // getLastLocation may yield null when no fix is cached, which the null check skips.
        // Registering with the activity ties the listener to that activity's lifecycle.
        client.getLastLocation().addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Toast.makeText(getActivity(), getResources().getString(R.string.form_3_longitude_latitude) + String.valueOf(latitude) + ", " + String.valueOf(longitude), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Working values for seeding the date picker, and the calendar that supplies today's date to
     * them.
     */
    int year, month, day;
    Calendar calendar;

    /**
     * Example: with a total of 3 and 2 members saved, only Submit shows. Otherwise Add and the
     * partial checkbox show, and partial submit waits for the box to be checked.
     */
    public void setVisibleButtons() {
        if (familyMembers.size() == totalFamilyMembers - 1) {
            btnPartialSubmit.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            partialSubmitCheckbox.setVisibility(View.GONE);
        } else {
            btnPartialSubmit.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            partialSubmitCheckbox.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is created in onViewCreated, so it exists here. Closing it stops a loading dialog
     * outliving the form it belongs to.
     */
    @Override
    public void onDestroyView() {
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    /**
     * Attaches the rebuilt list and picks a default. Status index 1 has the single NA entry and
     * index 3 the single discharge entry, so index 1 of either is selected automatically, and
     * index 3 also shows the date field. Any other status starts on the prompt with the date field
     * hidden.
     */
    private void setCurrentStatusAdapter() {
        ArrayAdapter currentStatusAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusAdapter);


        if (covidStatusSpinner.getSelectedIndex() == 1) {
            currentStatusSpinner.setSelectedIndex(1);
        } else if (covidStatusSpinner.getSelectedIndex() == 3) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.VISIBLE);
        } else {
            currentStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in form order, and the first failure shows its toast and returns false. Each
     * spinner must be off its prompt. Migrated-from is required only at resident index 2. Symptom
     * ticks are required only when the matching spinner is at index 1, which is yes.
     */
    public boolean isFormComplete() {

        try {
            if (TextUtils.isEmpty(memberName.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            } else if (TextUtils.isEmpty(genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString().trim()) || genderSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_7));
                return false;
            } else if (TextUtils.isEmpty(memberAge.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_2));
                return false;
            } else if (TextUtils.isEmpty(residentSpinner.getItems().get(residentSpinner.getSelectedIndex()).toString().trim()) || residentSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_8));
                return false;
            } else if (residentSpinner.getSelectedIndex() == 2 && TextUtils.isEmpty(etMigrateFrom.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_9));
                return false;
            } else if (TextUtils.isEmpty(temperatue.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_3));
                return false;
            } else if (TextUtils.isEmpty(spo2Reading.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_4));
                return false;
            } else if (TextUtils.isEmpty(sariSymptomsSpinner.getItems().get(sariSymptomsSpinner.getSelectedIndex()).toString().trim()) || sariSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_12));
                return false;
            }
            // Joining the labels and testing for empty is a check that at least one non-empty
            // label is ticked.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                String selectedSymptoms = "";
                for (String s : selectedSARISymptoms) {
                    selectedSymptoms = selectedSymptoms + s;
                }
                if (selectedSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }
            if (TextUtils.isEmpty(coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim()) || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            }
            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String selectedSymptoms = "";
                for (String s : selectedComorbidSymptoms) {
                    selectedSymptoms = selectedSymptoms + s;
                }
                if (selectedSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_11));
                    return false;
                }
            }
            if (TextUtils.isEmpty(covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString().trim()) || covidStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_5));
                return false;
            } else if (TextUtils.isEmpty(currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString().trim()) || currentStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_6));
                return false;
            } else if (etDischargeDate.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(etDischargeDate.getText().toString().trim()) || etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))) {
                    showToast(getResources().getString(R.string.form_3_alert_14));
                    return false;
                }
            }
            // Readings that are not numbers, such as ".", throw here and so count as incomplete.
            Double.valueOf(temperatue.getText().toString());
            Double.valueOf(spo2Reading.getText().toString());
        } catch (Exception e) {
            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Example: 100.5 with 97 returns true, and 99.0 with 94 returns true. Exactly 100.4 with
     * exactly 95 returns false. Text that is not a number shows the parser's message and returns
     * false.
     */
    public boolean isSurveyorActionDialogToBeShown() {
        String temp = temperatue.getText().toString();
        String spo2 = spo2Reading.getText().toString();

        try {
            if (Double.valueOf(temp) > 100.4 || Double.valueOf(spo2) < 95) {
                return true;
            } else return false;
        } catch (Exception e) {
            showToast(e.getMessage());
        }
        return false;
    }

    /**
     * viewId is the button that opened the dialog and decides how saving continues once an action
     * is typed. setCancelable(false) stops back presses and outside touches from closing it.
     */
    void showSurveyorActionDialog(String name, final int viewId) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spo2, null);
        TextView tvTempMsg = v.findViewById(R.id.tv_temp_msg);
        String tempMsg = getResources().getString(R.string.temp_msg, name);
        tvTempMsg.setText(tempMsg);
        final EditText actionEditText = v.findViewById(R.id.et_action_taken);
        final Button submitButton = v.findViewById(R.id.surveyor_action_button);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(false).create();

        actionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The submit button follows the field: enabled whenever the action text is
                // non-empty.
                if (!actionEditText.getText().toString().isEmpty()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String actionTaken = actionEditText.getText().toString();
                // Guards the click in case the button is enabled while the text is empty.
                if (actionTaken.isEmpty()) return;
                switch (viewId) {
                    case R.id.form_three_btn_submit:
                        // Appends without resetting and then uploads straight away, the same path
                        // as Submit without the dialog.
                        new Thread(new AddFamilyMemberRunnable(actionTaken, false)).run();

                        /* show progress dialog */
                        uploadData();
                        break;

                    case R.id.form_three_btn_add:
                        AddFamilyMemberRunnable addFamilyMemberRunnable = new AddFamilyMemberRunnable(actionTaken, true);
                        new Thread(addFamilyMemberRunnable).run();

                        break;

                    case R.id.form_three_btn_partial_submit:
                        // Partial submit still asks for confirmation, passing the typed action
                        // through so the saved member keeps it.
                        String msg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(msg, true, actionTaken);

                        break;


                }
               // Closes this dialog after whichever branch ran.
               alertDialog.cancel();
            }
        });
        alertDialog.show();


    }


    /**
     * partialSubmit true saves the on-screen member and then uploads. false uploads only the
     * members saved earlier. Cancel does nothing.
     */
    void showPartialRecordDialog(String msg, final boolean partialSubmit, final String actionTaken) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.submit_dialog_title)).setMessage(msg).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (partialSubmit) {
                    AddFamilyMemberRunnable addFamilyMemberRunnable = new AddFamilyMemberRunnable(actionTaken, false);
                    new Thread(addFamilyMemberRunnable).run();
                    /* show progress dialog */
                    uploadData();
                } else {
                    // The on-screen member is not appended. Clearing the flag stops insertData
                    // from removing an earlier member if the local insert fails.
                    currentMemberAdded = false;
                    uploadData();
                }

            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create();

        alertDialog.show();
    }


    /**
     * Reads every form widget into one FamilyMember and appends it. It is only ever run through
     * run() on an unstarted Thread, so it executes on the caller's thread where touching views is
     * allowed.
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
            String name = memberName.getText().toString();
            String gender, age, temperature, spo2, current, covidStatus, covidMorbid,
                    migrateFrom, dischargedate;
            boolean isMigrated;
            String sariSymptomsReports = "";
            String comorbidSymptoms = "";
            age = memberAge.getText().toString();
            gender = genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString();
            temperature = temperatue.getText().toString();
            spo2 = spo2Reading.getText().toString();

            // Each label gets a leading separator: ticks A and B give ", A, B", and no ticks give
            // an empty string.
            for (String s : selectedSARISymptoms) {
                sariSymptomsReports += ", " + s;
            }

            for (String s : selectedComorbidSymptoms) {
                comorbidSymptoms += ", " + s;
            }

            covidStatus = covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString();
            current = currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString();

            isMigrated = residentSpinner.getSelectedIndex() == 2;

            if (isMigrated) {
                migrateFrom = etMigrateFrom.getText().toString();
            } else {
                migrateFrom = "";
            }

            FamilyMember familyMember = new FamilyMember();
            familyMember.setMemberName(name);
            // Age is kept as a double, so "45" becomes 45.0.
            familyMember.setMemberAge(Double.valueOf(age));
            familyMember.setMemberGender(gender);

            if (isMigrated) {
                familyMember.setIsMigrated("True");
            } else {
                familyMember.setIsMigrated("False");
            }
            familyMember.setMigratedFrom(migrateFrom);
            familyMember.setMemberTemperature(Double.valueOf(temperature));

            // SpO2 is rounded to the nearest whole number: 94.5 becomes 95 and 94.4 becomes 94.
            familyMember.setMemberSpO2Reading((int) Math.round(Double.valueOf(spo2)));

            // Same thresholds as isSurveyorActionDialogToBeShown, so "True" here matches the
            // members for whom the action dialog was shown.
            if (Double.valueOf(temperature) > 100.4 || Double.valueOf(spo2) < 95) {
                familyMember.setTemperatureSpo2ReportStatus("True");
            } else {
                familyMember.setTemperatureSpo2ReportStatus("False");
            }

            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                familyMember.setSariIliSymptomsStatus(true);
            } else {
                familyMember.setSariIliSymptomsStatus(false);
            }

            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                covidMorbid = "True";
            } else {
                covidMorbid = "False";
            }
            familyMember.setCovidMorbid(covidMorbid);

            familyMember.setSariIliSymptoms(sariSymptomsReports);
            familyMember.setCovidMorbidSymptoms(comorbidSymptoms);
            familyMember.setCovidStatus(covidStatus);
            familyMember.setCurrentStatus(current);

            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                dischargedate = etDischargeDate.getText().toString();
            } else {
                // A fixed date stands in whenever the date field is hidden, so every member
                // carries a discharge date string.
                dischargedate = "2000-01-01";
            }
            familyMember.setDischargeDate(dischargedate);
            familyMember.setSurveryerAction(actionTaken);

            familyMembers.add(familyMember);
            // Set only after the append, so insertData can take back exactly this member if the
            // record cannot be stored.
            currentMemberAdded = true;

            // Only Add clears the form. The submit paths keep it filled while the upload runs.
            if (resetForm) resetForm();
        }

    }

    /**
     * Returns the form to its prompts. The counter is updated after the append, so it shows the
     * next member's number. Unchecking the box runs onCheckedChanged when it was checked, and
     * setVisibleButtons then settles the final button layout.
     */
    public void resetForm() {
        memberName.setText("");
        memberAge.setText("");
        genderSpinner.setSelectedIndex(0);
        residentSpinner.setSelectedIndex(0);
        etMigrateFrom.setText("");
        etMigrateFrom.setEnabled(false);
        temperatue.setText("");
        spo2Reading.setText("");
        sariSymptomsSpinner.setSelectedIndex(0);
        coMoridSymptomsSpinner.setSelectedIndex(0);
        // New objects replace the static lists and flags, so the next dialog opens with no ticks.
        selectedComorbidSymptoms = new ArrayList<>();
        selectedSARISymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        sariSymptoms.setVisibility(View.GONE);
        covidMorbidStatus.setVisibility(View.GONE);
        covidStatusSpinner.setSelectedIndex(0);
        currentStatusSpinner.setSelectedIndex(0);
        etDischargeDate.setVisibility(View.GONE);
        tvRecordInfo.setText(getString(R.string.form_3_option_1, familyMembers.size() + 1, totalFamilyMembers));

        partialSubmitCheckbox.setChecked(false);

        setVisibleButtons();
    }


    /**
     * Copies the household fields from the arguments. Any optional key that is absent becomes
     * "NA", so region fields that do not apply still carry a value. It also adds the location,
     * supervisor id and the member list as it stands now.
     */
    public void prepareAddRecordObject() {

        addRecord.setFamilyHeadName(bundle.getString("family_head_name"));
        addRecord.setFamilyHeadMobile(bundle.getString("family_head_mobile_num"));
        addRecord.setRegionType(bundle.getString("region_type"));
        addRecord.setDistrict(bundle.getString("district"));

        if (bundle.containsKey("corp_corp")) {
            addRecord.setMunicipalCorporation(bundle.getString("corp_corp"));
        } else {
            addRecord.setMunicipalCorporation("NA");
        }

        if (bundle.containsKey("corp_ward")) {
            addRecord.setWard(bundle.getString("corp_ward"));
        } else {
            addRecord.setWard("NA");
        }

        if (bundle.containsKey("others")) {
            addRecord.setOtherPlace(bundle.getString("others"));
        } else {
            addRecord.setOtherPlace("NA");
        }

        if (bundle.containsKey("urban_no_key")) {
            addRecord.setMunicipalCouncil(bundle.getString("urban_no_key"));
        } else {
            addRecord.setMunicipalCouncil("NA");
        }

        if (bundle.containsKey("rural_taluka")) {
            addRecord.setTaluka(bundle.getString("rural_taluka"));
        } else {
            addRecord.setTaluka("NA");
        }

        if (bundle.containsKey("rural_PHC")) {
            addRecord.setPhc(bundle.getString("rural_PHC"));
        } else {
            addRecord.setPhc("NA");
        }

        if (bundle.containsKey("rural_village")) {
            addRecord.setVillage(bundle.getString("rural_village"));
        } else {
            addRecord.setVillage("NA");
        }

        if (bundle.containsKey("rural_sub_center")) {
            addRecord.setSc(bundle.getString("rural_sub_center"));
        } else {
            addRecord.setSc("NA");
        }

        addRecord.setUniqueHouseKey(bundle.getString("unique_house_key"));

        addRecord.setLocationLatitude(latitude);
        addRecord.setLocationLongitude(longitude);
        addRecord.setSurveyDatetime(bundle.getString("survey_timestamp"));
        addRecord.setTotalFamilyMembers(String.valueOf(bundle.getInt("total_family_members")));
        // The -1 is overwritten by the stored id on the next line, which itself falls back to -1
        // when none is saved.
        addRecord.setSupervisorId(-1);

        addRecord.setSupervisorId(getSupervisorId());

        // Example: a total of 5 with 3 members saved gives "True" and "2" remaining. With 5 of 5
        // it gives "False" and "0".
        if (familyMembers.size() != bundle.getInt("total_family_members")) {
            addRecord.setRecordIncompleted("True");
            int remaining = bundle.getInt("total_family_members") - familyMembers.size();
            addRecord.setTotalFamilyMembersRemaining(String.valueOf(remaining));
        } else {
            addRecord.setRecordIncompleted("False");
            addRecord.setTotalFamilyMembersRemaining("0");
        }

        addRecord.setFamilyMembers(familyMembers);

    }

    /**
     * Opens the form fragment for the household's region, carrying over its location fields. A
     * region type other than urban, semi-urban or rural leaves fragment null and the screen
     * unchanged. A null region type throws from the String switch.
     */
    private void navigateToFragments() {
        Fragment fragment = null;
        Bundle arguments = new Bundle();

        switch (addRecord.getRegionType()) {
            case "urban":
                arguments.putString("district", addRecord.getDistrict());
                arguments.putString("corp_corp", addRecord.getMunicipalCorporation());
                arguments.putString("corp_ward", addRecord.getWard());
                arguments.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentCorporationFormJson();
                break;

            case "semi-urban":
                arguments.putString("district", addRecord.getDistrict());
                arguments.putString("urban_no_key", addRecord.getMunicipalCouncil());
                arguments.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentUrbanFormJson();
                break;

            case "rural":
                arguments.putString("district", addRecord.getDistrict());
                arguments.putString("rural_taluka", addRecord.getTaluka());
                arguments.putString("rural_PHC", addRecord.getPhc());
                arguments.putString("rural_sub_center", addRecord.getSc());
                arguments.putString("rural_village", addRecord.getVillage());
                arguments.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentRuralFormJson();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(arguments);
            // Clears the whole back stack first, so the next form does not return to this one on
            // back press.
            requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * The record must be built before the call is queued, because the network callbacks and
     * insertData all read addRecord.
     */
    public void uploadData() {
        // prepare AddRecord model class
        prepareAddRecordObject();
        // show progress dialog
        progressDialog.show();

        // upload AddRecord Object
        new SubmitToServeAsyncTask().execute();
    }


    /**
     * doInBackground only queues the Retrofit call. Retrofit on Android delivers the callbacks on
     * the main thread, where they touch views and dialogs.
     */
    public class SubmitToServeAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            submitToServer();
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reached only from upload callbacks, after the record has already been built. On success it
     * moves on like a successful upload. On failure it stays on the form and takes back the
     * on-screen member when this attempt appended it.
     */
    public void insertData() {
        progressDialog.show();
        if (db.addRecord(addRecord)) {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_success), Toast.LENGTH_SHORT).show();
            navigateToFragments();
        } else {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_failure), Toast.LENGTH_SHORT).show();
            // Removing only when currentMemberAdded is true leaves earlier members in place, so
            // pressing Submit again does not store the same member twice.
            if (currentMemberAdded) familyMembers.remove(familyMembers.size()-1);
        }
    }

    /**
     * Reads the "sharedPrefs" store. The default -1 is what prepareAddRecordObject sends when no
     * supervisor id is saved.
     */
    public int getSupervisorId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("supervisorId", -1);
    }

    /**
     * Returns an empty string when no token is saved, which makes the header plain "Token ".
     */
    private String getToken(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        return sharedPreferences.getString("token", "");
    }

    /**
     * Every outcome other than an HTTP success with a non-null body whose status is exactly
     * "Success" falls back to a local insert. That covers error codes, an empty body, another
     * status string and network failure. A reply that comes after this screen left is dropped.
     */
    public void submitToServer() {
        ApiService request = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The token is sent with a "Token " prefix in the request header, together with the record
        // built by prepareAddRecordObject.
        Call<AddRecordResponse> call = request.addRecord("Token " + getToken(), addRecord);
        call.enqueue(new Callback<AddRecordResponse>() {
            @Override
            public void onResponse(Call<AddRecordResponse> call, Response<AddRecordResponse> response) {
                // Hidden before the isAdded check, so the loading dialog closes even when the
                // reply is then ignored.
                progressDialog.hide();
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                            Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                            navigateToFragments();
                            try {
                                // Marks the first navigation menu item as current. Any failure,
                                // such as a missing static view, is only logged.
                                MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                            } catch (Exception e) {
                                Log.e("Error", e.getLocalizedMessage());
                            }
                        }else {
                            insertData();
                        }
                    }else {
                        insertData();
                    }
                } else {
                    Log.e(TAG, "getAllDistricts - code: " + response.code() + " - msg: " + response.message());
                    insertData();
                }
            }

            @Override
            public void onFailure(Call<AddRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) return;
                Log.e(TAG, "Failed to upload date to server " + t.getMessage());
                insertData();
            }
        });
    }


    /**
     * Multi-choice picker over the comorbid_symptoms array. The static flags array is its checked
     * state, which the framework updates on every tap, so reopening shows the earlier ticks. The
     * label list is changed on each tap rather than on OK.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_comorbid_symptoms));
            builder.setMultiChoiceItems(R.array.comorbid_symptoms, selectedComorbidSymptomsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    String[] choiceArray = getResources().getStringArray(R.array.comorbid_symptoms);
                    if (isChecked) {
                        selectedComorbidSymptoms.add(choiceArray[which]);
                    } else if (selectedComorbidSymptoms.contains(choiceArray[which])) {
                        selectedComorbidSymptoms.remove(choiceArray[which]);
                    }
                }
            });
            // OK only closes the dialog, since every tap is already recorded.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return builder.create();
        }
    }

    /**
     * Same design as CoMorbidSymptomsDialog, over the sari_symptoms array and the SARI static
     * fields.
     */
    public static class SARISymptomsDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms));
            builder.setMultiChoiceItems(R.array.sari_symptoms, selectedSARISymptonsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    String[] choiceArray = getResources().getStringArray(R.array.sari_symptoms);
                    if (isChecked) {
                        selectedSARISymptoms.add(choiceArray[which]);
                    } else if (selectedSARISymptoms.contains(choiceArray[which])) {
                        selectedSARISymptoms.remove(choiceArray[which]);
                    }
                }
            });
            // Nothing to commit on OK, because the list already reflects each tap.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return builder.create();
        }
    }


}
