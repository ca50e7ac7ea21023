/*
 * Steps a surveyor through the members of one household record, one screen per member. Each screen
 * is prefilled from the stored detail record, edited, validated, turned into a FamilyMember and
 * appended to a list; after the last member the whole list is sent to the server inside the shared
 * new-phase record. onCreateView reads the arguments and both record singletons and resets the
 * static symptom selections, then onViewCreated builds the spinners and prefills the first member,
 * so setUpFormWithDetails depends on both having run. Next and Submit each pass through
 * isFormComplete and, when temperature or SpO2 is out of range, a dialog that demands the action
 * taken. Next then appends the member and resetForm moves to the following one, while Submit
 * appends and calls uploadData. The static selection lists and checked arrays are state shared
 * between the fragment and its two symptom dialogs, and the positions of spinner entries are
 * tested by index across validation, prefill and saving.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.DetailRecordResponseDataSingleton;
import gov.brivavex.covid.census.Utils.InternetChecker;
import gov.brivavex.covid.census.Utils.NewPhaseAddRecordSingleton;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.DetailRecordResponse;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;
import gov.brivavex.covid.census.ui.SecondPhaseMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;

/**
 * Listens to its own buttons, the two symptom links, the discharge-date field and five of the six
 * spinners; the gender spinner gets no listener because its choice changes no other field.
 */
public class SecondPhaseFormThreeFragment extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = SecondPhaseFormThreeFragment.class.getSimpleName();
    DBManager db;
    private Bundle bundle;
    private int recordId;
    private NewPhaseAddRecordSingleton newPhaseAddRecordSingleton;
    private DetailRecordResponseDataSingleton detailRecordResponseDataSingleton;

    /**
     * Members finished so far, in the order they were saved; its size decides whether Next or
     * Submit is shown, and on a failed upload its last entry is taken off again.
     */
    private List<FamilyMember> familyMembers = new ArrayList<>();
    AppCompatEditText memberName, memberAge, memberAadharNumber, temperatue, spo2Reading;
    private AppCompatEditText etMigrateFrom;
    MaterialSpinner genderSpinner, sariSymptomsSpinner, coMoridSymptomsSpinner, covidStatusSpinner, currentStatusSpinner, residentSpinner;
    AppCompatTextView sariSymptoms, covidMorbidStatus;
    AppCompatButton btnNext, btnSubmit;
    private TextView etDischargeDate;
    AppCompatTextView tvRecordInfo;
    int day, month, year;
    Calendar calendar;
    List<String> spinnerSariSymptomsList;
    List<String> spinnerComorbidSymptomsList;
    List<String> spinnerCurrentStatusList;
    List<String> residentSpinnerList;
    List<String> spinnerCovidStatusList;
    List<String> spinnerGenderList;

    InternetChecker internetChecker;
    ProgressDialog progressDialog;
    OperationMode operationMode;
    private String regionType;
    private int newTotalFamilyMembers;
    /**
     * Index into detailRecordFamilyMembers of the member on screen; resetForm advances it, and the
     * counter text shows it plus one.
     */
    private int currentFamilyMember = 0;
    /**
     * Stored members used to prefill the form; when there are fewer of them than
     * newTotalFamilyMembers, the later screens start blank for new members.
     */
    private List<DetailRecordResponse.DetailRecordFamilyMember> detailRecordFamilyMembers;

    /**
     * Last known position, left at 0.0 unless getLatLong receives a location;
     * prepareNewPhaseAddRecord sends whatever is held here.
     */
    double latitude;
    double longitude;

    private FusedLocationProviderClient client;

    /**
     * Static so the static dialog classes can reach them: the lists hold the chosen symptom
     * labels, and the arrays hold the checked state handed to the dialogs so they reopen with the
     * same items ticked. Both pairs are replaced in onCreateView and in resetForm.
     */
    static List<String> selectedSARISymptoms;
    static List<String> selectedComorbidSymptoms;
    static boolean[] selectedSARISymptonsSaved;
    static boolean[] selectedComorbidSymptomsSaved;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.second_phase_form_three_fragment, container, false);
        // Touch listeners that hide the keyboard are attached to the whole form before anything
        // else is wired.
        setupUI(root.findViewById(R.id.rl_form_container));

        initViews(root);
        bundle = getArguments();
        recordId = bundle.getInt("record_id");
        regionType = bundle.getString("region_type");
        // This count is overwritten below by the one in the add-record singleton, and that later
        // value is what the counter text and the buttons use.
        newTotalFamilyMembers = bundle.getInt("total_family_members");
        operationMode = OperationMode.getInstance();
        internetChecker = new InternetChecker();
        calendar = Calendar.getInstance();
        familyMembers = new ArrayList<>();

        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        sariSymptoms.setOnClickListener(this);
        covidMorbidStatus.setOnClickListener(this);

        // Fresh selections for each new view, since the static fields would otherwise keep the
        // previous screen's choices; setUpFormWithDetails later fills them for the first member.
        selectedSARISymptoms = new ArrayList<>();
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false};

        selectedComorbidSymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        db = new DBManager(getActivity());
        //location
        requestPermission();
        // The client has to exist before getLatLong, which uses it as soon as permission is found
        // granted.
        client = LocationServices.getFusedLocationProviderClient(requireActivity());
        getLatLong();

        newPhaseAddRecordSingleton = NewPhaseAddRecordSingleton.getInstance();

        detailRecordResponseDataSingleton = DetailRecordResponseDataSingleton.getInstance();
        detailRecordFamilyMembers = detailRecordResponseDataSingleton.getDetailRecordResponseData().getFamilyMembers();
        newTotalFamilyMembers = newPhaseAddRecordSingleton.getNewPhaseAddRecord().getTotalFamilyMembers();

        // Relies on newTotalFamilyMembers from the line above and on familyMembers still being
        // empty.
        setVisibleButtons();

        return root;
    }

    /**
     * Binds every field the other methods read; it runs before the arguments are read, so each
     * later step can assume the views exist.
     */
    public void initViews(View root) {
        memberName = root.findViewById(R.id.et_family_member_name);
        genderSpinner = root.findViewById(R.id.gender_spinner);
        memberAge = root.findViewById(R.id.et_family_member_age);
        temperatue = root.findViewById(R.id.et_temp_in_fahrenheit);
        spo2Reading = root.findViewById(R.id.et_spo2_reading);
        sariSymptoms = root.findViewById(R.id.sariSymptoms);
        covidMorbidStatus = root.findViewById(R.id.comorbidSymptoms);
        covidStatusSpinner = root.findViewById(R.id.covid_status_spinner);
        currentStatusSpinner = root.findViewById(R.id.current_status_spinner);
        sariSymptomsSpinner = root.findViewById(R.id.sari_symptoms_spinner);
        coMoridSymptomsSpinner = root.findViewById(R.id.comorbid_symptoms_spinner);
        residentSpinner = root.findViewById(R.id.resident_spinner);
        etMigrateFrom = root.findViewById(R.id.et_migrated_from);
        etDischargeDate = root.findViewById(R.id.dischargedate);
        btnNext = root.findViewById(R.id.btn_second_phase_next);
        btnSubmit = root.findViewById(R.id.btn_second_phase_submit);
        tvRecordInfo = root.findViewById(R.id.tv_record_info);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Not cancellable, so it stays up until an upload callback hides it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Each list starts with a hint at position 0, and other methods test positions: gender 1
        // to 3, resident 1 for resident and 2 for migrant, SARI and comorbid 1 for yes and 2 for
        // no, COVID status 1 to 5. Reordering entries here changes what validation, prefill and
        // saving mean.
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

        // Holds only the hint until a COVID status is chosen; onItemSelected and
        // setUpFormWithDetails replace it with the statuses that fit that choice.
        spinnerCurrentStatusList = new ArrayList<>();
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        residentSpinnerList = new ArrayList<>();
        residentSpinnerList.add(0, getResources().getString(R.string.form_3_resident_type));
        residentSpinnerList.add(getResources().getString(R.string.form_3_resident));
        residentSpinnerList.add(getResources().getString(R.string.form_3_migrant));

        ArrayAdapter residentSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, residentSpinnerList);
        ArrayAdapter genderSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerGenderList);
        ArrayAdapter sariSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerSariSymptomsList);
        ArrayAdapter coMorbidSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerComorbidSymptomsList);
        ArrayAdapter covidStatusSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCovidStatusList);
        ArrayAdapter currentStatusSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);

        genderSpinner.setAdapter(genderSpinnerAdapter);
        sariSymptomsSpinner.setAdapter(sariSpinnerAdapter);
        coMoridSymptomsSpinner.setAdapter(coMorbidSpinnerAdapter);
        covidStatusSpinner.setAdapter(covidStatusSpinnerAdapter);
        currentStatusSpinner.setAdapter(currentStatusSpinnerAdapter);
        residentSpinner.setAdapter(residentSpinnerAdapter);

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
        // Prefill runs last, after every adapter exists, because it selects entries by position
        // and rebuilds the current-status adapter.
        setUpFormWithDetails();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_second_phase_next:
                // Validation comes first; an incomplete form shows a toast and nothing is saved.
                if (isFormComplete()) {
                    // Out-of-range readings go through the dialog, which saves the member only
                    // after an action is typed; otherwise the action is recorded as NA.
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString().trim(), view.getId());
                    } else {
                        // run is called directly, so the member is appended and the form reset
                        // synchronously on this thread.
                        new AddFamilyMemberRunnable("NA", true).run();

                    }
                }
                break;
            case R.id.btn_second_phase_submit:
                if (isFormComplete()) {
                    if (isSurveyorActionDialogToBeShown()) {
                        showSurveyorActionDialog(memberName.getText().toString(), view.getId());
                    } else {
                        // Appends without resetting, so the last member stays on screen while
                        // uploading; uploadData then sends the list including this member.
                        new AddFamilyMemberRunnable("NA", false).run();

                        uploadData();
                    }
                }
                break;
            case R.id.sariSymptoms:
                // Both dialogs read and write the static selection fields rather than fields of
                // this fragment instance.
                SARISymptomsDialog sariSymptomsDialog = new SARISymptomsDialog();
                sariSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "sarisymptomsdialog");
                break;
            case R.id.comorbidSymptoms:
                CoMorbidSymptomsDialog coMorbidSymptomsDialog = new CoMorbidSymptomsDialog();
                coMorbidSymptomsDialog.show(requireActivity().getSupportFragmentManager(), "comorbidsymptomsdialog");
                break;
            case R.id.dischargedate:
                // The picker opens on the date captured when the view was created, which need not
                // be today.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, hence the plus one; parts are not
                        // zero-padded, so a single-digit month or day is written with one digit.
                        etDischargeDate.setText(year + "-" + (month + 1) + "-" + day);
                    }
                }, year, month, day);
                // Dates after the moment the picker opens cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner materialSpinner, int position, long l, Object o) {
        // Every decision below compares the shown label with string resources, so it follows the
        // strings of the current locale.
        String item = materialSpinner.getItems().get(position).toString();
        switch (materialSpinner.getId()) {
            case R.id.sari_symptoms_spinner:
                if (item.equals(getResources().getString(R.string.form_3_yes))) {
                    sariSymptoms.setVisibility(View.VISIBLE);
                } else {
                    sariSymptoms.setVisibility(View.GONE);
                }
                break;
            case R.id.comorbid_symptoms_spinner:
                if (item.equals(getResources().getString(R.string.form_3_yes))) {
                    covidMorbidStatus.setVisibility(View.VISIBLE);
                } else {
                    covidMorbidStatus.setVisibility(View.GONE);
                }
                break;
            case R.id.covid_status_spinner:
                // Each COVID status choice rebuilds the current-status options from scratch,
                // starting with the hint.
                spinnerCurrentStatusList = new ArrayList<>();
                spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

                // covid_status_3 is the one branch that leaves the discharge field alone;
                // setCurrentStatusAdapter then shows it, because that status sits at index 3.
                if (item.equals(getResources().getString(R.string.covid_status_1))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (item.equals(getResources().getString(R.string.covid_status_2))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_1));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_2));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_3));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (item.equals(getResources().getString(R.string.covid_status_3))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_4));
                } else if (item.equals(getResources().getString(R.string.covid_status_4))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_5));
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_6));
                    etDischargeDate.setVisibility(View.GONE);
                } else if (position == 0) {
                    etDischargeDate.setVisibility(View.GONE);
                } else if (item.equals(getResources().getString(R.string.covid_status_5))) {
                    spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
                    etDischargeDate.setVisibility(View.GONE);
                }
                // Rebinding the adapter discards whatever current status was chosen before.
                setCurrentStatusAdapter();
                break;
            case R.id.current_status_spinner:
                // current_status_4 is the single option added under covid_status_3, so the
                // discharge date is asked for only in that combination.
                if (item.equals(getResources().getString(R.string.current_status_4))) {
                    etDischargeDate.setVisibility(View.VISIBLE);
                } else {
                    etDischargeDate.setVisibility(View.GONE);
                }
                break;
            case R.id.resident_spinner:
                // Disabling keeps any origin already typed, but the saving code reads it only
                // while the migrant entry is chosen.
                if (item.equals(getResources().getString(R.string.form_3_migrant))) {
                    etMigrateFrom.setEnabled(true);
                } else {
                    etMigrateFrom.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Preselects the only option where there is just one: COVID index 1, 3 and 5 each add exactly
     * one status, so index 1 is chosen and, for 3, the discharge date is shown. Index 2 and 4
     * offer several statuses, so the hint stays selected and the surveyor must pick; for example
     * index 2 gives four entries and selection 0.
     */
    private void setCurrentStatusAdapter() {
        ArrayAdapter currentStatusSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusSpinnerAdapter);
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
     * Multi-choice list over the sari_symptoms array: each tick adds or removes the label in
     * selectedSARISymptoms, and the dialog writes the tick back into selectedSARISymptonsSaved,
     * which it received as its checked state.
     */
    public static class SARISymptomsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set the dialog title
            builder.setTitle(getResources().getString(R.string.form_3_option_sari_symptoms))
                    // Specify the list array, the items to be selected by default,
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(R.array.sari_symptoms, selectedSARISymptonsSaved,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    // Labels come from the same array resource that
                                    // setUpFormWithDetails matches stored symptoms against, so
                                    // both sides must keep using it.
                                    String[] array = getResources().getStringArray(R.array.sari_symptoms);

                                    // Labels are appended in the order they are ticked, so the
                                    // saved string follows tick order rather than list order.
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedSARISymptoms.add(array[which]);
                                    } else if (selectedSARISymptoms.contains(array[which])) {
                                        // Else, if the item is already in the array, remove it
                                        selectedSARISymptoms.remove(array[which]);
                                    }

                                }
                            }
                    )
                    // Set the action buttons
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // Nothing more to do on OK: each toggle was recorded when it happened, and
                        // the button closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }

    /**
     * Same mechanism as SARISymptomsDialog, working over the comorbid_symptoms array and the
     * comorbid static fields.
     */
    public static class CoMorbidSymptomsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set the dialog title
            builder.setTitle(getResources().getString(R.string.form_3_option_comorbid_symptoms))
                    // Specify the list array, the items to be selected by default,
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(R.array.comorbid_symptoms, selectedComorbidSymptomsSaved,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    String[] array = getResources().getStringArray(R.array.comorbid_symptoms);
                                    if (isChecked) {

                                        selectedComorbidSymptoms.add(array[which]);


                                    } else if (selectedComorbidSymptoms.contains(array[which])) {
                                        // Else, if the item is already in the array, remove it
                                        selectedComorbidSymptoms.remove(array[which]);
                                    }

                                }
                            }
                    )
                    // Set the action buttons
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }

    /**
     * Walks the view tree recursively so that touching anything other than an AppCompatEditText
     * hides the soft keyboard.
     */
    public void setupUI(View view) {
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());

                    // Returning false leaves the touch to the view's normal handling, so buttons
                    // and spinners still respond.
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
     * getCurrentFocus returns null when no view has focus; the resulting NullPointerException is
     * caught and logged instead of ending the app.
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
     * Asks for fine location with request code 1; the answer arrives asynchronously, so getLatLong
     * called right after may still find the permission missing.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]
                {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Reads the last known location once; without permission it asks again and leaves latitude and
     * longitude unchanged.
     */
    private void getLatLong() {
        //check condition
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //not granted request permission
            requestPermission();
        } else {

            //permission granted
            client.getLastLocation().addOnSuccessListener(requireActivity(), new OnSuccessListener<Location>() {
                // The last known location may be null when the device has none recorded, in which
                // case the coordinates stay as they are.
                @Override
                public void onSuccess(Location location) {
                    //check condition
                    if (location != null) {
                        //when location result is not null set latitude and longitude
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        Toast.makeText(getActivity(), getResources().getString(R.string.form_3_longitude_latitude)
                                + String.valueOf(latitude) + ", " + String.valueOf(longitude), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the progress dialog does not outlive the view it was created for.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    //validation done here
    public boolean isFormComplete() {
        // Checks the fields in on-screen order and stops at the first gap with a toast naming it;
        // any exception thrown inside is caught below and also counts as incomplete.
        try {
            if (TextUtils.isEmpty(memberName.getText().toString().trim())) {
                showToast(getResources().getString(R.string.form_3_alert_1));
                return false;
            }

            // Position 0 is the hint entry, so index 0 counts as not chosen even though its text
            // is not empty; the other spinner checks follow the same rule.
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

            // Index 2 is the migrant entry, the only case in which the origin becomes mandatory.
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

            // Index 1 means yes, and then at least one symptom must be ticked; the joined labels
            // come out empty only when no non-empty label was selected.
            if (sariSymptomsSpinner.getSelectedIndex() == 1) {
                String joinedSymptoms = "";
                Iterator symptoms = selectedSARISymptoms.iterator();

                while (symptoms.hasNext()) {
                    joinedSymptoms = joinedSymptoms + symptoms.next();
                }
                if (joinedSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_10));
                    return false;
                }
            }


            if (TextUtils.isEmpty(coMoridSymptomsSpinner.getItems().get(coMoridSymptomsSpinner.getSelectedIndex()).toString().trim()) || coMoridSymptomsSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_13));
                return false;
            }

            if (coMoridSymptomsSpinner.getSelectedIndex() == 1) {
                String joinedSymptoms = "";
                Iterator symptoms = selectedComorbidSymptoms.iterator();

                while (symptoms.hasNext()) {
                    joinedSymptoms = joinedSymptoms + symptoms.next();
                }
                if (joinedSymptoms.isEmpty()) {
                    showToast(getResources().getString(R.string.form_3_alert_11));
                    return false;
                }
            }

            if (TextUtils.isEmpty(covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString().trim()) || covidStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_5));
                return false;
            }

            // For COVID statuses with a single option, setCurrentStatusAdapter has already moved
            // this spinner to index 1, so the check passes without a manual choice.
            if (TextUtils.isEmpty(currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString().trim()) || currentStatusSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.form_3_alert_6));
                return false;
            }

            // The date is required only while the field is visible, which is the current_status_4
            // case.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                // The placeholder label counts as no date, just like an empty field.
                if (TextUtils.isEmpty(etDischargeDate.getText().toString().trim()) || etDischargeDate.getText().toString().trim().equals(getResources().getString(R.string.form_3_option_discharge_date))) {
                    showToast(getResources().getString(R.string.form_3_alert_14));
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            Toast.makeText(requireContext(), getResources().getString(R.string.form_1_alert), Toast.LENGTH_SHORT).show();
            Log.e(TAG, ex.getLocalizedMessage());
            return false;
        }

    }


    /**
     * Auth token saved in shared preferences, with an empty default when none is stored;
     * submitNewPhaseRecordToServer adds the "Token " prefix.
     */
    private String getToken() {
        return getActivity().getSharedPreferences("sharedPrefs", MODE_PRIVATE).getString("token", "");
    }

    /**
     * Prefills the form from stored member currentFamilyMember, which must be a valid index into
     * detailRecordFamilyMembers; resetForm checks this before calling again. Spinners are set by
     * matching stored text against the same string resources they display.
     */
    public void setUpFormWithDetails() {
        showToast(getResources().getString(R.string.check_member_details, currentFamilyMember + 1));
        DetailRecordResponse.DetailRecordFamilyMember familyMember = detailRecordFamilyMembers.get(currentFamilyMember);
        tvRecordInfo.setText(getString(R.string.form_3_option_1, currentFamilyMember + 1, newTotalFamilyMembers));
        memberName.setText(familyMember.getMemberName());
        memberAge.setText(String.valueOf(familyMember.getMemberAge()));

        etMigrateFrom.setText(familyMember.getMigratedFrom());
        temperatue.setText(String.valueOf(familyMember.getMemberTemperature()));
        spo2Reading.setText(String.valueOf(familyMember.getMemberSpO2Reading()));

        // A stored gender matching none of the three labels leaves the spinner on its current
        // entry, which is the hint after a reset.
        String gender = familyMember.getMemberGender();
        if (gender.equals(getResources().getString(R.string.form_3_option_4))) {
            genderSpinner.setSelectedIndex(1);
        } else if (gender.equals(getResources().getString(R.string.form_3_option_5))) {
            genderSpinner.setSelectedIndex(2);
        } else if (gender.equals(getResources().getString(R.string.transgender))) {
            genderSpinner.setSelectedIndex(3);
        }

        if (!familyMember.getIsMigrated()) {
            residentSpinner.setSelectedIndex(1);
            etMigrateFrom.setEnabled(false);
        } else {
            residentSpinner.setSelectedIndex(2);
            etMigrateFrom.setText(familyMember.getMigratedFrom());
            etMigrateFrom.setEnabled(true);
        }

        if (familyMember.getSariIliSymptomsStatus()) {
            sariSymptomsSpinner.setSelectedIndex(1);
            sariSymptoms.setVisibility(View.VISIBLE);

            if (!familyMember.getSariIliSymptoms().isEmpty()) {
                // stored values start with ", ", so the first split element is empty
                List<String> storedSymptoms = Arrays.asList(familyMember.getSariIliSymptoms().split("\\s*,\\s*"));

                // For example ", A, B" splits into "", "A" and "B", and i starts at 1; each label
                // found in the array both joins the selection list and ticks the same position in
                // the checked array, while labels not in the array are dropped.
                for (int i = 1; i < storedSymptoms.size(); i++) {
                    String[] symptomOptions = getResources().getStringArray(R.array.sari_symptoms);
                    for (int j = 0; j < symptomOptions.length; j++) {
                        if (storedSymptoms.get(i).equals(symptomOptions[j])) {
                            selectedSARISymptoms.add(symptomOptions[j]);
                            selectedSARISymptonsSaved[j] = true;
                        }
                    }
                }
            }


        } else {
            sariSymptomsSpinner.setSelectedIndex(2);
        }

        if (familyMember.getCovidMorbid()) {
            coMoridSymptomsSpinner.setSelectedIndex(1);
            covidMorbidStatus.setVisibility(View.VISIBLE);

            if (!familyMember.getCovidMorbidSymptoms().isEmpty()) {
                List<String> storedSymptoms = Arrays.asList(familyMember.getCovidMorbidSymptoms().split("\\s*,\\s*"));

                // Same parsing as for SARI symptoms, matched against the comorbid array.
                for (int i = 1; i < storedSymptoms.size(); i++) {
                    String[] symptomOptions = getResources().getStringArray(R.array.comorbid_symptoms);
                    for (int j = 0; j < symptomOptions.length; j++) {
                        if (storedSymptoms.get(i).equals(symptomOptions[j])) {
                            selectedComorbidSymptoms.add(symptomOptions[j]);
                            selectedComorbidSymptomsSaved[j] = true;
                        }
                    }
                }
            }


        } else {
            coMoridSymptomsSpinner.setSelectedIndex(2);
        }

        String covidStatus = familyMember.getCovidStatus();
        String currentStatus = familyMember.getCurrentStatus();

        // Rebuilt here to match the stored COVID status, mirroring the branches in onItemSelected,
        // so the stored current status can then be selected by position.
        spinnerCurrentStatusList = new ArrayList<>();
        spinnerCurrentStatusList.add(0, getResources().getString(R.string.form_3_current_status));

        if (covidStatus.equals(getResources().getString(R.string.covid_status_1))) {
            covidStatusSpinner.setSelectedIndex(1);
            spinnerCurrentStatusList.add(getResources().getString(R.string.current_status_na));
            etDischargeDate.setVisibility(View.GONE);
        }
        else if (covidStatus.equals(getResources().getString(R.string.covid_status_2))) {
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
            // An unrecognised stored COVID status falls back to the hint, so the form stays
            // incomplete until the surveyor picks a status.
            covidStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);

        }

        // The stored current status is passed along because statuses with several options need it
        // to pick the right position.
        setlastCurrentStatusAdapter(currentStatus);
    }

    /**
     * Binds the rebuilt list and selects the stored current status by position. Single-option
     * statuses (COVID index 1, 3, 5) take index 1; index 2 and 4 map the stored text, e.g.
     * current_status_3 under index 2 gives the list hint, 1, 2, 3 and index 3. Stored text
     * matching no option gets no explicit selection.
     */
    private void setlastCurrentStatusAdapter(String currentstatus) {
        ArrayAdapter currentStatusSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerCurrentStatusList);
        currentStatusSpinner.setAdapter(currentStatusSpinnerAdapter);


        if (covidStatusSpinner.getSelectedIndex() == 0) {
            currentStatusSpinner.setSelectedIndex(0);
            etDischargeDate.setVisibility(View.GONE);

        } else if (covidStatusSpinner.getSelectedIndex() == 1) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.GONE);
        } else if (covidStatusSpinner.getSelectedIndex() == 3) {
            // The only status under index 3 needs a discharge date, so the field is shown for the
            // surveyor to fill.
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.VISIBLE);
        } else if (covidStatusSpinner.getSelectedIndex() == 2) {
            if (currentstatus.equals(getResources().getString(R.string.current_status_1))) {
                currentStatusSpinner.setSelectedIndex(1);
            } else if (currentstatus.equals(getResources().getString(R.string.current_status_2))) {
                currentStatusSpinner.setSelectedIndex(2);
            } else if (currentstatus.equals(getResources().getString(R.string.current_status_3))) {
                currentStatusSpinner.setSelectedIndex(3);
            }
            etDischargeDate.setVisibility(View.GONE);
        }
        else if (covidStatusSpinner.getSelectedIndex() == 4) {
            if (currentstatus.equals(getResources().getString(R.string.current_status_5))) {
                currentStatusSpinner.setSelectedIndex(1);
            } else if (currentstatus.equals(getResources().getString(R.string.current_status_6))) {
                currentStatusSpinner.setSelectedIndex(2);
            }
            etDischargeDate.setVisibility(View.GONE);
        }
        else if (covidStatusSpinner.getSelectedIndex() == 5) {
            currentStatusSpinner.setSelectedIndex(1);
            etDischargeDate.setVisibility(View.GONE);
        }


    }


    /**
     * Same thresholds as the report flag set in AddFamilyMemberRunnable: temperature above 100.4
     * or SpO2 below 95, so 99.0 and 94 give true. Unparseable input shows the exception message
     * and returns false.
     */
    public boolean isSurveyorActionDialogToBeShown() {
        String temp = temperatue.getText().toString();
        String spo2 = spo2Reading.getText().toString();

        try {
            if ((Double.valueOf(temp) > 100.4) || (Double.valueOf(spo2) < 95)) {
                return true;
            }
        } catch (Exception e) {
            showToast(e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Builds a dialog that saves the member only once an action is typed; viewId decides whether
     * saving then continues like Next or like Submit.
     */
    void showSurveyorActionDialog(String memberName, int viewId) {

        View surveyorDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spo2, null);
        TextView tvSpo2Msg = surveyorDialog.findViewById(R.id.tv_temp_msg);
        tvSpo2Msg.setText(getResources().getString(R.string.temp_msg, memberName));
        EditText etActionTaken = surveyorDialog.findViewById(R.id.et_action_taken);
        Button surveyorActionButton = surveyorDialog.findViewById(R.id.surveyor_action_button);

        // Not cancellable, so back presses and outside touches do not close it; the action button
        // with text entered is the only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(surveyorDialog).setCancelable(false).create();

        // Enables the button only while the action field has text; its starting state comes from
        // the layout, so the click handler checks for empty text again.
        etActionTaken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!etActionTaken.getText().toString().isEmpty()) {
                    surveyorActionButton.setEnabled(true);

                } else {
                    surveyorActionButton.setEnabled(false);
                }
            }
        });

        surveyorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String actionTaken = etActionTaken.getText().toString();
                if (actionTaken.isEmpty()) {
                    return;
                }

                // Mirrors the non-dialog paths in onClick: Next appends and resets, Submit appends
                // and uploads.
                switch (viewId) {
                    case R.id.btn_second_phase_next:
                        new AddFamilyMemberRunnable(actionTaken, true).run();
                        break;
                    case R.id.btn_second_phase_submit:
                        new AddFamilyMemberRunnable(actionTaken, false).run();
                        uploadData();
                        break;
                }
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }


    /**
     * Turns the current form into a FamilyMember and appends it to familyMembers; the constructor
     * flag chooses whether resetForm then moves on to the next member. Callers invoke run
     * directly, so it executes on their thread and reads the views there.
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
            String temp = temperatue.getText().toString();
            String spo2 = spo2Reading.getText().toString();
            String sariSymptoms = "";
            String comorbids = "";
            // Position 2 of the resident spinner is the migrant entry.
            boolean isMigrated = residentSpinner.getSelectedIndex() == 2;
            String migratedFrom = "";
            String covidStatus = covidStatusSpinner.getItems().get(covidStatusSpinner.getSelectedIndex()).toString();
            String currentStatus = currentStatusSpinner.getItems().get(currentStatusSpinner.getSelectedIndex()).toString();

            // Each label is preceded by ", ", so selections A and B give ", A, B" and no selection
            // gives an empty string; setUpFormWithDetails relies on that leading separator when
            // parsing.
            Iterator symptoms = selectedSARISymptoms.iterator();
            while (symptoms.hasNext()) {
                sariSymptoms = sariSymptoms + ", " + symptoms.next();
            }

            symptoms = selectedComorbidSymptoms.iterator();
            while (symptoms.hasNext()) {
                comorbids = comorbids + ", " + symptoms.next();
            }

            if (isMigrated) {
                migratedFrom = etMigrateFrom.getText().toString();
            }


            FamilyMember familyMember = new FamilyMember();
            familyMember.setMemberName(name);
            familyMember.setMemberAge(Double.valueOf(age));
            familyMember.setMemberGender(gender);
            if (isMigrated) {
                familyMember.setIsMigrated("True");
            } else {
                familyMember.setIsMigrated("False");
            }

            familyMember.setMigratedFrom(migratedFrom);

            familyMember.setMemberTemperature(Double.valueOf(temp));
            // SpO2 is rounded to a whole number, while the flag below uses the unrounded value:
            // 94.6 is stored as 95 yet still flagged, since 94.6 is below 95.
            familyMember.setMemberSpO2Reading((int) Math.round(Double.valueOf(spo2)));
            if ((Double.valueOf(temp) > 100.4) || (Double.valueOf(spo2) < 95)) {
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
                familyMember.setCovidMorbid("True");
            } else {
                familyMember.setCovidMorbid("False");
            }

            familyMember.setSariIliSymptoms(sariSymptoms);
            familyMember.setCovidMorbidSymptoms(comorbids);
            familyMember.setCovidStatus(covidStatus);
            familyMember.setCurrentStatus(currentStatus);
            // A visible discharge field supplies the picked date; otherwise a fixed placeholder
            // date is sent.
            if (etDischargeDate.getVisibility() == View.VISIBLE) {
                familyMember.setDischargeDate(etDischargeDate.getText().toString());
            } else {
                familyMember.setDischargeDate("2000-01-01");
            }
            // NA when the readings were in range, otherwise the text typed in the surveyor dialog.
            familyMember.setSurveryerAction(actionTaken);

            familyMembers.add(familyMember);

            // Submit passes false, so the last member stays on screen while the upload runs.
            if (resetForm) {
                SecondPhaseFormThreeFragment.this.resetForm();
            }
        }
    }

    /**
     * Clears every field and selection for the next member, then advances currentFamilyMember and
     * prefills when the stored record has a member at that index; otherwise the blank form is for
     * a new member.
     */
    public void resetForm() {
        memberName.setText("");
        memberAge.setText("");
        genderSpinner.setSelectedIndex(0);
        this.residentSpinner.setSelectedIndex(0);
        this.etMigrateFrom.setText("");
        this.etMigrateFrom.setEnabled(false);
        this.temperatue.setText("");
        this.spo2Reading.setText("");
        this.sariSymptomsSpinner.setSelectedIndex(0);
        this.coMoridSymptomsSpinner.setSelectedIndex(0);
        // Replaced with new instances; the dialogs use whatever instances the static fields hold
        // when their callbacks run.
        selectedComorbidSymptoms = new ArrayList<>();
        selectedSARISymptoms = new ArrayList<>();
        selectedComorbidSymptomsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};
        selectedSARISymptonsSaved = new boolean[]{false, false, false, false, false, false, false, false, false};

        sariSymptoms.setVisibility(View.GONE);
        covidMorbidStatus.setVisibility(View.GONE);

        // Current status returns to the hint, while its options stay from the previous member
        // until a COVID status is chosen or prefill rebuilds them.
        covidStatusSpinner.setSelectedIndex(0);
        currentStatusSpinner.setSelectedIndex(0);
        etDischargeDate.setVisibility(View.GONE);

        // Advanced before setVisibleButtons, which depends on familyMembers.size(), already
        // increased by the runnable.
        currentFamilyMember++;
        tvRecordInfo.setText(getString(R.string.form_3_option_1, currentFamilyMember + 1, newTotalFamilyMembers));
        setVisibleButtons();

        if (currentFamilyMember < detailRecordFamilyMembers.size()) {
            setUpFormWithDetails();
        }
    }

    /**
     * Submit replaces Next when the member on screen is the last: with a total of 3 it appears
     * once two members are saved, since size 2 equals 3 minus 1. A total of 1 shows Submit from
     * the start.
     */
    public void setVisibleButtons() {
        if (familyMembers.size() == newTotalFamilyMembers - 1) {
            this.btnNext.setVisibility(View.GONE);
            this.btnSubmit.setVisibility(View.VISIBLE);
        } else {
            this.btnNext.setVisibility(View.VISIBLE);
            this.btnSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * The record is filled before the task starts, so the background call sends the current member
     * list and location.
     */
    public void uploadData() {

        prepareNewPhaseAddRecord();
        progressDialog.show();
        new SubmitNewPhaseRecordToServer().execute();

    }

    /**
     * Runs submitNewPhaseRecordToServer off the main thread; the Retrofit call inside is itself
     * asynchronous, so the task ends before the response arrives.
     */
    public class SubmitNewPhaseRecordToServer extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            submitNewPhaseRecordToServer();
            return null;
        }
    }


    public void submitNewPhaseRecordToServer() {
        // Dialog changes must happen on the main thread, so the call from the background task
        // posts them there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String newToken = "Token " + getToken();

        if (NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord() == null) {
            return;
        }

        Call<UpdatePartialRecordResponse> call = apiService.addNewPhaseAddRecord(newToken, NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord());
        // On Android, Retrofit delivers these callbacks on the main thread, so the toasts and the
        // activity switch can run directly.
        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                    }
                });

                // Only an HTTP success whose body reports the status "Success" counts; anything
                // else is handled like a network failure.
                if (response.isSuccessful()) {
                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        showToast(getResources().getString(R.string.data_updated_successfully));
                        // Opens the main second-phase screen and finishes the host activity, so
                        // going back does not return to the submitted form.
                        Intent intent = new Intent(getActivity(), SecondPhaseMainActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    } else {
                        // The member Submit appended is taken off again, so a retry sends it
                        // only once.
                        familyMembers.remove(familyMembers.size() - 1);
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    // Same removal when the server answers with an HTTP error.
                    familyMembers.remove(familyMembers.size() - 1);
                    showToast(getResources().getString(R.string.check_internet));
                }
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                    }
                });

                // Same removal when the request fails outright, for example with no connection.
                familyMembers.remove(familyMembers.size() - 1);
                showToast(getResources().getString(R.string.check_internet));

            }
        });
    }

    /**
     * Writes the saved members, the coordinates and the supervisor id into the record held by the
     * add-record singleton, which submitNewPhaseRecordToServer then sends.
     */
    public void prepareNewPhaseAddRecord() {

        NewPhaseAddRecord newPhaseAddRecord = newPhaseAddRecordSingleton.getNewPhaseAddRecord();

        newPhaseAddRecord.setFamilyMembers(familyMembers);
        newPhaseAddRecord.setLocationLatitude(latitude);
        newPhaseAddRecord.setLocationLongitude(longitude);
        newPhaseAddRecord.setSupervisorId(getSupervisorId());

    }

    /**
     * Supervisor id from shared preferences, or -1 when none is stored.
     */
    public int getSupervisorId() {
        return getActivity().getSharedPreferences("sharedPrefs", MODE_PRIVATE).getInt("supervisorId", -1);
    }

}
