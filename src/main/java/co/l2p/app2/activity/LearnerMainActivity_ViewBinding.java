/*
 * Connects LearnerMainActivity's @BindView fields and @OnClick methods to views found under a
 * source view, and undoes this in unbind. The constructor looks up each id as a required view,
 * which fails when a view is missing or has another type. It then sets debounced click listeners
 * that cast the clicked view to Button before calling the activity's handler. The three clicked
 * views are kept in fields so unbind can detach their listeners afterward.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * The type parameter lets the same binding serve subclasses of LearnerMainActivity.
 */
public class LearnerMainActivity_ViewBinding<T extends LearnerMainActivity> implements Unbinder {
  /**
   * Set to null by unbind; the guard there uses that to reject a second unbind.
   */
  protected T target;

  /**
   * These three view fields exist only so that unbind can remove the click listeners set below.
   */
  private View externalSessionsView;

  private View recordCompletionSubmitView;

  private View saferDriversCourseView;

  @UiThread
  public LearnerMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.progressHours = Utils.findRequiredViewAsType(source, R.id.circle_progress_bar, "field 'progressHours'", ProgressBar.class);
    target.progressNightHours = Utils.findRequiredViewAsType(source, R.id.circle_progress_bar_night, "field 'progressNightHours'", ProgressBar.class);
    target.progressNight = Utils.findRequiredViewAsType(source, R.id.circle_progress_bar_night_hours, "field 'progressNight'", ProgressBar.class);
    target.progressGoals = Utils.findRequiredViewAsType(source, R.id.circle_progress_bar_goals, "field 'progressGoals'", ProgressBar.class);
    target.textTotalHours = Utils.findRequiredViewAsType(source, R.id.text_total_hours, "field 'textTotalHours'", TextView.class);
    target.textTotalNightHours = Utils.findRequiredViewAsType(source, R.id.text_total_night_hours, "field 'textTotalNightHours'", TextView.class);
    target.textTotalLearningGoals = Utils.findRequiredViewAsType(source, R.id.text_total_learning_goals, "field 'textTotalLearningGoals'", TextView.class);
    target.textNoti1 = Utils.findRequiredViewAsType(source, R.id.noti_1, "field 'textNoti1'", TextView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.layoutRecordCompletionSubmitted = Utils.findRequiredViewAsType(source, R.id.layout_record_completion_submitted, "field 'layoutRecordCompletionSubmitted'", LinearLayout.class);
    target.layoutRecordCompletionSubmittable = Utils.findRequiredViewAsType(source, R.id.layout_record_completion_submittable, "field 'layoutRecordCompletionSubmittable'", LinearLayout.class);
    target.layoutAddExternalHours = Utils.findRequiredViewAsType(source, R.id.layout_add_external_hours, "field 'layoutAddExternalHours'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_external_sessions, "method 'buttonExternalSessionsTapped'");
    externalSessionsView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a quick double tap starts one activity rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a Button, matching the handler's parameter
        // type, and fails with a message naming the method when it is not.
        target.buttonExternalSessionsTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonExternalSessionsTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_record_completion_submit, "method 'buttonRecordCompletionSubmitTapped'");
    recordCompletionSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonRecordCompletionSubmitTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonRecordCompletionSubmitTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_safer_drivers_course, "method 'buttonSaferDriversCourseTapped'");
    saferDriversCourseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSaferDriversCourseTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonSaferDriversCourseTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textName = null;
    target.progressHours = null;
    target.progressNightHours = null;
    target.progressNight = null;
    target.progressGoals = null;
    target.textTotalHours = null;
    target.textTotalNightHours = null;
    target.textTotalLearningGoals = null;
    target.textNoti1 = null;
    target.imageProfile = null;
    target.layoutRecordCompletionSubmitted = null;
    target.layoutRecordCompletionSubmittable = null;
    target.layoutAddExternalHours = null;

    externalSessionsView.setOnClickListener(null);
    externalSessionsView = null;
    recordCompletionSubmitView.setOnClickListener(null);
    recordCompletionSubmitView = null;
    saferDriversCourseView.setOnClickListener(null);
    saferDriversCourseView = null;

    // Cleared last, so any later unbind hits the IllegalStateException guard above.
    this.target = null;
  }
}
