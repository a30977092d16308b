/*
 * Runs the settings screen: onCreate builds the port, alert, start-up and map dialogs once, and
 * onClick later refreshes and shows them on each tap. Choices are written through getSession()
 * setters, either at once (switches, traffic, map type) or, for the port order and start-up
 * screen, only after updateMobileSetting gets a SUCCESS reply. Logout and password change are
 * Retrofit calls that, on success, finish both this activity and MainActivity and open another
 * screen. A Room LiveData observer on the vehicle location table keeps the parking service and the
 * saved vehicle JSON in step with the stored rows. Widget and dialog fields are shared state: each
 * is set by the method that builds its dialog and read later by the listeners, so those builders
 * must run before any click arrives.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.taltator.flitrack.vts.models.DashboardResponse;
import app.tracking.core.data.network.SessionManager;

import butterknife.ButterKnife;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.PortSettingAdapter;
import com.taltator.flitrack.vts.adapters.MapTypeAdapter;
import com.taltator.flitrack.vts.extra.VTSApplication;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppReset;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.MapProvider;
import com.taltator.flitrack.vts.main.parkingmode.ParkingMapActivity;
import com.taltator.flitrack.vts.main.parkingmode.ParkingService;
import com.taltator.flitrack.vts.models.MapTypeBean;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.PasswordEditText;
import com.taltator.flitrack.vts.widgets.dragdrop.DragStartListener;
import com.taltator.flitrack.vts.widgets.dragdrop.ItemMoveCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for the switches and checkboxes, the start-up radio group, all row
 * clicks and port drag starts, so each callback dispatches on the view id it is given.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, DragStartListener {
    /**
     * Replaced by the change-password reply when that reply carries a language. While it is not
     * blank, a failure reply's localMessage is shown instead of its message; the "en" default
     * already counts as not blank.
     */
    private String language = "en";
    private ViewGroup vgMapSetting;
    private AlertDialog deactivateDialog;
    private AlertDialog changePasswordDialog;
    private AlertDialog alertDialog;
    private AppCompatRadioButton rbDashboard;
    private AppCompatRadioButton rbLiveTracking;
    private AppCompatRadioButton rbStatus;
    private AlertDialog portDialog;
    private ItemTouchHelper touchHelper;
    View linePermission, lineSupportContact, lineStartUp;
    private AlertDialog startUpDialog;
    private AlertDialog mapDialog;
    /**
     * Written by the radio group listener and sent by the start-up dialog's save button. It keeps
     * "0" until a radio button is checked; selectStartUpOption checks one before the dialog is
     * shown.
     */
    private String startUpScreen = "0";
    private PortSettingAdapter portAdapter;
    private MapTypeAdapter mapTypeAdapter;
    private Context context;
    private PasswordEditText oldPassword;
    private PasswordEditText newPassword;
    private PasswordEditText retypePassword;
    RelativeLayout panelPermission, panelSupportContact, tvStartUp, panelParking;
    TextView tvAppVersion;
    View viewChangePwd;
    TextView tvRingtone;
    ConstraintLayout layCustomNotification;

    /**
     * swDeactivate comes from the activity layout; the other four come from the alert dialog view
     * and stay null until showAlertDialog has run.
     */
    private SwitchCompat swDeactivate, swSound, swVibrate, swNotification, swCustomNotification;

    /**
     * The dialog cannot be cancelled, so the user must pick yes or no. Every path that does not
     * log out turns swDeactivate back off so it keeps matching the logged-in state; that reset
     * calls onCheckedChanged with false, which does nothing for this switch.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.disconnect);
        alertDialog.setMessage(R.string.are_you_want_to_dicconnect);
        alertDialog.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
            if (isInternetAvailable()) {
                logout();
            } else {
                showNoInternet();
                swDeactivate.setChecked(false);
            }
        });
        alertDialog.setNegativeButton(R.string.no, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            swDeactivate.setChecked(false);
        });
        deactivateDialog = alertDialog.create();
        deactivateDialog.show();
    }

    /**
     * The progress indicator is shown before the request and hidden in both callbacks. On SUCCESS,
     * local data is torn down in order: parking service, stored vehicle rows, notifications,
     * session, then the language reset, and finally the jump to Activation. Any other outcome
     * shows a message and unchecks swDeactivate.
     */
    private void logout() {
        showProgress(true);
        try {
            Call<DashboardResponse> call = getApiService().logout("doLogout", getSession().getUserId(), "VTS", getSession().getSessionToken(), "Logout", "0", "Overview", 0, getSession().getDeviceId());
            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    showProgress(false);
                    Log.e("Logout", "" + response.body());
                    try {
                        DashboardResponse dashboardResponse = response.body();
                        if (dashboardResponse != null) {
                            // A null status throws here; the catch below only unchecks the switch
                            // and shows no message.
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                if (deactivateDialog != null && deactivateDialog.isShowing()) {
                                    deactivateDialog.dismiss();
                                }

                                if (getSession().isParkingEnabled()) {
                                    stopParkingService();
                                }

                                // The delete runs on an io thread and nothing waits for it, so the
                                // screen change below can happen before the rows are gone.
                                Observable.fromCallable((Callable<Integer>) () -> getDatabase().vehicleLocationDao().deleteAll())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe();

                                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancelAll();
                                getSession().clearSession();
                                SessionManager.clearAll(SettingActivity.this);
                                try {
                                    // The device locale is applied after the session is cleared,
                                    // so the next screen uses the system language and not the
                                    // language the logged-in user had.
                                    String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                                    new AppReset().applyLanguage(context, language);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // MainActivity is finished through its static instance, and then
                                // this activity, so back navigation from Activation cannot reach a
                                // logged-in screen.
                                MainActivity.getInstance().finish();
                                startActivity(new Intent(SettingActivity.this, Activation.class));
                                finish();
                            } else {
                                showMessage(getString(R.string.try_again));
                                swDeactivate.setChecked(false);
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                            swDeactivate.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        swDeactivate.setChecked(false);
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    showMessage(getString(R.string.oops_something_wrong_server));
                    swDeactivate.setChecked(false);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For start-up screen 1 the first available option is chosen in the order dashboard, status, live
     * tracking. Any other start-up screen is matched directly against the ids, and an unknown one
     * leaves every button unchecked.
     */
    private void selectStartUpOption() {
        // A stored default that is not in the permitted list makes this store "1" through
        // setStartupScreen before the checks below run.
        if (!AppConstants.screenInfo.contains(getSession().getDefaultScreenId() + "")) {
            getSession().setStartupScreen("1");
        }
        // Example: screenInfo ["1243","2032"] and default 1. No dashboard id is present and "1243"
        // is, so rbStatus is checked. With ["2032"] only, rbLiveTracking is checked.
        if (getSession().getDefaultScreenId() == 1) {
            if (AppConstants.screenInfo.contains("1258") || AppConstants.screenInfo.contains("1694") || AppConstants.screenInfo.contains("1697") || AppConstants.screenInfo.contains("1749")) {
                rbDashboard.setChecked(true);
            } else {
                if (AppConstants.screenInfo.contains("1243")) {
                    rbStatus.setChecked(true);
                } else {
                    if (AppConstants.screenInfo.contains("1475") || AppConstants.screenInfo.contains("2032")) {
                        rbLiveTracking.setChecked(true);
                    }
                }
            }
        } else {
            // Appending "" turns the int id into a String so it can be matched against the string
            // cases.
            switch (getSession().getDefaultScreenId() + "") {
                case "1243":
                    rbStatus.setChecked(true);
                    break;
                case "1475":
                case "2032":
                    rbLiveTracking.setChecked(true);
                    break;
                case "1258":
                case "1694":
                case "1697":
                case "1749":
                    rbDashboard.setChecked(true);
                    break;
            }
        }
    }

    /**
     * The observer is bound to this activity's lifecycle, so it fires on every change to the table
     * while the screen is alive. Example: two rows with ids 12 and 34 save ids ["12","34"], save a
     * JSON array of two objects holding object_id, lat, lon and imei_no, turn parking mode on and
     * start the service.
     */
    private void observeVehicleList() {
        getDatabase().vehicleLocationDao().getAll().observe(this, vehicleLocations -> {
            if (vehicleLocations != null && vehicleLocations.size() > 0) {
                ArrayList<String> vehicleIds = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                try {
                    for (VehicleLocation vehicle : vehicleLocations) {
                        vehicleIds.add(String.valueOf(vehicle.getObjectId()));
                        JSONObject vehicleJson = new JSONObject();
                        vehicleJson.put("object_id", String.valueOf(vehicle.getObjectId()));
                        vehicleJson.put("lat", String.valueOf(vehicle.getLatitude()));
                        vehicleJson.put("lon", String.valueOf(vehicle.getLongitude()));
                        vehicleJson.put("imei_no", vehicle.getImeiNo());
                        jsonArray.put(vehicleJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getSession().saveVehicleIds(vehicleIds);
                getSession().saveVehicleJson(jsonArray.toString());
                getSession().setParkingMode(true);
                startParkingService();
            } else {
                // An empty or null list changes nothing unless parking is enabled. In that case
                // the saved ids and JSON are cleared and the service is stopped before the flag is
                // turned off.
                if (getSession().isParkingEnabled()) {
                    getSession().getVehicleIds().clear();
                    getSession().saveVehicleJson(null);
                    stopParkingService();
                    getSession().setParkingMode(false);
                }
            }
        });
    }

    private void showAppVersion() {
        tvAppVersion.setText("V".concat(" ").concat("2.6.18"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code pickRingtone uses. A null picked URI, which the picker can
        // return, leaves the stored ringtone unchanged.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String ringtonePath = uri.toString();
                getSession().setRingtone(ringtonePath);
                // The URI string is what gets stored, and updateAlertUi parses it back. The title
                // is looked up only to label the row.
                String title = RingtoneManager.getRingtone(this, uri).getTitle(this);
                tvRingtone.setText(title);
                Log.e("ringtone", ringtonePath + "\t" + title);
            }
        }
    }

    private void pickRingtone() {
        // The picker opens with the system default notification sound preselected, not the one
        // saved in the session. The silent option is hidden and the default entry is offered.
        Uri defaultURI = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultURI);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, 999);
    }

    /**
     * Copies the stored alert flags into the dialog's switches. onClick removes the switch
     * listeners before calling this, so these setChecked calls do not write back to the session or
     * set off the swNotification cascade.
     */
    private void updateAlertUi() {

        // The row shows the title of the stored ringtone URI, resolved through RingtoneManager.
        Uri uri = Uri.parse(getSession().getRingtoneUri());
        String title = RingtoneManager.getRingtone(this, uri).getTitle(this);
        tvRingtone.setText(title);

        if (getSession().isCustomNotificationEnabled()) {
            swCustomNotification.setChecked(true);
            layCustomNotification.setVisibility(View.VISIBLE);
        } else {
            swCustomNotification.setChecked(false);
            layCustomNotification.setVisibility(View.GONE);
        }

        if (getSession().isSoundEnabled()) {
            swSound.setChecked(true);
        } else {
            swSound.setChecked(false);
        }

        if (getSession().isVibrateEnabled()) {
            swVibrate.setChecked(true);
        } else {
            swVibrate.setChecked(false);
        }

        // When notifications are off, sound, vibrate and custom notification are shown off and
        // disabled, whatever their own stored flags say. The session flags themselves are not
        // changed here.
        if (getSession().isNotificationEnabled()) {
            swNotification.setChecked(true);
        } else {
            swSound.setEnabled(false);
            swVibrate.setEnabled(false);
            swSound.setChecked(false);
            swVibrate.setChecked(false);
            swNotification.setChecked(false);
            swCustomNotification.setChecked(false);
            swCustomNotification.setEnabled(false);
            layCustomNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Hides start-up options and rows that depend on which screen ids the user is allowed. It
     * reads rbDashboard, rbStatus and rbLiveTracking, so it has to run after showStartUpDialog has
     * assigned them. Any exception is logged and stops the remaining checks.
     */
    private void applyMenuVisibility() {
        try {

            // The dashboard option stays visible if any one of the four dashboard ids is present.
            if (AppConstants.screenInfo.contains("1258") || AppConstants.screenInfo.contains("1694") || AppConstants.screenInfo.contains("1697") || AppConstants.screenInfo.contains("1749")) {
                rbDashboard.setVisibility(View.VISIBLE);
            } else {
                rbDashboard.setVisibility(View.GONE);
            }


            // rbStatus, the port row and the alert row are hidden only when neither "1243" nor
            // "1475" is present.
            if (AppConstants.screenInfo.contains("1243") || AppConstants.screenInfo.contains("1475")) {
            } else {
                rbStatus.setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.view_alert).setVisibility(View.GONE);
            }

            // This check uses "1475" alone, so a list that holds "2032" but not "1475" still hides
            // the live-tracking option and the map row.
            if (!AppConstants.screenInfo.contains("1475")) {
                rbLiveTracking.setVisibility(View.GONE);
                vgMapSetting.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startParkingService() {
        // From API 26 a service started from the background must be started as a foreground
        // service, and the platform then expects it to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ParkingService.class));
        } else {
            startService(new Intent(this, ParkingService.class));
        }
    }

    private void stopParkingService() {
        stopService(new Intent(this, ParkingService.class));
    }

    /**
     * Sends the stored user name and password along with the old and new values. On SUCCESS the
     * saved credentials are cleared, both activities are finished and LoginActivity is opened.
     * Otherwise the server's message is shown, and the dialog stays open for another try.
     */
    private void changePassword(String oldPass, String newPass) {
        try {
            showProgress(true);
            Call<DashboardResponse> call = getApiService().changePassword("changePassword", getSession().getUserName(), getSession().getPassword(), oldPass, newPass, "Update", "0", "Detail", getSession().getUserName(), getSession().getDeviceId());
            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                    showProgress(false);
                    try {
                        DashboardResponse dashboardResponse = response.body();
                        if (dashboardResponse != null) {
                            // The language is updated before the status check so the failure
                            // branch below already uses the value from this reply.
                            if (dashboardResponse.language != null) {
                                language = dashboardResponse.language;
                            }
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                                    changePasswordDialog.dismiss();
                                }
                                try {
                                    // This local variable hides the field of the same name; the
                                    // device locale is applied here, not the reply's language.
                                    String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                                    new AppReset().applyLanguage(context, language);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getSession().clearCredentials();
                                finish();
                                MainActivity.getInstance().finish();
                                openActivity(LoginActivity.class);
                                showMessage(getString(R.string.password_change_successfully));
                            } else {
                                String message = dashboardResponse.message;
                                // Example: language "en" and a reply whose localMessage is
                                // non-null show localMessage. If the field is blank, or
                                // localMessage is null, the plain message is shown.
                                if (AppUtils.isNotBlank(language) && dashboardResponse.localMessage != null) {
                                    message = dashboardResponse.localMessage;
                                }
                                showMessage(message);
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showMessage("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
                    showProgress(false);
                    showMessage(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action decides what is saved locally once the server accepts it. "port_info" (any case)
     * saves the adapter's current port order and closes the port dialog. Any other action is taken
     * as the start-up screen, so startUpScreen is saved and that dialog closed. On failure nothing
     * is saved and the dialog stays open.
     */
    private void updateMobileSetting(String action, String value) {
        try {
            showProgress(true);
            Call<DashboardResponse> call = getApiService().setMobilesetting("setMobilesetting", getSession().getUserName(), action, value, "Update", "0", "Detail", getSession().getUserName(), getSession().getDeviceId());
            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(@NonNull Call<DashboardResponse> call, @NonNull Response<DashboardResponse> response) {
                    showProgress(false);
                    try {
                        DashboardResponse dashboardResponse = response.body();
                        if (dashboardResponse != null) {
                            // A null status throws here; the catch only logs, and no message is
                            // shown.
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                Log.e("Success : ", "Success port update");
                                if (action.equalsIgnoreCase("port_info")) {
                                    getSession().setPortSetting(portAdapter.getSelectedPort());
                                    portDialog.dismiss();
                                    showMessage(getString(R.string.port_save_successfully));
                                } else {
                                    getSession().setStartUpScreen(startUpScreen);
                                    startUpDialog.dismiss();
                                    showMessage(getString(R.string.startup_screen_changed_successfully));
                                }

                            } else {
                                showMessage(getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(@NonNull Call<DashboardResponse> call, @NonNull Throwable t) {
                    showProgress(false);
                    showMessage(getString(R.string.oops_something_wrong_server));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The checks run in order and only the first failure is shown. Old password emptiness is
     * tested after trimming, but new and retyped passwords are tested untrimmed for emptiness and
     * trimmed for the match. Example: new "abc" and retype "abd" stop at the mismatch message.
     */
    public void validateAndChangePassword() {
        String msg = null;
        if (Objects.requireNonNull(oldPassword.getText()).toString().trim().equals("")) {
            msg = getString(R.string.please_enter_old_password);
        } else if (Objects.requireNonNull(newPassword.getText()).toString().equals("")) {
            msg = getString(R.string.please_enter_new_password);
        } else if (Objects.requireNonNull(retypePassword.getText()).toString().equals("")) {
            msg = getString(R.string.please_retype_new_password);
        } else if (!newPassword.getText().toString().trim().equals(retypePassword.getText().toString().trim())) {
            msg = getString(R.string.retype_password_doesn_match);
        } else if (AppUtils.hasSpace(newPassword) || AppUtils.hasSpace(retypePassword)) {
            msg = getString(R.string.space_not_allowed_in_password);
        } else {
            try {
                AppUtils.clearField(context, oldPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isInternetAvailable()) {
                //Call change pswrd api
                changePassword(oldPassword.getText().toString().trim(), retypePassword.getText().toString().trim());
            } else {
                showNoInternet();
            }
        }
        if (msg != null) {
            showMessage(msg);
        }
    }


    /*change password*/
    public void showChangePasswordDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater li = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_change_password, null);
            alertDialog.setPositiveButton(R.string.apply, null);
            alertDialog.setNegativeButton(R.string.cancel, null);
            alertDialog.setView(promptsView);
            alertDialog.setCancelable(false);
            oldPassword = promptsView.findViewById(R.id.txtOldPass);
            newPassword = promptsView.findViewById(R.id.txtNewPass);
            retypePassword = promptsView.findViewById(R.id.reyTypeNewPass);
            Button btnSave = promptsView.findViewById(R.id.btnSavePass);
            Button btnCancel = promptsView.findViewById(R.id.btnCanPass);
            // The show-password checkbox is handled in onCheckedChanged, which switches all three
            // fields between masked and plain text.
            AppCompatCheckBox checkBox = promptsView.findViewById(R.id.chShowPassword);
            checkBox.setOnCheckedChangeListener(this);
            // The layout's own save and cancel buttons are sent to onClick, which forwards them to
            // the dialog's positive and negative buttons.
            btnSave.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            changePasswordDialog = alertDialog.create();
            if (oldPassword.length() > 0 || retypePassword.length() > 0 || newPassword.length() > 0) {
                oldPassword.setCursorVisible(true);
                oldPassword.setText("");
                newPassword.setText("");
                retypePassword.setText("");
            }
            // The positive and negative buttons exist only once the dialog is shown, so their
            // click handlers are replaced here. Because these handlers dismiss only when told to,
            // a failed validation leaves the dialog open.
            changePasswordDialog.setOnShowListener(dialog -> {
                Button positiveButton = changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> {
                    validateAndChangePassword();
                });
                Button negativeButton = changePasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(view -> {
                    try {
                        AppUtils.clearField(context, oldPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changePasswordDialog.dismiss();
                });
            });
            changePasswordDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only builds the dialog and keeps references to its switches. onClick for tvAlert shows it,
     * loads the stored state and attaches the listeners.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_alert, null);
        builder.setCancelable(false);



        swSound = promptsView.findViewById(R.id.swSound);
        swCustomNotification = promptsView.findViewById(R.id.swCustomNotification);
        tvRingtone = promptsView.findViewById(R.id.tv_ringtone);
        swVibrate = promptsView.findViewById(R.id.swVibrate);
        swNotification = promptsView.findViewById(R.id.swNotification);
        layCustomNotification = promptsView.findViewById(R.id.lay_change_notification);

        builder.setPositiveButton(R.string.close, null);
        builder.setView(promptsView);
        alertDialog = builder.create();

        // The close button's handler is replaced once the dialog is shown, so it only dismisses.
        alertDialog.setOnShowListener(dialog -> {
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        });

    }

    /**
     * Builds the map dialog once, with the traffic checkbox set from the session and a list of map
     * types read from the stored JSON. A null or empty JSON string leaves the list empty.
     */
    public void showMapSettingDialog() {
        boolean isTraffic = getSession().isTrafficEnabled();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_map_setting, null);
        alertDialog.setCancelable(false);
        AppCompatCheckBox checkBoxTraffic = promptsView.findViewById(R.id.chk_traffic);
        RecyclerView rvMapType = promptsView.findViewById(R.id.rvMapType);

        rvMapType.setLayoutManager(new LinearLayoutManager(SettingActivity.this));
        mapTypeAdapter = new MapTypeAdapter();
        rvMapType.setAdapter(mapTypeAdapter);

        checkBoxTraffic.setChecked(isTraffic);
        checkBoxTraffic.setOnCheckedChangeListener(this);
        alertDialog.setPositiveButton(R.string.close, null);
        alertDialog.setView(promptsView);
        mapDialog = alertDialog.create();

        mapDialog.setOnShowListener(dialog -> {
            Button positiveButton = mapDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                mapDialog.dismiss();
            });
        });

        if (getSession().getMapTypeListJson() != null && !getSession().getMapTypeListJson().equalsIgnoreCase("")) {
            Type listType = new TypeToken<ArrayList<MapTypeBean>>() {
            }.getType();
            ArrayList<MapTypeBean> mapTypeBeans = new Gson().fromJson(getSession().getMapTypeListJson(), listType);
            mapTypeAdapter.setItems(mapTypeBeans);
        }

        // Choosing a type switches the app's map provider, saves the chosen item and its id, and
        // saves the whole list again with the new default. setResult(RESULT_OK) tells the calling
        // screen that the map setting changed.
        mapTypeAdapter.setOnItemClickListener((position, data) -> {
            // Map id 1 selects Google Maps; any other id, for example 2, selects OSM.
            VTSApplication.instance.setMapProvider(data.getMapId() == 1 ? MapProvider.MAP_PROVIDER_GOOGLE : MapProvider.MAP_PROVIDER_OSM);

            String mapTypeJson = new Gson().toJson(data);
            getSession().setMapTypeJson(mapTypeJson);
            getSession().setMapProviderId(data.getMapId());

            // Every item whose id equals the chosen id is marked default and all others are
            // cleared, so the saved list never keeps an old default.
            for (MapTypeBean bean : mapTypeAdapter.getItems()) {
                bean.setDefaultMap(bean.getMapId() == data.getMapId());
            }

            String listJson = new Gson().toJson(mapTypeAdapter.getItems());
            getSession().setMapTypeListJson(listJson);
            setResult(RESULT_OK);
            mapTypeAdapter.notifyDataSetChanged();

            return null;
        });

    }

    /**
     * The radio buttons are assigned here, which applyMenuVisibility, selectStartUpOption and the
     * rbStatus check in onCreate rely on. Checking a button updates startUpScreen through the
     * group listener.
     */
    public void showStartUpDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        LayoutInflater li = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_start_up, null);
        alertDialog.setCancelable(false);
        RadioGroup rgStartUp = promptsView.findViewById(R.id.rgStartUp);
        rgStartUp.setOnCheckedChangeListener(this);
        rbDashboard = promptsView.findViewById(R.id.rbDashboard);
        rbLiveTracking = promptsView.findViewById(R.id.rbLiveTracking);
        rbStatus = promptsView.findViewById(R.id.rbStatus);


        alertDialog.setNegativeButton(R.string.close, null);
        alertDialog.setPositiveButton(R.string.save, null);
        alertDialog.setView(promptsView);
        startUpDialog = alertDialog.create();

        startUpDialog.setOnShowListener(dialog -> {
            Button negativeButton = startUpDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(view -> {
                startUpDialog.dismiss();
            });

            Button positiveButton = startUpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Save sends the current startUpScreen, and the dialog closes only when
            // updateMobileSetting gets SUCCESS.
            positiveButton.setOnClickListener(view -> {
                updateMobileSetting("startupscreen", startUpScreen);
            });
        });

    }

    /**
     * The dialog reuses the single portAdapter, which is refilled from the session in onClick
     * before every show. An ItemTouchHelper lets rows be dragged to reorder them, with drags
     * started through startDrag. Apply sends the selected port order only when online; offline,
     * the tap does nothing.
     */
    public void showPortDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater li = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_setting, null);
            alertDialog.setPositiveButton(R.string.apply, null);
            alertDialog.setNegativeButton(R.string.cancel, null);
            alertDialog.setView(promptsView);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.settings));
            RecyclerView rvPorts = promptsView.findViewById(R.id.rv_ports);
            rvPorts.setHasFixedSize(true);
            rvPorts.setAdapter(portAdapter);
            rvPorts.setLayoutManager(new LinearLayoutManager(SettingActivity.this));

            ItemMoveCallback callback = new ItemMoveCallback(portAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(rvPorts);

            // The note under the port list is shown only when "1243" is permitted.
            if (!AppConstants.screenInfo.contains("1243")) {
                promptsView.findViewById(R.id.tv_port_note).setVisibility(View.GONE);
            }

            portDialog = alertDialog.create();
            portDialog.setOnShowListener(dialog -> {
                Button positiveButton = portDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> {
                    Log.e("CHECKDE_ITEM", portAdapter.getSelectedPort());
                    if (isInternetAvailable()) {
                        updateMobileSetting("port_info", portAdapter.getSelectedPort());
                    }
                });
                Button negativeButton = portDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(view -> {
                    portDialog.dismiss();
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the adapter through DragStartListener; touchHelper is set once showPortDialog has
     * run in onCreate.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Shared by the alert switches, the deactivate switch, the traffic checkbox and the
     * show-password checkbox. Each change is written to the session at once, with no server call.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.swSound:
                getSession().setSoundEnabled(isChecked);
                break;
            case R.id.swVibrate:
                getSession().setVibrateEnabled(isChecked);
                break;
            case R.id.swCustomNotification:
                getSession().setCustomNotificationEnabled(isChecked);
                if (isChecked) {
                    layCustomNotification.setVisibility(View.VISIBLE);
                } else {
                    layCustomNotification.setVisibility(View.GONE);
                }
                break;
            case R.id.swNotification:
                // The master switch forces all three sub-switches on or off along with their
                // enabled state. Their listeners are attached at this point, so each setChecked
                // comes back into this method and saves its own flag. Example: turning
                // notifications on saves sound, vibrate and custom notification as true, even if
                // they were off before.
                if (isChecked) {
                    swSound.setEnabled(true);
                    swVibrate.setEnabled(true);
                    swCustomNotification.setEnabled(true);
                    swSound.setChecked(true);
                    swVibrate.setChecked(true);
                    swCustomNotification.setChecked(true);
                } else {
                    swSound.setEnabled(false);
                    swVibrate.setEnabled(false);
                    swCustomNotification.setEnabled(false);
                    swSound.setChecked(false);
                    swVibrate.setChecked(false);
                    swCustomNotification.setChecked(false);
                }
                getSession().setNotificationEnabled(isChecked);
                break;
            // Only checking the switch opens the confirmation; the programmatic uncheck after a
            // cancelled or failed logout passes false and is ignored.
            case R.id.swDeactivate:
                if (isChecked) {
                    showDisconnectDialog();
                }
                break;
            case R.id.chk_traffic:
                getSession().setTrafficEnabled(isChecked);
                break;
            case R.id.chShowPassword:
                if (!isChecked) {
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    retypePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // HideReturnsTransformationMethod shows the typed characters in plain text,
                    // and PasswordTransformationMethod masks them.
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    retypePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
        }
    }

    /**
     * Turns the checked button into a screen id. Dashboard takes the first permitted id in the
     * order 1258, 1694, 1697, 1749, and live tracking prefers 2032 over 1475. Example: screenInfo
     * ["1694","1749"] gives "1694". If no listed id matches, startUpScreen keeps its earlier
     * value.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbDashboard:
                if (AppConstants.screenInfo.contains("1258")) {
                    startUpScreen = "1258";
                } else if (AppConstants.screenInfo.contains("1694")) {
                    startUpScreen = "1694";
                } else if (AppConstants.screenInfo.contains("1697")) {
                    startUpScreen = "1697";
                } else if (AppConstants.screenInfo.contains("1749")) {
                    startUpScreen = "1749";
                }
                break;
            case R.id.rbStatus:
                startUpScreen = "1243";
                break;
            case R.id.rbLiveTracking:
                if (AppConstants.screenInfo.contains("2032")) {
                    startUpScreen = "2032";
                } else if (AppConstants.screenInfo.contains("1475")) {
                    startUpScreen = "1475";
                }
                break;

        }
    }


    @Override
    public void onClick(View view) {
        // Rows that open another activity only set openScreen, and the single openActivity call at
        // the end starts it; when it stays null, nothing is opened.
        Class<?> openScreen = null;
        switch (view.getId()) {
            case R.id.tvChangePass:
                showChangePasswordDialog();
                break;
            case R.id.tvStartUp:
                // The stored default is selected before showing, so the dialog opens on it and the
                // group listener fills startUpScreen before save can be pressed.
                selectStartUpOption();
                startUpDialog.show();
                break;
            case R.id.tvPort:
                // The adapter is reloaded from the saved port setting on each show, so a drag that
                // was never applied does not carry over to the next opening.
                portAdapter.setPorts(getSession().getPortSettings());
                portDialog.show();
                break;
            case R.id.tvAlert:
                // The listeners are removed while updateAlertUi sets the switches and added back
                // afterward. This keeps loading the stored state from counting as user changes.
                // The custom-notification row also becomes clickable here, and a tap on it opens
                // the ringtone picker.
                swSound.setOnCheckedChangeListener(null);
                swVibrate.setOnCheckedChangeListener(null);
                swNotification.setOnCheckedChangeListener(null);
                swCustomNotification.setOnCheckedChangeListener(null);
                alertDialog.show();
                updateAlertUi();
                swSound.setOnCheckedChangeListener(this);
                swVibrate.setOnCheckedChangeListener(this);
                swNotification.setOnCheckedChangeListener(this);
                swCustomNotification.setOnCheckedChangeListener(this);
                layCustomNotification.setOnClickListener(this);
                break;
            case R.id.vg_map_Setting:
                mapDialog.show();
                break;
            case R.id.panelSupportContact:
                if (isInternetAvailable()) {
                    // User type 2 opens SupportContactActivity, and a normal user opens
                    // SupportNormalUserActivity. Anyone else gets nothing.
                    if (getSession().getUserType() == 2) {
                        openScreen = SupportContactActivity.class;
                    } else {
                        if (getSession().isNormalUser()) {
                            openScreen = SupportNormalUserActivity.class;
                        }
                    }
                }else {
                    showNoInternet();
                }
                break;
            case R.id.panel_parking:
                if (isInternetAvailable()) {
                    // The static flag is set before ParkingMapActivity opens, so that screen can
                    // tell it was opened from settings.
                    AppConstants.parkingFromSettings = true;
                    openScreen = ParkingMapActivity.class;
                }else {
                    showNoInternet();
                }
                break;
            case R.id.panelPermission:
                openScreen = PermissionActivity.class;
                break;
            case R.id.lay_change_notification:
                pickRingtone();
                break;
            // The dialog's own buttons do what its Apply and Cancel buttons do.
            case R.id.btnSavePass:
                changePasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case R.id.btnCanPass:
                changePasswordDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                break;

        }
        if (openScreen != null) {
            openActivity(openScreen);
        }
    }

    /**
     * Order matters here: context must be set before the dialogs are built, screenInfo must
     * be copied before any visibility check reads it, and the four dialogs are built once so that
     * onClick only has to show them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        context = SettingActivity.this;
        //**tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings);
        }

        // The adapter is created before showPortDialog attaches it, and receives this activity as
        // its drag listener.
        portAdapter = new PortSettingAdapter(this, this);

        swDeactivate = findViewById(R.id.swDeactivate);
        ViewGroup tvChangePass = findViewById(R.id.tvChangePass);
        swDeactivate.setOnCheckedChangeListener(this);
        tvChangePass.setOnClickListener(this);

        ViewGroup tvStartUp = findViewById(R.id.tvStartUp);
        vgMapSetting = findViewById(R.id.vg_map_Setting);
        tvStartUp.setOnClickListener(this);

        ((ViewGroup) findViewById(R.id.tvPort)).setOnClickListener(this);
        ((ViewGroup) findViewById(R.id.tvAlert)).setOnClickListener(this);
        panelPermission.setOnClickListener(this);
        // Runtime permissions exist from API 23, so the permission row and its divider are hidden
        // below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            panelPermission.setVisibility(View.GONE);
            linePermission.setVisibility(View.GONE);
        } else {
            panelPermission.setVisibility(View.VISIBLE);
            linePermission.setVisibility(View.VISIBLE);
        }



        switch ("com.taltator.finder.vts") {
            default:
                if (getSession().getUserType() == 2 || (getSession().isNormalUser()  && (getSession().getSupportPhone().length()>1 || getSession().getSupportEmail().length()>1))) {
                    panelSupportContact.setVisibility(View.VISIBLE);
                    lineSupportContact.setVisibility(View.VISIBLE);
                } else {
                    panelSupportContact.setVisibility(View.GONE);
                    lineSupportContact.setVisibility(View.GONE);
                }
                break;
        }

        // SSO users cannot change a password here, so the row and its divider are hidden for them.
        if (getSession().isSsoUser()) {
            tvChangePass.setVisibility(View.GONE);
            viewChangePwd.setVisibility(View.GONE);
        } else {
            tvChangePass.setVisibility(View.VISIBLE);
            viewChangePwd.setVisibility(View.VISIBLE);
        }
        panelSupportContact.setOnClickListener(this);
        panelParking.setOnClickListener(this);

        try {
            // A copy of the session's screen list goes into the static field that every later
            // visibility check and the start-up logic read.
            AppConstants.screenInfo = new ArrayList<>(getSession().getScreenInfo());
            findViewById(R.id.vg_map_Setting).setOnClickListener(this);

            // All four dialogs are built here and then only shown by onClick. Any exception in
            // this block is caught below and skips every step after it.
            showPortDialog();
            showAlertDialog();
            showStartUpDialog();
            showMapSettingDialog();

            // rbStatus only exists once the start-up dialog has been built
            if (getSession().getAppPackage().equalsIgnoreCase("com.taltator.tracknovate.vts") && getSession().getUserType() == 100) {
                rbStatus.setVisibility(View.GONE);
            }

            // Without "1824" the change-password row is hidden even for users who are not SSO; its
            // divider is left as set above.
            if (!AppConstants.screenInfo.contains("1824")) {
                tvChangePass.setVisibility(View.GONE);
            }

            // The start-up row stays visible if any id that the start-up options use is present;
            // "2032" on its own is not in this list.
            if (AppConstants.screenInfo.contains("1258") || AppConstants.screenInfo.contains("1694") || AppConstants.screenInfo.contains("1697") || AppConstants.screenInfo.contains("1749") || AppConstants.screenInfo.contains("1475") || AppConstants.screenInfo.contains("1243")) {
                tvStartUp.setVisibility(View.VISIBLE);
                lineStartUp.setVisibility(View.VISIBLE);
            } else {
                tvStartUp.setVisibility(View.GONE);
                lineStartUp.setVisibility(View.GONE);
            }

            applyMenuVisibility();

            // These checks on the app's fixed package string run last, so the rows they hide stay
            // hidden whatever the earlier steps set.
            if (AppUtils.isFindMePackage("com.taltator.finder.vts") || AppUtils.isGpsDeskRetailPackage("com.taltator.finder.vts")) {
                tvStartUp.setVisibility(View.GONE);
                findViewById(R.id.line_start_up).setVisibility(View.GONE);
                findViewById(R.id.view_port).setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);
            }

            if (AppUtils.isWeaponPackage("com.taltator.finder.vts")) {
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
                findViewById(R.id.view_port).setVisibility(View.GONE);
                findViewById(R.id.view_change_pwd).setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("rrrrrrrrrrrrrr",e.getMessage());
        }
        showAppVersion();

        Log.e("setting", savedInstanceState + "\nsize="+AppConstants.screenInfo.size());

        // The observer runs for the whole life of this screen, so the parking service follows the
        // vehicle table while settings are open.
        observeVehicleList();
        getSession().setLanguageCode("");
    }


}
