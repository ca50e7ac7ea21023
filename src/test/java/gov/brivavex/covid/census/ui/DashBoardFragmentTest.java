/*
 * Robolectric tests of the dashboard screen opened from the first-phase main activity. The first
 * test stores two households on the test server through the app's own Retrofit API and checks the
 * totals the dashboard shows. The second stops the server and checks the error path. The third
 * switches away from the dashboard while its request is still pending. Each test starts from
 * logIn, and the private helpers build the screen and the server data the tests rely on.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashBoardFragmentTest extends CensusTestSupport {

    /** J13: the dashboard shows the counts of the user's households stored on the server. */
    @Test
    public void dashboardCountsTheStoredHouseholds() throws IOException {
        SelectPhaseActivity selectPhase = logIn();
        // The header value is built from the token LoginActivity saved at login; send passes it
        // unchanged to addRecord for both households.
        String token = "Token " + selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0)
                .getString(LoginActivity.TOKEN, "");
        // Four members in two households: one has SARI symptoms and three do not, which matches
        // the 1 and 3 expected in symptoms_1 and symptoms_2 below.
        send(token, member(true, "False"), member(false, "True"));
        send(token, member(false, "True"), member(false, "True"));
        // The stored households are checked before any screen is opened, so a later failure points
        // at the dashboard rather than at the upload.
        assertEquals(2, server.households(7).size());

        MainActivity main = dashboard(selectPhase);
        // The counts appear only after the server answers, so the first one is polled; the rest
        // are read directly once it has arrived.
        await("counts", () -> text(main, R.id.total_records).equals("2"));
        assertEquals("4", text(main, R.id.total_co_morbids));
        assertEquals("1", text(main, R.id.symptoms_1));
        assertEquals("3", text(main, R.id.symptoms_2));
        assertEquals(string(R.string.dashboard_title), main.getTitle().toString());
    }

    /** J13: without the server the dashboard closes its progress dialog and says so. */
    @Test
    public void unreachableServerGivesFetchError() {
        SelectPhaseActivity selectPhase = logIn();
        // The server is stopped after login, so the session exists but the dashboard's request
        // fails; the progress dialog must then be closed, not left showing.
        server.stop();
        dashboard(selectPhase);
        awaitToast(R.string.corp_fetch_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J13: leaving the dashboard before the server answers, or before the request fails, crashes nothing. */
    @Test
    public void leavingBeforeTheAnswerIsSafe() {
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        // The first pass leaves while the server is up, so a real reply reaches a replaced
        // fragment; the second leaves after the server stops, so a failure arrives instead.
        openAndLeave(main);
        server.stop();
        openAndLeave(main);
        // Bulk update was opened last, so it must still be the fragment in content_frame after
        // both late answers.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BulkUpdateFragment);
    }

    /** Opens the dashboard and at once Bulk update, then runs the main looper while the answer comes in. */
    private static void openAndLeave(MainActivity main) {
        // Dashboard, then Bulk update, each transaction run at once, so the dashboard is already
        // replaced before its request can return.
        for (int item : new int[] {R.id.nav_dashboard, R.id.nav_bulk_update}) {
            MainActivity.navigationView.getMenu().performIdentifierAction(item, 0);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // The wait is a fixed two seconds rather than a condition, because nothing visible marks
        // the late answer; the looper keeps running meanwhile so it is delivered.
        long end = System.currentTimeMillis() + 2000;
        await("the dashboard's answer", () -> System.currentTimeMillis() > end);
    }

    /**
     * Enters the first phase from SelectPhaseActivity and taps the dashboard item in the drawer;
     * callers wait for its content themselves.
     */
    private MainActivity dashboard(SelectPhaseActivity selectPhase) {
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        drawerItem(R.id.nav_dashboard);
        return main;
    }

    /** Stores a household through the app's AddRecord call, as J5 would. */
    private static void send(String token, FamilyMember... members) throws IOException {
        // Only the region, district, member count and members are set; the count is derived from
        // the varargs, so two members give "2".
        AddRecord record = new AddRecord();
        record.setRegionType("urban");
        record.setDistrict("Northfield");
        record.setTotalFamilyMembers(String.valueOf(members.length));
        record.setFamilyMembers(Arrays.asList(members));
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The call runs synchronously on the test thread, so the household is stored before the
        // next step starts.
        assertEquals("Success", api.addRecord(token, record).execute().body().getStatus());
    }

    /**
     * Only the name, the SARI flag and the comorbid value are set; the comorbid value is passed as
     * the string "True" or "False" because setCovidMorbid takes a String here.
     */
    private static FamilyMember member(boolean sari, String comorbid) {
        FamilyMember member = new FamilyMember();
        member.setMemberName("Member");
        member.setSariIliSymptomsStatus(sari);
        member.setCovidMorbid(comorbid);
        return member;
    }

    /**
     * Gives an empty string while the view is not yet in the layout, so await can poll before the
     * dashboard has been inflated.
     */
    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
