/*
 * Lists the user's vehicles from the dashboard API, checks each parked one, and flips a vehicle's
 * parking state on tap. Two sources feed the list. loadVehicles fills vehicles and the adapter
 * from the server reply, and a LiveData observer on the Room table refills parkedIds. Both end in
 * showParked, so the check marks come out right whichever arrives last. A tap only writes to Room,
 * and the observer then receives the changed table and redraws the marks.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DashboardResponse;
import com.taltator.flitrack.vts.roomdatabase.dao.VehicleLocationDao;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parking mode screen (opened from Settings): the user's vehicles, each checked while it is parked
 * (in the Room table of parked vehicles). Tapping a vehicle parks it at its current position, tapping
 * a parked one unparks it; MainActivity and SettingActivity start or stop ParkingService as the table
 * changes.
 */
public class ParkingMapActivity extends BaseActivity {

    /**
     * Server rows in the adapter's order. Index i here is row i of the list view, which both
     * showParked and the click listener rely on.
     */
    private final List<JsonObject> vehicles = new ArrayList<>();
    /**
     * Ids of the vehicles currently in the Room table, rebuilt in full on each observer call.
     */
    private final Set<Integer> parkedIds = new HashSet<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_parking_mode);
        setContentView(R.layout.activity_parking_map);
        listView = findViewById(R.id.lv_parking);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        // position indexes vehicles directly. This holds because onResponse fills vehicles and the
        // adapter together.
        listView.setOnItemClickListener((parent, view, position, id) -> toggleParking(vehicles.get(position)));
        // With this activity as owner, updates arrive on the main thread while the screen is
        // started, and the first call brings the current table.
        getDatabase().vehicleLocationDao().getAll().observe(this, list -> {
            parkedIds.clear();
            // A null list is treated like an empty table: every mark is cleared.
            if (list != null) {
                for (VehicleLocation location : list) {
                    parkedIds.add(location.getObjectId());
                }
            }
            showParked();
        });
        loadVehicles();
    }

    private void loadVehicles() {
        if (!isInternetAvailable()) {
            showNoInternet();
            return;
        }
        showProgress(true);
        // Retrofit delivers both callbacks on the main thread, so the adapter and the list view
        // are touched directly.
        getApiService().getDashboardData("getDashboardData", getSession().getUserId(), "TOTAL", false)
                .enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        showProgress(false);
                        DashboardResponse dashboard = response.body();
                        // A missing body, as with an HTTP error status, or a reply not flagged as
                        // success goes to handleApiFailure and leaves the current list as it was.
                        if (dashboard == null || !dashboard.isSuccess()) {
                            handleApiFailure();
                            return;
                        }
                        // Both are cleared before refilling, so a repeated load does not duplicate
                        // rows and the index pairing stays intact.
                        vehicles.clear();
                        adapter.clear();
                        for (JsonObject vehicle : dashboard.data) {
                            vehicles.add(vehicle);
                            // The row shows VEHICLE_NUMBER, while the whole JSON object is kept in
                            // vehicles for its id and position.
                            adapter.add(vehicle.get("VEHICLE_NUMBER").getAsString());
                        }
                        // Needed when the Room data arrived first: that call ran over an empty
                        // list, so the marks are only applied now.
                        showParked();
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        showProgress(false);
                        handleApiFailure();
                    }
                });
    }

    private void showParked() {
        for (int index = 0; index < vehicles.size(); index++) {
            // Example: vehicle ids [7, 9, 12] with parkedIds {9} check row 1 only and uncheck rows
            // 0 and 2.
            listView.setItemChecked(index, parkedIds.contains(vehicles.get(index).get("VEHICLE_ID").getAsInt()));
        }
    }

    /** Parks the vehicle at the position of the server's reply, or unparks it; Room writes run off the main thread. */
    private void toggleParking(JsonObject vehicle) {
        int vehicleId = vehicle.get("VEHICLE_ID").getAsInt();
        VehicleLocationDao dao = getDatabase().vehicleLocationDao();
        Action write;
        // The choice uses parkedIds, the last table the observer delivered, rather than a fresh
        // Room query.
        if (parkedIds.contains(vehicleId)) {
            write = () -> dao.delete(vehicleId);
        } else {
            // The stored position is the LAT and LON from the dashboard reply, kept with the
            // vehicle id and IMEINO.
            write = () -> dao.insert(new VehicleLocation(vehicleId, vehicle.get("LAT").getAsDouble(),
                    vehicle.get("LON").getAsDouble(), vehicle.get("IMEINO").getAsString()));
        }
        // parkedIds is not touched here; it changes only when the observer sees the new table. The
        // returned Disposable is not kept, so leaving the screen does not cancel a write in
        // progress.
        Completable.fromAction(write).subscribeOn(Schedulers.io()).subscribe();
    }
}
