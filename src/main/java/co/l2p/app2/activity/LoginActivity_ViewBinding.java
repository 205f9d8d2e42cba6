/*
 * Connects LoginActivity's layout to its fields and click handlers. The constructor looks up the
 * email and password fields and the three buttons in the given root view and routes each button's
 * clicks to the matching LoginActivity method; unbind reverses that. target holds the activity
 * between the two calls and is cleared by unbind, which is how a second unbind is detected.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {

    protected T target;

    /**
     * The views with click handlers, kept only so unbind can detach their listeners.
     */
    private View viewButtonRegister;
    private View viewButtonSignIn;
    private View viewButtonHavingTrouble;

    @UiThread
    public LoginActivity_ViewBinding(final T target, final View source) {
        this.target = target;
        // The findRequired lookups fail with the quoted field or method name when the layout lacks
        // the id, so a missing or mistyped view shows up at bind time.
        target.textEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'textEmail'", AppCompatEditText.class);
        target.textPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'textPassword'", AppCompatEditText.class);
        viewButtonRegister = Utils.findRequiredView(source, R.id.button_register, "method 'buttonRegisterTapped'");
        // DebouncingOnClickListener drops rapid repeat taps on each of the three buttons, which
        // keeps sign-in from being enqueued twice by a double tap.
        viewButtonRegister.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.buttonRegisterTapped(v);
            }
        });
        viewButtonSignIn = Utils.findRequiredView(source, R.id.button_sign_in, "method 'buttonSignInTapped'");
        viewButtonSignIn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.buttonSignInTapped(v);
            }
        });
        viewButtonHavingTrouble = Utils.findRequiredView(source, R.id.button_having_trouble, "method 'buttonHavingTroubleTapped'");
        viewButtonHavingTrouble.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View v) {
                target.buttonHavingTroubleTapped(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target means unbind has already run, so a second call throws. The rest clears
        // both fields and removes each click listener, so the views no longer call into the
        // activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.textEmail = null;
        target.textPassword = null;
        viewButtonRegister.setOnClickListener(null);
        viewButtonRegister = null;
        viewButtonSignIn.setOnClickListener(null);
        viewButtonSignIn = null;
        viewButtonHavingTrouble.setOnClickListener(null);
        viewButtonHavingTrouble = null;
        target = null;
    }
}
