/*
 * Shows the location step of the semi-urban form: a district spinner and a council spinner filled
 * from stored location data, plus an optional "others" text. Both spinners put a hint entry at
 * index 0, so a real choice always has index 1 or above. When arguments are present, the saved
 * district, council and text are restored by name. Choosing a district rebuilds the council list.
 * Next checks both choices, packs them into a fresh Bundle, and opens FragmentTwo or the records
 * list depending on phase and mode. Prev either clears the whole back stack to a new record or
 * goes back normally.
 */
package gov.brivavex.covid.census.ui;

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
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.model.LocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FragmentUrbanFormJson extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = FragmentUrbanFormJson.class.getSimpleName();
    private MaterialSpinner districtSpinner;
    private MaterialSpinner councilSpinner;
    private AppCompatButton prev;
    private AppCompatButton next;
    /**
     * Both lists hold the hint at index 0 once their adapter is set, so list indices match spinner
     * positions.
     */
    List<String> districtList, councilList;
    /**
     * Maps district names to their location data. Its key set supplies the district list, and each
     * entry supplies that district's councils.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    private AppCompatEditText others;
    OperationMode operationMode;
    GetLocationData getLocationData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_urban_form, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        districtSpinner = view.findViewById(R.id.urban_spinner_one);
        councilSpinner = view.findViewById(R.id.urban_spinner_two);
        prev = view.findViewById(R.id.urban_btn_prev);
        next = view.findViewById(R.id.urban_btn_next);
        others = view.findViewById(R.id.urban_et_optional);
        others.setEnabled(true);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        districtList = new ArrayList<>();
        councilList = new ArrayList<>();
        districtSpinner.setOnItemSelectedListener(this);
        councilSpinner.setOnItemSelectedListener(this);
        // The councils are filled from the arguments or by a district choice, so a saved council
        // index may not fit the rebuilt spinner; the district is not restored either, so that it
        // always matches the councils.
        districtSpinner.setSaveEnabled(false);
        councilSpinner.setSaveEnabled(false);
        getLocationData = new GetLocationData(getActivity());
        operationMode = OperationMode.getInstance();
        // In the second phase the text field is hidden, but Next still reads its text, which is
        // empty unless restored.
        if (operationMode.getPhase().equals("second"))
            others.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.form_1_heading));
        //Set data to city and district spinner
        if (getLocationData.isLocationDataNull()) {
            // Without location data the spinners are left without adapters and the method stops
            // here.
            showToast(getActivity().getResources().getString(R.string.please_update_data));
            return;
        }
        // Arguments mean the user came back from a later step with earlier choices, so those
        // choices are put back by name rather than by index.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String SavedDistrict = bundle.getString("district");
            String SavedCouncil = bundle.getString("urban_no_key");
            String SavedOther = bundle.getString("others");
            datumHashMap = getLocationData.getDistrict(getActivity());
            districtList = new ArrayList<>(datumHashMap.keySet());
            if (districtList != null) {
                setDistrictAdapter();
                // A name no longer in the location data leaves the spinners at their hint.
                if (!districtList.contains(SavedDistrict)) return;
                // indexOf runs after the hint was inserted, so it already gives the spinner
                // position. For example, keys {B, A} become [hint, A, B], and a saved "B" selects
                // index 2.
                districtSpinner.setSelectedIndex(districtList.indexOf(SavedDistrict));
            }
            // Safe to look up here because the contains check above proved the name is a key.
            LocationData.Datum value = datumHashMap.get(SavedDistrict);
            councilList = value.getCouncilName();
            if (councilList != null) {
                // Sorting and inserting the hint act on a fresh list rather than on the one
                // getCouncilName returned.
                councilList = new ArrayList<>(councilList);
                setCouncilAdapter();
                if (!councilList.contains(SavedCouncil)) return;
                councilSpinner.setSelectedIndex(councilList.indexOf(SavedCouncil));
            }
            // Reached only when both saved names were found. Otherwise the early returns leave
            // "others" empty and the council at its hint.
            if (SavedOther != null && !SavedOther.isEmpty()) {
                others.setText(SavedOther);
                others.setEnabled(true);
            }
            next.setEnabled(true);
        } else {
            datumHashMap = getLocationData.getDistrict(getActivity());

            districtList = new ArrayList<>(datumHashMap.keySet());
            if (districtList != null) {
                setDistrictAdapter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.urban_btn_next:
                // A new Bundle is used, so values from any earlier arguments do not carry forward
                // except as re-read from the spinners.
                Bundle bundle = new Bundle();
                int districtIndex = districtSpinner.getSelectedIndex();
                int councilIndex = councilSpinner.getSelectedIndex();
                if (checkDataEntered()) {
                    // The region type is fixed here, since this form only serves semi-urban
                    // records.
                    bundle.putString("region_type", "semi-urban");
                    bundle.putString("district", districtSpinner.getItems().get(districtIndex).toString());
                    bundle.putString("urban_no_key", councilSpinner.getItems().get(councilIndex).toString());
                    if (others.getText() != null)
                        bundle.putString("others", others.getText().toString());
                    else
                        bundle.putString("others", "");
                    // The phase is checked first, so the first phase goes to FragmentTwo in any
                    // mode. The second phase goes to FragmentTwo offline and to the records list
                    // otherwise. Any other phase value does not navigate.
                    if (operationMode.getPhase().equals("first")) {
                        Fragment fragment = new FragmentTwo();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    } else if (operationMode.getPhase().equals("second") && operationMode.getMode().equals("offline")) {
                        Fragment fragment = new FragmentTwo();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    } else if (operationMode.getPhase().equals("second")) {

                        Fragment fragment = new SemiUrbanRecordsListFragment();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    }
                }
                break;
            case R.id.urban_btn_prev:
                // Arguments mean this screen was reached again from a later step. The whole back
                // stack is popped inclusively and a NewRecordFragment replaces the content, so
                // Back cannot return into the abandoned record.
                if (getArguments() != null) {
                    NewRecordFragment newRecordFragment = new NewRecordFragment();
                    requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, newRecordFragment)
                            .commit();
                } else {
                    // On a first visit a normal back press is enough.
                    requireActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        switch (view.getId()) {
            case R.id.urban_spinner_one:
                // position 0 is the hint entry
                if (position != 0) {
                    String district = view.getItems().get(position).toString();
                    if (datumHashMap != null) {
                        LocationData.Datum value = datumHashMap.get(district);
                        councilList = value.getCouncilName();
                        // A district with no councils gets a list holding only the hint. Next is
                        // then blocked by the council check.
                        councilList = councilList != null ? new ArrayList<>(councilList) : new ArrayList<String>();
                        setCouncilAdapter();
                    }
                }
        }
    }

    /**
     * The list is sorted in place before the hint goes in, so the hint always stays first.
     * Selecting index 0 leaves the spinner showing the hint.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0, getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(dataAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setCouncilAdapter() {
        // Same order as the district adapter: sort, then put the hint at index 0, then select it.
        Collections.sort(councilList);
        councilList.add(0, getResources().getString(R.string.form_1_option_2_dropdown_2));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, councilList);
        councilSpinner.setAdapter(dataAdapter);
        councilSpinner.setSelectedIndex(0);
    }

    /**
     * Checks the district before the council, so the message names the first missing choice. A
     * spinner or item list that is null gives the general alert instead.
     */
    private boolean checkDataEntered() {
        if (districtSpinner != null && councilSpinner != null && districtSpinner.getItems() != null && councilSpinner.getItems() != null) {
            int distIndex = districtSpinner.getSelectedIndex();
            int councilIndex = councilSpinner.getSelectedIndex();
            if (distIndex == 0) {
                showToast(getResources().getString(R.string.offline_urban_1));
                return false;
            } else if (councilIndex == 0) {
                showToast(getResources().getString(R.string.offline_urban_2));
                return false;
            }
        } else {
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
        return true;
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
