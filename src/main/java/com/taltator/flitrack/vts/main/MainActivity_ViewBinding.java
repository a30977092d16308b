/*
 * Assigns the drawer panel, the logo image and the main container of MainActivity from source, and
 * nulls them again in unbind. No listeners are set, so the binding keeps nothing but the activity.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

/**
 * Binds the drawer panel, the drawer logo and the main container of MainActivity.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing from source or the view has another type, which
        // stops binding before the later fields are set.
        target.layoutDrawer = Utils.findRequiredViewAsType(source, R.id.layout_drawer, "field 'layoutDrawer'", RelativeLayout.class);
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
        target.containerMain = Utils.findRequiredViewAsType(source, R.id.container_main, "field 'containerMain'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind may run once. A second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutDrawer = null;
        target.imgLogo = null;
        target.containerMain = null;
    }
}
