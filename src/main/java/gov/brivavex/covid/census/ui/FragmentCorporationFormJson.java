/*
 * Collects an urban location as three linked dropdowns (district, then corporation, then ward) and
 * passes the chosen names on to the next screen. District names come from the location data
 * loader, and each selection refills the dropdown below it from the matching location record.
 * Every dropdown list is sorted and then gets a prompt entry at position 0, so index 0 always
 * means "nothing chosen". When the fragment has arguments, their names are looked up in the
 * rebuilt lists to restore the earlier choices. The Next button checks all three choices, writes
 * them to a bundle and opens one of two screens depending on the phase and mode in the shared
 * OperationMode instance.
 */
package gov.brivavex.covid.census.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.GetLocationData;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.model.LocationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to its own buttons and spinners, using the view id to tell which one fired.
 */
public class FragmentCorporationFormJson extends Fragment implements
        View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    private static final String TAG = FragmentCorporationFormJson.class.getSimpleName();

    // Widgets
    private MaterialSpinner districtSpinner, corporationSpinner, wardSpinner;
    private AppCompatEditText others;
    private AppCompatButton next, prev;
    /**
     * Backing lists for the three spinners; each list is handed to its adapter, so position i in a
     * list is position i in its spinner.
     */
    private List<String> districtList, corporationList, wardList;

    // JSON Data
    GetLocationData getLocationData;
    /**
     * District records keyed by district name, loaded in onViewCreated.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    /**
     * Corporation records of the chosen district, keyed by name; if two share a name, the later
     * one replaces the earlier.
     */
    HashMap<String, LocationData.Mmcrop> corpHashMap;

    /**
     * Shared phase and mode settings that decide whether the optional text field is shown and
     * which screen Next opens.
     */
    OperationMode operationMode;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(
                R.layout.fragment_corporation_form,
                container, false
        );
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        districtSpinner = view.findViewById(R.id.corp_spinner_one);
        corporationSpinner = view.findViewById(R.id.corp_spinner_two);
        wardSpinner = view.findViewById(R.id.corp_spinner_three);
        prev = view.findViewById(R.id.corp_btn_prev);
        next = view.findViewById(R.id.corp_btn_next);
        others = view.findViewById(R.id.corp_et_optional);
        others.setEnabled(true);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        corporationSpinner.setOnItemSelectedListener(this);
        wardSpinner.setOnItemSelectedListener(this);
        // Corporations and wards are filled from the arguments or by a choice above them, so a
        // saved index may not fit the rebuilt spinners; the district is not restored either, so
        // that it always matches them.
        districtSpinner.setSaveEnabled(false);
        corporationSpinner.setSaveEnabled(false);
        wardSpinner.setSaveEnabled(false);
        districtList = new ArrayList<>();
        corporationList = new ArrayList<>();
        wardList = new ArrayList<>();
        corpHashMap = new HashMap<>();

        // Only built here; the data itself is read in onViewCreated.
        getLocationData = new GetLocationData(getActivity());

        operationMode = OperationMode.getInstance();
        // In the second phase the optional free-text field is hidden.
        if (operationMode.getPhase().equals("second")) {
            others.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        requireActivity().setTitle(getResources()
                .getString(R.string.form_1_heading));

        // Without location data no list can be filled, so the user is asked to update it and the
        // spinners stay empty.
        if (getLocationData.isLocationDataNull()) {
            showToast(getActivity()
                    .getResources()
                    .getString(R.string.please_update_data));
            return;
        }

        if (getArguments() != null) {

            Bundle bundle = getArguments();

            // Save Arguments in Variables
            String district = bundle.getString("district");
            // These keys are the same ones onClick writes for Next.
            String corp_corp = bundle.getString("corp_corp");
            String corp_ward = bundle.getString("corp_ward");
            String other = bundle.getString("others");

            /* Retrieving List of Districts,
            Corporations & Ward from JSON */

            datumHashMap = getLocationData.getDistrict(getActivity());
            districtList = new ArrayList<>(datumHashMap.keySet());
            if (districtList != null) {
                setDistrictAdapter();
                // Lists already hold the prompt at 0, so indexOf gives positions that match the
                // spinner items directly. A name no longer in the location data leaves this
                // spinner and those below it at their prompt.
                int districtIndex = districtList.indexOf(district);
                // A district name no longer in the location data leaves this spinner and those
                // below it at their prompt.
                if (districtIndex < 0) return;
                districtSpinner.setSelectedIndex(districtIndex);
            }

            // Retrieving List of Corporations
            LocationData.Datum data = datumHashMap.get(district);
            corpHashMap = new HashMap<>();
            // Reached only once the district name has been found in the list, so the lookup above
            // uses a name that appeared among the keys.
            for (LocationData.Mmcrop mmcrop : data.getMmcrop()) {
                corpHashMap.put(mmcrop.getMcropName(), mmcrop);
            }

            corporationList = new ArrayList<>(corpHashMap.keySet());
            if (corporationList != null) {
                setMCAdapter();
                // Same pattern as the district: a corporation missing from the list ends the
                // restore with wards left empty.
                int MCIndex = corporationList.indexOf(corp_corp);
                if (MCIndex < 0) return;
                corporationSpinner.setSelectedIndex(MCIndex);
            }

            // Retrieving List of Wards
            if (corpHashMap != null) {
                LocationData.Mmcrop corpData = corpHashMap.get(corp_corp);
                wardList = corpData.getWard();
                if (wardList != null) {
                    // Copied because setWardAdapter sorts the list and inserts the prompt; this
                    // way neither change touches the list getWard returned.
                    wardList = new ArrayList<>(wardList);
                    setWardAdapter();
                    int wardIndex = wardList.indexOf(corp_ward);
                    if (wardIndex < 0) return;
                    wardSpinner.setSelectedIndex(wardIndex);
                }
            }

            // Empty or missing text is not written into the field.
            if (other != null && !other.isEmpty()) {
                others.setText(other);
                others.setEnabled(true);
            }

            // Reached only when all three saved names were found, so every spinner shows a real
            // choice.
            next.setEnabled(true);

        } else {

            // Retrieving List of Districts from JSON
            datumHashMap = getLocationData.getDistrict(getActivity());
            districtList = new ArrayList<>(datumHashMap.keySet());
            if (districtList != null) {
                setDistrictAdapter();
            }

            // Without arguments only districts are loaded; the lower spinners wait for a district
            // choice.
            corporationSpinner.setSelectedIndex(0);
            wardSpinner.setSelectedIndex(0);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.corp_btn_prev:
                // With arguments, clear the back stack and return to NewRecordFragment
                if (getArguments() != null) {
                    NewRecordFragment fragment = new NewRecordFragment();
                    FragmentManager fragmentManager =
                            requireActivity().getSupportFragmentManager();
                    fragmentManager.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                } else {
                    requireActivity().onBackPressed();
                }
                break;

            case R.id.corp_btn_next:
                Bundle bundle = new Bundle();
                // Indexes are read before validation; checkDataEntered then makes sure none of
                // them is the prompt at 0.
                int dist_index = districtSpinner.getSelectedIndex();
                int corp_index = corporationSpinner.getSelectedIndex();
                int ward_index = wardSpinner.getSelectedIndex();

                if (checkDataEntered()) {
                    // Data Entered Correctly
                    bundle.putString("region_type", "urban");
                    bundle.putString("district",
                            districtSpinner.getItems().get(dist_index).toString());
                    bundle.putString("corp_corp",
                            corporationSpinner.getItems().get(corp_index).toString());
                    bundle.putString("corp_ward",
                            wardSpinner.getItems().get(ward_index).toString());

                    // The text is added even when the field is hidden in the second phase, so the
                    // key can hold an empty string.
                    if (others.getText() != null) {
                        bundle.putString("others", others.getText().toString());
                    }

                    // Opening Next Fragment
                    if (operationMode.getPhase().equals("first")) {
                        // If First Phase, switch fragment to FragmentTwo
                        Fragment fragmentTwo = new FragmentTwo();
                        fragmentTwo.setArguments(bundle);
                        // Added to the back stack under TAG so Back returns to this form.
                        requireActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.content_frame, fragmentTwo, TAG)
                                .addToBackStack(TAG)
                                .commit();

                    } else if (operationMode.getPhase().equals("second")) {

                        // Offline second-phase entry goes to the same form as the first phase; any
                        // other mode lists urban records instead. A phase other than "first" or
                        // "second" passes validation but opens nothing.
                        if (operationMode.getMode().equals("offline"))
                        {
                            // If Second Phase and Offline Mode, switch fragment to FragmentTwo
                            Fragment fragmentTwo = new FragmentTwo();
                            fragmentTwo.setArguments(bundle);
                            requireActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, fragmentTwo, TAG)
                                    .addToBackStack(TAG)
                                    .commit();

                        } else {
                            // Second Phase in any other mode

                            Fragment urbanList = new UrbanRecordsListFragment();
                            urbanList.setArguments(bundle);
                            requireActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, urbanList, TAG)
                                    .addToBackStack(TAG)
                                    .commit();
                        }

                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

        switch (view.getId()) {
            case R.id.corp_spinner_one:
                // District Spinner
                if (position != 0) {
                    String district_name = view.getItems().get(position).toString();

                    // Setting Corporation Spinner
                    if (datumHashMap != null) {
                        LocationData.Datum data = datumHashMap.get(district_name);
                        // A new district rebuilds the corporation map and empties the ward spinner
                        // at once, so a ward from the old district cannot stay selected. For
                        // example, district "A" then district "B" leaves wards showing only the
                        // prompt until a corporation of "B" is picked.
                        corpHashMap = new HashMap<>();
                        wardList = new ArrayList<>();
                        setWardAdapter();

                        for (LocationData.Mmcrop mmcrop : data.getMmcrop()) {
                            corpHashMap.put(mmcrop.getMcropName(), mmcrop);
                        }

                        corporationList = new ArrayList<>(corpHashMap.keySet());
                        if (corporationList != null) {
                            setMCAdapter();
                        }
                    }
                }
                break;

            case R.id.corp_spinner_two:
                // Corporation Spinner
                if (position != 0) {
                    String mc_name = view.getItems().get(position).toString();

                    // Setting Ward Spinner
                    if (corpHashMap != null) {
                        LocationData.Mmcrop data = corpHashMap.get(mc_name);
                        wardList = data.getWard();
                        // A corporation with no ward list gets an empty list, so the ward spinner
                        // shows only its prompt.
                        wardList = wardList != null ? new ArrayList<>(wardList) : new ArrayList<String>();
                        setWardAdapter();
                    }
                }
                break;

            case R.id.corp_spinner_three:
                // Ward Spinner
                if (position != 0) {
                    // Next is enabled only when all three spinners are past their prompt; a later
                    // change of district or corporation resets the ward to 0, but does not disable
                    // Next again.
                    if (districtSpinner.getSelectedIndex() != 0
                            && corporationSpinner.getSelectedIndex() != 0
                            && wardSpinner.getSelectedIndex() != 0) {
                        next.setEnabled(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void setDistrictAdapter() {
        // Sorting comes before the prompt is inserted so the prompt stays at index 0. For example,
        // ["Beta", "Alpha"] becomes [prompt, "Alpha", "Beta"], and indexOf("Beta") gives 2, the
        // matching spinner position.
        Collections.sort(districtList);
        districtList.add(0, getResources()
                .getString(R.string.form_1_option_1_dropdown_1));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, districtList);
        // The adapter wraps the same list object, so the list and the spinner stay aligned.
        districtSpinner.setAdapter(adapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setMCAdapter() {
        // Same sort-then-prompt steps as setDistrictAdapter, using the corporation prompt.
        Collections.sort(corporationList);
        corporationList.add(0, getResources()
                .getString(R.string.form_1_option_1_dropdown_2));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, corporationList);
        corporationSpinner.setAdapter(adapter);
        corporationSpinner.setSelectedIndex(0);
    }

    private void setWardAdapter() {
        // Same sort-then-prompt steps, using the ward prompt; called with an empty list, it leaves
        // the prompt as the only item.
        Collections.sort(wardList);
        wardList.add(0, getResources()
                .getString(R.string.form_1_option_1_dropdown_3));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, wardList);
        wardSpinner.setAdapter(adapter);
        wardSpinner.setSelectedIndex(0);
    }

    private boolean checkDataEntered() {
        // The first check catches spinners that were never set up or never got items, and shows a
        // general alert.
        if (districtSpinner == null || corporationSpinner == null || wardSpinner == null
                || districtSpinner.getItems() == null ||
                corporationSpinner.getItems() == null || wardSpinner.getItems() == null) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.form_1_alert),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Checks run from top to bottom, so only the highest unselected spinner is reported.
            // For example, with no district and no ward chosen, only the district message appears.
            if (districtSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_1));
                return false;
            } else if (corporationSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_2));
                return false;
            } else if (wardSpinner.getSelectedIndex() == 0) {
                showToast(getResources().getString(R.string.offline_corp_3));
                return false;
            }
        }
        return true;
    }
}
