/*
 * Connects the add-device layout's views to the fields of AddDeviceActivity and wires their
 * listeners through ButterKnife's Unbinder contract. The constructor runs once for a bound layout.
 * It looks up each required view in source and casts it to the field's type, and seven of those
 * views also get a listener that forwards to a method on target. Those seven views are kept in
 * private fields because unbind must detach their listeners after it nulls the activity's fields.
 * unbind may run only once.
 */
package com.taltator.flitrack.vts.main;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

/**
 * Binds the add-device form, the port sheet and their handlers: the port button, the blur and the
 * sheet's select icon go to onMyButtonClick, the expiry field to onClickExpireDate, cancel to
 * onClickCancel, the licence check box to onChekedVehicleLicence and a touch on the device model
 * field to onTouchDeviceModel.
 */
public class AddDeviceActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. The constructor sets it and unbind clears it, and unbind's null check
     * uses it to detect a second call.
     */
    private AddDeviceActivity target;

    /**
     * Only the views that carry a listener are held, so that unbind can remove those listeners.
     * Views bound only to a field need no reference here.
     */
    private View selectPortView;
    private View portButtonView;
    private View vehicleLicenceView;
    private View expireDateView;
    private View deviceModelView;
    private View cancelView;
    private View blurView;

    public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from source, and the description string
        // names the field and method in that failure. castView then fails if the view is not an
        // ImageView.
        view = Utils.findRequiredView(source, R.id.img_select_port, "field 'imgSelectPort' and method 'onMyButtonClick'");
        target.imgSelectPort = Utils.castView(view, R.id.img_select_port, "field 'imgSelectPort'", ImageView.class);
        selectPortView = view;
        // The debouncing listener ignores a click that lands before the main thread has handled
        // the previous one, so a quick double tap reaches onMyButtonClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The port image, the port button and the blur image all call onMyButtonClick with
                // the tapped view, which is the only way that method can tell the three apart.
                target.onMyButtonClick(p0);
            }
        });
        target.tbPortAllocation = Utils.findRequiredViewAsType(source, R.id.tb_port_allocation, "field 'tbPortAllocation'", Toolbar.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Views are looked up in a fixed order, so a missing id stops the constructor and leaves
        // every later field unassigned.
        view = Utils.findRequiredView(source, R.id.btn_port_allocation, "field 'btnPort' and method 'onMyButtonClick'");
        target.btnPort = Utils.castView(view, R.id.btn_port_allocation, "field 'btnPort'", Button.class);
        portButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyButtonClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ch_vehicle_licence, "field 'chVehicleLicence' and method 'onChekedVehicleLicence'");
        target.chVehicleLicence = Utils.castView(view, R.id.ch_vehicle_licence, "field 'chVehicleLicence'", AppCompatCheckBox.class);
        vehicleLicenceView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Runs on every change of the checked state, including setChecked calls from code,
                // and p1 holds the new state.
                target.onChekedVehicleLicence(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.ed_expire_date, "field 'edExpireDate' and method 'onClickExpireDate'");
        target.edExpireDate = Utils.castView(view, R.id.ed_expire_date, "field 'edExpireDate'", PasswordEditText.class);
        expireDateView = view;
        // The expiry field is an edit text, but its clicks are routed to onClickExpireDate.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickExpireDate(p0);
            }
        });
        target.panelExpireDate = Utils.findRequiredViewAsType(source, R.id.panel_expire_date, "field 'panelExpireDate'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.act_device_model, "field 'actDeviceModel' and method 'onTouchDeviceModel'");
        target.actDeviceModel = Utils.castView(view, R.id.act_device_model, "field 'actDeviceModel'", AppCompatAutoCompleteTextView.class);
        deviceModelView = view;
        // Runs for every motion event of a touch (down, moves, up), not once per tap.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The return value is passed through: true consumes the event, so the text view
                // never sees it, and false lets it focus and handle the touch as usual.
                return target.onTouchDeviceModel();
            }
        });
        target.rvPortAllocation = Utils.findRequiredViewAsType(source, R.id.rv_port_allocation, "field 'rvPortAllocation'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onClickCancel takes no view, so the tapped view p0 is dropped.
                target.onClickCancel();
            }
        });
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur' and method 'onMyButtonClick'");
        target.imgBlur = Utils.castView(view, R.id.img_blur, "field 'imgBlur'", ImageView.class);
        blurView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyButtonClick(p0);
            }
        });
        // The remaining views get only a field and no listener, so unbind has nothing to detach
        // for them.
        target.edBranch = Utils.findRequiredViewAsType(source, R.id.ed_branch, "field 'edBranch'", PasswordEditText.class);
        target.edCompany = Utils.findRequiredViewAsType(source, R.id.ed_company, "field 'edCompany'", PasswordEditText.class);
        target.edVehicleNumber = Utils.findRequiredViewAsType(source, R.id.ed_vehicle_number, "field 'edVehicleNumber'", PasswordEditText.class);
        target.edSimNumber = Utils.findRequiredViewAsType(source, R.id.ed_sim_number, "field 'edSimNumber'", AppCompatEditText.class);
        target.edMobileNumber = Utils.findRequiredViewAsType(source, R.id.ed_mobile_number, "field 'edMobileNumber'", AppCompatEditText.class);
        target.edLoginId = Utils.findRequiredViewAsType(source, R.id.ed_login_id, "field 'edLoginId'", PasswordEditText.class);
        target.edPassword = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'edPassword'", PasswordEditText.class);
        target.edReTypePassword = Utils.findRequiredViewAsType(source, R.id.ed_retype_password, "field 'edReTypePassword'", PasswordEditText.class);
        target.edImei = Utils.findRequiredViewAsType(source, R.id.ed_imei, "field 'edImei'", AppCompatEditText.class);
        target.panelAddUser = Utils.findRequiredViewAsType(source, R.id.panel_add_user, "field 'panelAddUser'", ViewGroup.class);
        target.panelBranchName = Utils.findRequiredViewAsType(source, R.id.panel_branch_name, "field 'panelBranchName'", ViewGroup.class);
        target.spBranch = Utils.findRequiredViewAsType(source, R.id.sp_branch, "field 'spBranch'", AppCompatSpinner.class);
        target.spCompany = Utils.findRequiredViewAsType(source, R.id.sp_company, "field 'spCompany'", AppCompatSpinner.class);
        target.panelCompany = Utils.findRequiredViewAsType(source, R.id.panel_company, "field 'panelCompany'", ViewGroup.class);
        target.panelCompanyName = Utils.findRequiredViewAsType(source, R.id.panel_company_name, "field 'panelCompanyName'", ViewGroup.class);
        target.panelReseller = Utils.findRequiredViewAsType(source, R.id.panel_reseller, "field 'panelReseller'", ViewGroup.class);
        target.spReseller = Utils.findRequiredViewAsType(source, R.id.sp_reseller, "field 'spReseller'", AppCompatSpinner.class);
        target.spTheme = Utils.findRequiredViewAsType(source, R.id.sp_theme, "field 'spTheme'", AppCompatSpinner.class);
        target.spUser = Utils.findRequiredViewAsType(source, R.id.sp_user, "field 'spUser'", AppCompatSpinner.class);
        target.spVehicleModel = Utils.findRequiredViewAsType(source, R.id.sp_vehicle_model, "field 'spVehicleModel'", AppCompatSpinner.class);
        target.spUserGroup = Utils.findRequiredViewAsType(source, R.id.sp_user_group, "field 'spUserGroup'", AppCompatSpinner.class);
        target.spTimeZone = Utils.findRequiredViewAsType(source, R.id.sp_time_zone, "field 'spTimeZone'", AppCompatSpinner.class);
    }

    @Override
    public void unbind() {
        AddDeviceActivity target = this.target;
        // A second unbind throws instead of quietly running again, because this.target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so the binding itself no longer references the activity.
        this.target = null;

        // Nulling the activity's fields releases the views, and any later use of a field fails
        // with a NullPointerException.
        target.imgSelectPort = null;
        target.tbPortAllocation = null;
        target.toolbar = null;
        target.btnPort = null;
        target.chVehicleLicence = null;
        target.edExpireDate = null;
        target.panelExpireDate = null;
        target.actDeviceModel = null;
        target.rvPortAllocation = null;
        target.btnCancel = null;
        target.scrollView = null;
        target.imgBlur = null;
        target.edBranch = null;
        target.edCompany = null;
        target.edVehicleNumber = null;
        target.edSimNumber = null;
        target.edMobileNumber = null;
        target.edLoginId = null;
        target.edPassword = null;
        target.edReTypePassword = null;
        target.edImei = null;
        target.panelAddUser = null;
        target.panelBranchName = null;
        target.spBranch = null;
        target.spCompany = null;
        target.panelCompany = null;
        target.panelCompanyName = null;
        target.panelReseller = null;
        target.spReseller = null;
        target.spTheme = null;
        target.spUser = null;
        target.spVehicleModel = null;
        target.spUserGroup = null;
        target.spTimeZone = null;

        // Each anonymous listener captures target, so listeners are removed from the views
        // themselves. A view that outlived unbind would otherwise keep calling into the activity.
        selectPortView.setOnClickListener(null);
        selectPortView = null;
        portButtonView.setOnClickListener(null);
        portButtonView = null;
        ((CompoundButton) vehicleLicenceView).setOnCheckedChangeListener(null);
        vehicleLicenceView = null;
        expireDateView.setOnClickListener(null);
        expireDateView = null;
        deviceModelView.setOnTouchListener(null);
        deviceModelView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        blurView.setOnClickListener(null);
        blurView = null;
    }
}
