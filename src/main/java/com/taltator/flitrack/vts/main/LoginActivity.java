/*
 * Drives sign-in, either automatically from saved session credentials or from the typed form, and
 * routes the user to the main screen on success. A manual login runs btnLogin, then the permission
 * check, then requestFcmTokenAndLogin, then verifyLicenceThenLogin, then doLogin, with each step
 * either calling the next or showing an error. Connectivity checks, token fetches and the login
 * request run on the io scheduler, and their results come back on the main thread. The server's
 * status (SUCCESS, UPDATE, BLOCK or anything else) decides the outcome. Every failure path hides
 * progress and shows the login card again, so the user can retry.
 */
package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Optional;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.AutoCorrectAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppReset;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.models.AutoCorrectItem;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.LoginDetailUserRights;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.VerticalTextView;

import app.tracking.core.data.storage.AutoCorrectStore;
import app.tracking.core.data.network.ApiResponse;
import app.tracking.core.data.network.SessionManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Also listens for suggestion picks on the username field, and registers itself as a text watcher
 * whose callbacks do nothing.
 */
public class LoginActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Loaded only for a few specific package names. It stays null otherwise.
     */
    Animation loginAnimation = null;
    ViewGroup loginContainer;

    /**
     * Holds the login form. setCardVisible shows or hides it, depending on whether the user must
     * type credentials.
     */
    ViewGroup cardView;

    private AutoCorrectAdapter autoCorrectAdapter;
    private AutoCorrectStore autoCorrectStore;

    /**
     * Set in onCreate and used as the Context for the store, adapter, dialogs and permission
     * requests. It points at the most recently created LoginActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private static LoginActivity instance;

    /**
     * Filled either from the saved session in onCreate or from the trimmed field text in btnLogin,
     * and read by doLogin when building the request.
     */
    private String username, password;

    private EditText passwordField;
    private AutoCompleteTextView usernameField;
    /**
     * Starts at 0, so the first back press always shows the "press again" message instead of
     * exiting.
     */
    private long lastBackPressTime;
    /**
     * Stays false until a token fetch in requestFcmTokenAndLogin succeeds, and is sent with the
     * login request. The automatic login from a saved session sends false.
     */
    private boolean fcmTokenReady;

    TextView tvConnectedTo;

    TextView tvChangeServer;

    RelativeLayout relativeLogin;

    ImageView imgLogo;

    /**
     * Recorded from the system's rationale answer in onRequestPermissionsResult, to choose between
     * the explanation dialog and the settings route.
     */
    boolean showPhoneStateRationale;
    boolean showLocationRationale;

    private CheckBox rememberCheckBox;

    /**
     * Holds the characters that inputFilter refuses in both fields: ampersand, backslash, double
     * quote, single quote, percent and angle brackets.
     */
    private String illegalChars = "&\\\"'%<>";

    // Drops typed or pasted input that holds any of illegalChars
    private InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
        // Returning "" replaces the whole inserted chunk with nothing, while null accepts it
        // unchanged. For example, pasting "ab<c" inserts nothing at all, not "abc".
        if (source != null) {
            for (int i = start; i < end; i++) {
                if (illegalChars.indexOf(source.charAt(i)) >= 0) {
                    return "";
                }
            }
        }

        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the store, adapter and any dialog are created below, because they all
        // take instance as their Context.
        instance = this;
        String packageName = getPackageName();
        getSession().setPackageName(packageName);
        setContentView(R.layout.activity_login);

        // Has to follow setContentView so the layout exists. It must also precede setCardVisible,
        // which dereferences the bound cardView.
        ButterKnife.bind(this);

        // A logged-in user gets the form hidden while the automatic login below runs. Failure
        // paths make it visible again.
        if (getSession().isLoggedIn())
            setCardVisible(false);
        else
            setCardVisible(true);

        autoCorrectStore = new AutoCorrectStore(instance);
        ArrayList<AutoCorrectItem> autoCorrectItems = autoCorrectStore.getAll();

        usernameField = findViewById(R.id.edUsername);
        passwordField = findViewById(R.id.edPassword);
        rememberCheckBox = findViewById(R.id.checkbox_remember);

        usernameField.setFilters(new InputFilter[]{inputFilter});
        passwordField.setFilters(new InputFilter[]{inputFilter});

        // Shows stored-account suggestions after a single typed character.
        usernameField.setThreshold(1);

        autoCorrectAdapter = new AutoCorrectAdapter(instance);
        autoCorrectAdapter.setItems(autoCorrectItems);

        usernameField.setAdapter(autoCorrectAdapter);
        usernameField.setOnItemClickListener(this);
        usernameField.addTextChangedListener(this);

        // The login-container animation applies only to these package names. Other builds show the
        // layout without it.
        if (packageName.equals("com.taltator.gpsraja.vts") || packageName.equals("com.taltator.crystalgps.vts") || packageName.equals("com.taltator.sahibgps.vts")) {
            loginAnimation = AnimationUtils.loadAnimation(this, R.anim.animatio_login);
            loginContainer = findViewById(R.id.login_container);
            loginContainer.setAnimation(loginAnimation);
        }

        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // Restores the saved credentials into both the fields and username/password, so doLogin
        // sends them. An expired licence stops the automatic login and shows the form instead.
        if (getSession().isLoggedIn()) {
            username = getSession().getSavedUsername();
            password = getSession().getSavedPassword();
            usernameField.setText(username);
            passwordField.setText(password);
            if (isLicenceValid())
                verifyLicenceThenLogin();
            else {
                showLicenceExpired();
                setCardVisible(true);
            }
        }

        // A bounce-in of the detail panel for another set of package names.
        if (packageName.equals("com.taltator.sglgps.vts")
                || packageName.equals("com.taltator.gpssuraksha.vts") || packageName.equals("com.taltator.transportagps.vts")) {
            YoYo.with(Techniques.BounceInDown)
                    .duration(5000)
                    .repeat(0)
                    .playOn(findViewById(R.id.panel_detail));
        }

        if (packageName.equals("com.taltator.gpsswastan.vts")) {
            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_to_up);
            bottomAnimation.setDuration(1500);
            findViewById(R.id.panel_detail).startAnimation(bottomAnimation);
        }

        // The label is optional in the layout, since the binding may leave it null. The spans go
        // on a separate SpannableString, so the range 0 to the name's length always covers just
        // the server name, whatever the label's length. For a server named "Alpha", the builder
        // holds the label, a space, then "Alpha" in bold with the ActionBar color.
        if (tvConnectedTo != null) {
            String serverName = getSession().getConnectedServer();

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getString(R.string.connected_to));
            int end = serverName.length();

            SpannableString spannableString = new SpannableString(serverName);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan fcsGreen = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ActionBar));
            spannableString.setSpan(fcsGreen, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(boldSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(" ");
            spannableStringBuilder.append(spannableString);

            tvConnectedTo.setText(spannableStringBuilder);
        }

        SessionManager.instance = null;

        // The logo override and the custom support-number font apply only to two specific package
        // names.
        if (packageName.equalsIgnoreCase("com.taltator.strax.vts")) {
            imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(R.raw.strax_logo).into(imgLogo);
        }

        if (packageName.equalsIgnoreCase("com.taltator.samtracker.vts")) {
            final VerticalTextView textView = (VerticalTextView) findViewById(R.id.tv_support_no);
            Typeface font = Typeface.createFromAsset(getAssets(), "BankGthd.ttf");
            textView.setTypeface(font);
        }
    }

    /**
     * Checks connectivity off the main thread before calling doLogin. With no connection, or if
     * the check itself throws, the form is shown again along with a dialog or a retry message, and
     * no request is sent.
     */
    private void verifyLicenceThenLogin() {
        showProgress(true);

        ConnectivityUtils connectivityUtils = new ConnectivityUtils();

        Single.fromCallable(connectivityUtils::isConnected)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean internetAvailable) {
                        showProgress(false);
                        if (internetAvailable) {
                            doLogin();
                        } else {
                            setCardVisible(true);
                            connectivityUtils.showNoInternetDialog(instance);
                        }
                        Log.e("Alden", "" + internetAvailable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setCardVisible(true);
                        showProgress(false);
                        showError(getString(R.string.try_again));
                        Log.e("Alden", "" + e.getMessage());
                    }
                });
    }

    /**
     * Sends the login request and applies the response. Only the first LoginDetail in the response
     * data is used. The outer try/catch covers exceptions thrown while building the request. The
     * inner one covers exceptions while handling the response, such as Integer.valueOf failing on
     * a non-numeric user group id. Both show a generic error and the form.
     */
    private void doLogin() {
        try {
            boolean emulatorState = false;
            showProgress(true);
            getApiService().login("doLogin", username, password, getSession().getDeviceId(), getSession().getFcmToken(),
                    "2.6.18", "com.taltator.finder.vts", "android", fcmTokenReady,
                    emulatorState, "Login", "0", "Detail", 0, "", "16")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<LoginDetail>>>() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ApiResponse<ArrayList<LoginDetail>> response) {
                            try {
                                showProgress(false);
                                if (response == null) {
                                    showProgress(false);
                                    showError(getString(R.string.oops_something_wrong_server));
                                    setCardVisible(true);
                                } else {
                                    boolean acceptTerms;
                                    switch (response.getStatus()) {
                                        case "SUCCESS":

                                            String message;

                                            // A server-supplied language replaces the activity's
                                            // language, and updateLanguage is called before
                                            // anything else is shown.
                                            if (response.language != null) {
                                                LoginActivity.this.language = response.language;
                                                updateLanguage();
                                            }

                                            clearLoginState();

                                            // When the response carries no data, nothing further
                                            // happens in this branch. Progress is already hidden
                                            // and the form keeps its current visibility.
                                            if (response.getData() != null) {
                                                LoginDetail data = response.getData().get(0);
                                                AppConstants.privacyPolicyUrl = data.getPrivacyPolicyUrl();
                                                getSession().setShowChangePassword(data.isShowChangePassword());
                                                LoginDetailUserRights userRights = data.getUserRights();
                                                getSession().setSmooth(data.isSmooth());
                                                // When "remember" is checked, the server's user name
                                                // and the typed password are stored as a suggestion.
                                                // onItemClick later fills both fields from that
                                                // entry.
                                                if (rememberCheckBox != null) {
                                                    if (rememberCheckBox.isChecked())
                                                        autoCorrectStore.save(data.getUserName(),
                                                                passwordField.getText().toString());
                                                }
                                                // The stored password is the trimmed field text,
                                                // which matches what btnLogin sent.
                                                getSession().saveUserDetails(
                                                        data.getUserId(),
                                                        Integer.valueOf(data.getUserGroupId()),
                                                        data.getUserName(),
                                                        data.getUserType(),
                                                        data.getReSellerId(),
                                                        passwordField.getText().toString().trim(),
                                                        data.getTimeZone(),
                                                        data.getServerTime(),
                                                        AppUtils.parseTimeFormat(data.getTimeFormate()),
                                                        userRights.getsUserDateFormate(),
                                                        userRights.getsUserLevelRights(),
                                                        data.isGeofence(),
                                                        data.isBatteryVoltage(), data.isBatteryPercentage(),
                                                        data.getSupportName(), data.getSupportEmail(),
                                                        data.getSupportMobile(), data.getSupportLogo(),
                                                        data.isShowSupportDetail());

                                                AppConstants.screenInfo = data.getScreenInfo();
                                                getSession().setScreenInfo(data.getScreenInfo());
                                                getSession().setPortInfo(data.getPortInfo());
                                                // The screen info is kept three ways: in the static
                                                // AppConstants field, in the session, and applied to
                                                // this screen right away.
                                                applyScreenInfo(AppConstants.screenInfo);

                                                if (response.getData().get(0).getMaps() != null) {
                                                    String mapsJson = mapper().toJson
                                                            (response.getData().get(0).getMaps());
                                                    getSession().setMaps(mapsJson);
                                                }

                                                new AppUtils(LoginActivity.this).applySettings();

                                                // An empty value leaves any previously stored
                                                // startup screen in place.
                                                String startupScreen = data.getStartupScreen();
                                                if (!startupScreen.equalsIgnoreCase("")) {
                                                    getSession().setStartupScreen(startupScreen);
                                                }

                                                applyUserSettings();

                                                acceptTerms = data.isAcceptTerms();

                                                // When a server message is present, the user must
                                                // acknowledge it in the licence-warning dialog,
                                                // which then opens MainActivity. Without a message,
                                                // MainActivity opens directly. The localized text
                                                // replaces the message only when the language is not
                                                // "en", is supported, and a localized message was
                                                // sent.
                                                if (response.getMessage() != null) {
                                                    message = response.getMessage();

                                                    if (!LoginActivity.this.language.equals("en")) {
                                                        if (AppUtils.isSupportedLanguage(LoginActivity.this.language)) {
                                                            if (response.localizedMessage != null) {
                                                                message = response.localizedMessage;
                                                            }
                                                        }
                                                    }

                                                    showLicenceWarning(message, acceptTerms);
                                                } else {
                                                    openActivity(MainActivity.class);
                                                    getSession().setRedirect("");
                                                    instance.finish();
                                                }
                                            }
                                            break;
                                        // The dialog cannot be dismissed. Its only button opens
                                        // the app's store listing using the store's own URI
                                        // scheme, falls back to the web listing when no app
                                        // handles that scheme, and then closes this screen.
                                        case "UPDATE":
                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                                builder.setCancelable(false);
                                                builder.setTitle(response.title);
                                                builder.setMessage(response.getMessage());
                                                builder.setPositiveButton(response.updateLabel, (dialog, which) -> {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("market://details?id=com.taltator.finder.vts")));
                                                    } catch (ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=com.taltator.finder.vts")));
                                                    }
                                                    finish();
                                                });
                                                builder.create().show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        // The dialog cannot be dismissed, and its only button
                                        // closes this screen.
                                        case "BLOCK":
                                            try {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                                builder.setCancelable(false);
                                                builder.setTitle(response.title);
                                                builder.setMessage(response.getMessage());
                                                builder.setPositiveButton(response.closeLabel, (dialog, which) -> finish());
                                                builder.create().show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        // Any other status falls back to the generic server error
                                        // when the message is null or empty. The language is
                                        // adopted here without calling updateLanguage. The
                                        // localized message uses the same three-way rule as in
                                        // SUCCESS. The form is shown again so the user can retry.
                                        default:
                                            String message1;

                                            message1 = response.getMessage();
                                            if (message1 == null || message1.equals(""))
                                                message1 = getResources().getString(R.string.oops_something_wrong_server);

                                            if (response.language != null) {
                                                LoginActivity.this.language = response.language;
                                            }

                                            if (!LoginActivity.this.language.equals("en")) {
                                                if (AppUtils.isSupportedLanguage(LoginActivity.this.language)) {
                                                    if (response.localizedMessage != null) {
                                                        message1 = response.localizedMessage;
                                                    }
                                                    showMessage(message1);
                                                } else showMessage(message1);
                                            } else {
                                                showMessage(message1);
                                            }

                                            setCardVisible(true);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showProgress(false);
                                showError("error");
                                setCardVisible(true);
                            }

                        }

                        // Transport or parsing failures from the request end up here, with the
                        // same recovery as a null response.
                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            showError(getString(R.string.oops_something_wrong_server));
                            setCardVisible(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
            showError("error");
            setCardVisible(true);
        }
    }

    /**
     * Validates the trimmed fields in order: username, then password, then licence. Only the two
     * empty-field cases reach the final showError. Every other path returns earlier. A missing or
     * empty stored FCM token blocks login with a support message, before any new token is fetched.
     */
    void btnLogin() {
        int message;
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        if (username.equals("")) {
            message = R.string.enter_user_name;
        } else if (password.equals("")) {
            message = R.string.enter_password;
        } else if (isLicenceValid()) {
            if (isPhoneStatePermissionDenied()) {
                // Request code 1 is matched in onRequestPermissionsResult, which resumes the login
                // when permission is granted.
                ActivityCompat.requestPermissions(instance, BaseActivity.REQUIRED_PERMISSIONS, 1);
            } else {
                showProgress(true);
                if (getSession().getFcmToken() != null) {
                    if (!getSession().getFcmToken().equals("")) {
                        requestFcmTokenAndLogin();
                    } else {
                        showError("Please Contact support team");
                        showProgress(false);
                    }
                } else {
                    showError("Please Contact support team");
                    showProgress(false);
                }
            }
            return;
        } else {
            showLicenceExpired();
            return;
        }
        showError(getString(message));
    }

    public boolean isPhoneStatePermissionDenied() {
        return ContextCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached from btnLogin, from a granted permission result, and from closing the location
     * rationale dialog, so it re-checks the licence and the stored token itself. The token fetch
     * runs on the io scheduler because fetchFcmToken blocks.
     */
    private void requestFcmTokenAndLogin() {

        AppUtils.hideKeyboard(instance, passwordField);

        if (isLicenceValid()) {
            if (getSession().getFcmToken() != null && !getSession().getFcmToken().equals("")) {
                showProgress(true);
                Single.fromCallable(() -> fetchFcmToken(getSession().getSenderId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<String>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String s) {
                                // fetchFcmToken answers "" when no token could be had: no login then.
                                if (s.equals("")) {
                                    onError(new IOException("No FCM token"));
                                    return;
                                }
                                Log.e("fcm_token", "token received");
                                // The fresh token replaces the stored one, and fcmTokenReady marks
                                // it as fetched before the connectivity check and login.
                                getSession().setFcmToken(s);
                                fcmTokenReady = true;
                                verifyLicenceThenLogin();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("e", "e", e);
                                showProgress(false);
                                showError(getString(R.string.try_again));
                            }
                        });
            } else {
                showError("Please Contact support team");
            }
        } else {
            showLicenceExpired();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way forward is OK, which opens MainActivity and
     * closes this screen.
     */
    private void showLicenceWarning(String message, boolean acceptTetms) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.instance, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.licence_warning));
            builder.setIcon(R.drawable.alert_licence);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                openActivity(MainActivity.class);
                finish();
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks while it waits for the token, so it must be called off the main thread. On
     * IOException it returns the initial "", which the caller treats as failure.
     */
    private String fetchFcmToken(final String senderId) {

        // The sender id is trimmed, so stray whitespace in the stored value does not affect the
        // request.
        String s = "";
        final String TAG = "TAG";
        try {
            Log.d(TAG, "Getting new token");
            s = FirebaseInstanceId.getInstance().getToken(senderId.trim(), "FCM");
            Log.d(TAG, "Token received");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("e", "e", e);
        }
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fills both fields from the picked stored entry. The user can then log in without typing.
        AutoCorrectItem autoCorrectItem = autoCorrectAdapter.getItem(position);
        String password = autoCorrectItem.getPassword();
        String username = autoCorrectItem.getUserName();
        passwordField.setText(password);
        usernameField.setText(username);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code treats index 0 of the results as the phone-state permission and index 1 as fine
        // location. When both are granted, it runs the same stored-token check as btnLogin. An
        // empty results array does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (getSession().getFcmToken() != null) {
                        if (!getSession().getFcmToken().equals("")) {
                            requestFcmTokenAndLogin();
                        } else {
                            showError("Please Contact support team");
                            showProgress(false);
                        }
                    } else {
                        showError("Please Contact support team");
                        showProgress(false);
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPhoneStateRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    if (showPhoneStateRationale) {
                        showPermissionDialog(getResources().getString(R.string.read_phone_state),
                                getResources().getString(R.string.read_phone_description));
                    }
                    if (!showPhoneStateRationale) {
                        showPhoneStateSettings();
                    }
                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    showLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (showLocationRationale) {
                        showPermissionDialog(getResources().getString(R.string.location),
                                getResources().getString(R.string.access_fine_location_description));
                    }
                }
            }
        }
    }

    /**
     * The close button's action depends on the title. For the phone-state title it only shows an
     * error, so login stops. For any other title it continues the login without that permission.
     */
    public void showPermissionDialog(final String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();
            if (title.equals(getResources().getString(R.string.read_phone_state))) {
                showError(getString(R.string.permission_application));
            } else {
                requestFcmTokenAndLogin();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {

        // A second press within 3000 ms exits. For example, presses at 10000 ms and 12000 ms exit,
        // because 10000 + 3000 > 12000. A second press at 14000 ms only repeats the message and
        // restarts the window.
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            showMessage(getString(R.string.back_again_exit));
        }

        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Showing the form also sets a default ringtone when none is stored, using the system's
     * default notification sound, and turns notifications on.
     */
    private void setCardVisible(boolean yes) {
        if (yes) {
            cardView.setVisibility(View.VISIBLE);
            if (getSession().getRingtoneUri() == null || getSession().getRingtoneUri().equals("")) {
            getSession().setRingtone(String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
            getSession().setNotificationsEnabled(true);
            }
        } else {
            // relativeLogin is an optional binding and may be null in some layouts.
            if (relativeLogin != null) {
                relativeLogin.setGravity(Gravity.CENTER_HORIZONTAL);
                relativeLogin.requestLayout();
            }
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Marked optional because the change-server view may be absent from the layout. Notifications,
     * the session and stored app state are all cleared before the activation screen opens.
     */
    @Optional
    void onClickChangeServer() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        getSession().clearSession();
        SessionManager.clearAll(this);

        try {
            // The reset receives the device's system language, not the activity's chosen language.
            String currentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            AppReset appReset = new AppReset();
            appReset.resetApp(instance, currentLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        openActivity(Activation.class);
    }

    /**
     * These handlers are wired by name from the layout and open fixed external pages through
     * openUrl.
     */
    public void onClickFb(View v) {
        openUrl("https://www.facebook.com/examplecompany");
    }

    public void onClickWhatsApp(View v) {
        openUrl("https://wa.me/10000000000");
    }

    public void onClickYouTube(View v) {
        openUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
    }

    public void onClickTwitter(View v) {
        openUrl("https://twitter.com/ExampleCompany");
    }

    public void onClickPaymentGetWay(View v) {
        openUrl("https://pages.razorpay.com/examplepayment");
    }

    /**
     * Any failure to start the view intent, such as no app handling the URL, shows a single
     * "Browser not found" error instead of crashing.
     */
    private void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            showError("Browser not found");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity. It has
     * to happen here, before any view is inflated.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
