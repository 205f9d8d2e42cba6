/*
 * Connects the activity's layout to its fields and click methods. The constructor looks up each
 * required view by id, stores four of them in fields of the target, and attaches click listeners
 * that call the three @OnClick methods. unbind undoes this in the same order. ButterKnife.bind in
 * onCreate creates the instance, and a lookup throws if an id is missing from the layout.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class RecordCompletionSubmitActivity_ViewBinding<T extends RecordCompletionSubmitActivity> implements Unbinder {
    protected T target;

    /**
     * The three buttons are kept here so that unbind can detach their listeners.
     */
    private View viewButtonSubmit;

    private View viewButtonLearnerSignature;

    private View viewButtonSupervisorSignature;

    @UiThread
    public RecordCompletionSubmitActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.layoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'layoutForm'", LinearLayout.class);
        target.editSupervisorName = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_name, "field 'editSupervisorName'", AppCompatEditText.class);
        target.editLicenceIssueDate = Utils.findRequiredViewAsType(source, R.id.edit_licence_issue_date, "field 'editLicenceIssueDate'", AppCompatEditText.class);
        target.layoutEditLicenceIssueDate = Utils.findRequiredViewAsType(source, R.id.layout_edit_licence_issue_date, "field 'layoutEditLicenceIssueDate'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.button_submit, "method 'buttonSubmitTapped'");
        viewButtonSubmit = view;
        // DebouncingOnClickListener drops further clicks that arrive before the first one is
        // handled, so a quick double tap does not send two submit requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // castParam casts the clicked View to Button, the parameter type of
                // buttonSubmitTapped.
                target.buttonSubmitTapped(Utils.castParam(clicked, "doClick", 0, "buttonSubmitTapped", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_learner_signature, "method 'buttonLearnerSignatureTapped'");
        viewButtonLearnerSignature = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonLearnerSignatureTapped(Utils.castParam(clicked, "doClick", 0, "buttonLearnerSignatureTapped", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_supervisor_signature, "method 'buttonSupervisorSignatureTapped'");
        viewButtonSupervisorSignature = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonSupervisorSignatureTapped(Utils.castParam(clicked, "doClick", 0, "buttonSupervisorSignatureTapped", 0));
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so calling it a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layoutForm = null;
        target.editSupervisorName = null;
        target.editLicenceIssueDate = null;
        target.layoutEditLicenceIssueDate = null;

        // Removing the listeners drops their references to target, so the buttons no longer keep
        // the activity reachable.
        viewButtonSubmit.setOnClickListener(null);
        viewButtonSubmit = null;
        viewButtonLearnerSignature.setOnClickListener(null);
        viewButtonLearnerSignature = null;
        viewButtonSupervisorSignature.setOnClickListener(null);
        viewButtonSupervisorSignature = null;

        this.target = null;
    }
}
