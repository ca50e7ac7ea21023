package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyorRecordsTest extends CensusTestSupport {

    /**
     * Logs in, stores the given households on the server through the app's ApiService (location
     * values in the order of the region's form) and opens Surveyor records from the drawer.
     */
    private MainActivity openRecords(String[]... households) throws Exception {
        SelectPhaseActivity selectPhase = logIn();
        String token = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getString(LoginActivity.TOKEN, "");
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        for (String[] h : households) {
            AddRecord r = new AddRecord();
            r.setRegionType(h[0]);
            r.setFamilyHeadName(h[1]);
            r.setFamilyHeadMobile("9800000000");
            r.setUniqueHouseKey("3/7/" + h[1]);
            r.setTotalFamilyMembers("1");
            r.setDistrict(h[2]);
            if (h[0].equals("urban")) {
                r.setMunicipalCorporation(h[3]);
                r.setWard(h[4]);
            } else {
                r.setTaluka(h[3]);
                r.setPhc(h[4]);
                r.setSc(h[5]);
                r.setVillage(h[6]);
            }
            assertTrue(api.addRecord("Token " + token, r).execute().isSuccessful());
        }
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        drawerItem(R.id.nav_surveyor_records);
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        await("surveyor records", () -> list.getAdapter() != null);
        return main;
    }

    private static String[] urban(String head, String ward) {
        return new String[] {"urban", head, "Northfield", "Northfield Corporation", ward};
    }

    private static String[] rural(String head, String village) {
        return new String[] {"rural", head, "Northfield", "Northfield Taluka", "Northfield PHC", "Northfield Sub-centre", village};
    }

    /** The row the list shows at a position, as the user sees it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J9: the list shows the user's households of the chosen region and the title their total. */
    @Test
    public void listsHouseholdsByRegionWithTotal() throws Exception {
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

    /** A finger's tap on the view: only a clickable view takes it. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** J10: a tapped corporation household gets a new district, corporation and ward. */
    @Test
    public void corporationHouseholdGetsNewWard() throws Exception {
        MainActivity main = openRecords(urban("Asha", "Ward 1"));
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        shadowOf(list).performItemClick(0);
        idle();
        UpdateCorporationRecordFragment form = (UpdateCorporationRecordFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Asha", main.getTitle().toString());
        click(main, R.id.update_corp_btn);
        assertEquals(string(R.string.offline_corp_1), ShadowToast.getTextOfLatestToast());

        pick(form, form.getView(), R.id.corp_spinner_one, "Southvale");
        pick(form, form.getView(), R.id.corp_spinner_two, "Southvale Corporation");
        pick(form, form.getView(), R.id.corp_spinner_three, "Ward B");
        click(main, R.id.update_corp_btn);
        awaitToast(R.string.upload_success);
        ListView again = main.findViewById(R.id.list_view_surveyor_records);
        await("the list again", () -> again.getAdapter() != null);

        View row = row(again, 0);
        assertEquals(string(R.string.status) + ": Updated", text(row, R.id.tv_update_status));
        assertTrue(text(row, R.id.tv_extra_info).endsWith(": Ward B"));
        JsonObject stored = server.households(7).get(0);
        assertEquals("Southvale Corporation", stored.get("municipal_corporation").getAsString());
    }

    /** J11: two rural households picked in the action mode get one new village. */
    @Test
    public void pickedRuralHouseholdsGetOneVillage() throws Exception {
        MainActivity main = openRecords(rural("Bela", "Ashby"), urban("Asha", "Ward 1"), rural("Chandu", "Birchwood"));
        Spinner regions = main.findViewById(R.id.regionTypeSpinner);
        regions.setSelection(2);
        idle();
        ListView list = main.findViewById(R.id.list_view_surveyor_records);
        list.setItemChecked(0, true); // as a long press does
        idle();
        for (int i = 0; i < 2; i++) {
            tap(list.getChildAt(i).findViewById(R.id.cb_selection));
        }
        SurveyorRecordsFragment.globalActionMode.getMenu().performIdentifierAction(R.id.update_select, 0);
        SelectiveUpdateRuralActivity form = next(main, SelectiveUpdateRuralActivity.class);
        View root = form.findViewById(android.R.id.content);
        pick(form, root, R.id.rural_spinner_one, "Southvale");
        pick(form, root, R.id.rural_spinner_two, "Southvale Taluka");
        pick(form, root, R.id.rural_spinner_three, "Southvale PHC");
        pick(form, root, R.id.rural_spinner_four, "Southvale Sub-centre");
        pick(form, root, R.id.rural_spinner_five, "Dunmore");
        click(form, R.id.btn_bulk_update);
        await("both updated", form::isFinishing);
        next(form, MainActivity.class);

        List<JsonObject> stored = server.households(7);
        assertEquals("Dunmore", stored.get(0).get("village").getAsString());
        assertEquals("Dunmore", stored.get(2).get("village").getAsString());
        assertEquals("updated", stored.get(2).get("update_Status").getAsString());
        assertEquals("Ward 1", stored.get(1).get("ward").getAsString());
    }
}
