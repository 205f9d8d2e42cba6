/*
 * Connects SignatureActivity's signature pad field and its clear and done buttons, whose debounced
 * listeners forward taps to buttonClearTapped and buttonDoneTapped. unbind nulls the pad field,
 * detaches both listeners and clears target, and it throws if run a second time.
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

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureActivity_ViewBinding<T extends SignatureActivity> implements Unbinder {
  protected T target;

  private View viewButtonClear;

  private View viewButtonDone;

  @UiThread
  public SignatureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view must be a SignaturePad or a subclass, or binding fails before any listener is
    // attached.
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'signaturePad'", SignaturePad.class);
    // The buttons are not fields on the activity; only these references let unbind reach them.
    view = Utils.findRequiredView(source, R.id.button_clear, "method 'buttonClearTapped'");
    viewButtonClear = view;
    // Debouncing, here and on done, keeps a double tap on done from calling done() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonClearTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonClearTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_done, "method 'buttonDoneTapped'");
    viewButtonDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // buttonDoneTapped calls done, which finishes the activity when the signature type
        // matches.
        target.buttonDoneTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonDoneTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.signaturePad = null;

    // Detaching the listeners releases the target each anonymous listener captured.
    viewButtonClear.setOnClickListener(null);
    viewButtonClear = null;
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;

    this.target = null;
  }
}
