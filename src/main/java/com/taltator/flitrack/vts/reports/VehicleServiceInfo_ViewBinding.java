/*
 * Connects a VehicleServiceInfo instance to the views of its layout and forwards each text change
 * in the search field to target.onSearch. The constructor fills the target's view fields and
 * attaches a text watcher. unbind nulls those fields and removes the same watcher, and may be
 * called only once.
 */
package com.taltator.flitrack.vts.reports;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

public class VehicleServiceInfo_ViewBinding implements Unbinder {

    /**
     * Each required lookup throws if the id is missing from the layout or the view has the wrong
     * type, so the target never gets a null view here.
     */
    public VehicleServiceInfo_ViewBinding(final VehicleServiceInfo target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        View edSearchView = Utils.findRequiredView(source, R.id.edSearch, "field 'edSearch' and method 'onSearch'");
        target.edSearch = Utils.castView(edSearchView, R.id.edSearch, "field 'edSearch'", EditText.class);
        // The view and watcher are kept so unbind can remove exactly this listener later.
        searchView = edSearchView;
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only this callback forwards, passing the full current text after each change.
                target.onSearch(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ((TextView) edSearchView).addTextChangedListener(searchWatcher);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
        target.rvView = Utils.findRequiredViewAsType(source, R.id.rv_view, "field 'rvView'", RecyclerView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        VehicleServiceInfo target = this.target;
        // A second unbind call throws, because the target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.edSearch = null;
        target.tvNoData = null;
        target.rvView = null;
        target.swipeRefresh = null;

        ((TextView) searchView).removeTextChangedListener(searchWatcher);
        searchWatcher = null;
        searchView = null;
    }

    private VehicleServiceInfo target;

    private View searchView;
    private TextWatcher searchWatcher;
}
