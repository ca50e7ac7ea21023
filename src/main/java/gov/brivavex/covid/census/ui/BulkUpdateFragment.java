/*
 * Shows a group of radio choices for the kind of bulk update and, when the next button is tapped,
 * opens the matching form in the content frame. onCreateView wires the button to onClick. onClick
 * turns the checked button into its position among the group's children, and navigateToFragments
 * maps positions 0, 1 and 2 to the corporation, urban and rural forms, putting the replacement on
 * the back stack.
 */
package gov.brivavex.covid.census.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gov.brivavex.covid.census.R;

public class BulkUpdateFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = BulkUpdateFragment.class.getSimpleName();

    private RadioGroup radioButtonGroup;
    private AppCompatButton btnNext;

    /**
     * Holds the child position of the checked button, not its view id, so the order of buttons in
     * the layout decides which form opens; it stays -1 until a choice is made.
     */
    int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bulk_update, container, false);

        radioButtonGroup = view.findViewById(R.id.group_radio);

        btnNext = view.findViewById(R.id.btn_next_bulk_update);
        btnNext.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.menu_8));
    }

    @Override
    public void onClick(View v) {
        // The group reports -1 when no button is checked; then only a toast asks for a choice and
        // nothing navigates.
        if(radioButtonGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.new_record_select_option), Toast.LENGTH_LONG).show();
        }
        else {
            int selectedId = radioButtonGroup.getCheckedRadioButtonId();
            View radioButton = radioButtonGroup.findViewById(selectedId);
            // For example, checking the second button gives 1, which opens
            // UrbanBulkUpdateFragment.
            selectedIndex = radioButtonGroup.indexOfChild(radioButton);
            navigateToFragments();
        }
    }

    private void navigateToFragments() {
        Fragment fragment = null;
        switch (selectedIndex) {
            case 0:
                fragment = new CorporationBulkUpdateFragment();
                break;
            case 1:
                fragment = new UrbanBulkUpdateFragment();
                break;
            case 2:
                fragment = new RuralBulkUpdateFragment();
                break;
            // Any other position leaves fragment null, so no transaction is started.
            default:
                break;
        }

        if(fragment != null) {
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // Adding to the back stack lets the back button return to this chooser.
            transaction.addToBackStack(TAG);
            transaction.commit();
        }

    }

}
