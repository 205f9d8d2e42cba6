/*
 * Hooks the three registration buttons of SignUpActivity to its learner, supervisor and instructor
 * tapped methods. No widgets are stored on the activity; only listeners are attached. The private
 * View fields exist so unbind can detach those listeners, and unbind throws if target was already
 * cleared.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class SignUpActivity_ViewBinding<T extends SignUpActivity> implements Unbinder {
  protected T target;

  private View viewButtonRegisterLearner;

  private View viewButtonRegisterSupervisor;

  private View viewButtonRegisterInstructor;

  @UiThread
  public SignUpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description names only a method, so the view is never cast to a field type, but it must
    // still exist in source or this call throws.
    view = Utils.findRequiredView(source, R.id.button_register_learner, "method 'buttonRegisterLearnerTapped'");
    viewButtonRegisterLearner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Each tap reaches the activity with the view cast to Button, and castParam fails if the
        // view with this id is not one.
        target.buttonRegisterLearnerTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonRegisterLearnerTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register_supervisor, "method 'buttonRegisterSupervisorTapped'");
    viewButtonRegisterSupervisor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonRegisterSupervisorTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonRegisterSupervisorTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register_instructor, "method 'buttonRegisterInstructorTapped'");
    viewButtonRegisterInstructor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonRegisterInstructorTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonRegisterInstructorTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // With no bound fields, unbind only detaches the three listeners and then clears target, so a
    // second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    viewButtonRegisterLearner.setOnClickListener(null);
    viewButtonRegisterLearner = null;
    viewButtonRegisterSupervisor.setOnClickListener(null);
    viewButtonRegisterSupervisor = null;
    viewButtonRegisterInstructor.setOnClickListener(null);
    viewButtonRegisterInstructor = null;

    // Clearing target last drops the binding's own reference to the activity.
    this.target = null;
  }
}
