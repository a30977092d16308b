/*
 * Abstract base fragment that mirrors BaseActivity's helpers. onAttach stores the host as a
 * context and as a FragmentActivity, and every helper depends on that context. So the session,
 * API, toast, progress and toolbar calls work only while the fragment is attached. The host is
 * expected to be an AppCompatActivity with an action bar, which setToolbarTitle reads.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;

import app.tracking.core.data.network.ApiClient;
import app.tracking.core.data.network.ApiService;
import app.tracking.core.data.network.SessionManager;

/**
 * Base of the app's fragments: session and API access, messages and progress. The host is a
 * {@link BaseActivity}.
 */
public abstract class BaseFragment extends Fragment {

    /** The host, set in onAttach. */
    protected FragmentActivity activity;
    /**
     * The same object as activity; both are set together in onAttach.
     */
    protected FragmentActivity mActivity;
    /**
     * The attached host, and the context used by every helper below.
     */
    protected Context context;

    private LoadingDialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails at once if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        mActivity = activity;
    }

    public SessionManager getSession() {
        return SessionManager.getInstance(context);
    }

    public ApiService getApiService() {
        return ApiClient.getApiService(context);
    }

    public BaseActivity getBaseActivity() {
        // Casts the current host, which is null when the fragment is not attached.
        return (BaseActivity) getActivity();
    }

    public Context getAppContext() {
        return context;
    }

    public boolean isInternetAvailable() {
        return ConnectivityUtils.isConnected(context);
    }

    public void showNoInternet() {
        showMessage(context.getString(R.string.no_internet));
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A reply the screen cannot use. */
    public void handleFailedResponse() {
        showError(context.getString(R.string.oops_something_wrong_server));
    }

    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                // Created once per fragment on the stored context. Unlike BaseActivity's version,
                // it shows without checking whether the host is finishing.
                progressDialog = new LoadingDialog(context, R.style.CustomDialogTheme);
                progressDialog.setCancelable(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Title of the host's action bar. */
    public void setToolbarTitle(String title) {
        // Casts the host to AppCompatActivity. With no action bar, nothing is set, whereas
        // BaseActivity falls back to the window title.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
