/*
 * Hosts offline data entry. onCreate writes an "offline" flag into LoginActivity's preferences
 * file, sets the OperationMode singleton's mode to offline and, on first creation only, puts
 * NewRecordFragment in the content frame as the first back stack entry. Back at that first entry
 * opens a new LoginActivity and closes this one, while deeper entries pop normally. onDestroy
 * removes the flag again.
 */
package gov.brivavex.covid.census.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;

public class OfflineActivity extends AppCompatActivity {

    OperationMode operationMode;

    /**
     * Serves as both the key and the stored value of the flag.
     */
    public static final String OFFLINE = "offline";
    private static final String TAG = OfflineActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTheme);
        toolbar.setTitle(getResources().getString(R.string.dashboard_title));
        // commit writes synchronously, so the flag is on disk before any fragment starts.
        setOfflineMode();

        operationMode = OperationMode.getInstance();
        operationMode.setMode(OFFLINE);
        // A re-created activity gets its chooser and back stack back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        Fragment fragment = new NewRecordFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // Adding the chooser to the back stack makes the count 1 while it shows, which
        // onBackPressed relies on.
        ft.addToBackStack(TAG);
        ft.commit();

    }

    public void setOfflineMode() {
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(OFFLINE, OFFLINE);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // At the chooser, a new LoginActivity is started and this activity closes.
        if (fm.getBackStackEntryCount() <= 1) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Removes the offline flag that setOfflineMode put; any saved token and ids stay.
     */
    public void deleteMode(){
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(OFFLINE);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Also runs when the activity is re-created, and the following onCreate writes the flag
        // again.
        deleteMode();
        super.onDestroy();
    }
}
