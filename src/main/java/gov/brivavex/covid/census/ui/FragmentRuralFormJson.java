/*
 * Lets the user pick a rural location in five linked levels (district, taluka, PHC, sub center,
 * village) from location data read through GetLocationData, then hands the chosen names to the
 * next screen. Each spinner is backed by a list whose index 0 is a prompt, and the village list
 * also ends with an "other" entry that unlocks a free text field. Picking an item at one level
 * rebuilds the maps and lists of every level below it, and onViewCreated walks the same chain from
 * the top to restore a selection passed in the arguments. The Next button checks that every level
 * is chosen, packs the names into a Bundle under the same keys onViewCreated reads, and picks the
 * following fragment from the OperationMode phase and mode.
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
 * Listens to its own two buttons and to all five spinners; each callback tells them apart by the
 * view id.
 */
public class FragmentRuralFormJson extends Fragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener {

    /**
     * Used as both the transaction tag and the back stack name for the fragments opened from Next.
     */
    private static final String TAG = FragmentRuralFormJson.class.getSimpleName();
    private MaterialSpinner districtSpinner, talukaSpinner, phcSpinner,scSpinner,villageSpinner;
    private AppCompatButton prev,next;
    private AppCompatEditText others;
    /**
     * Items each spinner shows, with the prompt inserted at index 0, so a spinner index and a list
     * index always point at the same entry; villageList also carries the "other" entry as its last
     * item.
     */
    List<String> districtList,talukaList,phcList,scList,villageList;
    GetLocationData getLocationData;
    /**
     * Each map goes from display name to location node and is rebuilt from the children of the
     * item picked one level up. Because put replaces an equal key, two nodes with the same name
     * collapse into the last one read.
     */
    HashMap<String, LocationData.Datum> datumHashMap;
    HashMap<String, LocationData.TalukaData> talukaHashMap;
    HashMap<String, LocationData.PhcList> phcHashMap;
    HashMap<String, LocationData.SubCenterData> scHashMap;
    /**
     * Shared instance whose phase and mode decide whether the free text field is shown and which
     * screen Next opens.
     */
    OperationMode operationMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rural_form, container, false);
        // The views and the location data helper are set up here, before onViewCreated runs,
        // because onViewCreated reads getLocationData and the spinners.
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        districtSpinner = view.findViewById(R.id.rural_spinner_one);
        talukaSpinner = view.findViewById(R.id.rural_spinner_two);
        phcSpinner = view.findViewById(R.id.rural_spinner_three);
        scSpinner = view.findViewById(R.id.rural_spinner_four);
        villageSpinner = view.findViewById(R.id.rural_spinner_five);
        prev = view.findViewById(R.id.rural_btn_prev);
        next = view.findViewById(R.id.rural_btn_next);
        others = view.findViewById(R.id.rural_et_optional);
        others.setEnabled(false);

        prev.setOnClickListener(this);
        next.setOnClickListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        talukaSpinner.setOnItemSelectedListener(this);
        phcSpinner.setOnItemSelectedListener(this);
        scSpinner.setOnItemSelectedListener(this);
        villageSpinner.setOnItemSelectedListener(this);
        // The lower levels are filled from the arguments or by a choice above them, so a saved
        // index may not fit the rebuilt spinners; the district is not restored either, so that it
        // always matches them.
        districtSpinner.setSaveEnabled(false);
        talukaSpinner.setSaveEnabled(false);
        phcSpinner.setSaveEnabled(false);
        scSpinner.setSaveEnabled(false);
        villageSpinner.setSaveEnabled(false);

        // Phase and mode are read from this instance again in onClick, so both places see the same
        // values.
        operationMode = OperationMode.getInstance();
        getLocationData = new GetLocationData(getActivity());

        // In the second phase the free text field is hidden, which also makes checkDataEntered
        // skip its empty text check for the "other" village.
        if (operationMode.getPhase().equals("second")){
            others.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.form_1_heading));

        // Without location data no adapter is set and the arguments are ignored, so the form
        // cannot be filled in this state.
        if (getLocationData.isLocationDataNull()){
            showToast(getActivity().getResources().getString(R.string.please_update_data));
            return;
        }else {
            // The arguments hold names picked earlier, under the keys onClick writes. Each level
            // is rebuilt from the node chosen above it and then its saved name is selected, top
            // down, since a level's list can only be built once its parent is known.
            if (getArguments() != null){

                Bundle arguments = getArguments();
                String selectedDistrict = arguments.getString("district");
                String selectedTaluka = arguments.getString("rural_taluka");
                String selectedPHC = arguments.getString("rural_PHC");
                String selectedSC = arguments.getString("rural_sub_center");
                String selectedVillage = arguments.getString("rural_village");
                String otherVillage = arguments.getString("others");

                // Key set order is not defined, so the list is sorted inside setDistrictAdapter
                // before the prompt goes in.
                datumHashMap = getLocationData.getDistrict(getActivity());
                districtList = new ArrayList<>(datumHashMap.keySet());
                if (districtList != null){
                    setDistrictAdapter();
                    // The adapter setter resets the selection to 0, so the saved index is applied
                    // only after the adapter is set. indexOf runs after the prompt was inserted,
                    // so the index already includes that offset. A name no longer in the location
                    // data leaves this spinner and those below it at their prompt.
                    if (!districtList.contains(selectedDistrict)) return;
                    districtSpinner.setSelectedIndex(districtList.indexOf(selectedDistrict));
                }
                // The contains check above means this key was found, so the lookup returns the
                // saved district's node.
                LocationData.Datum datum = datumHashMap.get(selectedDistrict);
                talukaHashMap = new HashMap<>();
                for (LocationData.TalukaData talukas : datum.getTalukas()){
                    talukaHashMap.put(talukas.getTalukaName(),talukas);
                }
                talukaList = new ArrayList<>(talukaHashMap.keySet());
                if (talukaList != null){
                    setTalukaAdapter();
                    if (!talukaList.contains(selectedTaluka)) return;
                    talukaSpinner.setSelectedIndex(talukaList.indexOf(selectedTaluka));
                }
                LocationData.TalukaData talukaData = talukaHashMap.get(selectedTaluka);
                phcHashMap = new HashMap<>();
                for (LocationData.PhcList phc : talukaData.getPhcList()){
                    phcHashMap.put(phc.getPhcName(),phc);
                }
                phcList = new ArrayList<>(phcHashMap.keySet());
                if (phcList != null){
                    setPHCAdapter();
                    if (!phcList.contains(selectedPHC)) return;
                    phcSpinner.setSelectedIndex(phcList.indexOf(selectedPHC));
                }
                LocationData.PhcList phc = phcHashMap.get(selectedPHC);
                scHashMap = new HashMap<>();
                for (LocationData.SubCenterData sc : phc.getSubCenter()){
                    scHashMap.put(sc.getSubCenterName(),sc);
                }
                scList = new ArrayList<>(scHashMap.keySet());
                if (scList != null){
                    setSCAdapter();
                    if (!scList.contains(selectedSC)) return;
                    scSpinner.setSelectedIndex(scList.indexOf(selectedSC));
                }
                LocationData.SubCenterData sc = scHashMap.get(selectedSC);
                // The list is copied so that setVillageAdapter adds its prompt and "other" entry
                // to the copy, not to the list held by the sub center node.
                villageList = sc.getVillage();
                if (villageList != null){
                    villageList = new ArrayList<>(villageList);
                    setVillageAdapter();
                    if (!villageList.contains(selectedVillage)) return;
                    villageSpinner.setSelectedIndex(villageList.indexOf(selectedVillage));
                }
                // An empty, missing or "NA" value means a listed village was chosen; otherwise the
                // "other" entry is selected and the typed name goes back into the field. Example:
                // villages A and B give a list of prompt, A, B, other, so size 4 puts "other" at
                // index 3.
                if (otherVillage == null || otherVillage.isEmpty() || otherVillage.equals("NA")){
                    villageSpinner.setSelectedIndex(villageList.indexOf(selectedVillage));
                }else {
                    villageSpinner.setSelectedIndex(villageList.size()-1);
                    others.setText(otherVillage);
                    others.setEnabled(true);
                }
                // Reached only when all five levels were found and restored.
                next.setEnabled(true);
            }else {
                datumHashMap = getLocationData.getDistrict(getActivity());
                districtList = new ArrayList<>(datumHashMap.keySet());
                if (districtList != null){
                    setDistrictAdapter();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // With arguments, popping with a null name and POP_BACK_STACK_INCLUSIVE clears every
            // back stack entry, so NewRecordFragment replaces the content with nothing left to go
            // back to; without arguments this is an ordinary back step.
            case R.id.rural_btn_prev: {
                if (getArguments() != null){
                    NewRecordFragment fragment = new NewRecordFragment();
                    requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).commit();
                }else {
                    requireActivity().onBackPressed();
                }
                break;
            }
            case R.id.rural_btn_next:
                // Nothing is sent unless every level has a real entry chosen.
                if (checkDataEntered()){
                    Bundle bundle = new Bundle();
                    // These indices count the prompt at 0, which checkDataEntered has ruled out.
                    // The village may be the "other" label itself, in which case the typed name
                    // travels under "others".
                    int districtIndex = districtSpinner.getSelectedIndex();
                    int talukaIndex = talukaSpinner.getSelectedIndex();
                    int phcIndex = phcSpinner.getSelectedIndex();
                    int subCenterIndex = scSpinner.getSelectedIndex();
                    int villageIndex = villageSpinner.getSelectedIndex();

                    // The keys below match the ones onViewCreated reads, so this Bundle can later
                    // restore the same selection.
                    bundle.putString("region_type", "rural");
                    bundle.putString("district",districtSpinner.getItems().get(districtIndex).toString());
                    bundle.putString("rural_taluka",talukaSpinner.getItems().get(talukaIndex).toString());
                    bundle.putString("rural_PHC",phcSpinner.getItems().get(phcIndex).toString());
                    bundle.putString("rural_sub_center",scSpinner.getItems().get(subCenterIndex).toString());
                    bundle.putString("rural_village",villageSpinner.getItems().get(villageIndex).toString());
                    // getText can be null, so an empty string is sent instead, keeping the
                    // "others" key always present.
                    if (others.getText() != null){
                        bundle.putString("others",others.getText().toString());
                    } else {
                        bundle.putString("others","");
                    }

                    // The first phase, or the second phase while offline, opens FragmentTwo; the
                    // second phase in any other mode opens RuralRecordsListFragment; any other
                    // phase value does nothing. Each transaction goes onto the back stack under
                    // TAG so back returns to this form.
                    if (operationMode.getPhase().equals("first")){
                        Fragment fragment = new FragmentTwo();
                        fragment.setArguments(bundle);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                                TAG).addToBackStack(TAG).commit();
                    }else if (operationMode.getPhase().equals("second") && operationMode.getMode().equals("offline")){
                        Fragment fragment = new FragmentTwo();
                        fragment.setArguments(bundle);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                                TAG).addToBackStack(TAG).commit();
                    }else if (operationMode.getPhase().equals("second")){
                        Fragment fragment = new RuralRecordsListFragment();
                        fragment.setArguments(bundle);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,
                                TAG).addToBackStack(TAG).commit();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        String selectedDistrict,selectedTaluka,selectedPhc,selectedSubCenter;
        switch (view.getId()){
            case R.id.rural_spinner_one:
                // Position 0 is the prompt, so choosing it changes nothing and the lower levels
                // keep their current lists.
                if (position != 0){
                    selectedDistrict = view.getItems().get(position).toString();
                    if (datumHashMap != null){
                        LocationData.Datum datum = datumHashMap.get(selectedDistrict);
                        talukaHashMap = new HashMap<>();
                        // The three lower levels are emptied first, so until a taluka is picked
                        // the PHC and sub center spinners show only their prompt and the village
                        // spinner shows the prompt and the "other" entry.
                        phcList = new ArrayList<>();
                        scList = new ArrayList<>();
                        villageList = new ArrayList<>();
                        setPHCAdapter();
                        setVillageAdapter();
                        setSCAdapter();
                        for (LocationData.TalukaData talukas : datum.getTalukas()){
                            talukaHashMap.put(talukas.getTalukaName(),talukas);
                        }
                        talukaList = new ArrayList<>(talukaHashMap.keySet());
                        if (talukaList != null){
                            setTalukaAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_two:
                // Same pattern one level down: the sub center and village spinners are emptied
                // before the PHC list is built from the chosen taluka.
                if (position != 0){
                    selectedTaluka = view.getItems().get(position).toString();
                    if (talukaHashMap != null){
                        LocationData.TalukaData talukaData = talukaHashMap.get(selectedTaluka);
                        phcHashMap = new HashMap<>();
                        scList = new ArrayList<>();
                        villageList = new ArrayList<>();
                        setSCAdapter();
                        setVillageAdapter();
                        for (LocationData.PhcList phc : talukaData.getPhcList()){
                            phcHashMap.put(phc.getPhcName(),phc);
                        }
                        phcList = new ArrayList<>(phcHashMap.keySet());
                        if (phcList != null){
                            setPHCAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_three:
                // Choosing a PHC empties only the village spinner, then fills the sub center list
                // from that PHC.
                if (position != 0){
                    selectedPhc = view.getItems().get(position).toString();
                    if (phcHashMap != null){
                        LocationData.PhcList phc = phcHashMap.get(selectedPhc);
                        scHashMap = new HashMap<>();
                        villageList = new ArrayList<>();
                        setVillageAdapter();
                        for (LocationData.SubCenterData sc : phc.getSubCenter()){
                            scHashMap.put(sc.getSubCenterName(),sc);
                        }
                        scList = new ArrayList<>(scHashMap.keySet());
                        if (scList != null){
                            setSCAdapter();
                        }
                    }
                }
                break;
            case R.id.rural_spinner_four:
                if (position != 0){
                    selectedSubCenter = view.getItems().get(position).toString();
                    if (scHashMap != null){
                        LocationData.SubCenterData sc = scHashMap.get(selectedSubCenter);
                        villageList = sc.getVillage();
                        // A missing village list is treated as empty, so the spinner still gets
                        // two entries, the prompt and "other", and the free text path stays
                        // usable.
                        villageList = villageList != null ? new ArrayList<>(villageList) : new ArrayList<String>();
                        setVillageAdapter();
                    }
                }
                break;
            case R.id.rural_spinner_five:
                if (position != 0){
                    // The last entry is the "other" option, which unlocks free text input
                    if (position == villageList.size()-1){
                        others.setEnabled(true);
                    }else {
                        others.setEnabled(false);
                    }
                }
                break;
        }
    }

    /**
     * Sorting happens before the prompt is inserted so the prompt stays first; the prompt is added
     * to the field's own list, so the field and the spinner keep the same indices, and selection
     * returns to 0.
     */
    private void setDistrictAdapter() {
        Collections.sort(districtList);
        districtList.add(0,getResources().getString(R.string.form_1_option_1_dropdown_1));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, districtList);
        districtSpinner.setAdapter(districtAdapter);
        districtSpinner.setSelectedIndex(0);
    }

    private void setTalukaAdapter() {
        Collections.sort(talukaList);
        talukaList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_2));
        ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, talukaList);
        talukaSpinner.setAdapter(talukaAdapter);
        talukaSpinner.setSelectedIndex(0);
    }

    private void setPHCAdapter() {
        Collections.sort(phcList);
        phcList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_3));
        ArrayAdapter<String> phcAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, phcList);
        phcSpinner.setAdapter(phcAdapter);
        phcSpinner.setSelectedIndex(0);
    }

    /**
     * Unlike the three levels above, sub center names are not sorted, so they keep the key set
     * order of scHashMap.
     */
    private void setSCAdapter() {
        scList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_4));
        ArrayAdapter<String> scAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, scList);
        scSpinner.setAdapter(scAdapter);
        scSpinner.setSelectedIndex(0);
    }

    /**
     * Each call adds two entries, so it must receive a list that has neither yet; every caller
     * passes a newly created list. After it runs, the "other" entry is at villageList.size()-1.
     */
    public void setVillageAdapter() {
        villageList.add(0,getResources().getString(R.string.form_1_option_3_dropdown_5));
        villageList.add(getResources().getString(R.string.form_1_option_3_other));
        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, villageList);
        villageSpinner.setAdapter(villageAdapter);
        villageSpinner.setSelectedIndex(0);
    }

    /**
     * Checks levels from district down and reports only the first one still at its prompt, so the
     * message always names the highest missing choice.
     */
    private boolean checkDataEntered() {
        if (districtSpinner != null && talukaSpinner != null && phcSpinner != null && scSpinner != null && villageSpinner != null){
            if (districtSpinner.getItems() != null && talukaSpinner.getItems() != null && phcSpinner.getItems() != null
                    && scSpinner.getItems() != null && villageSpinner.getItems() != null){
                if (districtSpinner.getSelectedIndex() == 0){
                    showToast(getResources().getString(R.string.offline_rural_1));
                    return false;
                }else if (talukaSpinner.getSelectedIndex() == 0){
                    showToast(getResources().getString(R.string.offline_rural_2));
                    return false;
                }else if (phcSpinner.getSelectedIndex() == 0){
                    showToast(getResources().getString(R.string.offline_rural_3));
                    return false;
                }else if (scSpinner.getSelectedIndex() == 0){
                    showToast(getResources().getString(R.string.offline_rural_4));
                    return false;
                }else if (villageSpinner.getSelectedIndex() == 0){
                    showToast(getResources().getString(R.string.offline_rural_5));
                    return false;
                }else if (villageSpinner.getSelectedIndex() == villageList.size()-1){
                    if (others.getVisibility() == View.VISIBLE && others.getText().toString().isEmpty()){
                        showToast(getResources().getString(R.string.offline_rural_5));
                        return false;
                    }
                }
            }else {
                showToast(getResources().getString(R.string.form_1_alert));
                return false;
            }
        } else{
            showToast(getResources().getString(R.string.form_1_alert));
            return false;
        }
        return true;
    }

    /**
     * All messages from this form go through here as short toasts on the hosting activity.
     */
    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

}
