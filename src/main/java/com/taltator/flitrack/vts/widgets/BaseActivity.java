/*
 * Abstract base activity. It hands screens the shared session, API service and database
 * singletons, plus a lazily created Gson. It also gives short and long toasts, alert dialogs and a
 * non-cancelable loading dialog. Toolbar helpers expect initToolbar to run after the layout is
 * set, so that the action bar exists. Login support resets and fills the shared AppConstants
 * screen state, applies the user's language and settings, and checks the licence end time stored
 * in the session.
 */
package com.taltator.flitrack.vts.widgets;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppReset;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.tracking.core.data.network.ApiClient;
import app.tracking.core.data.network.ApiService;
import app.tracking.core.data.network.SessionManager;

/**
 * Base of the app's screens: session, API and database access, messages, progress, toolbar,
 * and the licence check.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Asked for before login; LoginActivity reads the results by these positions. */
    public static String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Language code applied by updateLanguage; it is en unless a subclass sets another value
     * first.
     */
    protected String language = "en";

    private LoadingDialog progressDialog;
    /**
     * Created on first use by mapper and then reused for the activity's lifetime.
     */
    private Gson gson;

    public SessionManager getSession() {
        return SessionManager.getInstance(this);
    }

    public ApiService getApiService() {
        return ApiClient.getApiService(this);
    }

    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public Gson mapper() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public boolean isInternetAvailable() {
        return ConnectivityUtils.isConnected(this);
    }

    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                // Created once per activity and made non-cancelable, so back does not close it
                // while a request runs.
                progressDialog = new LoadingDialog(this, R.style.CustomDialogTheme);
                progressDialog.setCancelable(false);
            }
            // It is never shown on a finishing activity, and never shown twice.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        // A long toast, where showMessage uses a short one.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showServerError() {
        showError(getString(R.string.oops_something_wrong_server));
    }

    public void showNoInternet() {
        showMessage(getString(R.string.no_internet));
    }

    /** A request failed or the server gave no reply. */
    public void handleApiFailure() {
        // Shows the same text as showServerError.
        showError(getString(R.string.oops_something_wrong_server));
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** Makes the layout's toolbar (id toolbar) the action bar. */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void enableBackButton() {
        // Dereferences the action bar directly, so it needs initToolbar or a theme that supplies
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            // With no action bar, the activity title is set instead.
            setTitle(title);
        }
    }

    /** The toolbar's back arrow closes the screen. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** Applies and stores the language the server named for this user. */
    public void updateLanguage() {
        // The code is stored even when it is not supported; only supported codes are applied to
        // the app.
        getSession().setLanguageCode(language);
        if (AppUtils.isSupportedLanguage(language)) {
            new AppReset().applyLanguage(this, language);
        }
    }

    /** Forgets the rights and drawer labels of an earlier login. */
    public void clearLoginState() {
        // Resets the AppConstants screen state that is shared by every screen in the process.
        AppConstants.screenInfo = new ArrayList<>();
        AppConstants.screenMap.clear();
    }

    public void applyScreenInfo(List<String> screenInfo) {
        // Stores a copy, so later changes to the caller's list do not reach the shared state; null
        // becomes an empty list.
        AppConstants.screenInfo = screenInfo == null ? new ArrayList<>() : new ArrayList<>(screenInfo);
    }

    /** Applies the settings the session holds for the logged-in user. */
    public void applyUserSettings() {
        new AppUtils(this).applySettings();
    }

    /** Opens this app's page of the system settings, where a denied permission can be granted. */
    public void showPhoneStateSettings() {
        // Opens this app's details page in the system settings, found by package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * True only while the app holds a licence whose validity has not ended. The licence is a
     * record in the session; without one the check fails.
     */
    public boolean isLicenceValid() {
        long validUntil = getSession().getLicenceValidUntil();
        // A stored value of 0 or less means no licence. For example, an end time 1000 ms after now
        // gives true, and once the clock passes it the result is false.
        return validUntil > 0 && System.currentTimeMillis() < validUntil;
    }

    public void showLicenceExpired() {
        // Not cancelable, so only OK closes it.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.licence_expired)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
