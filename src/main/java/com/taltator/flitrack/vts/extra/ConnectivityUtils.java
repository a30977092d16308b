/*
 * Reports whether an active network is connected and shows a one-button no-internet dialog. The
 * instance methods forward to the static ones, and the parameterless check uses the application
 * context from VTSApplication.
 */
package com.taltator.flitrack.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.taltator.finder.vts.R;

public class ConnectivityUtils {

    /** Whether the app has a network connection; fine to call off the main thread. */
    public boolean isConnected() {
        // VTSApplication.instance is set in the application's onCreate, so this works once the app
        // has started.
        return isConnected(VTSApplication.instance);
    }

    public void showNoInternetDialog(Activity activity) {
        showNoConnectionDialog(activity);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showNoConnectionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
