/*
 * Drives the add-device form. Spinners fill from server replies, and a choice in one reloads those
 * that depend on it: reseller drives companies, themes and user groups, and company drives
 * branches and users. Picking a device model opens the port sheet, and Save checks each field
 * before it sends setAddDeviceData. open logs in and waits for the first lists, pick and
 * pickDeviceModel choose entries as taps do, and snackbar and saveToast collect Save's messages.
 * Results are read back from the test server through the activity's API service. The Before/After
 * pair turns on real spinner selection only for this class.
 */
package com.taltator.flitrack.vts.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.adapters.SpinnerItemAdapter;
import com.taltator.flitrack.vts.models.DashboardResponse;
import com.taltator.flitrack.vts.models.LoginDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceTest extends AppTestCase {

    /** Spinners report a selection after layout and only when it changes, as on a device. */
    @Before
    public void realSpinnerSelection() {
        // This system property switches Robolectric's spinners to device-like selection. It is
        // cleared after each test so other tests keep the default behavior.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private AddDeviceActivity open(String user, String password) throws Exception {
        loginToMain(user, password);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // The company list starts with "Select" and "Add New", so more than two entries means at
        // least one company has arrived.
        waitUntil(() -> count(add, R.id.sp_vehicle_model) > 1 && count(add, R.id.sp_time_zone) > 0 && count(add, R.id.sp_company) > 2);
        return add;
    }

    private static SpinnerItemAdapter adapter(AddDeviceActivity add, int spinner) {
        return (SpinnerItemAdapter) ((Spinner) add.findViewById(spinner)).getAdapter();
    }

    private static int count(AddDeviceActivity add, int spinner) {
        return adapter(add, spinner).getCount();
    }

    /** Picks the entry of that name, as a tap in the drop-down does. */
    private static void pick(AddDeviceActivity add, int spinner, String name) {
        // Takes the first entry whose name matches exactly, by index. It then idles so the
        // selection listener and any requests it starts can run. A missing name fails with the
        // full list of entries.
        SpinnerItemAdapter items = adapter(add, spinner);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).getName().equals(name)) {
                ((Spinner) add.findViewById(spinner)).setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + names(items));
    }

    private static String names(SpinnerItemAdapter items) {
        StringBuilder out = new StringBuilder();
        // Every name is followed by a comma, which is why the expected lists end with one.
        for (int i = 0; i < items.getCount(); i++) out.append(items.getItem(i).getName()).append(',');
        return out.toString();
    }

    private static void type(AddDeviceActivity add, int field, String text) {
        ((TextView) add.findViewById(field)).setText(text);
    }

    /** Types the start of a device model and taps the suggestion. */
    private static void pickDeviceModel(AddDeviceActivity add, String prefix) {
        // The suggestions are filtered from the typed prefix, so the prefix must leave exactly one
        // model. Focus comes first, as on a device, so the drop-down can open. Selecting row 0 and
        // completing then acts as a tap on that suggestion.
        AutoCompleteTextView model = add.findViewById(R.id.act_device_model);
        model.requestFocus();
        model.setText(prefix);
        waitUntil(() -> model.getAdapter().getCount() == 1);
        model.showDropDown();
        model.setListSelection(0);
        model.performCompletion();
        idle();
    }

    /** Waits for the snackbar with that text, then for it to time out so the next one shows at once. */
    private static void snackbar(AddDeviceActivity add, String text) {
        View root = add.getWindow().getDecorView();
        int id = com.google.android.material.R.id.snackbar_text;
        // Polls up to 30 × 100 ms, about 3 s, for the text. It then polls up to 30 × 200 ms, about
        // 6 s, until no snackbar text view of any content is left on screen.
        for (int i = 0; i < 30 && !shownIn(root, id, text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(text, shownIn(root, id, text));
        for (int i = 0; i < 30 && shownIn(root, id, null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static boolean shownIn(View view, int id, String text) {
        // A null text matches any view with the id. A view with the id must be a TextView for the
        // cast to hold.
        if (view.getId() == id && (text == null || ((TextView) view).getText().toString().equals(text))) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shownIn(((ViewGroup) view).getChildAt(i), id, text)) return true;
            }
        }
        return false;
    }

    /** Taps Save and returns the message it shows as a toast. */
    private static String saveToast(AddDeviceActivity add) {
        // Clears old toasts so that waitForToast returns the message Save just showed.
        ShadowToast.reset();
        save(add);
        return waitForToast();
    }

    private static void save(AddDeviceActivity add) {
        add.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void resellerAddsDevice() throws Exception {
        AddDeviceActivity add = open("reseller", "reseller@123");
        // Signed in as a reseller, the form hides the reseller choice.
        assertEquals(View.GONE, add.findViewById(R.id.panel_reseller).getVisibility());
        assertEquals("Select,Add New,Sharma Logistics,City Cabs,", names(adapter(add, R.id.sp_company)));
        waitUntil(() -> count(add, R.id.sp_theme) > 0 && count(add, R.id.sp_user_group) > 0);
        assertEquals("Blue,Dark,", names(adapter(add, R.id.sp_theme)));
        assertEquals("Fleet Users,Guests,", names(adapter(add, R.id.sp_user_group)));

        pick(add, R.id.sp_company, "Sharma Logistics");
        waitUntil(() -> count(add, R.id.sp_branch) > 2 && count(add, R.id.sp_user) > 1);
        assertEquals("Select,Add New,Pune,Mumbai,", names(adapter(add, R.id.sp_branch)));
        pick(add, R.id.sp_branch, "Pune");
        // Another company's users are asked for without the branch of the first.
        pick(add, R.id.sp_company, "City Cabs");
        // City Cabs is company 2. Its users must be requested with branch 0 and not with the Pune
        // branch picked under Sharma Logistics.
        waitUntil(() -> "2".equals(server.lastRequest("getUsers").get("companyId")));
        assertEquals("0", server.lastRequest("getUsers").get("branchId"));
        waitForReplies();
        pick(add, R.id.sp_company, "Sharma Logistics");
        waitForReplies();
        // Pune is picked again because switching company reloaded the branch list.
        pick(add, R.id.sp_branch, "Pune");
        type(add, R.id.ed_login_id, "sharma.pune");
        type(add, R.id.ed_password, "pune@123");
        pick(add, R.id.sp_user_group, "Guests");
        type(add, R.id.ed_vehicle_number, "MH12XY9001");
        pick(add, R.id.sp_vehicle_model, "Tata 407");
        type(add, R.id.ed_sim_number, "9876512345");
        type(add, R.id.ed_imei, "356938035649001");
        pickDeviceModel(add, "FT-1");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(add.findViewById(R.id.view_port_specification));
        // Picking a device model must open the port sheet.
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        RecyclerView ports = add.findViewById(R.id.rv_port_allocation);
        // Each port row shows its name, its type and its chosen option, and both options start at
        // "Select".
        assertEquals("Ignition\nDigital\nSelect\nAC\nDigital\nSelect\n", texts(ports));
        ((Spinner) ports.getChildAt(0).findViewById(R.id.sp_port_option)).setSelection(1);
        idle();
        // With the sheet open, Back must collapse the sheet and leave the screen open.
        add.onBackPressed();
        idle();
        assertFalse(add.isFinishing());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("Port Specification(1)", text(add, R.id.btn_port_allocation));

        assertEquals("Success", saveToast(add));
        assertTrue(add.isFinishing());
        // The new vehicle must be in the vehicle list with the type that goes with Tata 407.
        DashboardResponse list = add.getApiService().getVehicleList("getVehicleList", "5003", "Open", "1131", "Detail", 0, "5003").execute().body();
        assertTrue(list.data.toString(), list.data.toString().contains("\"VEHICLENO\":\"MH12XY9001\",\"VEHICLETYPE\":\"Truck\""));
        // Logging in as the new user shows the Guests group picked above stored as id 4.
        LoginDetail login = add.getApiService().login("doLogin", "sharma.pune", "pune@123", "", "", "2.6.18", "", "android",
                true, false, "", "", "", 0, "", "").blockingFirst().getData().get(0);
        assertEquals("4", login.getUserGroupId());
    }

    /** Save checks the rules in order, each with its message, and sends the device once all pass. */
    @Test
    public void saveChecksEachRuleInOrder() throws Exception {
        AddDeviceActivity add = open("admin", "admin@123");
        // Save with nothing chosen shows the reseller rule first. Each later Save shows the next
        // rule once the previous field is filled.
        save(add);
        snackbar(add, "Select a reseller");
        // The reseller spinner settling on "select" kept the companies of the first reply.
        assertEquals("Select,Add New,Sharma Logistics,City Cabs,Green Agro,", names(adapter(add, R.id.sp_company)));

        pick(add, R.id.sp_reseller, "Western Track Resellers");
        // Western Track Resellers brings two themes. Switching to Agro Track Partners then narrows
        // the lists to one company and one user group.
        waitUntil(() -> count(add, R.id.sp_theme) == 2);
        pick(add, R.id.sp_reseller, "Agro Track Partners");
        waitUntil(() -> count(add, R.id.sp_company) == 3 && count(add, R.id.sp_user_group) == 1);
        assertEquals("Select,Add New,Green Agro,", names(adapter(add, R.id.sp_company)));
        assertEquals("Green,", names(adapter(add, R.id.sp_theme)));
        save(add);
        snackbar(add, "Select a company");
        // "Add New" shows a name field, and Save then asks for that name. Branch works the same
        // way below.
        pick(add, R.id.sp_company, "Add New");
        assertEquals(View.VISIBLE, add.findViewById(R.id.panel_company_name).getVisibility());
        save(add);
        snackbar(add, "Enter company name");
        type(add, R.id.ed_company, "Nagpur Farms");
        save(add);
        snackbar(add, "Select a branch");
        pick(add, R.id.sp_branch, "Add New");
        save(add);
        snackbar(add, "Enter branch name");
        type(add, R.id.ed_branch, "Nagpur");
        save(add);
        snackbar(add, "Enter vehicle number");
        type(add, R.id.ed_vehicle_number, "MH40TR3001");
        save(add);
        snackbar(add, "Select a vehicle model");
        pick(add, R.id.sp_vehicle_model, "Mahindra 575");
        save(add);
        // An empty SIM field fails the validity rule.
        snackbar(add, "Enter a valid SIM number");
        type(add, R.id.ed_sim_number, "9876598765");
        save(add);
        snackbar(add, "Enter IMEI number");
        type(add, R.id.ed_imei, "356938035643001");
        save(add);
        snackbar(add, "Select a device model");
        // Typed text that was not picked from the suggestions still fails the device model rule.
        // This time the message comes as a toast instead of a snackbar.
        type(add, R.id.act_device_model, "AIS");
        assertEquals("Select a device model", saveToast(add));
        pickDeviceModel(add, "AIS");
        add.findViewById(R.id.img_select_port).performClick();
        idle();
        ((CompoundButton) add.findViewById(R.id.ch_vehicle_licence)).setChecked(true);
        assertEquals(View.VISIBLE, add.findViewById(R.id.panel_expire_date).getVisibility());
        assertEquals("Select the expiry date", saveToast(add));
        add.findViewById(R.id.ed_expire_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) waitForDialog();
        // The month is zero-based, so 11 is December and the field shows 31-12-2030.
        picker.updateDate(2030, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("31-12-2030", text(add, R.id.ed_expire_date));

        assertEquals("Success", saveToast(add));
        // The theme shown is the one sent, though the reseller changed.
        assertEquals("3", server.lastRequest("setAddDeviceData").get("themeId"));
        // The company made with "Add New" must now exist on the server, as must the vehicle in the
        // dashboard data below.
        DashboardResponse companies = add.getApiService().getCompany("getCompany", "5001", "2").execute().body();
        assertTrue(companies.data.toString(), companies.data.toString().contains("Nagpur Farms"));
        DashboardResponse list = add.getApiService().getDashboardData("getDashboardData", "5001", "NODATA", false).execute().body();
        assertTrue(list.data.toString(), list.data.toString().contains("MH40TR3001"));
    }

    /** Offline the screen says so and closes; Cancel and Back close it. */
    @Test
    public void closes() throws Exception {
        // Signs in first so the later screens have a session. The active network is kept so it can
        // be restored.
        loginToMain("reseller", "reseller@123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AddDeviceActivity offline = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());

        // With the network back, the screen opens normally and both Cancel and Back must close it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AddDeviceActivity cancelled = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        AddDeviceActivity backed = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
    }
}
