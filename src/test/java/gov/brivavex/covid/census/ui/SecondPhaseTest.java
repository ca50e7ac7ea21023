/*
 * Robolectric tests drive the second-phase survey screens end to end against the census server
 * from CensusTestSupport. Each test logs in, seeds first-phase or second-phase households through
 * the API, and opens SecondPhaseMainActivity. It then walks the area form, the household lists,
 * forms two and three, the offline synchronize list or the surveyor records list, and reads back
 * what the server stored. The fields api and token are set in start and read by every seeding
 * helper, so start must run first. online and storeToken change the network and the stored token
 * mid-test to reach the error paths.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.NewPhaseAddRecordSingleton;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.model.NewPhaseUpdateRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseAddRecord;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseFormTwoFragment;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSurveyorRecordFormTwoFragment;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSynchronizeFragment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondPhaseTest extends CensusTestSupport {

    /**
     * The seeded council households, the area spinner choice and the municipal_council assertions
     * all use this value, so they must match exactly.
     */
    private static final String COUNCIL = "Northfield Council";
    /**
     * District, taluka, PHC, sub-centre and village, in the order seed's five-entry branch stores
     * them and the rural area form's five spinners are chosen; the last entry is compared with the
     * stored village.
     */
    private static final String[] VILLAGE = {"Northfield", "Northfield Taluka", "Northfield PHC",
            "Northfield Sub-centre", "Ashby"};

    /**
     * Both fields stay null until start runs; seed and seedSecondPhase call the API with them
     * directly.
     */
    private ApiService api;
    private String token;

    /** Logs in, seeds first-phase households through AddRecord and opens the second phase. */
    private SecondPhaseMainActivity start(String... councilHeads) throws IOException {
        SelectPhaseActivity selectPhase = logIn();
        api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // The stored login token gets the "Token " prefix used as the header value;
        // surveyorRecordsWithoutToken strips that same prefix to store the token back.
        token = "Token " + selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0)
                .getString(LoginActivity.TOKEN, "");
        // Heads are seeded in call order, so the first name given is the first entry of
        // server.households(7) that later tests read.
        for (String head : councilHeads) {
            seed(head, "semi-urban", "Northfield", COUNCIL);
        }
        // The second-phase button is pressed only after seeding, so the lists it leads to already
        // hold these households.
        click(selectPhase, R.id.btn_second_phase);
        return next(selectPhase, SecondPhaseMainActivity.class);
    }

    /** A first-phase household of one member, stored on the server; returns its id. */
    private int seed(String head, String region, String... place) throws IOException {
        AddRecord record = new AddRecord();
        record.setRegionType(region);
        record.setDistrict(place[0]);
        // Two entries mean a council household (district, council). Any other count is read as the
        // five-part rural path, so fewer than five entries throw on the missing index.
        if (place.length == 2) {
            record.setMunicipalCouncil(place[1]);
        } else {
            record.setTaluka(place[1]);
            record.setPhc(place[2]);
            record.setSc(place[3]);
            record.setVillage(place[4]);
        }
        record.setFamilyHeadName(head);
        record.setFamilyHeadMobile("9812345678");
        // The key is numbered one past the current count. With start and one head, the first
        // household gets "3/7/1", which the synchronize test later expects on the linked record.
        record.setUniqueHouseKey("3/7/" + (server.households(7).size() + 1));
        record.setTotalFamilyMembers("1");
        record.setFamilyMembers(Collections.singletonList(member(head)));
        // execute() runs the call synchronously, and a non-Success status fails the test here,
        // before any id is looked up.
        assertEquals("Success", api.addRecord(token, record).execute().body().getStatus());
        List<JsonObject> households = server.households(7);
        // The id comes from the last listed household, which is the one just added as long as the
        // server lists households in insertion order.
        return households.get(households.size() - 1).get("id").getAsInt();
    }

    /**
     * Builds one adult member with normal readings and no symptoms. Gender and status text come
     * from the app's string resources, so they match what the app's spinners offer.
     */
    private static FamilyMember member(String name) {
        FamilyMember m = new FamilyMember();
        m.setMemberName(name);
        m.setMemberGender(string(R.string.form_3_option_4));
        m.setMemberAge(40.0);
        m.setIsMigrated("False");
        m.setMigratedFrom("");
        m.setMemberTemperature(98.6);
        m.setMemberSpO2Reading(98);
        m.setTemperatureSpo2ReportStatus("False");
        m.setSariIliSymptomsStatus(false);
        m.setSariIliSymptoms("");
        m.setCovidMorbid("False");
        m.setCovidMorbidSymptoms("");
        m.setCovidStatus(string(R.string.covid_status_1));
        m.setCurrentStatus(string(R.string.current_status_na));
        m.setDischargeDate("2000-01-01");
        m.setSurveryerAction("NA");
        return m;
    }

    /**
     * Screens are swapped inside content_frame, so this returns whichever screen the activity
     * currently shows.
     */
    private static Fragment shown(SecondPhaseMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void drawer(SecondPhaseMainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu item is triggered as a tap would trigger it; idle then lets the resulting
        // screen change run before the caller inspects it.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Selects an entry as a user would: the spinner changes and the screen's listener hears it. */
    private static void select(Activity activity, Object screen, int spinnerId, int index) {
        MaterialSpinner spinner = activity.findViewById(spinnerId);
        spinner.setSelectedIndex(index);
        // The screen is cast to the spinner listener and called directly, with position and id
        // both equal to the index. A screen that does not implement the listener throws
        // ClassCastException here.
        MaterialSpinner.OnItemSelectedListener listener = (MaterialSpinner.OnItemSelectedListener) screen;
        listener.onItemSelected(spinner, index, index, spinner.getItems().get(index));
    }

    /** Chooses the named entries in the area form's spinners and goes on to the list. */
    private static void area(SecondPhaseMainActivity main, int option, int next, int[] spinners,
            String... names) {
        RadioGroup group = main.findViewById(R.id.group_radio);
        group.check(group.getChildAt(option).getId());
        click(main, R.id.submit);
        Fragment form = shown(main);
        for (int i = 0; i < spinners.length; i++) {
            MaterialSpinner spinner = main.findViewById(spinners[i]);
            // Each name is looked up among its spinner's items. A name that is missing gives index
            // -1, and the get(-1) inside select throws.
            select(main, form, spinners[i], spinner.getItems().indexOf(names[i]));
        }
        click(main, next);
    }

    /** Waits for the listed households and returns the list. */
    private static RecyclerView rows(SecondPhaseMainActivity main, int recyclerId, int count) {
        RecyclerView list = main.findViewById(recyclerId);
        // Polls until the adapter reports exactly count rows, so a stale list with a different
        // count keeps the wait going.
        await(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView creates no child views until measured and laid out. The fixed 1000x2000
        // layout gives getChildAt real rows, and it is enough for the few short rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String rowText(RecyclerView list, int row) {
        // The row number is a laid-out child index, not an adapter position; the two agree here
        // only because the short lists are never scrolled.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_family_head_name)).getText().toString();
    }

    /** Taps a listed first-phase household; form two shows it once GetDetailRecord answers. */
    private static SecondPhaseAddRecord open(SecondPhaseMainActivity main, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        SecondPhaseAddRecord add = next(main, SecondPhaseAddRecord.class);
        TextView houseKey = add.findViewById(R.id.et_unique_key);
        // A non-empty house key is the sign that the detail request has answered and filled the
        // form.
        await("GetDetailRecord", () -> houseKey.getText().length() > 0);
        return add;
    }

    private static SecondPhaseMainActivity submitted(SecondPhaseAddRecord add) {
        click(add, R.id.btn_second_phase_submit);
        // Submitting finishes SecondPhaseAddRecord, so the wait ends when it is finishing and the
        // activity it opened next is returned.
        await("NewPhaseAddRecord", add::isFinishing);
        return next(add, SecondPhaseMainActivity.class);
    }

    /** Fills the member form on screen with Kiran Rao, a resident child without symptoms. */
    private static void kiranRao(Activity activity, Fragment form) {
        type(activity, R.id.et_family_member_name, "Kiran Rao");
        type(activity, R.id.et_family_member_age, "9");
        type(activity, R.id.et_temp_in_fahrenheit, "98.4");
        type(activity, R.id.et_spo2_reading, "99");
        // The spinner positions are passed as raw indexes, so reordering entries in those spinners
        // changes what this fills in.
        select(activity, form, R.id.gender_spinner, 2);
        select(activity, form, R.id.resident_spinner, 1);
        select(activity, form, R.id.sari_symptoms_spinner, 2);
        select(activity, form, R.id.comorbid_symptoms_spinner, 2);
        select(activity, form, R.id.covid_status_spinner, 1);
    }

    /** Points the app at a closed port, as a lost connection does, or back at the census server. */
    private void online(boolean up) {
        // Port 1 on loopback normally has no listener, so requests made while down fail at once
        // with a connection error rather than waiting for a timeout.
        System.setProperty("census.base.url", "http://127.0.0.1:" + (up ? server.getPort() : 1) + "/");
    }

    /** Taps a listed first-phase household and sends forms two and three as prefilled. */
    private static SecondPhaseMainActivity addFromRow(SecondPhaseMainActivity main, RecyclerView list,
            int row) {
        SecondPhaseAddRecord add = open(main, list, row);
        // Form two is left unchanged, so the household goes on with the values prefilled from
        // phase one.
        click(add, R.id.form_two_btn_next);
        return submitted(add);
    }

    /** J15: a council household, found by search, then a rural one, get second-phase records. */
    @Test
    public void newSecondPhaseHouseholdsFromCouncilAndRuralLists() throws IOException {
        // Two council households are seeded before the activity opens, and a rural one after it,
        // so the rural list must fetch fresh data.
        SecondPhaseMainActivity main = start("Asha Rao", "Bina Das");
        int asha = server.households(7).get(0).get("id").getAsInt();
        int ashby = seed("Chetan", "rural", VILLAGE);
        assertEquals(string(R.string.menu_9), main.getTitle().toString());

        area(main, 1, R.id.urban_btn_next, new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two},
                "Northfield", COUNCIL);
        assertEquals(string(R.string.option_1), main.getTitle().toString());
        // Both council households show before the search narrows the list.
        rows(main, R.id.urban_records_recycler, 2);
        // The lowercase query still finds the capitalised head name, so the list filter ignores
        // case.
        type(main, R.id.search_edit_text, "asha");
        RecyclerView list = rows(main, R.id.urban_records_recycler, 1);
        assertEquals("Family Head Name: Asha Rao", rowText(list, 0));
        // main is replaced because submitting closes the add screen and opens a new main activity.
        main = addFromRow(main, list, 0);

        area(main, 2, R.id.rural_btn_next, new int[] {R.id.rural_spinner_one, R.id.rural_spinner_two,
                R.id.rural_spinner_three, R.id.rural_spinner_four, R.id.rural_spinner_five}, VILLAGE);
        // The rural list reuses the urban_records_recycler view id, and only the seeded village
        // household matches.
        addFromRow(main, rows(main, R.id.urban_records_recycler, 1), 0);

        List<JsonObject> added = server.secondPhaseHouseholds(7);
        assertEquals(2, added.size());
        // The stored records keep submission order: the council household first, then the rural
        // one, each pointing back through old_record_id.
        assertEquals(asha, added.get(0).get("old_record_id").getAsInt());
        assertEquals(COUNCIL, added.get(0).get("municipal_council").getAsString());
        assertEquals("Asha Rao", added.get(0).getAsJsonArray("family_members").get(0)
                .getAsJsonObject().get("member_name").getAsString());
        assertEquals(ashby, added.get(1).get("old_record_id").getAsInt());
        assertEquals("Ashby", added.get(1).get("village").getAsString());
    }

    /** J15: form two refuses fewer members than phase 1 had; an added member must be named. */
    @Test
    public void addedMemberIsCheckedAndSent() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        area(main, 1, R.id.urban_btn_next, new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two},
                "Northfield", COUNCIL);
        SecondPhaseAddRecord add = open(main, rows(main, R.id.urban_records_recycler, 1), 0);
        // Zero is below the one member phase one recorded, so the toast appears and form two
        // stays.
        type(add, R.id.et_total_members, "0");
        click(add, R.id.form_two_btn_next);
        assertEquals(string(R.string.family_members_check), ShadowToast.getTextOfLatestToast());
        // Two members means the prefilled head plus one blank member, which form three must
        // collect.
        type(add, R.id.et_total_members, "2");
        click(add, R.id.form_two_btn_next);

        click(add, R.id.btn_second_phase_next);
        // Submitting with the added member still blank is refused with form_3_alert_1, and nothing
        // is uploaded.
        click(add, R.id.btn_second_phase_submit);
        assertEquals(string(R.string.form_3_alert_1), ShadowToast.getTextOfLatestToast());
        // The member form lives in the add activity's content_frame, and kiranRao needs it as the
        // spinner listener.
        Fragment form = add.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        kiranRao(add, form);
        submitted(add);

        JsonObject added = server.secondPhaseHouseholds(7).get(0);
        assertEquals(2, added.get("total_family_members").getAsInt());
        // The added member follows the prefilled head at index 1, and its current_status is stored
        // as the not-applicable text.
        JsonObject kiran = added.getAsJsonArray("family_members").get(1).getAsJsonObject();
        assertEquals("Kiran Rao", kiran.get("member_name").getAsString());
        assertEquals(string(R.string.current_status_na), kiran.get("current_status").getAsString());
    }

    /** J15: with no stored token form two says so, and Next waits for the household it fetches. */
    @Test
    public void formTwoWaitsForTheFetchedHousehold() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        area(main, 1, R.id.urban_btn_next, new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two},
                "Northfield", COUNCIL);
        RecyclerView list = rows(main, R.id.urban_records_recycler, 1);
        // The token is cleared after the list has loaded, so only the detail fetch behind the tap
        // runs without it.
        storeToken(main, "");
        list.getChildAt(0).performClick();
        SecondPhaseAddRecord add = next(main, SecondPhaseAddRecord.class);
        awaitToast(R.string.check_internet);
        // Both toasts appear: check_internet is awaited first, then the fetch error is checked
        // among all toasts shown.
        assertTrue(ShadowToast.showedToast(string(R.string.corp_fetch_error)));
        type(add, R.id.et_total_members, "1");
        click(add, R.id.form_two_btn_next);
        // With no household fetched, Next leaves form two in place instead of moving on.
        assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof SecondPhaseFormTwoFragment);
    }

    /** J15: a reading of "." is refused, and a retry after a failed upload sends each member once. */
    @Test
    public void badReadingIsRefusedAndFailedUploadIsRetried() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        area(main, 1, R.id.urban_btn_next, new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two},
                "Northfield", COUNCIL);
        SecondPhaseAddRecord add = open(main, rows(main, R.id.urban_records_recycler, 1), 0);
        click(add, R.id.form_two_btn_next);
        // "." holds no digits, so it is refused with form_1_alert before any upload starts.
        type(add, R.id.et_temp_in_fahrenheit, ".");
        click(add, R.id.btn_second_phase_submit);
        assertEquals(string(R.string.form_1_alert), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_temp_in_fahrenheit, "98.6");
        online(false);
        click(add, R.id.btn_second_phase_submit);
        // The failed upload is reported and the screen stays open, so the same submit can be
        // retried.
        awaitToast(R.string.check_internet);
        online(true);
        submitted(add);
        // Exactly one stored member shows that the retry after the failed upload did not send the
        // member twice.
        assertEquals(1, server.secondPhaseHouseholds(7).get(0).getAsJsonArray("family_members").size());
    }

    /** J15: with no token stored, both lists say so and still answer their request. */
    @Test
    public void listsWithoutTokenShowTheFetchError() throws IOException {
        // No heads are given, so nothing is seeded; only the error toasts matter here.
        SecondPhaseMainActivity main = start();
        storeToken(main, "");
        area(main, 1, R.id.urban_btn_next, new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two},
                "Northfield", COUNCIL);
        awaitToast(R.string.check_internet);
        assertTrue(ShadowToast.showedToast(string(R.string.corp_fetch_error)));

        // Clearing the toasts makes the second pair of checks depend only on what the rural list
        // shows.
        ShadowToast.reset();
        // The drawer's new-record item returns to the area form so the rural branch can be chosen.
        drawer(main, R.id.nav_new_record);
        area(main, 2, R.id.rural_btn_next, new int[] {R.id.rural_spinner_one, R.id.rural_spinner_two,
                R.id.rural_spinner_three, R.id.rural_spinner_four, R.id.rural_spinner_five}, VILLAGE);
        awaitToast(R.string.check_internet);
        assertTrue(ShadowToast.showedToast(string(R.string.corp_fetch_error)));
    }

    /** A household as SecondPhaseOfflineFormThreeFragment stores it in records_second. */
    private static AddRecord offlineCouncilHousehold(String head) {
        // Every place field is filled, with "NA" for those a council household does not use, and
        // zero coordinates.
        AddRecord record = new AddRecord();
        record.setFamilyHeadName(head);
        record.setFamilyHeadMobile("9811111111");
        record.setRegionType("semi-urban");
        record.setDistrict("Northfield");
        record.setMunicipalCouncil(COUNCIL);
        record.setMunicipalCorporation("NA");
        record.setWard("NA");
        record.setOtherPlace("");
        record.setTaluka("NA");
        record.setPhc("NA");
        record.setSc("NA");
        record.setVillage("NA");
        record.setLocationLatitude(0.0);
        record.setLocationLongitude(0.0);
        record.setSurveyDatetime("2026-01-05 10:30");
        record.setTotalFamilyMembers("1");
        record.setFamilyMembers(Collections.singletonList(member(head)));
        return record;
    }

    /** Stores a council household offline, synchronizes it and taps the phase-1 household. */
    private static AlertDialog linkDialog(SecondPhaseMainActivity main, DBManager db) {
        // addRecordSecond reports success as a boolean, so a failed insert stops the test before
        // synchronizing.
        assertTrue(db.addRecordSecond(offlineCouncilHousehold("Asha R.")));
        drawer(main, R.id.nav_synchronize);
        assertEquals(string(R.string.menu_10), main.getTitle().toString());
        ListView stored = main.findViewById(R.id.second_phase_synchronize_listview);
        assertEquals(1, stored.getAdapter().getCount());
        // Clicking the stored row uses a view taken from the adapter; idle lets the council list
        // open, since the stored household is a council one.
        stored.performItemClick(stored.getAdapter().getView(0, null, stored), 0, 0);
        idle();
        // Tapping the phase-1 row asks for confirmation before linking. The dialog is returned
        // unclicked so each caller can change state before confirming.
        rows(main, R.id.urban_records_recycler, 1).getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.map_record_dialog_msg), shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    private static int storedCount(DBManager db) {
        // try-with-resources closes the cursor after counting, so repeated counts leave no open
        // cursor behind.
        try (Cursor rows = db.secondPhaseViewData()) {
            return rows.getCount();
        }
    }

    /** J17: a stored phase-2 household is linked to its phase-1 household and leaves SQLite. */
    @Test
    public void synchronizeLinksStoredHouseholdToFirstPhaseHousehold() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        int asha = server.households(7).get(0).get("id").getAsInt();
        DBManager db = new DBManager(main);
        linkDialog(main, db).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Getting back to the synchronize screen marks the end of the upload and the local delete.
        await("NewPhaseAddRecord", () -> shown(main) instanceof SecondPhaseSynchronizeFragment);

        List<JsonObject> added = server.secondPhaseHouseholds(7);
        assertEquals(1, added.size());
        assertEquals(asha, added.get(0).get("old_record_id").getAsInt());
        assertEquals("Asha R.", added.get(0).get("family_head_name").getAsString());
        // The phase-2 record takes the house key of the linked phase-1 household, which seed
        // numbered "3/7/1".
        assertEquals("3/7/1", added.get(0).get("unique_house_key").getAsString());
        // A stored count of zero shows that the successful upload removed the household from local
        // storage.
        assertEquals(0, storedCount(db));
    }

    /** J17: when the upload fails the stored household stays for a later try. */
    @Test
    public void failedSynchronizeKeepsStoredHousehold() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        DBManager db = new DBManager(main);
        AlertDialog confirm = linkDialog(main, db);
        // Stopping the server before confirming makes the upload fail.
        server.stop();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.check_internet);
        // The household is still stored after the failure, so it can be synchronized later.
        assertEquals(1, storedCount(db));
    }

    /** J17: confirming when no household is pending shows no progress that would block the list. */
    @Test
    public void confirmWithoutPendingHouseholdLeavesTheListUsable() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        AlertDialog confirm = linkDialog(main, new DBManager(main));
        // Clearing the singleton leaves no household pending when the confirm button runs.
        NewPhaseAddRecordSingleton.getInstance().setNull();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 500;
        // There is no event to wait for, so the test waits a fixed half second for any progress
        // dialog to appear.
        await("half a second", () -> System.currentTimeMillis() > end);
        // The list's progressDialog field is read directly; if it were still showing, it would
        // block the list.
        assertFalse(((UrbanRecordsListFragment) shown(main)).progressDialog.isShowing());
    }

    /** A second-phase household for the given first-phase one, sent with NewPhaseAddRecord. */
    private int seedSecondPhase(int oldId, String head) throws IOException {
        // Uses a total of one with a single default member.
        return seedSecondPhase(oldId, head, 1, member(head));
    }

    /** The same with the given total and members, which may fall short of it. */
    private int seedSecondPhase(int oldId, String head, int total, FamilyMember... members)
            throws IOException {
        NewPhaseAddRecord record = new NewPhaseAddRecord();
        record.setOldRecordId(oldId);
        record.setRegionType("semi-urban");
        record.setDistrict("Northfield");
        record.setMunicipalCouncil(COUNCIL);
        record.setFamilyHeadName(head);
        record.setFamilyHeadMobile("9822222222");
        // The house key is built from the phase-1 id, so each seeded phase-2 household gets its
        // own key.
        record.setUniqueHouseKey("3/7/" + oldId);
        record.setTotalFamilyMembers(total);
        record.setFamilyMembers(Arrays.asList(members));
        assertEquals("Success", api.addNewPhaseAddRecord(token, record).execute().body().getStatus());
        List<JsonObject> households = server.secondPhaseHouseholds(7);
        return households.get(households.size() - 1).get("id").getAsInt();
    }

    /** J18: a household is edited through forms two and three; one at 3 updates is refused. */
    @Test
    public void surveyorRecordsUpdateAHouseholdUpToThreeTimes() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao", "Bina Das");
        List<JsonObject> firstPhase = server.households(7);
        int asha = seedSecondPhase(firstPhase.get(0).get("id").getAsInt(), "Asha Rao");
        int bina = seedSecondPhase(firstPhase.get(1).get("id").getAsInt(), "Bina Das");
        // An update carrying update_count "3" for the second household puts it at the update limit
        // before the list is opened.
        NewPhaseUpdateRecord third = new NewPhaseUpdateRecord();
        third.setNewRecordId(bina);
        third.setUpdateCount("3");
        third.setRegionType("semi-urban");
        third.setFamilyHeadName("Bina Das");
        third.setFamilyHeadMobile("9822222222");
        third.setUniqueHouseKey("3/7/2");
        third.setTotalFamilyMembers(1);
        // The update is sent through the API, as the app would send it, before the surveyor list
        // loads.
        assertEquals("Success", api.newPhaseUpdateRecord(token, third).execute().body().getStatus());

        drawer(main, R.id.nav_surveyor_records);
        rows(main, R.id.surveyor_records_recycler, 2);
        // The title shows the number of listed phase-2 households, two here.
        assertEquals(string(R.string.total_record_count) + ": 2", main.getTitle().toString());
        type(main, R.id.search_edit_text, "bina");
        rows(main, R.id.surveyor_records_recycler, 1).getChildAt(0).performClick();
        idle();
        // The household at the limit gets the maximum-updates toast instead of opening form two.
        assertEquals(string(R.string.maximum_updates_reached), ShadowToast.getTextOfLatestToast());
        type(main, R.id.search_edit_text, "");
        // Clearing the search brings back both rows; row 0 is the first seeded household, which
        // has no updates yet.
        rows(main, R.id.surveyor_records_recycler, 2).getChildAt(0).performClick();
        idle();

        // The saved member is read before editing so its member_id can be compared afterwards.
        JsonObject member = server.secondPhaseHouseholds(7).get(0).getAsJsonArray("family_members")
                .get(0).getAsJsonObject();
        TextView houseKey = main.findViewById(R.id.et_unique_key);
        await("GetNewDetailRecord", () -> houseKey.getText().length() > 0);
        type(main, R.id.et_family_head_name, "Asha R. Rao");
        click(main, R.id.form_two_btn_next);
        type(main, R.id.et_family_member_name, "Asha Rani Rao");
        click(main, R.id.btn_second_phase_submit);
        awaitToast(R.string.data_updated_successfully);
        rows(main, R.id.surveyor_records_recycler, 2);
        idle();
        // After the update the list returns, and content_frame holds just one child, so the edit
        // screens are not left stacked beneath it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.content_frame)).getChildCount());

        JsonObject updated = server.secondPhaseHouseholds(7).get(0);
        assertEquals(asha, updated.get("id").getAsInt());
        // One successful edit of a household with no updates gives an update_count of "1".
        assertEquals("1", updated.get("update_count").getAsString());
        assertEquals("Asha R. Rao", updated.get("family_head_name").getAsString());
        JsonObject edited = updated.getAsJsonArray("family_members").get(0).getAsJsonObject();
        assertEquals("Asha Rani Rao", edited.get("member_name").getAsString());
        // member_id is unchanged, so the edit updated the saved member instead of adding a new
        // one.
        assertEquals(member.get("member_id"), edited.get("member_id"));
    }

    /** Taps a listed phase-2 household and leaves form two once GetNewDetailRecord has filled it. */
    private static void edit(SecondPhaseMainActivity main, int count, int row) {
        // idle lets form two open before the detail fetch is awaited.
        rows(main, R.id.surveyor_records_recycler, count).getChildAt(row).performClick();
        idle();
        TextView houseKey = main.findViewById(R.id.et_unique_key);
        await("GetNewDetailRecord", () -> houseKey.getText().length() > 0);
        click(main, R.id.form_two_btn_next);
    }

    /**
     * J18: with no stored token the list and form two say so and Next waits for the household;
     * the drawer leaves form three while the list beneath it comes back and waits for its reply.
     */
    @Test
    public void surveyorRecordsWithoutToken() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao");
        seedSecondPhase(server.households(7).get(0).get("id").getAsInt(), "Asha Rao");
        drawer(main, R.id.nav_surveyor_records);
        RecyclerView list = rows(main, R.id.surveyor_records_recycler, 1);
        // The token is cleared after the list has loaded, so the tap's detail fetch is the first
        // request without it.
        storeToken(main, "");
        list.getChildAt(0).performClick();
        awaitToast(R.string.check_internet);
        assertTrue(ShadowToast.showedToast(string(R.string.corp_fetch_error)));
        fillHousehold(main, "Asha Rao", "9822222222", "1");
        // Filled by hand while the fetch has failed, form two still waits for the household and
        // does not move on.
        assertTrue(shown(main) instanceof SecondPhaseSurveyorRecordFormTwoFragment);

        // The original token is stored back without its "Token " prefix, so the next fetch
        // succeeds.
        storeToken(main, token.substring("Token ".length()));
        main.onBackPressed();
        // Back returns to the list, and edit reaches form three with the restored token.
        edit(main, 1, 0);
        storeToken(main, "");
        ShadowToast.reset();
        // The drawer leaves form three and reloads the list, which now runs without a token and
        // shows the same error pair.
        drawer(main, R.id.nav_surveyor_records);
        awaitToast(R.string.check_internet);
        assertTrue(ShadowToast.showedToast(string(R.string.corp_fetch_error)));
    }

    /**
     * J18: a household without members can be left; "." is refused; a member past the saved ones
     * gets a new id and, retried after a failed upload, is sent once.
     */
    @Test
    public void surveyorRecordsAddAMemberPastTheSavedOnes() throws IOException {
        SecondPhaseMainActivity main = start("Asha Rao", "Bina Das");
        List<JsonObject> firstPhase = server.households(7);
        // A total of two with one member leaves a slot past the saved member.
        seedSecondPhase(firstPhase.get(0).get("id").getAsInt(), "Asha Rao", 2, member("Asha Rao"));
        // Given no members, this household has none to show in form three.
        seedSecondPhase(firstPhase.get(1).get("id").getAsInt(), "Bina Das", 1);
        drawer(main, R.id.nav_surveyor_records);
        // Row 1 is the household without members, which can still be opened and left.
        edit(main, 2, 1);
        // Back from its form three returns to form two, and a second back returns to the list.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof SecondPhaseSurveyorRecordFormTwoFragment);
        main.onBackPressed();
        edit(main, 2, 0);

        // "." is refused with form_1_alert on Next, before the screen moves to the next member.
        type(main, R.id.et_temp_in_fahrenheit, ".");
        click(main, R.id.btn_second_phase_next);
        assertEquals(string(R.string.form_1_alert), ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_temp_in_fahrenheit, "98.6");
        // With a valid reading, Next moves to the slot past the saved member, where kiranRao fills
        // a new one.
        click(main, R.id.btn_second_phase_next);
        Fragment form = shown(main);
        kiranRao(main, form);
        // The first submit fails while offline; the second, sent after reconnecting, must succeed.
        online(false);
        click(main, R.id.btn_second_phase_submit);
        awaitToast(R.string.check_internet);
        online(true);
        click(main, R.id.btn_second_phase_submit);
        awaitToast(R.string.data_updated_successfully);

        JsonArray members = server.secondPhaseHouseholds(7).get(0).getAsJsonArray("family_members");
        // Two members, not three, show that the retry sent the new member only once.
        assertEquals(2, members.size());
        JsonObject kiran = members.get(1).getAsJsonObject();
        assertEquals("Kiran Rao", kiran.get("member_name").getAsString());
        // The new member gets an id different from the saved member's, so it was added rather than
        // written over the saved one.
        assertNotEquals(members.get(0).getAsJsonObject().get("member_id"), kiran.get("member_id"));
    }
}
