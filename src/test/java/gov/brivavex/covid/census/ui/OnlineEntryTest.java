package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineEntryTest extends CensusTestSupport {

    private MainActivity main;

    /** J5: a corporation and a rural household, two members each, reach the server. */
    @Test
    public void newHouseholdsReachTheServer() {
        corporationArea(2);
        household("Asha Rao", "2", "3/7/1");
        member("Asha Rao");
        click(main, R.id.form_three_btn_add);
        member("Ravi Rao");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.upload_success);
        await("area form", () -> shown() instanceof FragmentCorporationFormJson);
        assertEquals("Ward 2", selected(R.id.corp_spinner_three));

        click(main, R.id.corp_btn_prev);
        pickForm(2);
        for (int spinner : new int[] {R.id.rural_spinner_one, R.id.rural_spinner_two,
                R.id.rural_spinner_three, R.id.rural_spinner_four, R.id.rural_spinner_five}) {
            choose(spinner, 1);
        }
        click(main, R.id.rural_btn_next);
        household("Meena Patil", "2", "3/7/2");
        member("Meena Patil");
        click(main, R.id.form_three_btn_add);
        member("Sunil Patil");
        choose(R.id.sari_symptoms_spinner, 1);
        click(main, R.id.sariSymptoms);
        AlertDialog symptoms = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(symptoms).clickOnItem(0);
        symptoms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(main, R.id.et_temp_in_fahrenheit, "101.2");
        click(main, R.id.form_three_btn_submit);
        Dialog action = ShadowDialog.getLatestDialog();
        ((EditText) action.findViewById(R.id.et_action_taken)).setText("Referred to PHC");
        action.findViewById(R.id.surveyor_action_button).performClick();
        await("area form", () -> shown() instanceof FragmentRuralFormJson);
        assertEquals(string(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Ashby", selected(R.id.rural_spinner_five));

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
        assertEquals("True", sunil.get("temperature_spo2_report_status").getAsString());
        assertEquals("Referred to PHC", sunil.get("surveryer_action").getAsString());
    }

    /** J5: a member without a name is refused; with the server gone the household is kept locally. */
    @Test
    public void namelessMemberIsRefusedAndFailedUploadIsKeptLocally() {
        corporationArea(1);
        household("Asha Rao", "1", "3/7/1");
        member("");
        click(main, R.id.form_three_btn_submit);
        awaitToast(R.string.form_3_alert_1);
        assertTrue(shown() instanceof OnlineFragmentThree);

        server.stop();
        type(main, R.id.et_family_member_name, "Asha Rao");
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
        corporationArea(1);
        household("Kiran Das", "3", "3/7/1");
        member("Kiran Das");
        click(main, R.id.cb_submit_partial_record);
        click(main, R.id.form_three_btn_partial_submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.upload_success);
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
        ShadowToast.reset();
        click(main, R.id.partial_form_three_btn_submit);
        awaitToast(R.string.upload_success);
        partialRecords(0);
        JsonArray members = server.households(7).get(0).getAsJsonArray("family_members");
        assertEquals(3, members.size());
        assertEquals("Mohan Das", members.get(2).getAsJsonObject().get("member_name").getAsString());
    }

    /** Waits for PartialRecordFragment to list the given number of households. */
    private ListView partialRecords(int count) {
        await("partial records", () -> shown() instanceof PartialRecordFragment
                && ((ListView) main.findViewById(R.id.list_view_partial_record)).getAdapter() != null);
        ListView list = main.findViewById(R.id.list_view_partial_record);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /** Logs in, opens New record's corporation form and picks the first corporation's ward. */
    private void corporationArea(int ward) {
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, R.id.btn_first_phase);
        main = next(selectPhase, MainActivity.class);
        pickForm(0);
        choose(R.id.corp_spinner_one, 1);
        choose(R.id.corp_spinner_two, 1);
        choose(R.id.corp_spinner_three, ward);
        click(main, R.id.corp_btn_next);
    }

    /** Picks the form type on New record (0 corporation, 2 rural) and submits. */
    private void pickForm(int index) {
        RadioGroup group = main.findViewById(R.id.group_radio);
        group.check(group.getChildAt(index).getId());
        click(main, R.id.submit);
    }

    /** FragmentTwo: waits for the house key, then fills the head and the member count. */
    private void household(String head, String members, String key) {
        await("house key", () -> ((TextView) main.findViewById(R.id.et_unique_key)).getText()
                .toString().endsWith(key));
        type(main, R.id.et_family_head_name, head);
        type(main, R.id.et_family_head_mobile, "9876543210");
        type(main, R.id.et_total_members, members);
        click(main, R.id.form_two_btn_next);
    }

    /** Fills one member form with normal readings and no symptoms. */
    private void member(String name) {
        type(main, R.id.et_family_member_name, name);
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
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Selects a spinner item as a user would: the spinner then tells its listener, the fragment. */
    private void choose(int spinnerId, int index) {
        MaterialSpinner spinner = main.findViewById(spinnerId);
        spinner.setSelectedIndex(index);
        ((MaterialSpinner.OnItemSelectedListener) shown())
                .onItemSelected(spinner, index, index, spinner.getItems().get(index));
    }

    private String selected(int spinnerId) {
        MaterialSpinner spinner = main.findViewById(spinnerId);
        return spinner.getItems().get(spinner.getSelectedIndex()).toString();
    }
}
