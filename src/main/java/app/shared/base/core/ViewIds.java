/*
 * Republishes one generated view id as a static int that other code reads.
 */
package app.shared.base.core;

import com.taltator.finder.vts.R;

/** View ids the Kotlin screens read. */
public class ViewIds {

    public static int ivToolbarRightIcon = R.id.ivToolbarRightIcon;
}
