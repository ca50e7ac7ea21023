/*
 * Collects health details for each member of one household, one member at a time, and saves the
 * household as a single record. onCreateView binds the views and reads the household size from the
 * fragment arguments, and onViewCreated fills the spinners. Each button press runs isFormComplete
 * first. When a temperature or SpO2 reading is out of range, the surveyor must enter an action
 * taken, and then AddFamilyMemberRunnable turns the screen into a FamilyMember on the
 * familyMembers list. insertData merges that list with the argument values into an AddRecord,
 * stores it through DBManager, and replaces the screen with a location form chosen by region type.
 * The static symptom lists and flag arrays are shared with the two nested dialog fragments.
 */
package gov.brivavex.covid.census.ui;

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
import gov.brivavex.covid.census.model.FamilyMember;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the buttons, symptom links and discharge date, the checked-change
 * listener for the partial-submit checkbox, and the item listener for five of the six spinners.
 */
public class OfflineFragmentThree extends Fragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MaterialSpinner.OnItemSelectedListener {
    private static final String TAG = OfflineFragmentThree.class.getSimpleName();
    /**
     * Created in onCreateView just before getLatLong, which is its only user.
     */
    private FusedLocationProviderClient client;
    OperationMode operationMode;
    Calendar calendar;
    /**
     * day, month and year are reloaded from calendar each time the discharge date picker opens,
     * and they seed its starting date.
     */
    int day;
    Bundle bundle;
    DBManager db;
    int month;
    int year;
    /**
     * Static so the static nested dialog classes can reach them, since those classes have no
     * enclosing instance. onCreateView and resetForm replace all four, so each new form instance
     * or member starts with nothing ticked. The flag arrays are passed to setMultiChoiceItems as
     * the checked state, so reopening a dialog shows the earlier ticks.
     */
    static boolean[] selectedSARISymptonsSaved;
    static boolean[] selectedComorbidSymptomsSaved;
    static List<String> selectedSARISymptoms;
    static List<String> selectedComorbidSymptoms;
    /**
     * Members accepted so far for this household. Its size drives the "member n of total" label,
     * the button layout and the completeness flags on the saved record.
     */
    List<FamilyMember> familyMembers;

    /**
     * Both stay 0.0 until a last known location arrives. prepareAddRecordObject copies whatever
     * values are present at save time.
     */
    double latitude;
    double longitude;
    CheckBox partialSubmitCheckbox;
    InternetChecker internetChecker;
    List<String> residentSpinnerList;
    List<String> spinnerGenderList;
    List<String> spinnerSariSymptomsList;
    List<String> spinnerComorbidSymptomsList;
    List<String> spinnerCovidStatusList;
    List<String> spinnerCurrentStatusList;
    AppCompatTextView tvRecordInfo;
    AppCompatTextView sariSymptoms;
    AppCompatTextView covidMorbidStatus;
    MaterialSpinner genderSpinner;
    MaterialSpinner currentStatusSpinner;
    MaterialSpinner covidStatusSpinner;
    MaterialSpinner sariSymptomsSpinner;
    MaterialSpinner coMoridSymptomsSpinner;

    AppCompatEditText memberName;
    AppCompatEditText memberAadharNumber;
    AppCompatEditText memberAge;
    AppCompatEditText temperatue;
    AppCompatEditText spo2Reading;
    ProgressDialog progressDialog;
    MaterialSpinner residentSpinner;
    private AppCompatEditText etMigrateFrom;
    private TextView etDischargeDate;
    AppCompatButton btnAdd;
    AppCompatButton btnSubmit;
    AppCompatButton btnPartialSubmit;

    /**
     * One record object for the life of the fragment. prepareAddRecordObject overwrites every
     * field it sets before each insert.
     */
    AddRecord addRecord;
    private int totalFamilyMembers;
    private int remainingFamilyMembers;
    private String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads the household size from these arguments without a null check, so the
        // fragment must be created with an arguments bundle.
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_fragment_form_3, container, false);
        // Installs keyboard-hiding touch listeners over the whole form tree before the individual
        // views are looked up.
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
        btnAdd = view.findViewById(R.id.form_three_btn_add);
        btnSubmit = view.findViewById(R.id.form_three_btn_submit);
        btnPartialSubmit = view.findViewById(R.id.form_three_btn_partial_submit);
        tvRecordInfo = view.findViewById(R.id.tv_record_info);
        partialSubmitCheckbox = view.findViewById(R.id.cb_submit_partial_record);

        // Singleton whose phase decides, in insertData, which DBManager insert method is used.
        operationMode = OperationMode.getInstance();
        internetChecker = new InternetChecker();
        calendar = Calendar.getInstance();
        familyMembers = new ArrayList<>();
        addRecord = new AddRecord();
        // Bundle.getInt returns 0 for a missing key. With 0, familyMembers.size() never equals -1,
        // so the Add layout is shown.
        totalFamilyMembers = bundle.getInt("total_family_members");
        // set family member number
        tvRecordInfo.setText(getString(R.string.form_3_option_1, familyMembers.size() + 1, totalFamilyMembers));
        setVisibleButtons();
        btnAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnPartialSubmit.setOnClickListener(this);
        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);

        // partial submit checkbox
        partialSubmitCheckbox.setOnCheckedChangeListener(this);

        // Fresh lists and all-false flag arrays, so no symptom is ticked when the form opens.
        selectedSARISymptoms = new ArrayList<>();
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};

        selectedComorbidSymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{
                false, false, false, false, false, false, false, false, false
        };
        db = new DBManager(getActivity());

        // The permission request is asynchronous, so on a first run the check in getLatLong can
        // still fail. It then asks again and returns with the coordinates left at zero. Nothing in
        // this class calls getLatLong again after a grant.
        requestPermission();
        client = LocationServices.getFusedLocationProviderClient(requireActivity());
        getLatLong();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.form_3_heading));

        // Not cancelable by the user. insertData shows it around the database write, and
        // onDestroyView closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Gender Spinner data
        spinnerGenderList = new ArrayList<>();
        // Index 0 of every spinner list is a prompt label. isFormComplete rejects a selection of
        // index 0 on each spinner it checks.
        spinnerGenderList.add(0, getResources().getString(R.string.form_3_option_3));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_4));
        spinnerGenderList.add(getResources().getString(R.string.form_3_option_5));
        spinnerGenderList.add(getResources().getString(R.string.transgender));

        // SARI Symptoms Spinner data
        spinnerSariSymptomsList = new ArrayList<>();
        spinnerSariSymptomsList.add(0, getResources().getString(R.string.form_3_sari_symptoms_spinner_title));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerSariSymptomsList.add(getResources().getString(R.string.form_3_no));

        // Comorbid Symptoms Spinner data
        spinnerComorbidSymptomsList = new ArrayList<>();
        spinnerComorbidSymptomsList.add(0, getResources().getString(R.string.form_3_comorbid_symptoms_spinner_title));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_yes));
        spinnerComorbidSymptomsList.add(getResources().getString(R.string.form_3_no));

        // Covid Status Spinner data
        spinnerCovidStatusList = new ArrayList<>();
        spinnerCovidStatusList.add(0, getResources().getString(R.string.form_3_covid_status));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_1));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_2));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_3));
        spinnerCovidStatusList.add(getResources().getString(R.string.covid_status_4));

        //Current Status Spinner data
        spinnerCurrentStatusList = new ArrayList<>();
        // Starts with only the prompt. The COVID status branch of onItemSelected fills in the real
        // choices.
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));
        ArrayAdapter<String> residentSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                residentSpinnerList);

        ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerGenderList);
        ArrayAdapter<String> sariSymptomsAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerSariSymptomsList);
        ArrayAdapter<String> comorbidSymptomsAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerComorbidSymptomsList);
        ArrayAdapter<String> covidStatusAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerCovidStatusList);
        ArrayAdapter<String> currentStatusAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerCurrentStatusList);

        genderSpinner.setAdapter(genderSpinnerAdapter);
        sariSymptomsSpinner.setAdapter(sariSymptomsAdapter);
        coMoridSymptomsSpinner.setAdapter(comorbidSymptomsAdapter);
        covidStatusSpinner.setAdapter(covidStatusAdapter);
        currentStatusSpinner.setAdapter(currentStatusAdapter);
        residentSpinner.setAdapter(residentSpinnerAdapter);

        // The gender spinner gets no listener. Its value is only read during validation and when
        // the member is built.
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
    public void onClick(View v) {
        // The three form buttons follow the same pattern. The form must be complete first.
        // Abnormal readings then route through showSurveyorActionDialog, which later performs the
        // same action with the typed text. Otherwise the action runs at once with "NA" as the
        // action taken.
        switch (v.getId()) {
            case R.id.form_three_btn_add:
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString().trim(), v.getId());
                    } else {
                        // Appends the member and resets the form for the next one. run is called
                        // directly, so this happens on the UI thread.
                        AddFamilyMemberRunnable action = new AddFamilyMemberRunnable("NA", true);
                        action.run();
                    }
                }
                break;

            case R.id.form_three_btn_submit:
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), v.getId());
                    } else {
                        // No reset here, because a successful insert leaves this screen. Passing
                        // true to insertData lets a failed insert take this member back off the
                        // list.
                        AddFamilyMemberRunnable action = new AddFamilyMemberRunnable("NA", false);
                        action.run();

                        insertData(true);
                    }
                } else {
                    // An incomplete form on Submit offers to save only the members already listed.
                    // The format gets the current member number, the total and the saved count,
                    // for example 3, 5 and 2. OK then calls insertData(false).
                    showPartialRecordDialog(getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1, totalFamilyMembers, familyMembers.size()), false, "NA");
                }
                break;

            case R.id.form_three_btn_partial_submit:
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), v.getId());
                    } else {
                        // Even a complete form needs confirmation here. The member is appended
                        // only when OK is pressed in showPartialRecordDialog.
                        String dialogMsg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(dialogMsg, true, "NA");
                    }
                } else {
                    showPartialRecordDialog(getResources().getString(R.string.submit_dialog_incomplete_form, familyMembers.size() + 1, totalFamilyMembers, familyMembers.size()), false, "NA");
                }
                break;

            case R.id.sariSymptoms:
                // Both dialogs read and write the static symptom lists, so their ticks are visible
                // to isFormComplete and AddFamilyMemberRunnable.
                SARISymptomsDialog sariSymptomsDialog = new SARISymptomsDialog();
                sariSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");
                break;
            case R.id.comorbidSymptoms:
                CoMorbidSymptomsDialog comorbidSymptoms = new CoMorbidSymptomsDialog();
                comorbidSymptoms.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");
                break;
            case R.id.dischargedate:
                // calendar was captured in onCreateView, so the picker opens on that moment's date
                // rather than the current one.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the +1. There is no zero
                        // padding, so the fifth day of the third month appears as year-3-5.
                        etDischargeDate.setText(year + "-" + (month + 1) + "-" + day);
                    }
                }, year, month, day);
                // Caps selection at the current time, so future discharge dates cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On the last member (saved count equals total minus one), only Submit shows whether the
        // box is ticked or not. Otherwise the tick swaps Add for Partial submit, and unticking
        // swaps them back. For example, with a total of 3 and 2 saved, the box is hidden and only
        // Submit remains.
        if (isChecked) {
            if (familyMembers.size() == totalFamilyMembers - 1) {
                btnSubmit.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnPartialSubmit.setVisibility(View.GONE);
                partialSubmitCheckbox.setVisibility(View.GONE);
            } else {
                btnPartialSubmit.setVisibility(View.VISIBLE);
                partialSubmitCheckbox.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
            }
        } else {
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
        // Choices are matched by their label text, not by position, so each label string within a
        // spinner must be distinct.
        String selectedItem = view.getItems().get(position).toString();
        switch (view.getId()) {
            case R.id.resident_spinner:
                if (selectedItem.equals(getResources().getString(R.string.form_3_migrant))) {
                    // Only the migrant choice enables the migrated-from field. isFormComplete
                    // requires that field only when index 2 (migrant) is chosen.
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }
                break;
            case R.id.sari_symptoms_spinner:
                if (selectedItem.equals(getResources().getString(R.string.form_3_yes))) {
                    // Yes shows the tappable text that opens the symptom dialog. Any other choice
                    // hides it.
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
            case R.id.covid_status_spinner:
                // The current-status list is rebuilt from scratch on every COVID status choice,
                // with the prompt kept at index 0 so the index-0 rule still holds.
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
                    // This branch leaves the discharge date's visibility alone.
                    // setCurrentStatusAdapter below shows the date for this case.
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                } else if (selectedItem.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (position == 0) {
                    etDischargeDate.setVisibility(View.GONE);
                }
                // Installs the rebuilt list and picks a default current status based on the COVID
                // status index.
                setCurrentStatusAdapter();
                break;
            case R.id.current_status_spinner:
                // Only current_status_4 calls for a discharge date, and isFormComplete checks the
                // date only while the field is visible.
                if (selectedItem.equals(getResources().getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Walks the view tree recursively. Every view that is not an AppCompatEditText gets a listener
     * that hides the keyboard on touch and returns false, so the touch still reaches the view's
     * normal handling. The listener replaces any touch listener already set on that view.
     */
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
     * getCurrentFocus can return null when nothing has focus. The resulting NullPointerException
     * is caught and logged, and the keyboard is left as it is.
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

    private void requestPermission() {
        // Asks for fine location with request code 1. The grant or denial arrives later through
        // the activity.
        ActivityCompat.requestPermissions(requireActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Returns early without a grant. With a grant, it reads the last known location. A null
     * location, which the fused client returns when none is cached, leaves latitude and longitude
     * unchanged.
     */
    private void getLatLong() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        }
        client.getLastLocation()
                .addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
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
     * The last member is reached when the saved count equals total minus one. For example, with a
     * total of 4 and 3 saved, only Submit shows. Partial submit always starts hidden here, so its
     * visibility depends only on the checkbox after this.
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

    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Preselects a current status. COVID index 1 builds a list whose only real choice is
     * current_status_na, so index 1 is chosen. COVID index 3 builds a list holding only
     * current_status_4, so index 1 is chosen and the discharge date is shown, matching the rule in
     * the current-status branch. Any other index falls back to the prompt and hides the date.
     */
    private void setCurrentStatusAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(adapter);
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

    private void navigateToFragments() {
        Bundle bundle = new Bundle();
        Fragment fragment = null;
        // The region type comes from the fragment arguments through prepareAddRecordObject. It
        // decides which location form opens next and which location keys are passed on to it. An
        // unrecognised type leaves fragment null, and the screen does not change.
        switch (addRecord.getRegionType()) {
            case "rural":
                bundle.putString("district", addRecord.getDistrict());
                bundle.putString("rural_taluka", addRecord.getTaluka());
                bundle.putString("rural_PHC", addRecord.getPhc());
                bundle.putString("rural_sub_center", addRecord.getSc());
                bundle.putString("rural_village", addRecord.getVillage());
                bundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentRuralFormJson();
                break;
            case "semi-urban":
                bundle.putString("district", addRecord.getDistrict());
                bundle.putString("urban_no_key", addRecord.getMunicipalCouncil());
                bundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentUrbanFormJson();
                break;
            case "urban":
                bundle.putString("district", addRecord.getDistrict());
                bundle.putString("corp_corp", addRecord.getMunicipalCorporation());
                bundle.putString("corp_ward", addRecord.getWard());
                bundle.putString("others", addRecord.getOtherPlace());
                fragment = new FragmentCorporationFormJson();
                break;
            default:
                break;
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            // Insert the fragment by replacing any existing fragment
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Clears the entire back stack, so Back cannot return to this household's screens
            // after a save.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }
    }

    /**
     * Builds the record from the arguments and the member list, stores it, and on success opens
     * the location form for the next household. memberAppended tells whether the caller appended
     * the member on screen just before.
     */
    public void insertData(boolean memberAppended) {
        // Rebuilds the record from the arguments and the current list before every attempt, so a
        // retry after failure sends the corrected list.
        prepareAddRecordObject();

        progressDialog.show();

        boolean insertFlag = false;

        // The phase string chooses the store. "first" uses addRecord, and any other phase uses
        // addRecordSecond.
        if (operationMode.getPhase().equals("first")) {
            insertFlag = db.addRecord(addRecord);
        } else {
            insertFlag = db.addRecordSecond(addRecord);
        }
        if (insertFlag) {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_success), Toast.LENGTH_SHORT).show();
            // Navigates only after a successful insert. This fragment is replaced and its member
            // list goes with it.
            navigateToFragments();
        } else {
            progressDialog.hide();
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_failure), Toast.LENGTH_SHORT).show();
            // On a failed insert, a member appended for this submit is taken back off the list and
            // the fragment stays open, so the surveyor can press submit again.
            if (memberAppended)
                familyMembers.remove(familyMembers.size() - 1);
        }
    }

    public void prepareAddRecordObject() {
        // Values of the family head, region and timestamp are copied from the arguments without
        // defaults. Each optional location key below falls back to "NA" only when the key is
        // absent. A key that is present with a null value is copied as null.
        addRecord.setFamilyHeadName(bundle.getString("family_head_name"));
        addRecord.setFamilyHeadMobile(bundle.getString("family_head_mobile_num"));
        addRecord.setRegionType(bundle.getString("region_type"));
        addRecord.setDistrict(bundle.getString("district"));

        if (!bundle.containsKey("corp_corp")) {
            addRecord.setMunicipalCorporation("NA");
        } else {
            addRecord.setMunicipalCorporation(bundle.getString("corp_corp"));
        }

        if (!bundle.containsKey("corp_ward")) {
            addRecord.setWard("NA");
        } else {
            addRecord.setWard(bundle.getString("corp_ward"));
        }
        if (!bundle.containsKey("others")) {
            addRecord.setOtherPlace("NA");
        } else {
            addRecord.setOtherPlace(bundle.getString("others"));
        }
        if (!bundle.containsKey("urban_no_key")) {
            addRecord.setMunicipalCouncil("NA");
        } else {
            addRecord.setMunicipalCouncil(bundle.getString("urban_no_key"));
        }

        if (!bundle.containsKey("rural_taluka")) {
            addRecord.setTaluka("NA");
        } else {
            addRecord.setTaluka(bundle.getString("rural_taluka"));
        }

        if (!bundle.containsKey("rural_PHC")) {
            addRecord.setPhc("NA");
        } else {
            addRecord.setPhc(bundle.getString("rural_PHC"));
        }
        if (!bundle.containsKey("rural_village")) {
            addRecord.setVillage("NA");
        } else {
            addRecord.setVillage(bundle.getString("rural_village"));
        }
        if (!bundle.containsKey("rural_sub_center")) {
            addRecord.setSc("NA");
        } else {
            addRecord.setSc(bundle.getString("rural_sub_center"));
        }

        addRecord.setUniqueHouseKey(bundle.getString("unique_house_key"));
        addRecord.setLocationLatitude(latitude);
        addRecord.setLocationLongitude(longitude);
        addRecord.setSurveyDatetime(bundle.getString("survey_timestamp"));
        addRecord.setTotalFamilyMembers(String.valueOf(bundle.getInt("total_family_members")));
        addRecord.setSupervisorId(-1);

        // The flags are strings, not booleans. For example, a total of 5 with 3 members listed
        // stores "True" with "2" remaining, and 5 of 5 stores "False" with "0".
        if (familyMembers.size() != bundle.getInt("total_family_members")) {
            addRecord.setRecordIncompleted("True");
            int remainingFamilyMembers = bundle.getInt("total_family_members") - familyMembers.size();
            addRecord.setTotalFamilyMembersRemaining(String.valueOf(remainingFamilyMembers));
        } else {
            addRecord.setRecordIncompleted("False");
            addRecord.setTotalFamilyMembersRemaining("0");
        }
        // Hands over the fragment's own list reference after all the scalar fields are set.
        addRecord.setFamilyMembers(familyMembers);
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog with the view, so it cannot outlive the window it was created
        // for.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    public boolean isFormComplete() {
        // The checks run in on-screen order and stop at the first failure with its own toast, so
        // the surveyor sees one problem at a time. Any exception thrown along the way, such as a
        // failed number parse, shows a generic toast instead and counts as incomplete.
        try {
            if (TextUtils.isEmpty(memberName.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            }
            // Index 0 is the prompt label, so it counts as not chosen, just like an empty label.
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
            // Index 2 is the migrant entry in residentSpinnerList, the only choice that requires a
            // migrated-from place.
            if (residentSpinner.getSelectedIndex() == 2 && TextUtils.isEmpty(etMigrateFrom.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_9));
                return false;
            }
            if (TextUtils.isEmpty(temperatue.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_3));
                return false;
            }
            if (TextUtils.isEmpty(spo2Reading.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_4));
                return false;
            }
            // Readings that are not numbers, such as ".", throw here and count as incomplete.
            Double.valueOf(temperatue.getText().toString());
            Double.valueOf(spo2Reading.getText().toString());
            if (TextUtils.isEmpty(sariSymptomsSpinner.getItems().get(sariSymptomsSpinner.getSelectedIndex()).toString().trim()) || sariSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_12));
                return false;
            }
            // Index 1 is Yes. The joined labels are empty only when no symptom is ticked, or when
            // every ticked label is empty.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                String sariSymptoms = "";
                for (String symptom : selectedSARISymptoms) {
                    sariSymptoms += symptom;
                }
                if (sariSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }

            if (TextUtils.isEmpty(coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim()) || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            }
            // The same rule applies to comorbid symptoms: Yes requires at least one ticked choice.
            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String comorbidSymptomsStatus = "";
                for (String symptom : selectedComorbidSymptoms) {
                    comorbidSymptomsStatus += symptom;
                }
                if (comorbidSymptomsStatus.isEmpty()) {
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
            // Checked only while the date field is shown. Text equal to the discharge-date prompt
            // string counts as not picked.
            if (etDischargeDate.getVisibility() == View.VISIBLE)
                if (TextUtils.isEmpty(etDischargeDate.getText().toString().trim()) || etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))) {
                    showToast(getResources().getString(R.string.form_3_alert_14));
                    return false;
                }

        } catch (Exception e) {
            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Readings count as abnormal when the temperature is above 100.4 or SpO2 is below 95. For
     * example, 101 with 97 is abnormal, and exactly 100.4 with 95 is not. Callers run
     * isFormComplete first, so both values already parse. A parse failure would show the exception
     * message and return false.
     */
    public boolean isSurveyorActionDialogToBeShown() {
        String temperatureText = temperatue.getText().toString();
        String spo2Text = spo2Reading.getText().toString();
        Double temperatureValue, spo2Value;
        try {
            temperatureValue = Double.valueOf(temperatureText);
            spo2Value = Double.valueOf(spo2Text);
            if (temperatureValue > 100.4 || spo2Value < 95) {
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
     * Non-cancelable dialog asking what action the surveyor took for the named member. Submitting
     * performs the action tied to viewId, passing the typed text instead of "NA" into the member
     * record.
     */
    void showSurveyorActionDialog(String name, int viewId) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_spo2, null);
        TextView tv = view.findViewById(R.id.tv_temp_msg);
        String tvMsg = getResources().getString(R.string.temp_msg, name);
        tv.setText(tvMsg);
        EditText actionEditText = view.findViewById(R.id.et_action_taken);
        Button submitButton = view.findViewById(R.id.surveyor_action_button);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .create();
        actionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the submit button only while the action text is non-empty.
                if (!actionEditText.getText().toString().isEmpty())
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actionTaken = actionEditText.getText().toString();
                // Guards against an empty action even if the button was enabled by its layout
                // state.
                if (actionTaken.isEmpty())
                    return;
                switch (viewId) {
                    case R.id.form_three_btn_add:
                        AddFamilyMemberRunnable action = new AddFamilyMemberRunnable(actionTaken, true);
                        action.run();
                        break;
                    // For partial submit, this opens the confirmation dialog. The member is
                    // appended only if OK is pressed there, and the action text goes with it.
                    case R.id.form_three_btn_partial_submit:
                        String dialogMsg = getResources().getString(R.string.submit_dialog_msg, totalFamilyMembers, familyMembers.size() + 1);
                        showPartialRecordDialog(dialogMsg, true, actionTaken);
                        break;
                    case R.id.form_three_btn_submit:
                        new AddFamilyMemberRunnable(actionTaken, false).run();
                        insertData(true);
                        break;
                }
                // Closes this dialog after the chosen action starts, including after insertData
                // has already navigated away.
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * With formComplete true, OK appends the on-screen member with actionTaken and then inserts.
     * With false, OK saves only the members already listed. Cancel does nothing and keeps the
     * form.
     */
    void showPartialRecordDialog(String dialogMsg, boolean formComplete, String actionTaken) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.submit_dialog_title))
                .setMessage(dialogMsg)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (formComplete) {
                            AddFamilyMemberRunnable action = new AddFamilyMemberRunnable(actionTaken, false);
                            action.run();
                            insertData(true);
                        } else {
                            insertData(false);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Clears every input for the next member and rebuilds the symptom lists and flag arrays so the
     * dialogs reopen unticked. The label reads the list size after the append, so after the second
     * member it shows 3. Unticking the checkbox may fire onCheckedChanged, so setVisibleButtons
     * runs last to set the final layout.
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
        selectedComorbidSymptomsSaved = new boolean[]{
                false, false, false, false, false, false, false, false, false
        };
        selectedSARISymptonsSaved = new boolean[]{
                false, false, false, false, false, false, false, false, false
        };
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
     * Static nested so the fragment manager can recreate it. It uses the enclosing class's static
     * SARI list and flags instead of fragment state.
     */
    public static class SARISymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms));
            // Each toggle adds or removes the chosen label in the static list, so the list keeps
            // ticks in the order they were made. Removal drops the first equal label, and a label
            // not in the list is ignored.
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
            // OK only closes the dialog. The choices were already recorded as each item was
            // toggled.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Works the same way as the SARI dialog, but over the comorbid symptom array and its own
     * static list and flags.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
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
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }
    }

    /**
     * Called directly through run on the UI thread, never on another thread. It reads the current
     * widgets into a new FamilyMember, appends it to familyMembers, and clears the form only when
     * resetForm is true.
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
            String age = memberAge.getText().toString();
            String gender = genderSpinner.getItems().get(genderSpinner.getSelectedIndex()).toString();
            String temperature = temperatue.getText().toString();
            String spo2 = spo2Reading.getText().toString();
            String sariSymptomsStatus = "";
            // Each symptom is prefixed with a comma and space, so ticks A then B give ", A, B". No
            // symptoms give an empty string.
            for (String symptom : selectedSARISymptoms) {
                sariSymptomsStatus += (", " + symptom);
            }
            String comorbidSymptomsStatus = "";
            for (String symptom : selectedComorbidSymptoms) {
                comorbidSymptomsStatus += (", " + symptom);
            }
            String covidStatus = covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString();
            String currentStatus = currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString();
            String migrateFrom = "";
            // Index 2 is the migrant choice. For other choices, the migrated-from value is saved
            // as an empty string.
            boolean isMigrated = residentSpinner.getSelectedIndex() == 2;
            if (isMigrated)
                migrateFrom = etMigrateFrom.getText().toString();
            FamilyMember familyMember = new FamilyMember();
            familyMember.setMemberName(name);
            familyMember.setMemberAge(Double.valueOf(age));
            familyMember.setMemberGender(gender);
            if (isMigrated) {
                familyMember.setIsMigrated("True");
            } else {
                familyMember.setIsMigrated("False");
            }
            familyMember.setMigratedFrom(migrateFrom);
            familyMember.setMemberTemperature(Double.valueOf(temperature));
            // SpO2 is stored rounded, while the report flag below uses the raw value. For example,
            // 94.5 is stored as 95 but still sets the flag to "True".
            familyMember.setMemberSpO2Reading((int) Math.round(Double.valueOf(spo2)));
            // Uses the same thresholds as isSurveyorActionDialogToBeShown, so the flag is "True"
            // exactly when the surveyor action dialog would have been shown.
            if (Double.valueOf(temperature) > 100.4 || Double.valueOf(spo2) < 95)
                familyMember.setTemperatureSpo2ReportStatus("True");
            else
                familyMember.setTemperatureSpo2ReportStatus("False");
            // Index 1 is Yes on both symptom spinners.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                familyMember.setSariIliSymptomsStatus(true);
            } else {
                familyMember.setSariIliSymptomsStatus(false);
            }
            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                familyMember.setCovidMorbid("True");
            } else {
                familyMember.setCovidMorbid("False");
            }
            familyMember.setSariIliSymptoms(sariSymptomsStatus);
            familyMember.setCovidMorbidSymptoms(comorbidSymptomsStatus);
            familyMember.setCovidStatus(covidStatus);
            familyMember.setCurrentStatus(currentStatus);
            // A discharge date is read only while its field is visible. Otherwise a fixed date
            // string is stored.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                familyMember.setDischargeDate(etDischargeDate.getText().toString());
            } else {
                familyMember.setDischargeDate("2000-01-01");
            }
            familyMember.setSurveryerAction(actionTaken);
            // Appended before the reset, so resetForm's label and button layout already count this
            // member.
            familyMembers.add(familyMember);
            if (resetForm)
                resetForm();
        }
    }
}
