/*
 * Walks a surveyor through the family members of a stored household record one at a time, for a
 * second-phase update, then uploads all members in one request. Creating the view reads the stored
 * record from NewDetailRecordDataSingleton and prefills the form with its first member. Next
 * validates the form, turns it into a NewPhaseUpdateRecordFamilyMember appended to familyMembers,
 * clears the form and prefills the next stored member; abnormal vitals first ask for the action
 * taken in a dialog. When one member is left, Submit appends it, writes the list, the last known
 * location and the supervisor id into the NewPhaseUpdateRecordSingleton record, and posts that
 * record through Retrofit. The symptom choices live in static fields shared with the two nested
 * checklist dialogs.
 */
package gov.brivavex.covid.census.ui.secondphase;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import gov.brivavex.covid.census.Utils.NewDetailRecordDataSingleton;
import gov.brivavex.covid.census.Utils.NewPhaseUpdateRecordSingleton;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.NewDetailRecord;
import gov.brivavex.covid.census.model.NewPhaseUpdateRecord;
import gov.brivavex.covid.census.model.NewPhaseUpdateRecordFamilyMember;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to its own buttons and symptom links through onClick, and to five of its spinners
 * through onItemSelected, so both methods branch on the view id.
 */
public class SecondPhaseSurveyorRecordsFormThreeFragment extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = SecondPhaseSurveyorRecordsFormThreeFragment.class.getSimpleName();
    private Bundle bundle;
    private String regionType;
    /**
     * newTotalFamilyMembers is the number of members the form walks through. It can exceed the
     * number of stored members, and each extra member then starts from a blank form.
     */
    private int recordId, newTotalFamilyMembers;
    AppCompatEditText memberName, memberAge, spo2Reading, temperatue, memberAadharNumber;
    private AppCompatEditText etMigrateFrom;
    AppCompatTextView tvRecordInfo, sariSymptoms, covidMorbidStatus;
    MaterialSpinner genderSpinner, residentSpinner, sariSymptomsSpinner, coMoridSymptomsSpinner, covidStatusSpinner, currentStatusSpinner;
    AppCompatButton btnNext, btnSubmit;
    List<String> spinnerGenderList, spinnerSariSymptomsList, spinnerComorbidSymptomsList, spinnerCovidStatusList, spinnerCurrentStatusList, residentSpinnerList;
    /**
     * Static so that the static nested dialogs can read and change them. They hold the symptom
     * names picked for the member on screen, and onCreateView and resetForm replace them with
     * empty lists.
     */
    static List<String> selectedSARISymptoms, selectedComorbidSymptoms;
    /**
     * Ticked state handed to the nested dialogs, one flag per entry of the matching string array
     * by position. setUpFormWithDetails sets the flags for symptoms already stored for the member.
     */
    static boolean[] selectedSARISymptonsSaved, selectedComorbidSymptomsSaved;
    private ProgressDialog progressDialog;
    /**
     * Members of the stored record, indexed by currentFamilyMember both when prefilling the form
     * and when copying a member id.
     */
    private List<NewDetailRecord.NewDetailRecordFamilyMember> newDetailRecordFamilyMembers;
    private NewDetailRecordDataSingleton newDetailRecordDataSingleton;
    private NewPhaseUpdateRecordSingleton newPhaseUpdateRecordSingleton;
    private TextView etDischargeDate;
    InternetChecker internetChecker;
    DBManager db;
    OperationMode operationMode;
    Calendar calendar;
    int month, year, day;

    /**
     * Members built so far, in the order they were saved. Its size drives setVisibleButtons, and
     * prepareNewPhaseUpdateRecord puts the whole list into the record.
     */
    private List<NewPhaseUpdateRecordFamilyMember> familyMembers = new ArrayList<NewPhaseUpdateRecordFamilyMember>();
    /**
     * Zero-based position of the member on screen; resetForm advances it after each Next.
     */
    private int currentFamilyMember = 0;

    /**
     * Reads the arguments, resets the per-member symptom state, starts the location lookup and
     * takes the stored members from the singleton. The field values are filled later in
     * onViewCreated, because the spinners need their adapters first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.second_phase_surveyor_records_form_three_fragment, container, false);

        // The touch listeners are attached to the whole tree under the form container, so tapping
        // outside a text box closes the keyboard.
        setupUI(view.findViewById(R.id.rl_form_container));

        initViews(view);

        bundle = getArguments();

        // getArguments must hold these keys. A missing int reads as 0 and a missing string reads
        // as null.
        recordId = bundle.getInt("record_id");
        regionType = bundle.getString("region_type");

        newTotalFamilyMembers = bundle.getInt("total_family_members");

        operationMode = OperationMode.getInstance();
        internetChecker = new InternetChecker();

        calendar = Calendar.getInstance();

        familyMembers = new ArrayList<>();

        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);

        // Static state outlives any one fragment, so it is reset each time a view is created.
        selectedSARISymptoms = new ArrayList<>();
        // Seven SARI flags here and nine comorbid flags below, indexed by position in the string
        // arrays that the dialogs list.
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};

        selectedComorbidSymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        // requestPermissions answers asynchronously. If the permission was not already granted,
        // the check in getLatLong fails and latitude and longitude keep their default 0.0, because
        // getLatLong is called only here.
        requestPermission();
        client = LocationServices.getFusedLocationProviderClient(requireActivity());
        getLatLong();

        newPhaseUpdateRecordSingleton = NewPhaseUpdateRecordSingleton.getInstance();

        newDetailRecordDataSingleton = NewDetailRecordDataSingleton.getInstance();
        NewDetailRecord.NewDetailRecordData newDetailRecord = newDetailRecordDataSingleton.getNewDetailRecordData();

        newDetailRecordFamilyMembers = newDetailRecord.getFamilyMembers();
        // With no stored members the fragment has no view. The framework then skips onViewCreated,
        // so no adapter, progress dialog or prefill is set up.
        if (newDetailRecordFamilyMembers.size() <= 0) {
            return null;
        }

        // familyMembers is still empty here, so Submit shows straight away only when
        // newTotalFamilyMembers is 1.
        setVisibleButtons();

        return view;

    }

    /**
     * Initialize views
     *
     * @param view - parent view
     */
    public void initViews(View view) {

        // Only looks up views. The callers attach listeners and adapters once the views exist.
        memberName = view.findViewById(R.id.et_family_member_name);
        genderSpinner = view.findViewById(R.id.gender_spinner);
        memberAge = view.findViewById(R.id.et_family_member_age);

        temperatue = view.findViewById(R.id.et_temp_in_fahrenheit);
        spo2Reading = view.findViewById(R.id.et_spo2_reading);
        sariSymptoms = view.findViewById(R.id.sariSymptoms);
        covidMorbidStatus = view.findViewById(R.id.comorbidSymptoms);

        covidStatusSpinner = view.findViewById(R.id.covid_status_spinner);
        currentStatusSpinner = view.findViewById(R.id.current_status_spinner);
        sariSymptomsSpinner = view.findViewById(R.id.sari_symptoms_spinner);
        coMoridSymptomsSpinner = view.findViewById(R.id.comorbid_symptoms_spinner);
        residentSpinner = view.findViewById(R.id.resident_spinner);
        etMigrateFrom = view.findViewById(R.id.et_migrated_from);
        etDischargeDate = view.findViewById(R.id.dischargedate);

        btnNext = view.findViewById(R.id.btn_second_phase_next);
        btnSubmit = view.findViewById(R.id.btn_second_phase_submit);

        tvRecordInfo = view.findViewById(R.id.tv_record_info);
    }

    /**
     * Set initial configurations
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each spinner list keeps a prompt at index 0, and isFormComplete treats index 0 as no
        // answer. Adapters and listeners are set before setUpFormWithDetails, because prefilling
        // selects indexes in these adapters.
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getResources().getString(R.string.form_3_heading));

        // Created once here and reused for every upload attempt; onDestroyView closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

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
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_5));

        // Holds only the prompt until a COVID status is chosen. onItemSelected and
        // setUpFormWithDetails then rebuild it to fit that status.
        spinnerCurrentStatusList = new ArrayList<>();
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));

        ArrayAdapter<String> residentSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, residentSpinnerList);

        ArrayAdapter<String> genderSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerGenderList);
        ArrayAdapter<String> sariSymptomsSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerSariSymptomsList);
        ArrayAdapter<String> comorbidSymptomsSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerComorbidSymptomsList);
        ArrayAdapter<String> covidStatusSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCovidStatusList);
        ArrayAdapter<String> currentStatusSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);

        genderSpinner.setAdapter(genderSpinnerArrayAdapter);
        sariSymptomsSpinner.setAdapter(sariSymptomsSpinnerArrayAdapter);
        coMoridSymptomsSpinner.setAdapter(comorbidSymptomsSpinnerArrayAdapter);
        covidStatusSpinner.setAdapter(covidStatusSpinnerArrayAdapter);
        currentStatusSpinner.setAdapter(currentStatusSpinnerArrayAdapter);
        residentSpinner.setAdapter(residentSpinnerArrayAdapter);

        // Gender is only read when a member is saved, so the gender spinner gets no listener.
        sariSymptomsSpinner.setOnItemSelectedListener(this);
        coMoridSymptomsSpinner.setOnItemSelectedListener(this);
        covidStatusSpinner.setOnItemSelectedListener(this);
        currentStatusSpinner.setOnItemSelectedListener(this);
        residentSpinner.setOnItemSelectedListener(this);
        // Current statuses follow the COVID status, so a saved index may not fit the list rebuilt
        // for the stored member; the COVID status is not restored either, so the two always match.
        covidStatusSpinner.setSaveEnabled(false);
        currentStatusSpinner.setSaveEnabled(false);

        etDischargeDate.setOnClickListener(this);

        // Runs last, so that the first stored member is loaded into fully wired widgets.
        setUpFormWithDetails();

    }

    /**
     * Sets a touch listener that resets the soft keyboard on touching anywhere on the screen
     *
     * @param view - parent view
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof AppCompatEditText)) {
            // Returning false leaves the touch unconsumed, so the view still gets its normal
            // clicks and scrolls after the keyboard closes. Edit texts get no listener, so
            // touching them keeps the keyboard up.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and
        // seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus in the activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus. The resulting
            // NullPointerException is caught and only logged.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("Keyboard", e.getLocalizedMessage());
        }
    }

    /**
     * Coordinates sent with the upload. They stay 0.0 unless getLatLong receives a last known
     * location.
     */
    private FusedLocationProviderClient client;
    double latitude, longitude;

    /**
     * Asks only for fine location. The answer arrives later through the activity, not as a return
     * value.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]
                {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Reads the cached last location rather than requesting a new fix. The callback can receive
     * null, and the coordinates are then left as they were.
     */
    private void getLatLong() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        }
        // Passing the activity ties the listener to the activity's lifecycle, so the listener is
        // removed when the activity stops.
        client.getLastLocation().addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    Toast.makeText(getActivity(),getResources().getString(R.string.form_3_longitude_latitude)
                            + String.valueOf(latitude)+", "+String.valueOf(longitude),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Next and Submit both run the form checks first. Abnormal vitals go through the action
     * dialog, which then does the same save as this method. Normal vitals save at once with the
     * action "NA".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.comorbidSymptoms:

                CoMorbidSymptomsDialog coMorbidSymptomsDialog = new CoMorbidSymptomsDialog();
                coMorbidSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");

                break;

            case R.id.sariSymptoms:

                SARISymptomsDialog sariSymptomsDialog = new SARISymptomsDialog();
                sariSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");

                break;

            case R.id.btn_second_phase_next:

                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString().trim(), v.getId());
                    } else {
                        // run is called directly, so the member is built on the UI thread before
                        // the form is cleared.
                        new AddFamilyMemberRunnable("NA", true).run();
                    }
                }
                break;

            case R.id.btn_second_phase_submit:

                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), v.getId());
                    } else {
                        // The order matters: the member has to be appended before uploadData puts
                        // familyMembers into the record.
                        new AddFamilyMemberRunnable("NA", false).run();
                        uploadData();
                    }
                }

                break;
            case R.id.dischargedate:

                // calendar is read once in onCreateView, so the picker opens on the date of that
                // moment, not on a date already chosen.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // The picker's month is zero-based, hence the + 1. The parts are not
                        // zero-padded, so picker month 0 and day 5 give "year-1-5".
                        etDischargeDate.setText(year + "-" + (month + 1) + "-" + dayOfMonth);


                    }
                }, year, month, day);

                // Dates after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();


                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int index, long itemId, Object item) {

        // Reads the label from the spinner's own items, so the comparisons below match the
        // displayed resource strings.
        String selectedItem = view.getItems().get(index).toString();

        switch (view.getId()) {

            case R.id.covid_status_spinner:

                // A new list replaces the field, so setCurrentStatusAdapter and later saves see
                // only the options for this status.
                spinnerCurrentStatusList = new ArrayList<>();
                spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

                if (selectedItem.equals(getResources().getString(R.string.covid_status_1))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (selectedItem.equals(getResources().getString(R.string.covid_status_2))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (selectedItem.equals(getResources().getString(R.string.covid_status_3))) {
                    // This status leaves the discharge date alone here; setCurrentStatusAdapter
                    // shows it for index 3.
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                } else if (selectedItem.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (index == 0) {
                    etDischargeDate.setVisibility(View.GONE);
                } else if (selectedItem.equals(getResources().getString(R.string.covid_status_5))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                }

                // The adapter has to be swapped after the list is rebuilt. The same call also
                // picks the default current status.
                setCurrentStatusAdapter();

                break;


            case R.id.current_status_spinner:

                // Only this status needs a discharge date. Any other choice hides the field, which
                // also stops isFormComplete checking it.
                if (selectedItem.equals(getResources().getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.GONE);
                }

                break;
            case R.id.resident_spinner:

                // The migrated-from box is disabled, not cleared. AddFamilyMemberRunnable reads it
                // only when the resident index is 2.
                if (selectedItem.equals(getResources().getString(R.string.form_3_migrant))) {
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }

                break;
            case R.id.sari_symptoms_spinner:

                // Yes shows the link that opens the symptom checklist. Hiding the link does not
                // clear selectedSARISymptoms.
                if (selectedItem.equals(getResources().getString(R.string.form_3_yes))) {
                    sariSymptoms.setVisibility(View.VISIBLE);
                } else {
                    sariSymptoms.setVisibility(View.GONE);
                }

                break;

            case R.id.comorbid_symptoms_spinner:
                if (selectedItem.equals(getResources().getString(R.string.form_3_yes))) {
                    covidMorbidStatus.setVisibility(View.VISIBLE);
                } else {
                    covidMorbidStatus.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Picks a default current status from the COVID status index. Indexes 1, 3 and 5 each get a
     * single option that is selected at once, and index 3 also shows the discharge date. Indexes 2
     * and 4 have several options, so the selection goes back to the prompt and the surveyor must
     * choose.
     */
    private void setCurrentStatusAdapter() {

        ArrayAdapter<String> currentStatusSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusSpinnerArrayAdapter);
        if (covidStatusSpinner.getSelectedIndex() == 1) {
            currentStatusSpinner.setSelectedIndex(1);
        } else if (covidStatusSpinner.getSelectedIndex() == 3) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.VISIBLE);
        } else if (covidStatusSpinner.getSelectedIndex() == 5) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.GONE);
        } else {
            currentStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);
        }

    }

    /**
     * Function to display toasts
     *
     * @param message - message to dispaly
     */
    public void showToast(String message) {
        // requireContext throws if the fragment is detached, which matters when this is called
        // from the upload callbacks.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /*
     * Runnable to add a family member while adding additional family members
     */
    public class AddFamilyMemberRunnable implements Runnable {

        /**
         * Text saved as the surveyor action; it is "NA" when the vitals need no action.
         */
        private String actionTaken;
        /**
         * True for Next, which clears the form and moves on to the next member. Submit passes
         * false, so the last member stays on screen while the upload runs.
         */
        private boolean resetForm;

        public AddFamilyMemberRunnable(String actionTaken, boolean resetForm) {
            this.actionTaken = actionTaken;
            this.resetForm = resetForm;
        }

        /**
         * Copies the on-screen answers into a new member and appends it to familyMembers. It
         * relies on isFormComplete having passed, so every spinner index points at a real answer
         * and the readings parse.
         */
        @Override
        public void run() {

            String memName = memberName.getText().toString();
            String memAge = memberAge.getText().toString();
            String gender = genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString();
            String temp = temperatue.getText().toString();
            String spo2 = spo2Reading.getText().toString();
            String sariSymptomsSelected = "";
            // Each symptom is prefixed with ", ", so picks A and B give ", A, B" and an empty list
            // gives an empty string. setUpFormWithDetails depends on that leading separator when
            // it splits stored text.
            for (String symptom : selectedSARISymptoms) {
                sariSymptomsSelected = sariSymptomsSelected + ", " + symptom;
            }
            String comorbidSymptomsSelected = "";
            for (String symptom : selectedComorbidSymptoms) {
                comorbidSymptomsSelected = comorbidSymptomsSelected + ", " + symptom;
            }

            String covidStatus = covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString();
            String currentStatus = currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString();

            boolean isMigrated = false;
            String migratedFrom = "";

            // Index 2 is the migrant entry of residentSpinnerList. Any other index saves an empty
            // migrated-from value.
            if (residentSpinner.getSelectedIndex() == 2) {
                isMigrated = true;
            }

            if (isMigrated) {
                migratedFrom = etMigrateFrom.getText().toString();
            }

            NewPhaseUpdateRecordFamilyMember newPhaseUpdateRecordFamilyMember = new NewPhaseUpdateRecordFamilyMember();

            // The member id comes from the original record at the same position. This ties each
            // updated member to its source entry. A member past the saved ones has no id yet.
            if (currentFamilyMember < newDetailRecordFamilyMembers.size()) {
                newPhaseUpdateRecordFamilyMember.setMemberId(newDetailRecordFamilyMembers.get(currentFamilyMember).getMemberId());
            }

            newPhaseUpdateRecordFamilyMember.setMemberName(memName);

            // Double.valueOf throws NumberFormatException for text that is not a number.
            // isFormComplete only checks that the age is not empty.
            newPhaseUpdateRecordFamilyMember.setMemberAge(Double.valueOf(memAge));

            newPhaseUpdateRecordFamilyMember.setMemberGender(gender);

            if (isMigrated) {
                newPhaseUpdateRecordFamilyMember.setIsMigrated(true);
            } else {
                newPhaseUpdateRecordFamilyMember.setIsMigrated(false);
            }
            newPhaseUpdateRecordFamilyMember.setMigratedFrom(migratedFrom);

            newPhaseUpdateRecordFamilyMember.setMemberTemperature(Double.valueOf(temp));
            newPhaseUpdateRecordFamilyMember.setMemberSpO2Reading(Double.valueOf(spo2));

            // Uses the same rule as isSurveyorActionDialogToBeShown. Readings of 101 and 97 give
            // "True" because of the temperature, 98.6 and 94 give "True" because of SpO2, and 99
            // and 96 give "False". Both bounds are strict, so exactly 100.4 or 95 count as normal.
            if ((Double.valueOf(temp) > 100.4) || (Double.valueOf(spo2) < 95)) {
                newPhaseUpdateRecordFamilyMember.setTemperatureSpo2ReportStatus("True");
            } else {
                newPhaseUpdateRecordFamilyMember.setTemperatureSpo2ReportStatus("False");
            }

            // Index 1 is "yes" in the yes/no lists, so both index 2 and the prompt store false.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                newPhaseUpdateRecordFamilyMember.setSariIliSymptomsStatus(true);
            } else {
                newPhaseUpdateRecordFamilyMember.setSariIliSymptomsStatus(false);
            }

            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                newPhaseUpdateRecordFamilyMember.setCovidMorbid(true);
            } else {
                newPhaseUpdateRecordFamilyMember.setCovidMorbid(false);
            }

            newPhaseUpdateRecordFamilyMember.setSariIliSymptoms(sariSymptomsSelected);

            newPhaseUpdateRecordFamilyMember.setCovidMorbidSymptoms(comorbidSymptomsSelected);

            // Statuses are stored as their displayed text, which setUpFormWithDetails later
            // matches against the same resource strings.
            newPhaseUpdateRecordFamilyMember.setCovidStatus(covidStatus);
            newPhaseUpdateRecordFamilyMember.setCurrentStatus(currentStatus);

            // The discharge date is taken only while its field is visible. Otherwise a fixed date
            // is sent, so the value is never empty.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {

                newPhaseUpdateRecordFamilyMember.setDischargeDate(etDischargeDate.getText().toString());
            } else {
                newPhaseUpdateRecordFamilyMember.setDischargeDate("2000-01-01");
            }

            newPhaseUpdateRecordFamilyMember.setSurveryerAction(actionTaken);

            // Appended only after every field is set. The upload callbacks remove the last entry
            // again when a Submit fails.
            familyMembers.add(newPhaseUpdateRecordFamilyMember);

            // resetForm advances currentFamilyMember, so it must run after the member id above was
            // read for the current position.
            if (resetForm) {
                resetForm();
            }

        }
    }

    /**
     * Dismisses the progress dialog when the fragment's view is destroyed
     */
    @Override
    public void onDestroyView() {

        // Clears the progress dialog so it does not stay attached to a view that is being
        // destroyed. There is none when onCreateView returned no view, for a record without
        // members.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        super.onDestroyView();
    }

    /*
     * Function to perform various checks before adding additional family members
     */
    public boolean isFormComplete() {

        // Checks the fields from top to bottom and stops at the first problem, showing that
        // problem's own toast. Any exception, such as an unparsable reading, shows one generic
        // message and returns false.
        try {

            if (TextUtils.isEmpty(memberName.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            }

            // Index 0 is the prompt, so it fails the same way as an empty label.
            if (TextUtils.isEmpty(genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString().trim()) || genderSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_7));
                return false;
            }


            if (TextUtils.isEmpty(memberAge.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_2));
                return false;
            }

            if (TextUtils.isEmpty(residentSpinner.getItems().get(residentSpinner.getSelectedIndex()).toString().trim()) || residentSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_8));
                return false;
            }

            // Only a migrant needs a migrated-from place.
            if (residentSpinner.getSelectedIndex() == 2) {
                if (TextUtils.isEmpty(etMigrateFrom.getText().toString().trim())) {
                    showToast(getResources().getString(R.string.form_3_alert_9));
                    return false;
                }
            }

            if (TextUtils.isEmpty(temperatue.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_3));
                return false;
            }

            if (TextUtils.isEmpty(spo2Reading.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_4));
                return false;
            }

            // Readings that are not numbers, such as ".", throw here: the form is incomplete.
            Double.valueOf(temperatue.getText().toString());
            Double.valueOf(spo2Reading.getText().toString());

            if (TextUtils.isEmpty(sariSymptomsSpinner.getItems().get(sariSymptomsSpinner.getSelectedIndex()).toString().trim()) || sariSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_12));
                return false;
            }

            // When yes is chosen, at least one symptom must be picked. The names are joined only
            // to test whether any exist.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {

                String selectedSariSysmptoms = "";

                for (String symptom : selectedSARISymptoms) {
                    selectedSariSysmptoms = selectedSariSysmptoms + symptom;
                }

                if (selectedSariSysmptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }

            if (TextUtils.isEmpty(coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim()) || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            }

            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String selectedComorbidSysmptoms = "";

                for (String symptom : selectedComorbidSymptoms) {
                    selectedComorbidSysmptoms = selectedComorbidSysmptoms + symptom;
                }

                if (selectedComorbidSysmptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_11));
                    return false;
                }
            }

            if (TextUtils.isEmpty(covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString().trim()) || covidStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_5));
                return false;
            }

            if (TextUtils.isEmpty(currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString().trim()) || currentStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_6));
                return false;
            }

            // The date is checked only while the field is visible. Text equal to the default
            // discharge-date label counts as no date.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {

                if (TextUtils.isEmpty(etDischargeDate.getText().toString().trim()) || etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))) {
                    showToast(getResources().getString(R.string.form_3_alert_14));
                    return false;
                }

            }

            return true;
        } catch (Exception e) {

            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Reads the token from the app's private shared preferences. A missing key yields an empty
     * string, so the header becomes "Token " with nothing after it.
     */
    private String getToken() {
        SharedPreferences sp = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    /**
     * Set up the form with details of each family member using {@link NewDetailRecordDataSingleton}
     */
    public void setUpFormWithDetails() {

        // Fills the form from the stored member at currentFamilyMember. A stored string that
        // matches no option leaves that spinner where it was. It must run after the adapters exist
        // and after the static symptom lists were reset, because matches are appended to those
        // lists.
        showToast(getResources().getString(R.string.check_member_details, (currentFamilyMember + 1)));

        NewDetailRecord.NewDetailRecordFamilyMember newDetailRecordFamilyMember = newDetailRecordFamilyMembers.get(currentFamilyMember);

        tvRecordInfo.setText(getString(R.string.form_3_option_1, currentFamilyMember + 1, newTotalFamilyMembers));
        memberName.setText(newDetailRecordFamilyMember.getMemberName());

        memberAge.setText(String.valueOf(newDetailRecordFamilyMember.getMemberAge()));
        etMigrateFrom.setText(newDetailRecordFamilyMember.getMigratedFrom());
        temperatue.setText(String.valueOf(newDetailRecordFamilyMember.getMemberTemperature()));
        spo2Reading.setText(String.valueOf(newDetailRecordFamilyMember.getMemberSpO2Reading()));

        String gender = newDetailRecordFamilyMember.getMemberGender();
        // Gender is matched by its resource text and mapped to its position in spinnerGenderList.
        if (gender.equals(getResources().getString(R.string.form_3_option_4))) {
            genderSpinner.setSelectedIndex(1);
        } else if (gender.equals(getResources().getString(R.string.form_3_option_5))) {
            genderSpinner.setSelectedIndex(2);
        } else if (gender.equals(getResources().getString(R.string.transgender))) {
            genderSpinner.setSelectedIndex(3);
        }

        // A non-migrant is shown as a resident (index 1), with the migrated-from box disabled.
        if (!newDetailRecordFamilyMember.getIsMigrated()) {
            residentSpinner.setSelectedIndex(1);
            etMigrateFrom.setEnabled(false);
        } else {
            residentSpinner.setSelectedIndex(2);
            etMigrateFrom.setText(newDetailRecordFamilyMember.getMigratedFrom());
            etMigrateFrom.setEnabled(true);
        }

        if (newDetailRecordFamilyMember.getSariIliSymptomsStatus()) {
            sariSymptomsSpinner.setSelectedIndex(1);
            sariSymptoms.setVisibility(View.VISIBLE);
            if (!newDetailRecordFamilyMember.getSariIliSymptoms().isEmpty()) {

                String sariILISymptoms = newDetailRecordFamilyMember.getSariIliSymptoms();

                // The pattern also removes spaces around the commas. Stored text of the form ", A,
                // B" splits into "", "A" and "B", which is why the loop starts at index 1. A name
                // that is not in the string array is ignored.
                String[] sariILISymptomsArray = sariILISymptoms.split("\\s*,\\s*");

                List<String> storedSymptoms = Arrays.asList(sariILISymptomsArray);

                for (int i = 1; i < storedSymptoms.size(); i++) {
                    // Each match also sets the dialog flag at the same position, so the checklist
                    // opens with that symptom ticked.
                    String[] sariSymptomOptions = getResources().getStringArray(R.array.sari_symptoms);

                    for (int j = 0; j < sariSymptomOptions.length; j++) {
                        if (storedSymptoms.get(i).equals(sariSymptomOptions[j])) {
                            selectedSARISymptoms.add(sariSymptomOptions[j]);
                            selectedSARISymptonsSaved[j] = true;
                        }
                    }
                }
            }
        } else {
            sariSymptomsSpinner.setSelectedIndex(2);
        }

        if (newDetailRecordFamilyMember.getCovidMorbid()) {
            coMoridSymptomsSpinner.setSelectedIndex(1);
            covidMorbidStatus.setVisibility(View.VISIBLE);
            if (!newDetailRecordFamilyMember.getCovidMorbidSymptoms().isEmpty()) {
                String covidMoridSymptoms = newDetailRecordFamilyMember.getCovidMorbidSymptoms();

                String[] covidMoridSymptomsArray = covidMoridSymptoms.split("\\s*,\\s*");

                List<String> storedSymptoms = Arrays.asList(covidMoridSymptomsArray);

                for (int i = 1; i < storedSymptoms.size(); i++) {
                    String[] comorbidSymptomOptions = getResources().getStringArray(R.array.comorbid_symptoms);

                    for (int j = 0; j < comorbidSymptomOptions.length; j++) {
                        if (storedSymptoms.get(i).equals(comorbidSymptomOptions[j])) {
                            selectedComorbidSymptoms.add(comorbidSymptomOptions[j]);
                            selectedComorbidSymptomsSaved[j] = true;
                        }
                    }
                }
            }
        } else {
            coMoridSymptomsSpinner.setSelectedIndex(2);
        }

        String covidStatus = newDetailRecordFamilyMember.getCovidStatus();
        String currentStatus = newDetailRecordFamilyMember.getCurrentStatus();

        // The current-status list is rebuilt for the stored COVID status the same way
        // onItemSelected does it, before the stored current status is matched.
        spinnerCurrentStatusList = new ArrayList<>();
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        if (covidStatus.equals(getResources().getString(R.string.covid_status_1))) {
            covidStatusSpinner.setSelectedIndex(1);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatus.equals(getResources().getString(R.string.covid_status_2))) {
            covidStatusSpinner.setSelectedIndex(2);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatus.equals(getResources().getString(R.string.covid_status_3))) {
            covidStatusSpinner.setSelectedIndex(3);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
        } else if (covidStatus.equals(getResources().getString(R.string.covid_status_4))) {
            covidStatusSpinner.setSelectedIndex(4);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatus.equals(getResources().getString(R.string.covid_status_5))) {
            covidStatusSpinner.setSelectedIndex(5);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
            etDischargeDate.setVisibility(View.GONE);
        } else {
            covidStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);
        }
        // Runs after the list is final, because the stored current status is matched against it.
        setlastCurrentStatusAdapter(currentStatus);
    }

    /**
     * Works like setCurrentStatusAdapter, but for indexes 2 and 4 it selects the stored current
     * status by its text; for example, a stored third status under index 2 becomes index 3. A
     * status that matches nothing is not selected here.
     */
    private void setlastCurrentStatusAdapter(String currentStatus) {

        ArrayAdapter<String> currentStatusSpinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusSpinnerArrayAdapter);

        if (covidStatusSpinner.getSelectedIndex() == 0) {
            currentStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatusSpinner.getSelectedIndex() == 1) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatusSpinner.getSelectedIndex() == 3) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.VISIBLE);
        } else if (covidStatusSpinner.getSelectedIndex() == 2) {
            if (currentStatus.equals(getResources().getString(R.string.current_status_1))) {
                currentStatusSpinner.setSelectedIndex(1);
            } else if (currentStatus.equals(getResources().getString(R.string.current_status_2))) {
                currentStatusSpinner.setSelectedIndex(2);
            } else if (currentStatus.equals(getResources().getString(R.string.current_status_3))) {
                currentStatusSpinner.setSelectedIndex(3);
            }
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatusSpinner.getSelectedIndex() == 4) {
            if (currentStatus.equals(getResources().getString(R.string.current_status_5))) {
                currentStatusSpinner.setSelectedIndex(1);
            } else if (currentStatus.equals(getResources().getString(R.string.current_status_6))) {
                currentStatusSpinner.setSelectedIndex(2);
            }
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatusSpinner.getSelectedIndex() == 5) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.GONE);
        }

    }

    /**
     * Return boolean depending on the vitals of the family member
     *
     * @return true if the temperature is above 100.4 or the SpO2 reading is below 95
     */
    public boolean isSurveyorActionDialogToBeShown() {

        // A parse failure shows the exception's message and counts as normal vitals, so no action
        // dialog opens.
        String temp = temperatue.getText().toString();
        String spo2 = spo2Reading.getText().toString();

        try {

            if ((Double.valueOf(temp) > 100.4) || (Double.valueOf(spo2) < 95)) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            showToast(e.getMessage());
            return false;
        }
    }


    /**
     * Shows a dialog that cannot be cancelled, asking what action was taken for the named member.
     * viewId tells the submit button whether to save and continue or to save and upload. The
     * inflated view has no parent, so the dialog supplies its layout.
     */
    void showSurveyorActionDialog(String name, final int viewId) {
        final View mView = LayoutInflater.from( getActivity()).inflate(R.layout.dialog_spo2, null);
        final TextView msg = mView.findViewById(R.id.tv_temp_msg);
        msg.setText(getResources().getString(R.string.temp_msg,name));
        final EditText actionEditText = mView.findViewById(R.id.et_action_taken);
        final Button submitButton = mView.findViewById(R.id.surveyor_action_button);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(mView)
                .setCancelable(false)
                .create();

        actionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the submit button enabled only while there is text. No starting state is set
            // here, so before the first edit the button keeps whatever state the layout gives it.
            @Override
            public void afterTextChanged(Editable s) {
                if (!actionEditText.getText().toString().isEmpty()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = actionEditText.getText().toString();

                // Guards the case where the button is enabled with empty text, so no member is
                // saved without an action.
                if (action.isEmpty()) {
                    return;
                }

                // Does the same saves as the normal-vitals branch in onClick, with the typed text
                // as the action.
                if (viewId == R.id.btn_second_phase_next) {
                    new AddFamilyMemberRunnable(action, true).run();
                } else if (viewId == R.id.btn_second_phase_submit) {
                    new AddFamilyMemberRunnable(action, false).run();
                    uploadData();
                }

                // The dialog closes only after the save, because back and outside touches cannot
                // cancel it.
                alertDialog.cancel();

            }
        });


        alertDialog.show();
    }

    /**
     * Reset the fields of the form after each save
     */
    public void resetForm() {
        // Clears every field for the next member, resets the static symptom state and advances
        // currentFamilyMember. The counter label and the buttons update before any prefill, and
        // prefill happens only while stored members remain.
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
        // New lists and arrays are assigned, so dialogs opened after this start with nothing
        // ticked.
        selectedComorbidSymptoms = new ArrayList<>();
        selectedSARISymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        sariSymptoms.setVisibility(View.GONE);
        covidMorbidStatus.setVisibility(View.GONE);
        covidStatusSpinner.setSelectedIndex(0);
        currentStatusSpinner.setSelectedIndex(0);
        etDischargeDate.setVisibility(View.GONE);
        // Past the last stored member the counter exceeds the stored range, and the members after
        // that get no member id.
        currentFamilyMember++;

        tvRecordInfo.setText(getString(R.string.form_3_option_1, currentFamilyMember + 1, newTotalFamilyMembers));

        setVisibleButtons();

        /*
         * Set up the next family members details
         */
        if (currentFamilyMember < newDetailRecordFamilyMembers.size()) {
            setUpFormWithDetails();
        }
    }

    /**
     * Function to toggle the display of next and submit buttons
     * On reaching maximum family members count the "next" button is hidden and "submit"
     * button is displayed instead
     */
    public void setVisibleButtons() {
        // Submit replaces Next when one member is left to add. With 3 members, Next shows while 0
        // or 1 are saved, and Submit shows once 2 are saved; Submit then saves the third and
        // uploads.
        if (familyMembers.size() == newTotalFamilyMembers - 1) {
            btnNext.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
        }

    }

    /**
     * Function to upload the survey data to server
     */
    public void uploadData() {

        // Fills the record before the background task reads it from the singleton.
        prepareNewPhaseUpdateRecord();

        progressDialog.show();

        // The task only enqueues the Retrofit call. The reply comes back through the callbacks in
        // submitNewPhaseUpdateRecordToServer.
        new SubmitNewPhaseUpdateRecord().execute();

    }

    /**
     * A raw AsyncTask whose doInBackground builds and enqueues the request off the UI thread. It
     * returns null and has no onPostExecute.
     */
    public class SubmitNewPhaseUpdateRecord extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            submitNewPhaseUpdateRecordToServer();
            return null;
        }
    }

    /**
     * Function to upload {@link NewPhaseUpdateRecord} data to server
     */
    public void submitNewPhaseUpdateRecordToServer() {

        // Runs on the background thread, so the progress dialog is shown through runOnUiThread;
        // uploadData has already shown it. getActivity returns null once the fragment is detached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The header value is "Token " followed by the stored token.
        String token = "Token " + getToken();

        NewPhaseUpdateRecord newPhaseUpdateRecord = NewPhaseUpdateRecordSingleton.getInstance().getNewPhaseUpdateRecord();

        // Nothing is sent when the singleton holds no record.
        if (newPhaseUpdateRecord == null) {
            return;
        }

        Call<UpdatePartialRecordResponse> call = apiService.newPhaseUpdateRecord(token,newPhaseUpdateRecord);
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                    }
                });

                if (response.isSuccessful()) {
                    // Success needs both an HTTP 2xx reply and a body status of exactly "Success".
                    // Any other status is handled like a failure.
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        showToast(getResources().getString(R.string.data_updated_successfully));

                        /*
                         * On successful submission of the record, go back to the surveyor records screen
                         */
                        // The records list waits beneath forms two and three and fetches its records again.
                        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        // The member Submit appended is taken off again, so a retry sends it
                        // only once.
                        familyMembers.remove(familyMembers.size() - 1);
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    // A non-2xx reply takes the same path as a failed status.
                    familyMembers.remove(familyMembers.size() - 1);
                    showToast(getResources().getString(R.string.check_internet));
                }
            }

            // handle failure of request, display a toast
            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden, not dismissed, so uploadData can show the same
                        // dialog again on a retry.
                        progressDialog.hide();
                    }
                });

                // Network errors and replies that cannot be processed arrive here. Removing the
                // member lets a new press of Submit append it again.
                familyMembers.remove(familyMembers.size() - 1);
                showToast(getResources().getString(R.string.check_internet));

            }
        });

    }

    /**
     * Writes the collected members, the coordinates and the supervisor id into the shared record.
     * getNewPhaseUpdateRecord must return a record here, because the result is used straight away.
     */
    public void prepareNewPhaseUpdateRecord() {

        NewPhaseUpdateRecord newPhaseUpdateRecord = newPhaseUpdateRecordSingleton.getNewPhaseUpdateRecord();

        newPhaseUpdateRecord.setFamilyMembers(familyMembers);
        newPhaseUpdateRecord.setLocationLatitude(latitude);
        newPhaseUpdateRecord.setLocationLongitude(longitude);
        newPhaseUpdateRecord.setSupervisorId(getSupervisorId());

    }

    /**
     * Returns -1 when no supervisor id is stored.
     */
    public int getSupervisorId() {
        SharedPreferences sp = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sp.getInt("supervisorId", -1);
    }

    /**
     * Checklist of comorbid symptoms. The class is static, so it holds no reference to the
     * fragment and works only through the static fields. getResources here is the dialog
     * fragment's own.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_comorbid_symptoms));
            // The opening ticks come from selectedComorbidSymptomsSaved, whose positions match the
            // string array.
            builder.setMultiChoiceItems(R.array.comorbid_symptoms, selectedComorbidSymptomsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    String[] comorbidSypmtpomsArray = getResources().getStringArray(R.array.comorbid_symptoms);

                    // Each tick adds the name, and each untick removes one copy of it, so
                    // selectedComorbidSymptoms follows the checklist as the ticks change.
                    if (isChecked) {
                        selectedComorbidSymptoms.add(comorbidSypmtpomsArray[which]);
                    } else if (selectedComorbidSymptoms.contains(comorbidSypmtpomsArray[which])) {
                        selectedComorbidSymptoms.remove(comorbidSypmtpomsArray[which]);
                    }
                }
            });
            // OK only closes the dialog, because the click handler has already applied every
            // choice.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Same as CoMorbidSymptomsDialog, but for SARI symptoms, selectedSARISymptoms and
     * selectedSARISymptonsSaved.
     */
    public static class SARISymptomsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms));
            builder.setMultiChoiceItems(R.array.sari_symptoms, selectedSARISymptonsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    String[] sariSypmtpomsArray = getResources().getStringArray(R.array.sari_symptoms);

                    if (isChecked) {
                        selectedSARISymptoms.add(sariSypmtpomsArray[which]);
                    } else if (selectedSARISymptoms.contains(sariSypmtpomsArray[which])) {
                        selectedSARISymptoms.remove(sariSypmtpomsArray[which]);
                    }
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }


}
