/*
 * onCreateView sets the host's toolbar title and returns one padded TextView that carries the same
 * string as the fragment's whole view.
 */
package shared.app.base.common.report.geofence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseFragment;

/**
 * Geofence trip report screen: sets the toolbar title and shows it.
 */
public class GeofenceTripReport extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getString(R.string.GEOFENCE_TRIP);
        setToolbarTitle(title);
        TextView titleView = new TextView(inflater.getContext());
        // 16 dp in pixels, e.g. 48 px at density 3.0, used for all four sides.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(title);
        return titleView;
    }
}
