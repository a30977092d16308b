/*
 * Binds LoginActivity's layout views to its package-private fields and connects the change-server
 * and login click handlers. Required views throw if missing, while the connected-server label, the
 * login wrapper and the change-server view may be absent. unbind clears everything in reverse, and
 * only once.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View changeServerView;
    private View loginButtonView;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", ViewGroup.class);
        target.tvConnectedTo = Utils.findOptionalViewAsType(source, R.id.tv_connected_to, "field 'tvConnectedTo'", TextView.class);

        View view;
        // Looked up without requiring it. The click handler is attached only when the view exists,
        // matching the optional handler on the activity.
        view = source.findViewById(R.id.tv_change_server);
        target.tvChangeServer = Utils.castView(view, R.id.tv_change_server, "field 'tvChangeServer'", TextView.class);
        if (view != null) {
            changeServerView = view;
            // The debouncing listener drops rapid repeat clicks, so one tap cannot start two
            // resets or two logins.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickChangeServer();
                }
            });
        }

        target.relativeLogin = Utils.findOptionalViewAsType(source, R.id.relativeLogin, "field 'relativeLogin'", RelativeLayout.class);
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);

        // The login button is required, so loginButtonView is never null in unbind.
        view = Utils.findRequiredView(source, R.id.btnLogin, "method 'btnLogin'");
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.btnLogin();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws instead of silently clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardView = null;
        target.tvConnectedTo = null;
        target.tvChangeServer = null;
        target.relativeLogin = null;
        target.imgLogo = null;

        if (changeServerView != null) {
            changeServerView.setOnClickListener(null);
            changeServerView = null;
        }

        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
    }
}
