/*
 * Collects health details for each member of one household, one member at a time, and saves the
 * whole household as a single record in the local database. Each Add or Submit press first runs
 * isFormComplete. If the temperature is above 100.4 or the SpO2 is below 95, the surveyor must
 * enter an action note in a dialog; otherwise AddFamilyMemberRunnable appends a FamilyMember to
 * familyMembers at once. Add then clears the form for the next member. Submit, shown only when one
 * member is left, adds the last member and calls insertData, which merges the household details
 * from the fragment arguments, writes the record and returns to the address form for the region
 * type. Symptom picks live in static fields because the static symptom dialogs write into them.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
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
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.ui.FragmentCorporationFormJson;
import gov.brivavex.covid.census.ui.FragmentRuralFormJson;
import gov.brivavex.covid.census.ui.FragmentUrbanFormJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the per-household state: the growing familyMembers list, the AddRecord to be saved, the
 * last known location and the symptom picks. It is also the click listener for the buttons and
 * pickers and the item listener for the MaterialSpinners.
 */
public class SecondPhaseOfflineFormThreeFragment extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = SecondPhaseOfflineFormThreeFragment.class.getSimpleName();
    /**
     * Fragment arguments saved in onCreate. onCreateView reads total_family_members from them, and
     * prepareAddRecordObject reads the household and address keys, so they must be set before the
     * view is created.
     */
    Bundle bundle;

    /**
     * Built in onViewCreated and shown only around the synchronous database write in insertData;
     * onDestroyView tears it down.
     */
    ProgressDialog progressDialog;

    /**
     * One record reused for the household. prepareAddRecordObject fills it just before the write,
     * and navigateToFragments reads it again for the address to pass on.
     */
    AddRecord addRecord;

    OperationMode operationMode;
    /**
     * Members added so far, in entry order. Its size drives the counter text, which button is
     * visible and the remaining count stored on the record.
     */
    List<FamilyMember> familyMembers;

    InternetChecker internetChecker;
    private FusedLocationProviderClient client;
    /**
     * Both stay at 0 until a last known location arrives, so a record saved before then, or
     * without permission, stores 0, 0.
     */
    double latitude, longitude;

    /**
     * Taken once when the view is made; the discharge date picker opens on this date, not on the
     * moment it is clicked.
     */
    Calendar calendar;
    int year, month, day;
    /**
     * Member count from the arguments; setVisibleButtons and the counter text compare
     * familyMembers against it.
     */
    private int totalFamilyMembers;
    private int remainingFamilyMembers;
    private String mode;


    /**
     * Item lists behind the spinners. Index 0 of each is a title entry, which isFormComplete
     * treats as nothing chosen. spinnerCurrentStatusList is rebuilt whenever a COVID status is
     * chosen.
     */
    List<String> spinnerGenderList, spinnerSariSymptomsList, spinnerComorbidSymptomsList, spinnerCovidStatusList, spinnerCurrentStatusList;
    /**
     * Static because SARISymptomsDialog and CoMorbidSymptomsDialog are static nested classes and
     * can reach only static fields. The lists hold the chosen symptom names, and the boolean
     * arrays hold the checked state of each dialog item by position. Being static, they are shared
     * by every instance of this fragment; onCreateView and resetForm replace them.
     */
    static List<String> selectedSARISymptoms, selectedComorbidSymptoms;
    static boolean[] selectedComorbidSymptomsSaved, selectedSARISymptonsSaved;
    List<String> residentSpinnerList;

    AppCompatEditText spo2Reading, memberName, memberAge, etMigrateFrom;
    AppCompatEditText temperatue;
    AppCompatTextView sariSymptoms, covidMorbidStatus, tvRecordInfo;
    AppCompatButton btnAdd, btnSubmit;

    MaterialSpinner covidStatusSpinner, currentStatusSpinner, sariSymptomsSpinner, coMoridSymptomsSpinner, genderSpinner, residentSpinner;
    /**
     * Its text holds the chosen discharge date as year-month-day. Its visibility decides whether a
     * date is required by isFormComplete and saved by AddFamilyMemberRunnable.
     */
    private TextView etDischargeDate;

    /**
     * Local database; addRecordSecond stores the finished household in insertData.
     */
    DBManager db;

    public SecondPhaseOfflineFormThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must not be null, since onCreateView and prepareAddRecordObject read it without a check.
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_second_phase_offline_form_three, container, false);
        // Hooks every non-text view under the form container so that a touch outside an edit box
        // hides the keyboard.
        setupUI(view.findViewById(R.id.rl_form_container));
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
        btnAdd = view.findViewById(R.id.btn_second_phase_offline_add);
        btnSubmit = view.findViewById(R.id.btn_second_phase_offline_submit);
        tvRecordInfo = view.findViewById(R.id.tv_record_info);

        operationMode = OperationMode.getInstance();
        internetChecker = new InternetChecker();
        calendar = Calendar.getInstance();
        familyMembers = new ArrayList<>();
        addRecord = new AddRecord();
        // Read before the counter text and the button setup, which both depend on it.
        totalFamilyMembers = bundle.getInt("total_family_members");
        // familyMembers is empty here, so the counter starts at member 1 of totalFamilyMembers.
        tvRecordInfo.setText(getString(R.string.form_3_option_1, (familyMembers.size() + 1), totalFamilyMembers));

        // Must run after totalFamilyMembers is set. With a total of 1, Submit shows at once, since
        // a size of 0 equals 1 - 1.
        setVisibleButtons();
        btnAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);

        // Fresh selections for each new view, with every flag unchecked; the dialogs read and
        // update the flag arrays by item position.
        selectedSARISymptoms = new ArrayList<String>();
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};
        selectedComorbidSymptoms = new ArrayList<String>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        db = new DBManager(getActivity());

        // requestPermissions returns before the user answers, so getLatLong may still find no
        // permission on a first run and return without a location.
        requestPermission();
        client = LocationServices.getFusedLocationProviderClient(requireActivity());
        getLatLong();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner lists are built here from string resources once the views exist. Listeners
        // go on every spinner except gender, whose choice is only read at validation and save
        // time.
        requireActivity().setTitle(getResources().getString(R.string.form_3_heading));

        // Not cancelable, so the user cannot dismiss it while the record is written.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        spinnerGenderList = new ArrayList<>();
        // Title entry at index 0, then the gender choices; isFormComplete rejects index 0.
        spinnerGenderList.add(0, getResources().getString(R.string.form_3_option_3));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_4));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_5));
        spinnerGenderList.add(getResources().getString(R.string.transgender));

        spinnerSariSymptomsList = new ArrayList<>();
        spinnerSariSymptomsList.add(0, getResources().getString(R.string.form_3_sari_symptoms_spinner_title));
        // Yes is index 1 and No is index 2. isFormComplete and AddFamilyMemberRunnable test index
        // 1 for yes, in both symptom spinners.
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_no));

        spinnerComorbidSymptomsList = new ArrayList<>();
        spinnerComorbidSymptomsList.add(0, getResources().getString(R.string.form_3_comorbid_symptoms_spinner_title));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_no));

        spinnerCovidStatusList = new ArrayList<>();
        // Title at index 0, then five statuses at indices 1 to 5; setCurrentStatusAdapter keys its
        // preselection on these indices.
        spinnerCovidStatusList.add(0, getResources().getString(R.string.form_3_covid_status));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_1));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_2));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_3));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_4));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_5));

        spinnerCurrentStatusList = new ArrayList<>();
        // Holds only the title until a COVID status is chosen; onItemSelected then rebuilds it.
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        // Resident is index 1 and migrant is index 2. Index 2 requires the migrated-from place and
        // stores it.
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));

        ArrayAdapter<String> residentSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, residentSpinnerList);
        ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerGenderList);
        ArrayAdapter<String> sariSymptomsSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerSariSymptomsList);
        ArrayAdapter<String> comorbidSymptomsSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerComorbidSymptomsList);
        ArrayAdapter<String> covidStatusSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCovidStatusList);
        ArrayAdapter<String> currentStatusSpinnerAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        genderSpinner.setAdapter(genderSpinnerAdapter);
        sariSymptomsSpinner.setAdapter(sariSymptomsSpinnerAdapter);
        coMoridSymptomsSpinner.setAdapter(comorbidSymptomsSpinnerAdapter);
        covidStatusSpinner.setAdapter(covidStatusSpinnerAdapter);
        currentStatusSpinner.setAdapter(currentStatusSpinnerAdapter);
        residentSpinner.setAdapter(residentSpinnerAdapter);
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

    /**
     * Routes clicks. Add and Submit validate first, the two symptom fields open their dialogs, and
     * the discharge date field opens a date picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_second_phase_offline_add: {
                // When the readings cross the thresholds, the member is added only after the
                // surveyor enters an action in the dialog; otherwise the action is stored as NA.
                // Example: temperature 101 and SpO2 97 give 101 > 100.4, so the dialog opens.
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString().trim(), view.getId());
                    } else {
                        // run() is called directly, so the member is built and appended before
                        // this handler returns.
                        new AddFamilyMemberRunnable("NA", true).run();
                    }
                }
                break;
            }
            case R.id.btn_second_phase_offline_submit: {
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), view.getId());
                    } else {
                        // Order matters. The last member must be appended before insertData,
                        // because prepareAddRecordObject counts familyMembers to set the remaining
                        // count.
                        new AddFamilyMemberRunnable("NA", false).run();
                        insertData();
                    }
                }
                break;
            }
            case R.id.comorbidSymptoms: {
                // A new dialog each time; it reads and writes the static comorbid selection
                // fields.
                DialogFragment comorbidSymptomsDialog = new CoMorbidSymptomsDialog();
                comorbidSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");
                break;
            }
            case R.id.dischargedate: {
                // Defaults come from the calendar taken in onCreateView.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, hence the + 1. The parts are not zero-padded,
                        // so the 5th of March shows as year-3-5.
                        etDischargeDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                // Dates after now cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
                break;
            }
            case R.id.sariSymptoms: {
                DialogFragment sariSymptomsDialog = new SARISymptomsDialog();
                sariSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");
                break;
            }
        }
    }

    /**
     * Static nested dialog, so it reaches only the fragment's static selection fields. Checking an
     * item adds its name from the comorbid_symptoms array to selectedComorbidSymptoms, and
     * unchecking removes it. The builder updates the flag array passed to it, so ticks remain when
     * the dialog reopens. OK only closes the dialog, since the picks are stored as they are
     * ticked.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_comorbid_symptoms));
            builder.setMultiChoiceItems(R.array.comorbid_symptoms, selectedComorbidSymptomsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Names are looked up by position, so this array's order must match the flags
                    // in selectedComorbidSymptomsSaved.
                    String[] symptoms = getResources().getStringArray(R.array.comorbid_symptoms);
                    if (isChecked) {
                        selectedComorbidSymptoms.add(symptoms[which]);
                    } else if (selectedComorbidSymptoms.contains(symptoms[which])) {
                        selectedComorbidSymptoms.remove(symptoms[which]);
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

    /**
     * Same pattern as CoMorbidSymptomsDialog, over the sari_symptoms array and the SARI selection
     * fields.
     */
    public static class SARISymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms));
            builder.setMultiChoiceItems(R.array.sari_symptoms, selectedSARISymptonsSaved, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    String[] symptoms = getResources().getStringArray(R.array.sari_symptoms);
                    if (isChecked) {
                        selectedSARISymptoms.add(symptoms[which]);
                    } else if (selectedSARISymptoms.contains(symptoms[which])) {
                        selectedSARISymptoms.remove(symptoms[which]);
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

    /**
     * Adjusts dependent fields when a spinner changes. The chosen label is compared with resource
     * strings, so it must match the lists built in onViewCreated.
     */
    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        String option = view.getItems().get(position).toString();

        switch (view.getId()) {
            case R.id.sari_symptoms_spinner: {
                // Only Yes shows the SARI symptom picker; the title or No hides it.
                if (option.equals(getResources().getString(R.string.form_3_yes))) {
                    sariSymptoms.setVisibility(View.VISIBLE);
                } else {
                    sariSymptoms.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.covid_status_spinner: {
                // A fresh list each time, so current statuses from an earlier COVID status never
                // carry over.
                spinnerCurrentStatusList = new ArrayList<>();
                spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

                // Each COVID status offers its own current statuses. The third status leaves the
                // discharge date untouched here because setCurrentStatusAdapter shows it for that
                // status.
                if (option.equals(getResources().getString(R.string.covid_status_1))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (option.equals(getResources().getString(R.string.covid_status_2))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (option.equals(getResources().getString(R.string.covid_status_3))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_7));
                } else if (option.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (position == 0) {
                    etDischargeDate.setVisibility(View.GONE);
                } else if (option.equals(getResources().getString(R.string.covid_status_5))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                }
                // Applies the rebuilt list and preselects a current status for some COVID
                // statuses.
                setCurrentStatusAdapter();
                break;
            }
            case R.id.comorbid_symptoms_spinner: {
                if (option.equals(getResources().getString(R.string.form_3_yes))) {
                    covidMorbidStatus.setVisibility(View.VISIBLE);
                } else {
                    covidMorbidStatus.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.current_status_spinner: {
                // Only current_status_4 asks for a discharge date; any other choice hides it.
                if (option.equals(getResources().getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.resident_spinner: {
                // The migrated-from field is editable only for migrants; AddFamilyMemberRunnable
                // ignores its text for any other choice.
                if (option.equals(getResources().getString(R.string.form_3_migrant))) {
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }
                break;
            }
        }
    }

    //Setup UI for hiding keyboard
    public void setupUI(View view) {
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * getCurrentFocus returns null when nothing has focus. The resulting NullPointerException is
     * caught and logged, so the call then does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("Keyboard", e.getLocalizedMessage());
        }

    }

    /**
     * Asks for fine location with request code 1; the call returns before the user answers.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Without permission it only asks again and returns, leaving latitude and longitude as they
     * were. With permission it takes the last known location. That location can be null, in which
     * case nothing changes; a non-null fix is stored and shown in a toast.
     */
    private void getLatLong() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        }
        // The listener is tied to the activity, so the Tasks API drops it when the activity stops.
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
     * Submit replaces Add when exactly one member is left. Example: with a total of 3, Add shows
     * for members 1 and 2; after two adds the size is 2 = 3 - 1, so Submit shows for the third.
     */
    public void setVisibleButtons() {
        if (familyMembers.size() == (totalFamilyMembers - 1)) {
            btnSubmit.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
        } else {
            btnSubmit.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String toastMessage) {
        Toast.makeText(requireContext(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Installs a new adapter over spinnerCurrentStatusList, then picks a default by COVID status
     * index. Indices 1 and 5 each offer one option, so that option, at index 1, is chosen. Index 3
     * preselects its first option, current_status_4, and shows the discharge date, just as
     * choosing it by hand does. Any other status leaves the title selected and hides the date.
     */
    private void setCurrentStatusAdapter() {
        ArrayAdapter<String> currentStatusSpinnerAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusSpinnerAdapter);

        // preselect the current status for some covid statuses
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
     * Opens the address form that matches the saved region type, passing the address values from
     * addRecord under region-specific keys. Urban, semi-urban and rural each pick their own keys
     * and fragment; any other value leaves fragment null and nothing happens. The whole back stack
     * is popped before the replace, so Back cannot return to this form.
     */
    private void navigateToFragments() {
        Fragment fragment = null;
        Bundle addressBundle = new Bundle();

        switch (addRecord.getRegionType()) {
            case "urban": {
                addressBundle.putString("district", addRecord.getDistrict());
                addressBundle.putString("corp_corp", addRecord.getMunicipalCorporation());
                addressBundle.putString("corp_ward", addRecord.getWard());
                addressBundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentCorporationFormJson();
                break;
            }
            case "semi-urban": {
                addressBundle.putString("district", addRecord.getDistrict());
                addressBundle.putString("urban_no_key", addRecord.getMunicipalCouncil());
                addressBundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentUrbanFormJson();
                break;
            }
            case "rural": {
                addressBundle.putString("district", addRecord.getDistrict());
                addressBundle.putString("rural_taluka", addRecord.getTaluka());
                addressBundle.putString("rural_PHC", addRecord.getPhc());
                addressBundle.putString("rural_sub_center", addRecord.getSc());
                addressBundle.putString("rural_village", addRecord.getVillage());
                addressBundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentRuralFormJson();
                break;
            }
        }

        if (fragment != null) {
            fragment.setArguments(addressBundle);
            requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Fills addRecord and writes it synchronously while the progress dialog shows, then navigates
     * away on success. On failure it drops the member just appended, so pressing Submit again
     * re-adds that member once instead of twice.
     */
    public void insertData() {
        prepareAddRecordObject();
        progressDialog.show();
        if (db.addRecordSecond(addRecord)) {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_success), Toast.LENGTH_SHORT).show();
            navigateToFragments();
        } else {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_failure), Toast.LENGTH_SHORT).show();
            familyMembers.remove(familyMembers.size() - 1);
        }
    }

    /**
     * Copies the household and address values from the arguments into addRecord. Optional address
     * keys that are absent become NA, so each region type fills only its own fields. It runs after
     * the last member is added. Example: 4 entered of 4 marks the record complete with 0
     * remaining, while 3 of 4 would mark it incomplete with 1 remaining.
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
        // Whatever location is known at save time; 0, 0 if none arrived.
        addRecord.setLocationLatitude(latitude);
        addRecord.setLocationLongitude(longitude);
        addRecord.setSurveyDatetime(bundle.getString("survey_timestamp"));
        addRecord.setTotalFamilyMembers(String.valueOf(bundle.getInt("total_family_members")));
        addRecord.setSupervisorId(-1);
        // Compares with the argument total read again from the bundle, the same key that set
        // totalFamilyMembers.
        if (familyMembers.size() != bundle.getInt("total_family_members")) {
            addRecord.setRecordIncompleted("True");
            int totalFamilyMembersRemaining = bundle.getInt("total_family_members") - familyMembers.size();
            addRecord.setTotalFamilyMembersRemaining(String.valueOf(totalFamilyMembersRemaining));
        } else {
            addRecord.setRecordIncompleted("False");
            addRecord.setTotalFamilyMembersRemaining("0");
        }

        addRecord.setFamilyMembers(familyMembers);
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog before the view goes, so it does not outlive the view it was
        // built for.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }


    /**
     * Checks the fields in form order and stops at the first problem, showing that field's toast
     * and returning false. A spinner counts as unanswered on index 0, its title entry. Dependent
     * checks apply only when their trigger is set: migrated-from for index 2, the symptom lists
     * for Yes at index 1, and the discharge date only while visible. Any exception shows a general
     * alert and returns false.
     */
    public boolean isFormComplete() {
        try {
            if (TextUtils.isEmpty(memberName.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            } else if (TextUtils.isEmpty(genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString().trim())
                    || genderSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_7));
                return false;
            } else if (TextUtils.isEmpty(memberAge.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_2));
                return false;
            } else if (TextUtils.isEmpty(residentSpinner.getItems().get(residentSpinner.getSelectedIndex()).toString().trim())
                    || residentSpinner.getSelectedIndex() == 0) {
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
            } else if (TextUtils.isEmpty(sariSymptomsSpinner.getItems().get(sariSymptomsSpinner.getSelectedIndex()).toString().trim())
                    || sariSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_12));
                return false;
            }
            // Readings that are not numbers, such as ".", throw here: the form is incomplete.
            Double.valueOf(temperatue.getText().toString());
            Double.valueOf(spo2Reading.getText().toString());
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                // Concatenation only tests whether any symptom is chosen; an empty list yields an
                // empty string.
                String symptoms = "";
                for (String symptom : selectedSARISymptoms) {
                    symptoms = symptoms + symptom;
                }

                if (symptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }
            if (TextUtils.isEmpty(coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim())
                    || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            }
            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String comorbidSymptoms = "";
                for (String symptom : selectedComorbidSymptoms) {
                    comorbidSymptoms = comorbidSymptoms + symptom;
                }
                if (comorbidSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_11));
                    return false;
                }
            }
            if (TextUtils.isEmpty(covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString().trim())
                    || covidStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_5));
                return false;
            } else if (TextUtils.isEmpty(currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString().trim())
                    || currentStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_6));
                return false;
            } else if (etDischargeDate.getVisibility() == View.VISIBLE &&
                    (TextUtils.isEmpty(etDischargeDate.getText().toString().trim()) ||
                            etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))
                    )
            ) {
                showToast(getResources().getString(R.string.form_3_alert_14));
                return false;
            } else
                return true;
        } catch (Exception exp) {
            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, exp.getLocalizedMessage());
            return false;
        }
    }

    /**
     * True when the temperature is above 100.4 or the SpO2 is below 95. Example: 99.0 and 93 give
     * true through the SpO2 test. It is called after isFormComplete, so both readings have already
     * parsed; a parse failure here would show its message and return false.
     */
    public boolean isSurveyorActionDialogToBeShown() {
        String temp = temperatue.getText().toString();
        String spo2 = spo2Reading.getText().toString();

        try {
            return (Double.valueOf(temp) > 100.4 || Double.valueOf(spo2) < 95);
        } catch (Exception exp) {
            showToast(exp.getMessage());
        }
        return false;
    }

    /**
     * Non-cancelable dialog that asks what action the surveyor took for this member. The submit
     * button is enabled only while the text is non-empty, and its handler checks again. The button
     * id passed in decides the follow-up: Add appends the member and resets the form, and Submit
     * appends it and saves the household.
     */
    void showSurveyorActionDialog(String memberName, int buttonID) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spo2, null);
        TextView tvTempMsg = view.findViewById(R.id.tv_temp_msg);
        // memberName here is the parameter, the name text passed by onClick.
        tvTempMsg.setText(getResources().getString(R.string.temp_msg, memberName));
        final EditText actionEditText = view.findViewById(R.id.et_action_taken);
        final Button submitButton = view.findViewById(R.id.surveyor_action_button);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        actionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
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
                if (actionTaken.isEmpty()) {
                    return;
                }
                switch (buttonID) {
                    case R.id.btn_second_phase_offline_add: {
                        new AddFamilyMemberRunnable(actionTaken, true).run();
                        break;
                    }
                    case R.id.btn_second_phase_offline_submit: {
                        new AddFamilyMemberRunnable(actionTaken, false).run();
                        insertData();
                        break;
                    }
                    default:
                        break;
                }
                // Runs for every button id, including the default case, which does nothing else.
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Clears every input and selection for the next member and resets the static symptom state, so
     * the dialogs open unticked. The counter then shows familyMembers.size() + 1, for example
     * member 3 after two adds, and the buttons are re-evaluated. familyMembers itself is kept.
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
        selectedComorbidSymptoms = new ArrayList<>();
        selectedSARISymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        sariSymptoms.setVisibility(View.GONE);
        covidMorbidStatus.setVisibility(View.GONE);
        covidStatusSpinner.setSelectedIndex(0);
        currentStatusSpinner.setSelectedIndex(0);
        etDischargeDate.setVisibility(View.GONE);
        tvRecordInfo.setText(getString(R.string.form_3_option_1, (familyMembers.size() + 1), totalFamilyMembers));
        setVisibleButtons();
    }

    /**
     * Reads the current form into one FamilyMember and appends it to familyMembers; with resetForm
     * set, it then clears the form. It runs on the caller's thread and assumes isFormComplete has
     * passed, since it parses the numbers without a guard.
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
            // Qualified with the outer class because these local names hide the fragment's fields.
            String memberName = SecondPhaseOfflineFormThreeFragment.this.memberName.getText().toString();
            String memberAge = SecondPhaseOfflineFormThreeFragment.this.memberAge.getText().toString();
            String memberGender = genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString();
            String memberTemperature = temperatue.getText().toString();
            String memberSpo2Reading = spo2Reading.getText().toString();
            String memberSariIliSymptom = "";
            // Each symptom gets a ', ' prefix, so picks A then B are stored as ', A, B', and no
            // pick is stored as an empty string.
            for (String symptom : selectedSARISymptoms) {
                memberSariIliSymptom = memberSariIliSymptom + ", " + symptom;
            }
            String comorbidSymptom = "";
            for (String symptom : selectedComorbidSymptoms) {
                comorbidSymptom = comorbidSymptom + ", " + symptom;
            }
            String covidStatus = covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString();
            String currentStatus = currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString();
            // Index 2 is migrant; for any other choice migratedFrom stays empty.
            boolean isMigrated = residentSpinner.getSelectedIndex() == 2;
            String migratedFrom = "";
            if (isMigrated) {
                migratedFrom = etMigrateFrom.getText().toString();
            }
            FamilyMember member = new FamilyMember();
            member.setMemberName(memberName);
            // Age is only checked for being non-empty, and must parse as a number here.
            member.setMemberAge(Double.valueOf(memberAge));
            member.setMemberGender(memberGender);
            if (isMigrated) {
                member.setIsMigrated("True");
            } else {
                member.setIsMigrated("False");
            }
            member.setMigratedFrom(migratedFrom);
            member.setMemberTemperature(Double.valueOf(memberTemperature));
            // SpO2 is stored rounded, so 94.6 becomes 95, while the flag below uses the unrounded
            // 94.6 < 95 and is set to True.
            member.setMemberSpO2Reading((int) Math.round(Double.valueOf(memberSpo2Reading)));
            // Same thresholds as isSurveyorActionDialogToBeShown, so the flag is True exactly when
            // the action dialog was required.
            if ((Double.valueOf(memberTemperature) > 100.4) || (Double.valueOf(memberSpo2Reading) < 95)) {
                member.setTemperatureSpo2ReportStatus("True");
            } else {
                member.setTemperatureSpo2ReportStatus("False");
            }
            // Index 1 is Yes in both symptom spinners.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                member.setSariIliSymptomsStatus(true);
            } else {
                member.setSariIliSymptomsStatus(false);
            }
            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                member.setCovidMorbid("True");
            } else {
                member.setCovidMorbid("False");
            }
            member.setSariIliSymptoms(memberSariIliSymptom);
            member.setCovidMorbidSymptoms(comorbidSymptom);
            member.setCovidStatus(covidStatus);
            member.setCurrentStatus(currentStatus);
            // The discharge date is saved only while its field is visible; otherwise a fixed date
            // string is stored.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                member.setDischargeDate(etDischargeDate.getText().toString());
            } else {
                member.setDischargeDate("2000-01-01");
            }
            member.setSurveryerAction(actionTaken);
            // Appended before the form is reset, so resetForm and setVisibleButtons already see
            // the new size.
            familyMembers.add(member);
            if (resetForm) {
                resetForm();
            }
        }
    }
}
