/*
 * Hosts the first-phase screens in content_frame, under a toolbar and a side drawer. onCreate
 * wires the toolbar and the drawer toggle, inflates the menu that drawerMenu returns and, on a
 * fresh start, selects item 0. A drawer choice either starts the location-data download or clears
 * the back stack and shows the fragment that fragmentFor returns. Logout also wipes the shared
 * preferences and restarts at LoginActivity. drawerMenu and fragmentFor are package-private hooks,
 * so a subclass can swap the items and screens while keeping this flow.
 */
package gov.brivavex.covid.census.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.Constants;
import gov.brivavex.covid.census.model.LocationData;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First-phase main screen: a navigation drawer over app_bar_main. Item 0 is New record, shown on
 * start. The fragments reach the drawer and the toolbar through the static fields.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it holds the view of whichever instance ran onCreate last; a recreated activity
     * overwrites it.
     */
    public static NavigationView navigationView;
    public static Toolbar toolbar;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTheme);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon in the toolbar; syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(drawerMenu());
        navigationView.setNavigationItemSelectedListener(this);
        // Only on a fresh start: after recreation the FragmentManager restores the shown fragment,
        // and selecting item 0 again would replace it with New record.
        if (savedInstanceState == null) {
            MenuItem newRecord = navigationView.getMenu().getItem(0);
            newRecord.setChecked(true);
            // Called directly because setChecked alone fires no selection listener.
            onNavigationItemSelected(newRecord);
        }
    }

    int drawerMenu() {
        return R.menu.activity_main_drawer;
    }

    /**
     * The screen each drawer item opens; New record for any item not named here.
     */
    Fragment fragmentFor(int itemId) {
        switch (itemId) {
            case R.id.nav_synchronize:
                return new SynchronizeFragment();
            case R.id.nav_partial_records:
                return new PartialRecordFragment();
            case R.id.nav_surveyor_records:
                return new SurveyorRecordsFragment();
            case R.id.nav_bulk_update:
                return new BulkUpdateFragment();
            case R.id.nav_dashboard:
                return new DashBoardFragment();
            case R.id.nav_logout:
                return new LogoutFragment();
            default:
                return new NewRecordFragment();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closes the drawer for every item, including update location, which returns before any
        // screen change.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_update_location) {
            updateLocationData();
            // Returning false leaves the item unhighlighted, since no screen is opened for it.
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every back stack entry, so the new screen becomes the
        // first one and Back from it reaches the exit dialog.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous; the fragment appears once the main looper runs the transaction.
        fm.beginTransaction().replace(R.id.content_frame, fragmentFor(item.getItemId())).commit();
        // The logout fragment is committed first; logout then clears the session and finishes this
        // activity.
        if (item.getItemId() == R.id.nav_logout) {
            logout();
        }
        return true;
    }

    /**
     * Ends the session as LoginActivity.deleteToken does and opens LoginActivity as a new task.
     */
    private void logout() {
        SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        // Clears every key in the file, not only the token; commit writes synchronously, before
        // LoginActivity starts.
        sharedPreferences.edit().clear().commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back from the login
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the server's location data where GetLocationData looks first, in the LocationData
     * folder of the app data directory.
     */
    private void updateLocationData() {
        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        apiService.getLocationData().enqueue(new Callback<LocationData>() {
            @Override
            public void onResponse(Call<LocationData> call, Response<LocationData> response) {
                // Needs both a body and the exact status "Success"; an error code gives a null
                // body and ends in the check-internet toast.
                if (response.body() != null && "Success".equals(response.body().getStatus())) {
                    File folder = new File(getApplicationInfo().dataDir + "/LocationData/");
                    folder.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(new File(folder, Constants.LOCATION_DATA_FILE_NAME))) {
                        // Writes the parsed object back out with Gson rather than the raw reply,
                        // so only the keys LocationData maps are saved.
                        out.write(new Gson().toJson(response.body()).getBytes(StandardCharsets.UTF_8));
                        showToast(getString(R.string.location_data_updated));
                        // Skips the failure toast; an IOException falls through to it.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                showToast(getString(R.string.check_internet));
            }

            @Override
            public void onFailure(Call<LocationData> call, Throwable t) {
                showToast(getString(R.string.check_internet));
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back closes the drawer, then steps back through the screens; on the first screen it asks
     * before leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Not cancelable, so only the buttons close it; Cancel's null listener simply
            // dismisses it.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exit_confirm_msg))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> finish())
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }
    }
}
