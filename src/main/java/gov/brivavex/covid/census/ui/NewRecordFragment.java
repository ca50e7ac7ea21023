/*
 * Lets the user pick which form type a new record uses, then swaps the matching form fragment into
 * the hosting activity. onCreateView wires the submit button and turns off synchronize on the
 * shared OperationMode singleton. onViewCreated takes the title from the phase set earlier on that
 * singleton. On submit, the checked radio button's position in its group chooses the corporation,
 * urban or rural form, which replaces the content frame with a back stack entry.
 */
package gov.brivavex.covid.census.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;

public class NewRecordFragment extends Fragment implements View.OnClickListener {

    private RadioGroup radioButtonGroup;
    /**
     * Holds -1 until a submit succeeds; it is a position in the group, not a view id.
     */
    int selectedIndex = -1;
    private static final String TAG = NewRecordFragment.class.getSimpleName();
    OperationMode operationMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_record, container, false);

        AppCompatTextView submitButton = view.findViewById(R.id.submit);
        radioButtonGroup = view.findViewById(R.id.group_radio);
        submitButton.setOnClickListener(this);

        operationMode = OperationMode.getInstance();
        operationMode.setSynchronize(false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Phase "second" gets menu_9; any other value, including "first", gets menu_2.
        if (operationMode.getPhase().equals("second")) {
            requireActivity().setTitle(getResources().getString(R.string.menu_9));
        } else {
            requireActivity().setTitle(getResources().getString(R.string.menu_2));
        }
    }

    @Override
    public void onClick(View v) {
        int checkedRadioButtonId = radioButtonGroup.getCheckedRadioButtonId();
        // RadioGroup reports -1 when nothing is checked.
        if (checkedRadioButtonId == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.new_record_select_option), Toast.LENGTH_LONG).show();
        } else {
            RadioButton selectedRadioButton = radioButtonGroup.findViewById(checkedRadioButtonId);
            // The position comes from the layout's child order: the first child is 0 and gives the
            // corporation form, the third is 2 and gives the rural form.
            selectedIndex = radioButtonGroup.indexOfChild(selectedRadioButton);
            navigateToFragments();
        }
    }

    private void navigateToFragments() {

        Fragment formFragment;
        switch (selectedIndex) {
            case 0:
                formFragment = new FragmentCorporationFormJson();
                break;
            case 1:
                formFragment = new FragmentUrbanFormJson();
                break;
            case 2:
                formFragment = new FragmentRuralFormJson();
                break;
            // A position above 2 leaves formFragment null, and nothing happens.
            default:
                formFragment = null;
        }

        if (formFragment != null) {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, formFragment);
            // Kept on the back stack so back returns to this chooser; OfflineActivity counts these
            // entries.
            ft.addToBackStack(TAG);
            ft.commit();
        }
    }
}
