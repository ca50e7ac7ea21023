/*
 * Robolectric tests that drive the surveyor records screen and the selective update forms. Most
 * tests seed households on the test server through the app's own Retrofit ApiService, open the
 * records list from the drawer, then filter by region, open a row's update form, pick spinner
 * values, and check toasts, list rows and what the server stored. Other tests build the selective
 * update activities straight from an Intent carrying region_type and recordIDs. Two timing helpers
 * set the order: afterTask waits for the AsyncTask pool without running the main looper, and
 * updateAndLeave uses it so Back lands before a reply is handled.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyorRecordsTest extends CensusTestSupport {

    /**
     * Logs in, stores the given households on the server through the app's ApiService (location
     * values in the order of the region's form) and opens Surveyor records from the drawer.
     */
    private MainActivity openRecords(String[]... households) throws Exception {
        // The token is read from the phase screen's shared preferences under LoginActivity's keys,
        // with an empty string when none is stored.
        SelectPhaseActivity selectPhase = logIn();
        String token = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getString(LoginActivity.TOKEN, "");
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // Each array is read by position: 0 region type, 1 head name, 2 district, then the
        // region's own values from 3 on. Urban uses 3 and 4, semi-urban only 3, and any other
        // region 3 to 6. An array shorter than its region needs throws
        // ArrayIndexOutOfBoundsException.
        for (String[] h : households) {
            AddRecord r = new AddRecord();
            r.setRegionType(h[0]);
            r.setFamilyHeadName(h[1]);
            r.setFamilyHeadMobile("9800000000");
            // The key is derived from the head name, for example "3/7/Asha", so households stay
            // distinct only while their head names differ.
            r.setUniqueHouseKey("3/7/" + h[1]);
            r.setTotalFamilyMembers("1");
            r.setDistrict(h[2]);
            if (h[0].equals("urban")) {
                r.setMunicipalCorporation(h[3]);
                r.setWard(h[4]);
            } else if (h[0].equals("semi-urban")) {
                r.setMunicipalCouncil(h[3]);
            } else {
                r.setTaluka(h[3]);
                r.setPhc(h[4]);
                r.setSc(h[5]);
                r.setVillage(h[6]);
            }
            // execute runs the call on the test thread, so a seeding failure fails here rather
            // than in a later list assertion.
            assertTrue(api.addRecord("Token " + token, r).execute().isSuccessful());
        }
        // Households are stored before the first phase is opened, so the list's fetch finds them.
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        drawerItem(R.id.nav_surveyor_records);
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        // The adapter is set only once the fetch has answered, so a non-null adapter marks the
        // list as loaded.
        await("surveyor records", () -> list.getAdapter() != null);
        return main;
    }

    /**
     * The builders below lay their values out in the positions openRecords reads, all in district
     * Northfield.
     */
    private static String[] urban(String head, String ward) {
        return new String[] {"urban", head, "Northfield", "Northfield Corporation", ward};
    }

    private static String[] semiUrban(String head) {
        return new String[] {"semi-urban", head, "Northfield", "Northfield Council"};
    }

    private static String[] rural(String head, String village) {
        return new String[] {"rural", head, "Northfield", "Northfield Taluka", "Northfield PHC", "Northfield Sub-centre", village};
    }

    /** The row the list shows at a position, as the user sees it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call, so any position
        // can be read whether or not it is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J9: the list shows the user's households of the chosen region and the title their total. */
    @Test
    public void listsHouseholdsByRegionWithTotal() throws Exception {
        // The title counts all three households, but the list starts with only the single urban
        // row. Selecting index 2 shows the two rural rows, and row 1 is Chandu because rows keep
        // storage order. endsWith is used because the text has a label before the name.
        MainActivity main = openRecords(urban("Asha", "Ward 1"), rural("Bela", "Ashby"), rural("Chandu", "Birchwood"));
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        assertEquals(string(R.string.total_record_count) + ": 3", main.getTitle().toString());
        assertEquals(1, list.getAdapter().getCount());
        Spinner regions = main.findViewById(R.id.regionTypeSpinner);
        regions.setSelection(2);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(row(list, 1), R.id.tv_family_head_name).endsWith("Chandu"));
    }

    /** The spinner lists its prompt once, first. */
    private static void assertPromptOnce(View root, int spinnerId, int promptId) {
        // A count of one catches a prompt added again each time the spinner is refilled.
        List<Object> items = ((MaterialSpinner) root.findViewById(spinnerId)).getItems();
        assertEquals(string(promptId), items.get(0));
        assertEquals(1, Collections.frequency(items, string(promptId)));
    }

    /** Runs the step and waits, without running the main looper, until the AsyncTask it starts is done. */
    private static void afterTask(Runnable step) throws InterruptedException {
        // A snapshot of the completed count is taken before the step, so only tasks finishing
        // afterwards end the wait. Any task in the pool counts, not only the one the step starts.
        // The loop polls every 10 ms and fails after 10 seconds.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        step.run();
        long end = System.currentTimeMillis() + 10_000;
        while (pool.getCompletedTaskCount() == done) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the task");
            }
            Thread.sleep(10);
        }
    }

    /** Chooses a drawer item and carries out its fragment change at once. */
    private static void openNow(MainActivity main, int itemId) {
        // Going through the menu invokes the drawer's selection handling, as a tap would.
        MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // Running pending transactions makes the fragment swap happen before this returns instead
        // of on a later looper pass.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** J9: a fetch without a token shows its error; one failing after the user left the list is dropped. */
    @Test
    public void failedFetchIsShownOnlyOnTheList() throws Exception {
        // An empty stored token makes the first fetch fail, and corp_fetch_error is shown while
        // the list is on screen.
        SelectPhaseActivity selectPhase = logIn();
        storeToken(selectPhase, "");
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        drawerItem(R.id.nav_surveyor_records);
        awaitToast(R.string.corp_fetch_error);

        // With the server stopped, the next fetch fails. afterTask lets that fetch's background
        // work finish while its result stays undelivered. The new record screen then replaces the
        // list before delivery, and the test passes once the failure is logged under the
        // fragment's tag.
        server.stop();
        afterTask(() -> openNow(main, R.id.nav_surveyor_records));
        openNow(main, R.id.nav_new_record);
        await("the failure", () -> !ShadowLog.getLogsForTag("SurveyorRecordsFragment").isEmpty());
    }

    /** A finger's tap on the view: only a clickable view takes it. */
    private static void tap(View view) {
        // Both events share one down time and the point (1, 1) inside the view with no meta state.
        // idle then lets any click the view posted run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** J10: a tapped corporation household gets a new district, corporation and ward. */
    @Test
    public void corporationHouseholdGetsNewWard() throws Exception {
        // Tapping row 0 opens the corporation update form in content_frame, titled with the head
        // name. Pressing update before any pick gives offline_corp_1.
        MainActivity main = openRecords(urban("Asha", "Ward 1"));
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        shadowOf(list).performItemClick(0);
        idle();
        UpdateCorporationRecordFragment form = (UpdateCorporationRecordFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Asha", main.getTitle().toString());
        click(main, R.id.update_corp_btn);
        assertEquals(string(R.string.offline_corp_1), ShadowToast.getTextOfLatestToast());

        // Picking Southvale, Northfield and Southvale again, each with its corporation, refills
        // the ward spinner three times. After that, its prompt must still appear exactly once.
        for (String district : new String[] {"Southvale", "Northfield", "Southvale"}) {
            pick(form, form.getView(), R.id.corp_spinner_one, district);
            pick(form, form.getView(), R.id.corp_spinner_two, district + " Corporation");
        }
        assertPromptOnce(form.getView(), R.id.corp_spinner_three, R.string.form_1_option_1_dropdown_3);
        pick(form, form.getView(), R.id.corp_spinner_three, "Ward B");
        click(main, R.id.update_corp_btn);
        awaitToast(R.string.upload_success);
        // After the upload the list is shown again with a new ListView, so it is looked up afresh
        // rather than reused.
        ListView again = main.findViewById(R.id.list_view_surveyor_records);
        await("the list again", () -> again.getAdapter() != null);

        View row = row(again, 0);
        assertEquals(string(R.string.status) + ": Updated", text(row, R.id.tv_update_status));
        assertTrue(text(row, R.id.tv_extra_info).endsWith(": Ward B"));
        JsonObject stored = server.households(7).get(0);
        assertEquals("Southvale Corporation", stored.get("municipal_corporation").getAsString());
    }

    /** Taps update and, once the request is queued, presses Back before its reply is handled. */
    private static void updateAndLeave(MainActivity main, int buttonId) throws InterruptedException {
        // Wrapping the click in afterTask ensures the request has finished in the background
        // before Back is pressed. The dialog is captured first because Back leaves the form, and
        // its closing is what marks the reply as handled.
        afterTask(() -> main.findViewById(buttonId).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        await("the reply", () -> !dialog.isShowing());
    }

    /** J10: forms left while their update is in flight drop its reply; the update is stored. */
    @Test
    public void formsLeftDuringUpdateDropTheReply() throws Exception {
        // Households are stored urban first and semi-urban second, so server index 0 is Asha and
        // index 1 is Dev.
        MainActivity main = openRecords(urban("Asha", "Ward 1"), semiUrban("Dev"));
        shadowOf((ListView) main.findViewById(R.id.list_view_surveyor_records)).performItemClick(0);
        idle();
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pick(form, form.getView(), R.id.corp_spinner_one, "Southvale");
        pick(form, form.getView(), R.id.corp_spinner_two, "Southvale Corporation");
        pick(form, form.getView(), R.id.corp_spinner_three, "Ward B");
        updateAndLeave(main, R.id.update_corp_btn);

        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        await("the list again", () -> list.getAdapter() != null);
        ((Spinner) main.findViewById(R.id.regionTypeSpinner)).setSelection(1);
        idle();
        shadowOf(list).performItemClick(0);
        idle();
        form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Repicking the district three times refills the council spinner three times, the same
        // case as the ward spinner above.
        for (String district : new String[] {"Northfield", "Southvale", "Northfield"}) {
            pick(form, form.getView(), R.id.urban_spinner_one, district);
        }
        assertPromptOnce(form.getView(), R.id.urban_spinner_two, R.string.form_1_option_2_dropdown_2);
        pick(form, form.getView(), R.id.urban_spinner_two, "Northfield Council");
        updateAndLeave(main, R.id.update_urban_btn);

        List<JsonObject> stored = server.households(7);
        assertEquals("Ward B", stored.get(0).get("ward").getAsString());
        assertEquals("Northfield Council", stored.get(1).get("municipal_council").getAsString());
    }

    /** J10: a sub-centre without villages leaves only the prompt in the village spinner. */
    @Test
    public void subCentreWithoutVillagesClearsTheVillages() throws Exception {
        MainActivity main = openRecords(rural("Bela", "Ashby"));
        // The file goes in the app's data directory before the row is opened, ahead of the form
        // being built.
        File dir = new File(main.getApplicationInfo().dataDir, "LocationData");
        dir.mkdirs();
        // The tree nests district, taluka, PHC, sub-centre and villages. The first sub-centre has
        // one village and the second has no village key at all, which is the case under test.
        Files.writeString(new File(dir, "LocationData.json").toPath(), "{\"status\": \"Success\", \"data\": [{"
                + "\"district_name\": \"Northfield\", \"talukas\": [{\"taluka_name\": \"Northfield Taluka\", "
                + "\"phc_list\": [{\"phc_name\": \"Northfield PHC\", \"sub_center\": [{\"sub_center_name\": "
                + "\"Northfield Sub-centre\", \"village\": [\"Ashby\"]}, {\"sub_center_name\": \"New Sub-centre\"}]}]}]}]}");
        ((Spinner) main.findViewById(R.id.regionTypeSpinner)).setSelection(2);
        idle();
        shadowOf((ListView) main.findViewById(R.id.list_view_surveyor_records)).performItemClick(0);
        idle();
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pick(form, form.getView(), R.id.rural_spinner_one, "Northfield");
        pick(form, form.getView(), R.id.rural_spinner_two, "Northfield Taluka");
        pick(form, form.getView(), R.id.rural_spinner_three, "Northfield PHC");
        // The first sub-centre fills the village spinner, so switching to the second must empty it
        // again and not just leave it untouched.
        pick(form, form.getView(), R.id.rural_spinner_four, "Northfield Sub-centre");
        pick(form, form.getView(), R.id.rural_spinner_four, "New Sub-centre");
        MaterialSpinner villages = form.getView().findViewById(R.id.rural_spinner_five);
        assertEquals(Collections.singletonList(string(R.string.form_1_option_3_dropdown_5)), villages.getItems());
    }

    /** J11: picking a district, another, then the first again lists its wards or councils once. */
    @Test
    public void repickedDistrictListsItsPlacesOnce() {
        // The activities are built directly with no login, with one record ID in a String array.
        // The same Intent is reused below through setClass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectiveUpdateActivity.class)
                .putExtra("region_type", "urban").putExtra("recordIDs", new String[] {"1"});
        SelectiveUpdateActivity wards = Robolectric.buildActivity(SelectiveUpdateActivity.class, intent).setup().get();
        View root = wards.findViewById(android.R.id.content);
        for (String district : new String[] {"Northfield", "Southvale", "Northfield"}) {
            pick(wards, root, R.id.corp_spinner_one, district);
            pick(wards, root, R.id.corp_spinner_two, district + " Corporation");
        }
        assertPromptOnce(root, R.id.corp_spinner_three, R.string.form_1_option_1_dropdown_3);

        intent.setClass(wards, SelectiveUpdateUrbanActivity.class);
        SelectiveUpdateUrbanActivity councils = Robolectric.buildActivity(SelectiveUpdateUrbanActivity.class, intent).setup().get();
        root = councils.findViewById(android.R.id.content);
        for (String district : new String[] {"Northfield", "Southvale", "Northfield"}) {
            pick(councils, root, R.id.urban_spinner_one, district);
        }
        assertPromptOnce(root, R.id.urban_spinner_two, R.string.form_1_option_2_dropdown_2);
    }

    /** J11: turning the device after a ward is chosen keeps the form, its ward back at the prompt. */
    @Test
    public void turningTheDeviceAfterAWardIsChosenIsSafe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectiveUpdateActivity.class)
                .putExtra("region_type", "urban").putExtra("recordIDs", new String[] {"1"});
        // The ActivityController is kept so recreate can rebuild the activity. get() returns the
        // new instance afterwards, so views are looked up again.
        ActivityController<SelectiveUpdateActivity> form = Robolectric.buildActivity(SelectiveUpdateActivity.class, intent).setup();
        View root = form.get().findViewById(android.R.id.content);
        pick(form.get(), root, R.id.corp_spinner_one, "Northfield");
        pick(form.get(), root, R.id.corp_spinner_two, "Northfield Corporation");
        pick(form.get(), root, R.id.corp_spinner_three, "Ward 2");
        form.recreate();
        // Index 0 is the prompt, so the chosen ward is not restored.
        assertEquals(0, ((MaterialSpinner) form.get().findViewById(R.id.corp_spinner_three)).getSelectedIndex());
    }

    /** J11: two rural households picked in the action mode get one new village. */
    @Test
    public void pickedRuralHouseholdsGetOneVillage() throws Exception {
        // Storage order puts the rural households at server indexes 0 and 2 with the urban one
        // between them. The rural filter lists them as rows 0 and 1.
        MainActivity main = openRecords(rural("Bela", "Ashby"), urban("Asha", "Ward 1"), rural("Chandu", "Birchwood"));
        Spinner regions = main.findViewById(R.id.regionTypeSpinner);
        regions.setSelection(2);
        idle();
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        list.setItemChecked(0, true); // as a long press does
        idle();
        for (int i = 0; i < 2; i++) {
            // The checkboxes take real touch events, so the test proves they are clickable, and
            // getChildAt needs the rows to be laid out.
            tap(list.getChildAt(i).findViewById(R.id.cb_selection));
        }
        // globalActionMode is the static action mode opened by the checked row. Its update item
        // starts the rural selective update activity.
        SurveyorRecordsFragment.globalActionMode.getMenu().performIdentifierAction(R.id.update_select, 0);
        SelectiveUpdateRuralActivity form = next(main, SelectiveUpdateRuralActivity.class);
        View root = form.findViewById(android.R.id.content);
        pick(form, root, R.id.rural_spinner_one, "Southvale");
        pick(form, root, R.id.rural_spinner_two, "Southvale Taluka");
        pick(form, root, R.id.rural_spinner_three, "Southvale PHC");
        pick(form, root, R.id.rural_spinner_four, "Southvale Sub-centre");
        // The same sub-centre is picked twice so its villages load a second time, and the
        // prompt-once check below covers that refill.
        pick(form, root, R.id.rural_spinner_four, "Southvale Sub-centre");
        assertPromptOnce(root, R.id.rural_spinner_five, R.string.form_1_option_3_dropdown_5);
        pick(form, root, R.id.rural_spinner_five, "Dunmore");
        click(form, R.id.btn_bulk_update);
        // The form finishes only after the bulk update, and next then takes the MainActivity it
        // returns to.
        await("both updated", form::isFinishing);
        next(form, MainActivity.class);

        List<JsonObject> stored = server.households(7);
        assertEquals("Dunmore", stored.get(0).get("village").getAsString());
        assertEquals("Dunmore", stored.get(2).get("village").getAsString());
        assertEquals("updated", stored.get(2).get("update_Status").getAsString());
        // The urban household between the two rural ones keeps its ward, so only the picked
        // records were sent.
        assertEquals("Ward 1", stored.get(1).get("ward").getAsString());
    }
}
