package gov.brivavex.covid.census;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

import censusserver.CensusServer;

import gov.brivavex.covid.census.ui.LoginActivity;
import gov.brivavex.covid.census.ui.MainActivity;
import gov.brivavex.covid.census.ui.SelectPhaseActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the census server of stubs/ for each test, points the app at it and grants fine location,
 * which every job's start asks for.
 */
public abstract class CensusTestSupport {

    protected CensusServer server;

    @Before
    public void startServer() throws Exception {
        server = CensusServer.start(0);
        System.setProperty("census.base.url", "http://127.0.0.1:" + server.getPort() + "/");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; callbacks arrive from OkHttp's threads. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the drawer of the main activity shown last, as a tap on it does. */
    protected static void drawerItem(int itemId) {
        MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static void awaitToast(int id, Object... args) {
        String text = string(id, args);
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** FragmentTwo: fills the family head, the mobile and the member count, then Next. */
    protected static void fillHousehold(Activity activity, String head, String mobile, String members) {
        type(activity, R.id.et_family_head_name, head);
        type(activity, R.id.et_family_head_mobile, mobile);
        type(activity, R.id.et_total_members, members);
        click(activity, R.id.form_two_btn_next);
    }

    /** Selects an item of a MaterialSpinner as a tap in its list does: the index, then the screen's listener. */
    protected static void pick(Object screen, View parent, int id, String item) {
        MaterialSpinner spinner = parent.findViewById(id);
        int index = spinner.getItems().indexOf(item);
        spinner.setSelectedIndex(index);
        ((MaterialSpinner.OnItemSelectedListener) screen).onItemSelected(spinner, index, index, item);
        idle();
    }

    /** Logs the first user in through LoginActivity, as J1 does, and returns SelectPhaseActivity. */
    protected static SelectPhaseActivity logIn() {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Logs the first user in through the given LoginActivity. */
    protected static SelectPhaseActivity logIn(LoginActivity activity) {
        type(activity, R.id.et_supervisor_mobile, "9000000001");
        type(activity, R.id.et_surveyor_mobile, "9000000002");
        type(activity, R.id.et_login_password, "secret1");
        click(activity, R.id.tv_login);
        await("login", activity::isFinishing);
        return next(activity, SelectPhaseActivity.class);
    }

    /** Stores the given session token; "" leaves none, as a lost login does. */
    protected static void storeToken(Activity activity, String value) {
        activity.getSharedPreferences(LoginActivity.SHARED_PREFS, 0).edit()
                .putString(LoginActivity.TOKEN, value).commit();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
