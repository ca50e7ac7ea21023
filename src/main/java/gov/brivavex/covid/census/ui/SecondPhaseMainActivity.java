package gov.brivavex.covid.census.ui;

import androidx.fragment.app.Fragment;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSurveyorRecordsFragment;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSynchronizeFragment;

/**
 * Second-phase main screen: MainActivity's drawer with the second-phase items. New record titles
 * itself menu_9 because the phase is "second".
 */
public class SecondPhaseMainActivity extends MainActivity {

    @Override
    int drawerMenu() {
        return R.menu.second_phase_drawer;
    }

    @Override
    Fragment fragmentFor(int itemId) {
        switch (itemId) {
            case R.id.nav_synchronize:
                return new SecondPhaseSynchronizeFragment();
            case R.id.nav_surveyor_records:
                return new SecondPhaseSurveyorRecordsFragment();
            default:
                return super.fragmentFor(itemId);
        }
    }
}
