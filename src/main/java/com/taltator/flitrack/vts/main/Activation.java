/*
 * Activates the app against a named server before login. The user types a server name, or for one
 * package picks it from a radio group. onClick trims it into serverName, checkAndActivate checks
 * the connection, and connectToServer asks the API for that server's details. On success the
 * server URL and details are saved to the session and LoginActivity opens. On a retryable failure
 * the base URL moves to the next entry of ApiConfig.FALLBACK_URLS and the request is sent again.
 * onCreate goes straight to login when the session is already activated.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import base.http.app.api.ApiConfig;
import com.taltator.flitrack.vts.models.DashboardResponse;
import app.tracking.core.data.network.SessionManager;

import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppReset;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class Activation extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used as the context for clearSession and hideKeyboard; being static, it
     * keeps pointing at this activity until another instance is created.
     */
    @SuppressLint("StaticFieldLeak")
    static Activation instance;

    ViewGroup panelServerName;
    ImageView imgLogo;
    RadioGroup rgStartUp;

    private String serverName;
    private PasswordEditText activationKeyField;
    /**
     * Index of the next fallback URL to try. It grows by one per retry and goes back to 0 only
     * when every fallback has been used.
     */
    private int retryIndex = 0;

    private void connectToServer(String server) {

        try {
            showProgress(true);
            // onErrorReturn turns a request error into DashboardResponse.errorResponse(), so
            // failures reach onNext and go through its success and retry checks rather than
            // onError.
            getApiService().getToConnectStatus("getToConnectStatus", server)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(throwable -> DashboardResponse.errorResponse())
                    .subscribe(new Observer<DashboardResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DashboardResponse responseModel) {
                            try {
                            if (responseModel != null) {
                                if (responseModel.isSuccess()) {
                                    showProgress(false);
                                    // Only the first data element is read; a missing SERVERNAME,
                                    // IPADDRESS or SERVERURL throws, and the catch below reports it.
                                    JsonObject objData = responseModel.data.get(0);

                                    String serverName = objData.get("SERVERNAME").getAsString();
                                    String ipAddress = objData.get("IPADDRESS").getAsString();
                                    String senderId = "254693942392";
                                    if (objData.has("SENDERID"))
                                        senderId = objData.get("SENDERID").getAsString();

                                    SessionManager.serverUrl = objData.get("SERVERURL").getAsString();
                                    getSession().setBaseUrl(SessionManager.serverUrl);
                                    SessionManager.client = null;
                                    // The saved server name is the one the user entered, trimmed,
                                    // while the display name, address and sender id come from the
                                    // reply.
                                    getSession().saveServerDetails(server.trim(), serverName, ipAddress, senderId);
                                    openActivity(LoginActivity.class);
                                    // Finishing removes activation from the back stack, so
                                    // pressing back on login does not return here.
                                    finish();

                                } else {
                                    SessionManager.client = null;
                                    if (responseModel.shouldRetry()) {
                                        // Try the next fallback server URL
                                        if (retryIndex < ApiConfig.FALLBACK_URLS.length) {
                                            getSession().setBaseUrl(ApiConfig.FALLBACK_URLS[retryIndex]);
                                            retryIndex++;
                                            // The retry sends the serverName field set by onClick,
                                            // so the same name now goes to the newly set base URL.
                                            connectToServer(serverName);
                                        } else {
                                            showProgress(false);
                                            retryIndex = 0;
                                            SessionManager.clearSession(instance);
                                            showMessage(getString(R.string.oops_something_wrong_server));
                                        }
                                    } else {
                                        // A non-retryable failure clears the session and reports
                                        // an invalid server name without changing retryIndex.
                                        showProgress(false);
                                        SessionManager.clearSession(instance);
                                        showMessage(getString(R.string.invalid_server_name));
                                    }
                                }
                            } else {
                                showProgress(false);
                                showMessage(getString(R.string.oops_something_wrong_server));
                            }
                            } catch (Exception e) {
                                // An exception while reading the reply, such as a missing field,
                                // is reported the same way as a stream error.
                                onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkAndActivate() {
        try {
            // The work is posted with runOnUiThread, so this method can be called from any thread.
            runOnUiThread(() -> {
                AppUtils.hideKeyboard(instance, activationKeyField);
                if (isInternetAvailable()) {
                    showProgress(true);
                    connectToServer(serverName);
                } else {
                    showNoInternet();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        String server;
        // For this one package the server is the text of the checked radio button in rgStartUp;
        // every other package reads the typed activation key field.
        if (getPackageName().equalsIgnoreCase("com.taltator.ans.vts")) {
            RadioGroup rb = rgStartUp;
            RadioButton radioSexButton = rgStartUp.findViewById(rb.getCheckedRadioButtonId());
            server = radioSexButton.getText().toString();
        } else {
            server = activationKeyField.getText().toString();
        }
        // Trimming here means a name of only spaces counts as empty and shows the
        // enter-server-name message.
        serverName = server.trim();
        if (TextUtils.isEmpty(serverName))
            showMessage(getString(R.string.please_enter_server_name));
        else
            checkAndActivate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = R.layout.activation_page;
        // This package gets its own layout, which must also contain the ids looked up below and in
        // Activation_ViewBinding.
        if (getPackageName().equals("com.taltator.tcsgps.vts"))
            layoutId = R.layout.activation_page_tcsgps;
        setContentView(layoutId);
        // ButterKnife.bind fills panelServerName, imgLogo and rgStartUp through
        // Activation_ViewBinding, which throws if any of them is missing from the layout.
        ButterKnife.bind(this);
        instance = this;

        try {
            // The UI language follows the device language; a failure there is logged and startup
            // continues.
            String deviceLocale = Resources.getSystem().getConfiguration().locale.getLanguage();
            new AppReset().applyLanguage(this, deviceLocale);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getSession().setPackageName(getPackageName());

        activationKeyField = findViewById(R.id.edActivationKey);

        Button btnActive = findViewById(R.id.btnActive);
        btnActive.setOnClickListener(this);

        // Without internet the activity closes right after the message, even when already
        // activated. With internet, an activated session goes straight to login and any other
        // session is cleared.
        if (isInternetAvailable()) {
            if (getSession().isActivated()) {
                finish();
                openActivity(LoginActivity.class);
            } else {
                SessionManager.clearSession(instance);
            }
        } else {
            showMessage(getString(R.string.please_turn_on_internet));
            finish();
        }

    }
}
