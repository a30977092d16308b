/*
 * Polls the server for the current position of every vehicle in the Room table of parked positions
 * and raises one alert per moved vehicle. onCreate starts observing the LiveData, and each
 * emission replaces any pending check with a fresh one. checkTask then reposts itself until
 * onDestroy removes it. Each pass sends one getToolTipData request per vehicle on the io
 * scheduler, then measures distance and consults reported on the main thread, so the handler,
 * observer and reply callbacks share state without locking.
 */
package com.taltator.flitrack.vts.main.parkingmode;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.tracking.core.data.network.ApiClient;
import app.tracking.core.data.network.SessionManager;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.fcm.NotificationHelper;
import com.taltator.flitrack.vts.models.TooltipItem;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs while vehicles are parked (the Room table of parked positions is not empty). Every 30 s,
 * starting when the parked list arrives or changes, it asks the server for each parked vehicle's position and posts the parking
 * violation notification for a vehicle found away from its stored position.
 */
public class ParkingService extends Service {

    private static final int FOREGROUND_ID = 1001;
    /**
     * Tag and the vehicle's object id together key the notification, so each vehicle has its own
     * slot and a second post for it would replace, not stack.
     */
    private static final String VIOLATION_TAG = "parking_violation";
    /**
     * 30 * 1000 = 30000 ms between one pass and the next post.
     */
    private static final long CHECK_INTERVAL_MS = 30 * 1000;
    /**
     * A vehicle counts as moved when the reported position is farther than this from the stored
     * one, so GPS drift of a standing vehicle raises no alarm.
     */
    private static final float MOVE_LIMIT_METERS = 100;

    /**
     * Main-looper handler, so checkTask and the observer run on the same thread as the Rx replies
     * that touch reported.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds in-flight requests so onDestroy can cancel them; entries leave only through clear in
     * onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Vehicles already reported in this run; each gets one notification. */
    private final Set<String> reported = new HashSet<>();
    private NotificationHelper notificationHelper;
    /**
     * Read by checkParkedVehicles through getValue, which gives the last emitted list or null
     * before Room's first emission.
     */
    private LiveData<List<VehicleLocation>> parkedVehicles;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkParkedVehicles();
            // Reposted after checkParkedVehicles returns, and that method only starts requests, so
            // the interval counts from sending, not from replies.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };
    /** Checks at once whenever the parked list arrives or changes. */
    private final Observer<List<VehicleLocation>> parkedObserver = list -> {
        // Removing first keeps a single chain: without it every list change would start another 30
        // s loop beside the existing one.
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        // Observed so Room keeps the parked list current for checkParkedVehicles.
        parkedVehicles = AppDatabase.getInstance(this).vehicleLocationDao().getAll();
        // observeForever is not tied to a lifecycle, so the observer stays until onDestroy removes
        // it; its first emission starts the loop.
        parkedVehicles.observeForever(parkedObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call must be answered with startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_ID,
                    notificationHelper.buildSimpleNotification(getString(R.string.title_parking_watching))
                            .setContentTitle(getString(R.string.title_parking_mode)).build());
        }
        // START_STICKY lets the system recreate the service after it is killed; onCreate then
        // registers the observer again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        // Pairs with observeForever in onCreate; without it the observer would outlive the
        // service.
        parkedVehicles.removeObserver(parkedObserver);
        // Cancels pending requests so replies arriving after destruction post nothing.
        disposables.clear();
        super.onDestroy();
    }

    private void checkParkedVehicles() {
        // Null until Room has emitted; an empty list sends no request.
        List<VehicleLocation> list = parkedVehicles.getValue();
        if (list == null) {
            return;
        }
        String authKey = SessionManager.getInstance(this).getAuthKey();
        for (VehicleLocation parked : list) {
            // The id as text is both the request parameter and the key in reported.
            String vehicleId = String.valueOf(parked.getObjectId());
            disposables.add(ApiClient.getApiService(this)
                    .getToolTipData("getToolTipData", authKey, vehicleId, "VTS")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        for (TooltipItem item : response.getData()) {
                            float[] distance = new float[1];
                            // Writes the distance in meters into distance[0]. Example: stored 0,0
                            // and reported 0.001,0 gives about 111 m, over the limit; 0.0005,0
                            // gives about 56 m and stays quiet.
                            Location.distanceBetween(parked.getLatitude(), parked.getLongitude(),
                                    item.LAT, item.LON, distance);
                            // The distance test runs first, so a near position never marks the
                            // vehicle; reported.add is false when the id is already there, so a
                            // vehicle alerts once per service instance.
                            if (distance[0] > MOVE_LIMIT_METERS && reported.add(vehicleId)) {
                                notificationHelper.getNotificationManager().notify(VIOLATION_TAG, parked.getObjectId(),
                                        notificationHelper.buildSimpleNotification(
                                                getString(R.string.title_parking_moved, parked.getImeiNo(), item.LOCATION)).build());
                            }
                        }
                    }, Throwable::printStackTrace));
        }
    }
}
