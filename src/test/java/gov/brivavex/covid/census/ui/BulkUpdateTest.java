package gov.brivavex.covid.census.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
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

@RunWith(RobolectricTestRunner.class)
public class BulkUpdateTest extends CensusTestSupport {

    /** Stores a household on the server through the app's ApiService, as AddRecord does. */
    private static void addHousehold(String token, String head, String council, String corporation) throws Exception {
        AddRecord r = new AddRecord();
        r.setRegionType(council != null ? "semi-urban" : "urban");
        r.setFamilyHeadName(head);
        r.setFamilyHeadMobile("9800000000");
        r.setUniqueHouseKey("3/7/" + head);
        r.setTotalFamilyMembers("1");
        r.setDistrict("Northfield");
        r.setMunicipalCouncil(council);
        r.setMunicipalCorporation(corporation);
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        assertTrue(api.addRecord("Token " + token, r).execute().isSuccessful());
    }

    /** Taps the drawer's item as a user does. */
    private static void tapDrawerItem(int itemId) {
        RecyclerView items = (RecyclerView) MainActivity.navigationView.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof NavigationMenuItemView && ((NavigationMenuItemView) item).getItemData().getItemId() == itemId) {
                item.performClick();
            }
        }
        idle();
    }

    /** J12: a council bulk update moves the user's council households and returns to New record. */
    @Test
    public void councilBulkUpdateMovesCouncilHouseholds() throws Exception {
        SelectPhaseActivity selectPhase = logIn();
        String token = selectPhase.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).getString(LoginActivity.TOKEN, "");
        addHousehold(token, "Asha", "Northfield Council", null);
        addHousehold(token, "Bela", null, "Northfield Corporation");
        addHousehold(token, "Chandu", "Northfield Council", null);
        click(selectPhase, R.id.btn_first_phase);
        MainActivity main = next(selectPhase, MainActivity.class);

        tapDrawerItem(R.id.nav_bulk_update);
        assertEquals(string(R.string.menu_8), main.getTitle().toString());
        assertFalse(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        RadioGroup group = main.findViewById(R.id.group_radio);
        group.check(group.getChildAt(1).getId());
        click(main, R.id.btn_next_bulk_update);
        UrbanBulkUpdateFragment form = (UrbanBulkUpdateFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pick(form, form.getView(), R.id.urban_spinner_one, "Southvale");
        pick(form, form.getView(), R.id.urban_spinner_two, "Southvale Council");
        click(main, R.id.btn_bulk_update);
        awaitToast(R.string.upload_success);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewRecordFragment);
        assertTrue(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        List<JsonObject> stored = server.households(7);
        assertEquals("Southvale Council", stored.get(0).get("municipal_council").getAsString());
        assertEquals("Southvale Council", stored.get(2).get("municipal_council").getAsString());
        assertEquals("Bulk_update", stored.get(2).get("update_Status").getAsString());
        assertEquals("Northfield", stored.get(1).get("district").getAsString());
    }
}
