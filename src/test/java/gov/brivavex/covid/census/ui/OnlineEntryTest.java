/*
 * Robolectric tests of online household entry in the first-phase MainActivity. They cover new
 * households through the corporation and rural forms, refusals, and the local fallback when the
 * server is gone. They also cover partial records completed later, repeated area choices, location
 * data updated mid-form, and replies that arrive after the user left or the device turned. The
 * field main holds the current activity; newRecord sets it and rotate replaces it. Some tests hold
 * the server object's lock to keep a request running and watch it through the OkHttp dispatcher,
 * then leave or rotate before releasing the lock.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineEntryTest extends CensusTestSupport {

    /**
     * Every helper finds its views through this field, so after a recreation it must point at the
     * resumed MainActivity, not the destroyed one.
     */
    private MainActivity main;

    /** J5: a corporation and a rural household, two members each, reach the server. */
    @Test
    public void newHouseholdsReachTheServer() {
        // Ward 2 of the first corporation is picked; after the upload the area form must still
        // show it.
        corporationArea(2);
        // The two households get keys ending in 3/7/1 and then 3/7/2; the server check below reads
        // the second key back.
        household("Asha Rao", "2", "3/7/1");
        member("Asha Rao");
        click(main, R.id.form_three_btn_add);
        member("Ravi Rao");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.upload_success);
        // A successful upload returns to the corporation area form, which the test polls for
        // because the reply arrives asynchronously.
        await("area form", () -> shown() instanceof FragmentCorporationFormJson);
        assertEquals("Ward 2", selected(R.id.corp_spinner_three));

        // Prev goes back to New record's chooser, where index 2 picks the rural form.
        click(main, R.id.corp_btn_prev);
        pickForm(2);
        // Index 1 on each of the five rural spinners, from district down to village; the village
        // the assertions expect is Ashby.
        for (int spinner : new int[] {R.id.rural_spinner_one, R.id.rural_spinner_two,
                R.id.rural_spinner_three, R.id.rural_spinner_four, R.id.rural_spinner_five}) {
            choose(spinner, 1);
        }
        click(main, R.id.rural_btn_next);
        household("Meena Patil", "2", "3/7/2");
        member("Meena Patil");
        click(main, R.id.form_three_btn_add);
        member("Sunil Patil");
        // Index 1 of the SARI spinner is the answer that shows the symptoms button, unlike the
        // index 2 that member uses.
        choose(R.id.sari_symptoms_spinner, 1);
        click(main, R.id.sariSymptoms);
        AlertDialog symptoms = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(symptoms).clickOnItem(0);
        // The positive button confirms the single ticked item, which is stored as ", Fever".
        symptoms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A temperature of 101.2 makes submit ask for the action taken before uploading.
        type(main, R.id.et_temp_in_fahrenheit, "101.2");
        click(main, R.id.form_three_btn_submit);
        Dialog action = ShadowDialog.getLatestDialog();
        ((EditText) action.findViewById(R.id.et_action_taken)).setText("Referred to PHC");
        action.findViewById(R.id.surveyor_action_button).performClick();
        await("area form", () -> shown() instanceof FragmentRuralFormJson);
        assertEquals(string(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ashby", selected(R.id.rural_spinner_five));

        // Surveyor 7's households in upload order: the corporation one first, then the rural one.
        List<JsonObject> stored = server.households(7);
        assertEquals(2, stored.size());
        assertEquals("urban", stored.get(0).get("region_type").getAsString());
        assertEquals("Ward 2", stored.get(0).get("ward").getAsString());
        assertEquals("Ravi Rao", stored.get(0).getAsJsonArray("family_members").get(1)
                .getAsJsonObject().get("member_name").getAsString());
        assertEquals("3/7/2", stored.get(1).get("unique_house_key").getAsString());
        assertEquals("Ashby", stored.get(1).get("village").getAsString());
        JsonObject sunil = stored.get(1).getAsJsonArray("family_members").get(1).getAsJsonObject();
        assertEquals(", Fever", sunil.get("sari_ili_symptoms").getAsString());
        // The high reading is stored on the server as temperature_spo2_report_status "True".
        assertEquals("True", sunil.get("temperature_spo2_report_status").getAsString());
        assertEquals("Referred to PHC", sunil.get("surveryer_action").getAsString());
    }

    /**
     * J5: a member without a name or with a temperature that is no number is refused; with the
     * server gone the household is kept locally.
     */
    @Test
    public void namelessMemberIsRefusedAndFailedUploadIsKeptLocally() {
        corporationArea(1);
        household("Asha Rao", "1", "3/7/1");
        // A member with an empty name is refused with form_3_alert_1, and the member form stays
        // shown.
        member("");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.form_3_alert_1);
        assertTrue(shown() instanceof OnlineFragmentThree);
        type(main, R.id.et_family_member_name, "Asha Rao");
        // With the name fixed, a "." temperature is refused next, as it is no number.
        type(main, R.id.et_temp_in_fahrenheit, ".");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.form_1_alert);
        assertTrue(shown() instanceof OnlineFragmentThree);

        // With the server stopped, the upload fails and the household is written to the local
        // records table instead, reported by insert_success; the app still returns to the area
        // form.
        server.stop();
        type(main, R.id.et_temp_in_fahrenheit, "98.6");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.insert_success);
        assertTrue(shown() instanceof FragmentCorporationFormJson);
        try (Cursor rows = new DBManager(main).ViewData()) {
            assertTrue(rows.moveToFirst());
            assertEquals("3/7/1", rows.getString(rows.getColumnIndex("unique_house_key")));
        }
    }

    /** J8: a household sent with one of three members is completed from Partial records. */
    @Test
    public void partialHouseholdIsCompletedFromPartialRecords() {
        partialHousehold();
        // The partial submit sends only the first of the three members.
        assertEquals(1, server.households(7).get(0).getAsJsonArray("family_members").size());

        drawerItem(R.id.nav_partial_records);
        ListView list = partialRecords(1);
        assertEquals("Remaining Members: 2",
                ((TextView) list.getChildAt(0).findViewById(R.id.totalFamilyMember)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertTrue(shown() instanceof PartialRecordFragmentThree);
        member("Lata Das");
        click(main, R.id.partial_form_three_btn_add);
        member("Mohan Das");
        // Reset so awaitToast waits for this submit's toast, not the upload_success left from the
        // partial upload.
        ShadowToast.reset();
        click(main, R.id.partial_form_three_btn_submit);
        awaitToast(R.string.upload_success);
        // Once complete, the household must leave the partial list, which then has no entries.
        partialRecords(0);
        JsonArray members = server.households(7).get(0).getAsJsonArray("family_members");
        assertEquals(3, members.size());
        assertEquals("Mohan Das", members.get(2).getAsJsonObject().get("member_name").getAsString());
    }

    /** J8: with no token stored, Partial records shows the fetch error. */
    @Test
    public void partialRecordsWithoutTokenShowTheFetchError() {
        newRecord();
        // The stored token is replaced by an empty one, so the partial records request fails and
        // the fetch error is shown.
        storeToken(main, "");
        drawerItem(R.id.nav_partial_records);
        awaitToast(R.string.corp_fetch_error);
    }

    /** J8: a temperature that is no number is refused; a failed upload keeps the members added. */
    @Test
    public void failedPartialUploadKeepsTheMembersAdded() {
        partialHousehold();
        drawerItem(R.id.nav_partial_records);
        shadowOf(partialRecords(1)).performItemClick(0);
        idle();
        member("Lata Das");
        type(main, R.id.et_temp_in_fahrenheit, ".");
        // The bad reading is refused; once it is fixed, the second press adds the member to the
        // form's list.
        click(main, R.id.partial_form_three_btn_add);
        awaitToast(R.string.form_1_alert);
        type(main, R.id.et_temp_in_fahrenheit, "98.6");
        click(main, R.id.partial_form_three_btn_add);

        server.stop();
        // Submit asks for confirmation first; with the server stopped, confirming ends in
        // upload_failure.
        click(main, R.id.partial_form_three_btn_submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.upload_failure);
        // Pressing submit again gives the incomplete-form message with the same arguments as
        // before the failure, so the failed upload lost none of the members added.
        click(main, R.id.partial_form_three_btn_submit);
        assertEquals(string(R.string.submit_dialog_incomplete_form, 2, 2, 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** J5: choosing a district and the area under it again lists each ward, council and village once. */
    @Test
    public void areaChosenAgainListsEachPlaceOnce() {
        newRecord();
        pickForm(0);
        // District 1, then 2, then 1 again, each followed by the area below it; every new choice
        // must rebuild the lower lists rather than append to them.
        for (int district : new int[] {1, 2, 1}) {
            choose(R.id.corp_spinner_one, district);
            choose(R.id.corp_spinner_two, 1);
        }
        // The counts 3, 2 and 4 are the list sizes for the district finally chosen; a list that
        // kept earlier items would be longer.
        assertEquals(3, items(R.id.corp_spinner_three));
        click(main, R.id.corp_btn_prev);
        pickForm(1);
        for (int district : new int[] {1, 2, 1}) {
            choose(R.id.urban_spinner_one, district);
        }
        assertEquals(2, items(R.id.urban_spinner_two));
        click(main, R.id.urban_btn_prev);
        pickForm(2);
        for (int district : new int[] {1, 2, 1}) {
            choose(R.id.rural_spinner_one, district);
            choose(R.id.rural_spinner_two, 1);
            choose(R.id.rural_spinner_three, 1);
            choose(R.id.rural_spinner_four, 1);
        }
        assertEquals(4, items(R.id.rural_spinner_five));
    }

    /** J5, J19: a household of a district the updated location data lacks reopens an unset form. */
    @Test
    public void areaLeftOutOfUpdatedLocationDataReopensUnset() {
        newRecord();
        pickForm(2);
        // District 2 is chosen here; this is the district the updated location data leaves out.
        choose(R.id.rural_spinner_one, 2);
        for (int spinner : new int[] {R.id.rural_spinner_two, R.id.rural_spinner_three,
                R.id.rural_spinner_four, R.id.rural_spinner_five}) {
            choose(spinner, 1);
        }
        click(main, R.id.rural_btn_next);
        household("Meena Patil", "1", "3/7/1");
        member("Meena Patil");
        // The location data is updated while the member form is shown, after the district was
        // chosen and before submit.
        drawerItem(R.id.nav_update_location);
        awaitToast(R.string.location_data_updated);
        click(main, R.id.form_three_btn_submit);
        await("area form", () -> shown() instanceof FragmentRuralFormJson);
        assertEquals(string(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // After the upload the rural form reopens with no district selected, index 0, since the
        // old district is no longer listed.
        assertEquals(0, ((MaterialSpinner) main.findViewById(R.id.rural_spinner_one)).getSelectedIndex());
    }

    /** J5: replies that come after the user left the household form or turned the device are dropped. */
    @Test
    public void repliesAfterTheUserLeftAreDropped() {
        newRecord();
        pickForm(0);
        corporation(1);
        final View keyProgress;
        // While the test holds the server's lock, the server answers nothing.
        synchronized (server) {
            click(main, R.id.corp_btn_next);
            // runningCallsCount counts the dispatcher's calls that have not finished; 1 means the
            // house key request is waiting on the server.
            await("house key request", () -> calls().runningCallsCount() == 1);
            keyProgress = main.findViewById(R.id.unique_key_progressbar);
            // Back leaves the household form while its key request is still pending.
            main.onBackPressed();
            idle();
        }
        // The progress bar was looked up before leaving; once the lock is released, the late reply
        // must leave it hidden.
        await("house key reply", () -> keyProgress.getVisibility() == View.GONE);
        // The late key reply must not move the user away from the area form they went back to.
        assertTrue(shown() instanceof FragmentCorporationFormJson);

        corporation(1);
        click(main, R.id.corp_btn_next);
        household("Asha Rao", "2", "3/7/1");
        member("Asha Rao");
        click(main, R.id.form_three_btn_add);
        synchronized (server) {
            click(main, R.id.form_three_btn_submit);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The household upload is pending when the device turns, so its reply reaches the
            // activity that was replaced.
            await("household upload", () -> calls().runningCallsCount() == 1);
            rotate();
        }
        // The upload still reaches the server, as the single stored household below shows, but the
        // new activity stays on the member form.
        await("household reply", () -> calls().runningCallsCount() == 0);
        assertTrue(shown() instanceof OnlineFragmentThree);
        assertEquals(1, server.households(7).size());
    }

    /** J8: replies that come after the device was turned on Partial records or its upload are dropped. */
    @Test
    public void partialRecordRepliesAfterATurnAreDropped() {
        partialHousehold();
        synchronized (server) {
            drawerItem(R.id.nav_partial_records);
            // Rotating during the request makes the new screen send its own request, so two are
            // running at once.
            await("partial records request", () -> calls().runningCallsCount() == 1);
            rotate();
            await("request of the turned screen", () -> calls().runningCallsCount() == 2);
            // cancelAll makes both calls fail while the lock is still held, so the error path runs
            // for the old screen and the new one.
            calls().cancelAll();
            awaitToast(R.string.corp_fetch_error);
            await("partial records failures", () -> calls().runningCallsCount() == 0);
            idle();
        }

        drawerItem(R.id.nav_partial_records);
        shadowOf(partialRecords(1)).performItemClick(0);
        idle();
        // The partial-submit checkbox is ticked before the partial submit button is used, as
        // partialHousehold does.
        click(main, R.id.cb_submit_partial_record);
        synchronized (server) {
            click(main, R.id.partial_form_three_btn_partial_submit);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await("partial upload", () -> calls().runningCallsCount() == 1);
            // The device turns while the partial upload waits on the server; its reply must then
            // leave the recreated member form in place.
            rotate();
        }
        await("partial upload reply", () -> calls().runningCallsCount() == 0);
        assertTrue(shown() instanceof PartialRecordFragmentThree);
    }

    /** J5: turning the device after a COVID status and a current status are chosen keeps the member form. */
    @Test
    public void memberFormSurvivesATurnAfterTheCurrentStatus() {
        corporationArea(1);
        household("Asha Rao", "1", "3/7/1");
        // Index 2 of COVID status, then index 3 of current status; the turn after both choices
        // must leave OnlineFragmentThree shown.
        choose(R.id.covid_status_spinner, 2);
        choose(R.id.current_status_spinner, 3);
        rotate();
        assertTrue(shown() instanceof OnlineFragmentThree);
    }

    /** J8: sends a household of three with its first member only, as a partial record. */
    private void partialHousehold() {
        corporationArea(1);
        household("Kiran Das", "3", "3/7/1");
        member("Kiran Das");
        // The checkbox is ticked before the partial submit button, and the confirmation dialog's
        // positive button sends the household.
        click(main, R.id.cb_submit_partial_record);
        click(main, R.id.form_three_btn_partial_submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.upload_success);
    }

    /** Turns the device: MainActivity and its fragments are made anew. */
    private void rotate() {
        // recreate destroys the current activity and builds a new MainActivity; idle lets its
        // fragments be restored.
        main.recreate();
        idle();
        // The resumed MainActivity is found through the lifecycle monitor and stored in main, so
        // later helpers read the new views.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) {
                main = (MainActivity) activity;
            }
        }
    }

    /** The calls of the app's HTTP client; a running one still waits for the server. */
    private static Dispatcher calls() {
        // The dispatcher of the OkHttpClient behind the app's Retrofit instance tracks every call
        // it runs, which lets tests wait for a request to start or end.
        return ((OkHttpClient) RetrofitClientInstance.getRetrofitInstance().callFactory()).dispatcher();
    }

    /** Waits for PartialRecordFragment to list the given number of households. */
    private ListView partialRecords(int count) {
        // Waits until the shown fragment is PartialRecordFragment and its list has an adapter,
        // that is, until the server's answer has been applied.
        await("partial records", () -> shown() instanceof PartialRecordFragment
                && ((ListView) main.findViewById(R.id.list_view_partial_record)).getAdapter() != null);
        ListView list = main.findViewById(R.id.list_view_partial_record);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /** Logs in, opens New record's corporation form and picks the first corporation's ward. */
    private void corporationArea(int ward) {
        newRecord();
        pickForm(0);
        corporation(ward);
        // Next leads to FragmentTwo, where household waits for the house key.
        click(main, R.id.corp_btn_next);
    }

    /** Picks the first corporation's ward on the corporation form. */
    private void corporation(int ward) {
        choose(R.id.corp_spinner_one, 1);
        choose(R.id.corp_spinner_two, 1);
        choose(R.id.corp_spinner_three, ward);
    }

    /** Logs in and opens the first phase, which shows New record. */
    private void newRecord() {
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, R.id.btn_first_phase);
        main = next(selectPhase, MainActivity.class);
    }

    /** Picks the form type on New record (0 corporation, 1 council, 2 rural) and submits. */
    private void pickForm(int index) {
        RadioGroup group = main.findViewById(R.id.group_radio);
        // The radio buttons are taken by their position in the group, so 0, 1 and 2 follow the
        // layout's order.
        group.check(group.getChildAt(index).getId());
        click(main, R.id.submit);
    }

    /** FragmentTwo: waits for the house key, then fills the head and the member count. */
    private void household(String head, String members, String key) {
        // The key arrives asynchronously, so the helper waits until the field ends with the
        // expected suffix before typing anything.
        await("house key", () -> ((TextView) main.findViewById(R.id.et_unique_key)).getText()
                .toString().endsWith(key));
        // The head's mobile is always the same ten digits, which passes the length check.
        fillHousehold(main, head, "9876543210", members);
    }

    /** Fills one member form with normal readings and no symptoms. */
    private void member(String name) {
        type(main, R.id.et_family_member_name, name);
        // Index 1 of gender and resident, index 2 of SARI and comorbid, index 1 of COVID status,
        // with age 40, temperature 98.6 and SpO2 98.
        choose(R.id.gender_spinner, 1);
        type(main, R.id.et_family_member_age, "40");
        choose(R.id.resident_spinner, 1);
        type(main, R.id.et_temp_in_fahrenheit, "98.6");
        type(main, R.id.et_spo2_reading, "98");
        choose(R.id.sari_symptoms_spinner, 2);
        choose(R.id.comorbid_symptoms_spinner, 2);
        choose(R.id.covid_status_spinner, 1);
    }

    private Fragment shown() {
        // idle runs first, so the fragment returned reflects the last click or selection.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Selects a spinner item as a user would: the spinner then tells its listener, the fragment. */
    private void choose(int spinnerId, int index) {
        MaterialSpinner spinner = main.findViewById(spinnerId);
        // The index is set on the spinner, then the shown fragment's listener is called by hand
        // with the same value as position and id; the cast fails unless that fragment implements
        // MaterialSpinner.OnItemSelectedListener.
        spinner.setSelectedIndex(index);
        ((MaterialSpinner.OnItemSelectedListener) shown())
                .onItemSelected(spinner, index, index, spinner.getItems().get(index));
    }

    private int items(int spinnerId) {
        return ((MaterialSpinner) main.findViewById(spinnerId)).getItems().size();
    }

    private String selected(int spinnerId) {
        MaterialSpinner spinner = main.findViewById(spinnerId);
        // Returns the text of the selected item; getSelectedIndex is used directly as the index
        // into getItems.
        return spinner.getItems().get(spinner.getSelectedIndex()).toString();
    }
}
