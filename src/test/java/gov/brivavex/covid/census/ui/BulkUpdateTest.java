/*
 * Robolectric tests of the first-phase bulk update against the local census server. Each test logs
 * in through CensusTestSupport, may seed households with the app's own ApiService, and opens
 * MainActivity from the phase chooser. It then drives the bulk update chooser and form with drawer
 * taps, radio checks, spinner picks and clicks. Finally it checks what the screen shows and what
 * the server stored.
 */
package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import gov.brivavex.covid.census.CensusTestSupport;
import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BulkUpdateTest extends CensusTestSupport {

    /** Stores a household on the server through the app's ApiService, as AddRecord does. */
    private static void addHousehold(String token, String head, String council, String corporation) throws Exception {
        AddRecord r = new AddRecord();
        // A council name makes the household semi-urban; otherwise it is urban with the
        // corporation set.
        r.setRegionType(council != null ? "semi-urban" : "urban");
        r.setFamilyHeadName(head);
        r.setFamilyHeadMobile("9800000000");
        // Appending the head name keeps each key distinct among the households one test adds.
        r.setUniqueHouseKey("3/7/" + head);
        r.setTotalFamilyMembers("1");
        r.setDistrict("Northfield");
        r.setMunicipalCouncil(council);
        r.setMunicipalCorporation(corporation);
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        // execute runs synchronously on the test thread, so the household is stored before the
        // test goes on; isSuccessful means a 2xx status.
        assertTrue(api.addRecord("Token " + token, r).execute().isSuccessful());
    }

    /** Taps the drawer's item as a user does. */
    private static void tapDrawerItem(int itemId) {
        // Takes the NavigationView's first child to be its item list; any other first child makes
        // the cast throw ClassCastException.
        RecyclerView items = (RecyclerView) MainActivity.navigationView.getChildAt(0);
        // Only item views currently laid out are children, so an item scrolled out of view is not
        // found and nothing is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof NavigationMenuItemView && ((NavigationMenuItemView) item).getItemData().getItemId() == itemId) {
                // Goes through the item view's own click handling, unlike drawerItem in
                // CensusTestSupport, which calls performIdentifierAction on the menu.
                item.performClick();
            }
        }
        idle();
    }

    /** J12: a council bulk update moves the user's council households and returns to New record. */
    @Test
    public void councilBulkUpdateMovesCouncilHouseholds() throws Exception {
        SelectPhaseActivity selectPhase = logIn();
        // Falls back to "" if no token was saved.
        String token = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getString(LoginActivity.TOKEN, "");
        // The assertions below read stored.get(0) and get(2) as Asha and Chandu and get(1) as
        // Bela, following this order of adding.
        addHousehold(token, "Asha", "Northfield Council", null);
        addHousehold(token, "Bela", null, "Northfield Corporation");
        addHousehold(token, "Chandu", "Northfield Council", null);
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);

        tapDrawerItem(R.id.nav_bulk_update);
        assertEquals(string(R.string.menu_8), main.getTitle().toString());
        // A real tap checks the tapped item, so New record loses its check.
        assertFalse(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        RadioGroup group = main.findViewById(R.id.group_radio);
        // Child 1 is the council choice, matching the positions openForm documents.
        group.check(group.getChildAt(1).getId());
        click(main, R.id.btn_next_bulk_update);
        UrbanBulkUpdateFragment form = (UrbanBulkUpdateFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pick(form, form.getView(), R.id.urban_spinner_one, "Southvale");
        pick(form, form.getView(), R.id.urban_spinner_two, "Southvale Council");
        click(main, R.id.btn_bulk_update);
        // Waits up to ten seconds, running the main looper, until the success toast is the latest
        // one.
        awaitToast(R.string.upload_success);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewRecordFragment);
        assertTrue(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        List<JsonObject> stored = server.households(7);
        assertEquals("Southvale Council", stored.get(0).get("municipal_council").getAsString());
        assertEquals("Southvale Council", stored.get(2).get("municipal_council").getAsString());
        // The moved households carry the "Bulk_update" marker as their update status.
        assertEquals("Bulk_update", stored.get(2).get("update_Status").getAsString());
        // The corporation household keeps its district, so a council bulk update leaves other
        // kinds of household alone.
        assertEquals("Northfield", stored.get(1).get("district").getAsString());
    }

    /** Opens the bulk update form of the given chooser position (0 corporation, 1 council, 2 rural). */
    private static View openForm(MainActivity main, int position) {
        // Taps the drawer again for each form, so every call starts from the chooser.
        tapDrawerItem(R.id.nav_bulk_update);
        RadioGroup group = main.findViewById(R.id.group_radio);
        group.check(group.getChildAt(position).getId());
        click(main, R.id.btn_next_bulk_update);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Picks the district in the first spinner, then the given item in each lower one, in order. */
    private static void pickArea(MainActivity main, View form, String district, int[] levels, String... items) {
        // The form fragment itself is the spinners' listener that pick calls.
        Object screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pick(screen, form, levels[0], district);
        // levels[i] takes items[i - 1], so callers pass one item fewer than levels; the council
        // case passes none.
        for (int i = 1; i < levels.length; i++) {
            pick(screen, form, levels[i], items[i - 1]);
        }
    }

    /** The spinner's items hold its prompt once, at index 0. */
    private static void assertOnePrompt(View form, int spinner, int prompt) {
        List<?> items = ((MaterialSpinner) form.findViewById(spinner)).getItems();
        assertEquals(string(prompt), items.get(0));
        // frequency counts equal entries, so a prompt added again on a repick fails here.
        assertEquals(1, Collections.frequency(items, string(prompt)));
    }

    /** J12: choosing an area, another, then the first again shows each lower spinner's prompt once. */
    @Test
    public void repickedAreaKeepsOnePrompt() {
        SelectPhaseActivity selectPhase = logIn();
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);

        // Picking Northfield, then Southvale, then Northfield again refills each lower spinner
        // three times.
        View form = openForm(main, 0);
        int[] corporation = {R.id.corp_spinner_one, R.id.corp_spinner_two};
        pickArea(main, form, "Northfield", corporation, "Northfield Corporation");
        pickArea(main, form, "Southvale", corporation, "Southvale Corporation");
        pickArea(main, form, "Northfield", corporation, "Northfield Corporation");
        assertOnePrompt(form, R.id.corp_spinner_three, R.string.form_1_option_1_dropdown_3);

        form = openForm(main, 1);
        int[] council = {R.id.urban_spinner_one};
        pickArea(main, form, "Northfield", council);
        pickArea(main, form, "Southvale", council);
        pickArea(main, form, "Northfield", council);
        assertOnePrompt(form, R.id.urban_spinner_two, R.string.form_1_option_2_dropdown_2);

        form = openForm(main, 2);
        int[] rural = {R.id.rural_spinner_one, R.id.rural_spinner_two, R.id.rural_spinner_three, R.id.rural_spinner_four};
        pickArea(main, form, "Northfield", rural, "Northfield Taluka", "Northfield PHC", "Northfield Sub-centre");
        pickArea(main, form, "Southvale", rural, "Southvale Taluka", "Southvale PHC", "Southvale Sub-centre");
        pickArea(main, form, "Northfield", rural, "Northfield Taluka", "Northfield PHC", "Northfield Sub-centre");
        assertOnePrompt(form, R.id.rural_spinner_five, R.string.form_1_option_3_dropdown_5);
        List<?> villages = ((MaterialSpinner) form.findViewById(R.id.rural_spinner_five)).getItems();
        // The village list holds its other entry once as well.
        assertEquals(1, Collections.frequency(villages, string(R.string.form_1_option_3_other)));
    }

    /** J12: turning the device while the bulk update is on its way crashes nothing; the households still move. */
    @Test
    public void turningTheDeviceDuringTheUploadIsSafe() throws Exception {
        SelectPhaseActivity selectPhase = logIn();
        String token = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getString(LoginActivity.TOKEN, "");
        addHousehold(token, "Asha", "Northfield Council", null);
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);
        View form = openForm(main, 1);
        pickArea(main, form, "Southvale", new int[] {R.id.urban_spinner_one, R.id.urban_spinner_two}, "Southvale Council");

        // Clicked without idle, so the upload reply is still pending when the activity is rebuilt.
        main.findViewById(R.id.btn_bulk_update).performClick();
        // The progress dialog belongs to the instance about to be destroyed, so it is captured
        // before recreation.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroys and rebuilds the activity, as turning the device does.
        main.recreate();
        // The reply is delivered on the main looper, and await keeps idling it until the old
        // dialog is hidden.
        await("the bulk update's reply", () -> !progress.isShowing());
        // The server's copy shows the move went through despite the recreation.
        assertEquals("Southvale Council", server.households(7).get(0).get("municipal_council").getAsString());
    }
}
