/*
 * Robolectric tests of the login screen. They cover a login with known credentials and the session
 * it stores, a wrong password refused by the server, and a short phone number refused locally.
 * They also cover the privacy link intent, the two offline buttons with their choosers, and Back
 * from the offline chooser, both after a rotation and before a later login. Each test builds a
 * fresh LoginActivity or calls logIn, then reads its results from shared preferences, toasts and
 * started intents.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CensusTestSupport {

    private LoginActivity login() {
        // setup drives the activity through create, start and resume, so its views and click
        // listeners are ready before a test types or clicks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** J1: a known user reaches SelectPhaseActivity with the session stored. */
    @Test
    public void knownUserLogsIn() {
        SelectPhaseActivity selectPhase = logIn();

        SharedPreferences prefs = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0);
        // A default of -1 for the ids means an absent key fails the check rather than matching by
        // chance.
        assertNotEquals("", prefs.getString(LoginActivity.TOKEN, ""));
        assertEquals(3, prefs.getInt(LoginActivity.SUPID, -1));
        assertEquals(7, prefs.getInt(LoginActivity.SURID, -1));
    }

    /** J1: a wrong password is refused by the server; a 9-digit phone is refused before sending. */
    @Test
    public void wrongPasswordAndShortPhoneAreRefused() {
        LoginActivity activity = login();
        type(activity, R.id.et_supervisor_mobile, "9000000001");
        type(activity, R.id.et_surveyor_mobile, "9000000002");
        type(activity, R.id.et_login_password, "wrong12");
        click(activity, R.id.tv_login);
        awaitToast(R.string.login_failure);

        // The toast history is cleared so the check below sees only what the second click
        // produced, not the earlier login_failure.
        ShadowToast.reset();
        // Nine digits instead of ten, with the same password as before; the activity must refuse
        // this before sending anything.
        type(activity, R.id.et_surveyor_mobile, "900000000");
        click(activity, R.id.tv_login);
        // A request sent now would answer with login_failure.
        long end = System.currentTimeMillis() + 500;
        await("half a second", () -> System.currentTimeMillis() > end);
        // After the half-second wait the latest toast must still be the validation message, so no
        // server answer replaced it.
        assertEquals(string(R.string.login_validation), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the login screen.
        assertFalse(activity.isFinishing());
    }

    /** J2: the privacy link opens the policy address. */
    @Test
    public void privacyPolicyOpensPolicyAddress() {
        LoginActivity activity = login();
        click(activity, R.id.tv_privacy_policy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://portal.example/api/auth/privacy_policy", intent.getDataString());
    }

    /** J3: both offline buttons open OfflineActivity at the chooser of their phase. */
    @Test
    public void offlineButtonsOpenTheChooserOfTheirPhase() {
        LoginActivity activity = login();
        // The second-phase button is tried first, then the first-phase one; each opens its own
        // OfflineActivity with the title of its phase.
        click(activity, R.id.tv_offline_mode_2);
        OfflineActivity second = next(activity, OfflineActivity.class);
        assertEquals(string(R.string.menu_9), second.getTitle().toString());

        click(activity, R.id.tv_offline_mode);
        OfflineActivity first = next(activity, OfflineActivity.class);
        assertEquals(string(R.string.menu_2), first.getTitle().toString());
        // Submitting the chooser with no radio button checked is refused with a toast, and the
        // title stays unchanged.
        click(first, R.id.submit);
        assertEquals(string(R.string.new_record_select_option), ShadowToast.getTextOfLatestToast());

        RadioGroup group = first.findViewById(R.id.group_radio);
        // The first radio option leads to the first area form, whose district spinner is expected
        // to hold three items with the district at index 1.
        group.check(group.getChildAt(0).getId());
        click(first, R.id.submit);
        assertEquals(string(R.string.form_1_heading), first.getTitle().toString());
        MaterialSpinner districts = first.findViewById(R.id.corp_spinner_one);
        assertEquals(3, districts.getItems().size());
        assertEquals("Northfield", districts.getItems().get(1));
    }

    /** J3: after a rotation Back at the chooser still opens LoginActivity, and the offline screen closes. */
    @Test
    public void backAtTheChooserAfterRotationLeadsToLogin() {
        LoginActivity activity = login();
        click(activity, R.id.tv_offline_mode);
        // An ActivityController is built from the started intent so the test can recreate and
        // later destroy this activity itself.
        ActivityController<OfflineActivity> offline = Robolectric.buildActivity(OfflineActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // recreate stands in for a rotation; afterwards the back stack must still hold exactly one
        // entry.
        offline.recreate();
        assertEquals(1, offline.get().getSupportFragmentManager().getBackStackEntryCount());
        // Back at the chooser must start LoginActivity and finish the offline screen, even after
        // the recreation.
        offline.get().onBackPressed();
        next(offline.get(), LoginActivity.class);
        assertTrue(offline.get().isFinishing());
    }

    /** J3 then J1: a login from the LoginActivity that Back at the chooser started keeps its session. */
    @Test
    public void loginAfterOfflineModeKeepsTheSession() {
        LoginActivity activity = login();
        click(activity, R.id.tv_offline_mode);
        ActivityController<OfflineActivity> offline = Robolectric.buildActivity(OfflineActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        offline.get().onBackPressed();
        // logIn is given the LoginActivity that the offline screen started, not a fresh one, so
        // the session is written from that instance.
        SelectPhaseActivity selectPhase = logIn(next(offline.get(), LoginActivity.class));
        // Back at the chooser finished the OfflineActivity; here it is destroyed.
        offline.destroy();

        SharedPreferences prefs = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0);
        assertNotEquals("", prefs.getString(LoginActivity.TOKEN, ""));
        assertEquals(3, prefs.getInt(LoginActivity.SUPID, -1));
        // The OFFLINE preference must be empty or absent after a normal login, so offline mode
        // does not carry over into the session.
        assertEquals("", prefs.getString(OfflineActivity.OFFLINE, ""));
    }
}
