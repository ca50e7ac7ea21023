/*
 * Hosts the second-phase add-record flow. It inflates a layout with a content frame, passes the
 * launching intent's extras on as fragment arguments, and places SecondPhaseFormTwoFragment in
 * that frame.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gov.brivavex.covid.census.R;

public class SecondPhaseAddRecord extends AppCompatActivity {

    private String regionType;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_phase_add_record);
        if (getIntent().getExtras() != null) {
            // When the intent has no extras, bundle stays null and the fragment is given null
            // arguments.
            bundle = getIntent().getExtras();
            regionType = bundle.getString("region_type");
        }
        Fragment fragment = new SecondPhaseFormTwoFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();

    }
}
