/*
 * Robolectric tests of the offline Synchronize list: a household is written straight into the
 * local database through DBManager, the drawer's Synchronize screen lists it, and tapping the row
 * uploads it. Tests then check the toast, the households the server stored, the list count and the
 * local row count. A successful upload leaves both the list and the database empty, and a refused
 * one leaves both with the household.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonObject;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.FamilyMember;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeFragmentTest extends CensusTestSupport {

    /** J7: a household stored offline without a house key is uploaded and leaves the list. */
    @Test
    public void storedHouseholdIsUploaded() {
        // Passing null keeps the login token, so the upload is accepted.
        MainActivity main = synchronizeAStoredHousehold(null);

        awaitToast(R.string.upload_success);
        List<JsonObject> households = server.households(7);
        assertEquals(1, households.size());
        JsonObject household = households.get(0);
        // The server's copy carries this key although the record was stored with an empty one.
        assertEquals("3/7/1", household.get("unique_house_key").getAsString());
        assertEquals("Asha Rao", household.get("family_head_name").getAsString());
        assertEquals(2, household.getAsJsonArray("family_members").size());
        // idle lets the list refresh after the toast before its count is read.
        idle();
        assertEquals(0, ((ListView) main.findViewById(R.id.listView1)).getCount());
        assertEquals(0, storedRows(main));
    }

    /** J7: when the server refuses the session, upload_failure shows and the household stays. */
    @Test
    public void refusedUploadKeepsTheHousehold() {
        // The replacement token is one the server refuses, so nothing reaches it and the local row
        // stays.
        MainActivity main = synchronizeAStoredHousehold("expired");

        awaitToast(R.string.upload_failure);
        assertEquals(0, server.households(7).size());
        assertEquals(1, ((ListView) main.findViewById(R.id.listView1)).getCount());
        assertEquals(1, storedRows(main));
    }

    /**
     * Logs in, opens the first phase, stores J6's household, then taps it in the drawer's
     * Synchronize list; a token other than null replaces the session's.
     */
    private MainActivity synchronizeAStoredHousehold(String token) {
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        // The record is added after MainActivity opens but before the drawer item, so the
        // Synchronize list reads it when built.
        new DBManager(main).addRecord(storedOffline());
        if (token != null) {
            storeToken(main, token);
        }

        drawerItem(R.id.nav_synchronize);
        // The title confirms that the Synchronize screen, not another, is showing.
        assertEquals(string(R.string.menu_3), main.getTitle().toString());
        ListView list = main.findViewById(R.id.listView1);
        assertEquals(1, list.getCount());
        // The tap starts the upload. Callers wait on its toast because the result arrives later.
        shadowOf(list).performItemClick(0);
        return main;
    }

    private static int storedRows(MainActivity main) {
        // try-with-resources closes the cursor once its count is read.
        try (Cursor rows = new DBManager(main).ViewData()) {
            return rows.getCount();
        }
    }

    /** What OfflineFragmentThree stores for a council household of two (J6). */
    private static AddRecord storedOffline() {
        AddRecord record = new AddRecord();
        record.setRegionType("semi-urban");
        record.setDistrict("Northfield");
        record.setMunicipalCouncil("Northfield Council");
        // Fields outside the semi-urban region hold "NA" and not empty strings.
        record.setMunicipalCorporation("NA");
        record.setWard("NA");
        record.setTaluka("NA");
        record.setPhc("NA");
        record.setSc("NA");
        record.setVillage("NA");
        record.setOtherPlace("");
        record.setFamilyHeadName("Asha Rao");
        record.setFamilyHeadMobile("9876543210");
        record.setUniqueHouseKey("");
        record.setSurveyDatetime("2026-01-05 10:30");
        record.setLocationLatitude(0.0);
        record.setLocationLongitude(0.0);
        record.setTotalFamilyMembers("2");
        List<FamilyMember> members = new ArrayList<>();
        members.add(member("Asha Rao", 98.6, "NA"));
        members.add(member("Ravi Rao", 101.0, "Sent to clinic"));
        record.setFamilyMembers(members);
        return record;
    }

    private static FamilyMember member(String name, double temperature, String action) {
        FamilyMember m = new FamilyMember();
        m.setMemberName(name);
        m.setMemberAge(40.0);
        m.setMemberGender("Male");
        m.setIsMigrated("False");
        m.setMigratedFrom("");
        m.setMemberTemperature(temperature);
        m.setMemberSpO2Reading(98);
        // Only temperatures above 100.4 report True, so Ravi at 101.0 gets True and Asha at 98.6
        // gets False.
        m.setTemperatureSpo2ReportStatus(temperature > 100.4 ? "True" : "False");
        m.setSariIliSymptomsStatus(false);
        m.setSariIliSymptoms("");
        m.setCovidMorbid("False");
        m.setCovidMorbidSymptoms("");
        m.setCovidStatus("Not infected");
        m.setCurrentStatus("Not applicable");
        m.setDischargeDate("2000-01-01");
        m.setSurveryerAction(action);
        return m;
    }
}
