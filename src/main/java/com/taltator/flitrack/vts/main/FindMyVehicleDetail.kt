/*
 * Shows one vehicle on a map screen, keeps its position current, and lets the user log out from
 * the toolbar. onCreate reads the vehicle id from the launching intent and starts a 30-second
 * interval. Each tick fetches tooltip data for that id, and each returned item replaces the single
 * tracked marker and moves the camera to it. The interval and the latest tooltip request are held
 * as disposables and disposed in onDestroy. Logout asks for confirmation, then makes a server
 * call; on success it clears the session, cancels notifications and restarts at the login screen.
 */
package com.taltator.flitrack.vts.main

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.google.android.gms.maps.model.LatLng
import com.taltator.finder.vts.R
import com.taltator.flitrack.vts.extra.AppReset
import com.taltator.flitrack.vts.models.TooltipItem
import com.taltator.flitrack.vts.widgets.map.BaseMapActivity
import app.shared.base.core.ViewIds
import app.tracking.core.data.network.ApiResponse
import com.taltator.flitrack.vts.models.DashboardResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class FindMyVehicleDetail : BaseMapActivity() {
    override fun getMapViewId() = R.id.map

    override fun onMapReady() {

    }


    /**
     * Handle of the one vehicle marker on the map. It is typed Any so it can hold whatever
     * addMarker returns, and it is removed before each new marker is placed.
     */
    private var marker: Any? = null
    /**
     * Subscription of the refresh interval, set in onSubscribe and disposed by disposeTimer.
     */
    private var disposable: Disposable? = null
    /**
     * Each load overwrites this field, so only the most recent tooltip request can be disposed
     * through it; an earlier request still in flight is not.
     */
    private var tooltipDisposable: Disposable? = null
    /**
     * Kept so the logout success path can dismiss the confirmation dialog.
     */
    private var dialog: AlertDialog? = null
    private var vehicleId : String? = null

    // Reloads the tooltip data of the vehicle at a fixed interval
    private fun startRefreshTimer(milliSeconds: Int, toolTipVehicleId : String?) {

        // An initial delay of 0 runs the first load at once, then every milliSeconds; with 30000
        // from onCreate, loads happen at 0 s, 30 s, 60 s and so on. Ticks are observed on the main
        // thread, so the loads and the map calls start from the UI thread.
        Observable.interval(0, milliSeconds.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Long) {
                    loadTooltips(toolTipVehicleId)
                }

                // An error ends the interval, so refreshes stop after this log line until the
                // screen is created again.
                override fun onError(e: Throwable) {
                    Log.d("start", "listsize ${e.message}")
                }

                override fun onComplete() {
                    Log.e("TIME", "Call : onComplete")
                }
            })

    }

    private var viewCache: HashMap<Int, View?>? = null // view id to View cache
    /**
     * Creates the map lazily on first use. A null lookup result is stored too, but it reads as a
     * miss, so a missing id is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    fun loadTooltips(toolTipVehicleId : String?) {
        // Without connectivity no request goes out and showNoInternet is called; the timer keeps
        // ticking, so a later tick retries.
        if (isInternetAvailable()) {
            getApiService().getToolTipData("getToolTipData", session.getAuthKey(), toolTipVehicleId, "VTS")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ApiResponse<ArrayList<TooltipItem>>> {
                    override fun onSubscribe(d: Disposable) {
                        tooltipDisposable = d
                    }
                    override fun onComplete() {}
                    @SuppressLint("SetTextI18n")
                    override fun onNext(responses: ApiResponse<ArrayList<TooltipItem>>) {
                        var responseTooltip: TooltipItem
                        val toolTipArray = responses.data
                        // Each item goes through addTooltipMarker, which removes the previous
                        // marker, so with several items only the last stays on the map and the
                        // camera ends on it. An empty list leaves the map unchanged.
                        for (i in 0 until toolTipArray.size) {
                            responseTooltip = toolTipArray[i]
                            addTooltipMarker(responseTooltip)
                        }
                    }
                    override fun onError(e: Throwable) {
                        Log.e("FindMyVehicleDetail", e.message.toString())
                    }
                })
        } else {
            showNoInternet()
        }
    }
    private fun addTooltipMarker(item: TooltipItem) {
        if (marker != null) removeMarker(marker!!)
        // Anchor 0.5, 0.5 centres the icon on the position, and ANGLE rotates it. The icon is
        // picked from the vehicle type and status.
        marker = addMarker(
            "At ${item.LOCATION}",
            LatLng(item.LAT, item.LON),
            getMarkerHelper().getVehicleIcon(item.VEHICLETYPE, item.VEHICLESTATUS),
            0.5f,
            0.5f, item.ANGLE.toFloat()
        )
        moveCamera(LatLng(item.LAT, item.LON))
    }

    private fun showLogoutDialog() {
        // Any exception while building or showing the dialog is swallowed, and the screen stays as
        // it is.
        try {

            val builder = AlertDialog.Builder(this, R.style.MyDialogStyle)
            builder.setTitle(getString(R.string.log_out))
            builder.setMessage(getString(R.string.are_you_sure_want_to_log_out))
            builder.setPositiveButton(
                getString(R.string.yes)
            ) { _, _ ->
                if (isInternetAvailable()) {
                    logoutUser()
                } else {
                    showMessage(getString(R.string.no_internet))
                }
            }
            builder.setNegativeButton(
                getString(R.string.no)
            ) { _, _ ->
            }
            dialog = builder.create()

            dialog?.show()
        } catch (e: Exception) {
        }
    }


    private fun logoutUser() {
        try {
            showProgress(true)
            // The call is enqueued, so the callbacks arrive later; the progress shown here is
            // hidden in both onResponse and onFailure.
            getApiService()
                .logout("doLogout", session.getUserId(), "VTS", session.getUserName(), "Logout", "0", "Overview", 0, session.getDeviceId())
                .enqueue(object : Callback<DashboardResponse> {
                    override fun onResponse(
                        call: Call<DashboardResponse>,
                        response: Response<DashboardResponse>
                    ) {
                        showProgress(false)
                        Log.e("Logout", response.body()?.toString() + "")
                        try {

                            // Only a body with status "SUCCESS" counts as logged out; any other
                            // response leaves the session intact.
                            if (response.body() != null && response.body()!!.status == "SUCCESS") {
                                dialog?.dismiss()
                                session.clearSession()
                                (getSystemService(Context.NOTIFICATION_SERVICE)
                                        as NotificationManager).cancelAll()
                                try {
                                    // Reapplies the system locale's language after the session is
                                    // cleared. A failure here is printed and logout still
                                    // continues.
                                    val locale: Locale = Resources.getSystem().configuration.locale
                                    val lang = locale.language.toString()
                                    val obj = AppReset()
                                    obj.applyLanguage(this@FindMyVehicleDetail, lang)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // Finishing every activity in the task before starting login with
                                // NEW_TASK and CLEAR_TOP leaves the login screen as the only one.
                                androidx.core.app.ActivityCompat.finishAffinity(this@FindMyVehicleDetail)
                                startActivity(
                                    Intent(
                                        this@FindMyVehicleDetail, LoginActivity::class.java
                                    ).addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                )
                            } else {
                                // A body with a non-success status asks the user to try again. A
                                // missing body, as Retrofit gives for a non-2xx HTTP status, shows
                                // the server error message instead.
                                var s = ""
                                if (response.body() != null) {
                                    s = getString(R.string.try_again)
                                } else {
                                    s = getString(R.string.oops_something_wrong_server)
                                }
                                showMessage(s)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A transport failure such as no connection or a timeout ends here, with the
                    // same server error message.
                    override fun onFailure(call: Call<DashboardResponse>, t: Throwable) {
                        showProgress(false)
                        showMessage(getString(R.string.oops_something_wrong_server))
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_my_vehicle_detail)
        setStatusBarColor("#000000")
        setupToolbar()
        setupActionBar()
        setToolbarTitle("Find My Vehicle")
        // The right icon shown here is wired to the logout dialog at the end of onCreate.
        showRightIcon()

        initMap()

        // The timer starts only when an intent is present. A missing "VehicleId" extra still
        // starts it, with a null id passed to every request.
        if(intent != null){
            vehicleId = intent.getStringExtra("VehicleId")
            startRefreshTimer(30000, vehicleId)
        }

        (findCachedView(ViewIds.ivToolbarRightIcon) as ImageView).setOnClickListener { showLogoutDialog() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the refresh interval and the request in flight so no loads run after destruction.
        disposeTimer()
        tooltipDisposable?.dispose()
    }
    /**
     * Stops only the interval; the tooltip request is disposed separately in onDestroy.
     */
    private fun disposeTimer() {
        disposable?.dispose()
    }
}
