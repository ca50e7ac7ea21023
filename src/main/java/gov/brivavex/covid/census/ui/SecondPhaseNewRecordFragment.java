/*
 * A fragment holding only a radio group reference, a selection index starting at -1, and a log
 * tag.
 */
package gov.brivavex.covid.census.ui;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

public class SecondPhaseNewRecordFragment extends Fragment {


    private RadioGroup radioButtonGroup;

    int selectedIndex = -1;

    private static final String TAG = SecondPhaseMainActivity.class.getSimpleName();
}
