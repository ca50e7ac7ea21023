/*
 * Robolectric tests of household entry in offline mode for both phases. Each test starts at an
 * offline button of LoginActivity, picks the council form with a district and its council, and
 * fills the household and member forms. It then checks either a refusal toast or the row written
 * to the local database. The helpers drive the screens: shown runs the main looper before reading
 * the fragment in content_frame. onlyRow turns the single stored row into JSON, parsing its
 * family_members blob, so assertions can read members one by one.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseOfflineFormThreeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineEntryTest extends CensusTestSupport {

    /** J6: a council household of two, one feverish with SARI symptoms, is stored in records. */
    @Test
    public void firstPhaseHouseholdIsStoredOffline() {
        OfflineActivity offline = openCouncilForm(R.id.tv_offline_mode);
        type(offline, R.id.et_family_head_name, "Asha Rao");
        type(offline, R.id.et_total_members, "2");
        type(offline, R.id.et_family_head_mobile, "987654321");
        // A nine-digit head mobile is refused with form_1_alert; retyping it with ten digits lets
        // the form move on.
        click(offline, R.id.form_two_btn_next);
        assertEquals(string(R.string.form_1_alert), ShadowToast.getTextOfLatestToast());
        type(offline, R.id.et_family_head_mobile, "9876543210");
        click(offline, R.id.form_two_btn_next);

        Fragment form = shown(offline, OfflineFragmentThree.class);
        // The first member has a normal temperature and no SARI; the second has a temperature of
        // 101 and SARI yes.
        fillMember(form, "Asha Rao", "98.6", false);
        click(offline, R.id.form_three_btn_add);
        fillMember(form, "Ravi Rao", "101", true);
        // Choosing SARI yes makes the symptoms button visible; it opens a multi-choice dialog.
        assertTrue(offline.findViewById(R.id.sariSymptoms).isShown());
        click(offline, R.id.sariSymptoms);
        ShadowAlertDialog symptoms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Items 0 and 1 are ticked, and they are stored as ", Fever, Cough" below, each choice
        // joined with a leading comma and space.
        symptoms.clickOnItem(0);
        symptoms.clickOnItem(1);
        click(offline, R.id.form_three_btn_submit);
        // The fever makes submit open an action dialog that names the member concerned; the action
        // text must be typed before its button stores the record.
        AlertDialog action = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = action.findViewById(R.id.tv_temp_msg);
        assertEquals(string(R.string.temp_msg, "Ravi Rao"), message.getText().toString());
        ((EditText) action.findViewById(R.id.et_action_taken)).setText("Sent to clinic");
        action.findViewById(R.id.surveyor_action_button).performClick();
        // idle lets the database write and the fragment change that follow the button finish
        // before the checks run.
        idle();

        assertEquals(string(R.string.insert_success), ShadowToast.getTextOfLatestToast());
        // ViewData reads the first-phase offline table; onlyRow fails unless it holds exactly the
        // household just stored.
        JsonObject row = onlyRow(new DBManager(offline).ViewData());
        assertEquals("semi-urban", row.get("region_type").getAsString());
        assertEquals("Northfield Council", row.get("municipal_council").getAsString());
        assertEquals("9876543210", row.get("family_head_mobile").getAsString());
        JsonArray members = row.getAsJsonArray("family_members");
        assertEquals(2, members.size());
        JsonObject ravi = members.get(1).getAsJsonObject();
        assertEquals("Ravi Rao", ravi.get("member_name").getAsString());
        assertEquals("Sent to clinic", ravi.get("surveryer_action").getAsString());
        assertEquals(", Fever, Cough", ravi.get("sari_ili_symptoms").getAsString());
        // The member that needed no action is stored with "NA" as its action, not an empty value.
        assertEquals("NA", members.get(0).getAsJsonObject().get("surveryer_action").getAsString());

        // After storing, the app returns to the council area form with the district and council
        // still chosen.
        shown(offline, FragmentUrbanFormJson.class);
        assertEquals("Northfield", spinner(offline, R.id.urban_spinner_one).getText().toString());
        assertEquals("Northfield Council", spinner(offline, R.id.urban_spinner_two).getText().toString());
    }

    /** J6: SARI "yes" needs a symptom, and a fever needs an action, before a member is stored. */
    @Test
    public void memberNeedsSymptomsAndActionTaken() {
        OfflineActivity offline = openCouncilForm(R.id.tv_offline_mode);
        fillHousehold(offline, "Asha Rao", "9876543210", "1");
        Fragment form = shown(offline, OfflineFragmentThree.class);
        fillMember(form, "Asha Rao", "101", true);
        click(offline, R.id.form_three_btn_submit);
        // SARI yes with no symptom ticked is refused with form_3_alert_10 before any action dialog
        // appears.
        assertEquals(string(R.string.form_3_alert_10), ShadowToast.getTextOfLatestToast());

        click(offline, R.id.sariSymptoms);
        // Once a symptom is ticked, the temperature of 101 makes the next submit open the action
        // dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(offline, R.id.form_three_btn_submit);
        AlertDialog action = ShadowAlertDialog.getLatestAlertDialog();
        // With no action text typed, the button is disabled, a click on it does nothing, and the
        // dialog stays open.
        assertFalse(action.findViewById(R.id.surveyor_action_button).isEnabled());
        action.findViewById(R.id.surveyor_action_button).performClick();
        assertTrue(action.isShowing());
        // try-with-resources closes the cursor; no row means the household was not stored.
        try (Cursor rows = new DBManager(offline).ViewData()) {
            assertEquals(0, rows.getCount());
        }
    }

    /** J6: a temperature that is not a number counts as an incomplete form; no member is added. */
    @Test
    public void unreadableTemperatureIsRefused() {
        OfflineActivity offline = openCouncilForm(R.id.tv_offline_mode);
        fillHousehold(offline, "Asha Rao", "9876543210", "2");
        OfflineFragmentThree form = (OfflineFragmentThree) shown(offline, OfflineFragmentThree.class);
        // "." is accepted as text but is not a number, so adding the member fails with the same
        // toast as an incomplete form.
        fillMember(form, "Asha Rao", ".", false);
        click(offline, R.id.form_three_btn_add);
        assertEquals(string(R.string.form_1_alert), ShadowToast.getTextOfLatestToast());
        // familyMembers is read straight from the fragment; the refused member must not have been
        // added.
        assertEquals(0, form.familyMembers.size());
    }

    /** J16: a council household of two entered offline for phase 2 is stored in records_second. */
    @Test
    public void secondPhaseHouseholdIsStoredOffline() {
        // The second offline button leads through the same council form to the second-phase member
        // form.
        OfflineActivity offline = openCouncilForm(R.id.tv_offline_mode_2);
        fillHousehold(offline, "Meena Das", "9876500000", "2");

        Fragment form = shown(offline, SecondPhaseOfflineFormThreeFragment.class);
        fillMember(form, "Meena Das", "98.6", false);
        // This phase has its own add and submit buttons, with ids distinct from the first phase's.
        click(offline, R.id.btn_second_phase_offline_add);
        fillMember(form, "Arun Das", "99", false);
        click(offline, R.id.btn_second_phase_offline_submit);

        assertEquals(string(R.string.insert_success), ShadowToast.getTextOfLatestToast());
        DBManager db = new DBManager(offline);
        // The first-phase table must stay empty; the household goes to the table that
        // secondPhaseViewData reads.
        try (Cursor firstPhase = db.ViewData()) {
            assertEquals(0, firstPhase.getCount());
        }
        JsonObject row = onlyRow(db.secondPhaseViewData());
        assertEquals("Meena Das", row.get("family_head_name").getAsString());
        JsonArray members = row.getAsJsonArray("family_members");
        assertEquals(2, members.size());
        assertEquals("Arun Das", members.get(1).getAsJsonObject().get("member_name").getAsString());
        shown(offline, FragmentUrbanFormJson.class);
    }

    /** J16: a temperature of "." is refused and nothing is stored. */
    @Test
    public void secondPhaseBadReadingIsRefused() {
        OfflineActivity offline = openCouncilForm(R.id.tv_offline_mode_2);
        fillHousehold(offline, "Meena Das", "9876500000", "1");
        // With a single member, submit is the step where the bad reading is refused, since no add
        // is needed.
        fillMember(shown(offline, SecondPhaseOfflineFormThreeFragment.class), "Meena Das", ".", false);
        click(offline, R.id.btn_second_phase_offline_submit);
        assertEquals(string(R.string.form_1_alert), ShadowToast.getTextOfLatestToast());
        try (Cursor rows = new DBManager(offline).secondPhaseViewData()) {
            assertEquals(0, rows.getCount());
        }
    }

    /** From LoginActivity's offline button to FragmentTwo, with Northfield's council picked. */
    private OfflineActivity openCouncilForm(int offlineButton) {
        // A fresh LoginActivity per call; next yields the OfflineActivity its offline button
        // started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, offlineButton);
        OfflineActivity offline = next(login, OfflineActivity.class);
        RadioGroup group = offline.findViewById(R.id.group_radio);
        // Radio option 1 is the council form, the same numbering that pickForm in the online tests
        // uses.
        group.check(group.getChildAt(1).getId());
        click(offline, R.id.submit);
        Fragment area = shown(offline, FragmentUrbanFormJson.class);
        pick(area, R.id.urban_spinner_one, "Northfield");
        pick(area, R.id.urban_spinner_two, "Northfield Council");
        // Next leads to FragmentTwo, the household form, which is where every test here continues.
        click(offline, R.id.urban_btn_next);
        shown(offline, FragmentTwo.class);
        return offline;
    }

    private static void fillMember(Fragment form, String name, String temperature, boolean sari) {
        // Views are looked up through the activity hosting the form; the fragment itself is needed
        // only for pick.
        OfflineActivity a = (OfflineActivity) form.requireActivity();
        type(a, R.id.et_family_member_name, name);
        // Spinner items are chosen by their text, taken from the app's string resources, so they
        // match the labels the spinners show.
        pick(form, R.id.gender_spinner, string(R.string.form_3_option_4));
        type(a, R.id.et_family_member_age, "40");
        pick(form, R.id.resident_spinner, string(R.string.form_3_resident));
        type(a, R.id.et_temp_in_fahrenheit, temperature);
        type(a, R.id.et_spo2_reading, "98");
        // Only the SARI answer varies; comorbid is always no and the COVID status always
        // covid_status_1.
        pick(form, R.id.sari_symptoms_spinner, string(sari ? R.string.form_3_yes : R.string.form_3_no));
        pick(form, R.id.comorbid_symptoms_spinner, string(R.string.form_3_no));
        pick(form, R.id.covid_status_spinner, string(R.string.covid_status_1));
    }

    private static void pick(Fragment form, int id, String item) {
        // Passes the fragment's root view to the four-argument pick as the place to find the
        // spinner.
        pick(form, form.requireView(), id, item);
    }

    private static MaterialSpinner spinner(OfflineActivity a, int id) {
        return a.findViewById(id);
    }

    private static Fragment shown(OfflineActivity a, Class<? extends Fragment> type) {
        // idle runs pending main-looper work first, so the fragment transactions started by the
        // last click are done.
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The failure message names the fragment actually shown, which tells which form the flow
        // stopped on.
        assertTrue("showing " + f, type.isInstance(f));
        return f;
    }

    /** The cursor's single row as JSON, its family_members blob parsed. */
    private static JsonObject onlyRow(Cursor c) {
        // Exactly one row is required; moveToFirst then positions the cursor on it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        JsonObject row = new JsonObject();
        for (String column : c.getColumnNames()) {
            if (column.equals("family_members")) {
                // family_members is held as a blob of JSON text, turned into a String with the
                // platform default charset and parsed so members can be indexed; every other
                // column is read as a string, numbers included.
                row.add(column, new JsonParser().parse(new String(c.getBlob(c.getColumnIndex(column)))));
            } else {
                row.addProperty(column, c.getString(c.getColumnIndex(column)));
            }
        }
        // The cursor is closed here, so callers must not use it afterwards.
        c.close();
        return row;
    }}
