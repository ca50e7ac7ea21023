/*
 * Robolectric tests of the two main activities reached from SelectPhaseActivity. They cover the
 * phase buttons and their exit prompt, the title each drawer item sets, logout, and the
 * location-data update with the server up or stopped. The helpers open a phase after logIn and tap
 * a drawer item, then wait for its progress dialog to close. Others read the latest dialog's
 * message or the corporation form's district list; the last one needs New record to be the shown
 * screen.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CensusTestSupport {

    /** Logs in and presses a phase button of SelectPhaseActivity. */
    private <T extends Activity> T open(int button, Class<T> type) {
        // Each call logs in again, so every opened activity comes from its own
        // SelectPhaseActivity.
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, button);
        return next(selectPhase, type);
    }

    private static String dialogMessage() {
        // Reads the platform's standard message view of the latest dialog; that dialog must be one
        // with a message, or the cast or the lookup fails.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a drawer item and returns the title its screen sets, once its server calls are done. */
    private static String tap(MainActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction sends the tap through the drawer's listener;
        // executePendingTransactions then puts the new fragment in place, so its title is already
        // set.
        drawer.getMenu().performIdentifierAction(item, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The title is read right after the transaction and before the wait, so whatever happens
        // while the screen loads cannot change the value returned.
        String title = activity.getTitle().toString();
        // The wait ends once no dialog has been shown or the latest one is closed, so screens
        // without a progress dialog pass at once.
        await("screen of drawer item " + item, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
        return title;
    }

    /** Opens the corporation area form from New record and returns its district names. */
    private static List<?> corporationDistricts(MainActivity activity) {
        RadioGroup group = activity.findViewById(R.id.group_radio);
        // The first radio option of New record is the corporation form, whose first spinner lists
        // the districts.
        group.check(group.getChildAt(0).getId());
        click(activity, R.id.submit);
        MaterialSpinner districts = activity.findViewById(R.id.corp_spinner_one);
        return districts.getItems();
    }

    /** J4: each phase button opens its main activity at New record; back asks before leaving. */
    @Test
    public void phaseButtonsOpenTheirMainActivity() {
        SelectPhaseActivity selectPhase = logIn();
        // Back on SelectPhaseActivity asks for confirmation instead of leaving; the dialog is
        // dismissed so the next dialog check sees a new one.
        selectPhase.onBackPressed();
        assertEquals(string(R.string.exit_confirm_msg), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        MainActivity first = open(R.id.btn_first_phase, MainActivity.class);
        assertEquals(string(R.string.menu_2), first.getTitle().toString());
        NavigationView drawer = first.findViewById(R.id.nav_view);
        // New record is the first drawer item and must already be checked when the activity opens.
        assertTrue(drawer.getMenu().getItem(0).isChecked());
        first.onBackPressed();
        assertEquals(string(R.string.exit_confirm_msg), dialogMessage());

        SecondPhaseMainActivity second = open(R.id.btn_second_phase, SecondPhaseMainActivity.class);
        assertEquals(string(R.string.menu_9), second.getTitle().toString());
    }

    /** J4: every drawer item of both main activities opens its screen, which loads without error. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity first = open(R.id.btn_first_phase, MainActivity.class);
        // Six first-phase items are tapped, then four second-phase ones; the same ids give
        // different titles per phase, for example nav_synchronize gives menu_3 here and menu_10 in
        // the second phase.
        assertEquals(string(R.string.menu_3), tap(first, R.id.nav_synchronize));
        assertEquals(string(R.string.menu_5), tap(first, R.id.nav_partial_records));
        assertEquals(string(R.string.menu_7), tap(first, R.id.nav_surveyor_records));
        assertEquals(string(R.string.menu_8), tap(first, R.id.nav_bulk_update));
        assertEquals(string(R.string.dashboard_title), tap(first, R.id.nav_dashboard));
        assertEquals(string(R.string.menu_2), tap(first, R.id.nav_new_record));

        // SecondPhaseMainActivity is held as a MainActivity, which compiles only because it
        // extends it, so tap serves both phases.
        MainActivity second = open(R.id.btn_second_phase, SecondPhaseMainActivity.class);
        assertEquals(string(R.string.menu_10), tap(second, R.id.nav_synchronize));
        assertEquals(string(R.string.menu_11), tap(second, R.id.nav_surveyor_records));
        assertEquals(string(R.string.dashboard_title), tap(second, R.id.nav_dashboard));
        assertEquals(string(R.string.menu_9), tap(second, R.id.nav_new_record));
    }

    /** J14: Logout clears the session and opens LoginActivity as a new task. */
    @Test
    public void logoutClearsSessionAndOpensLogin() {
        MainActivity main = open(R.id.btn_first_phase, MainActivity.class);
        tap(main, R.id.nav_logout);

        // Logout must remove every key from the preferences, not only the token.
        assertTrue(main.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getAll().isEmpty());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, so the new LoginActivity starts a fresh task with
        // the old activities cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(main.isFinishing());
    }

    /** J19: the server's location data replaces the bundled districts in the area forms. */
    @Test
    public void updateLocationDataFeedsTheAreaForms() {
        MainActivity main = open(R.id.btn_first_phase, MainActivity.class);
        // The server's location data is fetched here; the districts checked below tell whether the
        // form then used it or the bundled data.
        tap(main, R.id.nav_update_location);
        awaitToast(R.string.location_data_updated);

        List<?> districts = corporationDistricts(main);
        // Westbrook must come from the server data, and Southvale, which the next test finds in
        // the bundled data, must be gone.
        assertTrue(districts.contains("Westbrook"));
        assertFalse(districts.contains("Southvale"));
    }

    /** J19: with the server unreachable, check_internet is shown and the bundled districts stay. */
    @Test
    public void updateLocationDataWithoutServerKeepsBundledData() {
        MainActivity main = open(R.id.btn_first_phase, MainActivity.class);
        // The server stops after login, so the session exists but the update request fails.
        server.stop();
        tap(main, R.id.nav_update_location);
        awaitToast(R.string.check_internet);

        // Southvale comes from the bundled data, which stays in use after the failed update.
        assertTrue(corporationDistricts(main).contains("Southvale"));
    }
}
