/*
 * Supplies shared behaviour for the app's screens: a Calligraphy-wrapped context, one reusable
 * blocking progress dialog, simple alert and support-email helpers, and a local broadcast
 * receiver. The receiver is created and registered in onResume and unregistered in onPause, so it
 * listens only while the screen is in front. On either of two learner session requests it restarts
 * the app into SupervisorMainActivity. sendAndClose ties the dialog and alert helpers together: it
 * shows the progress dialog, and the answer hides it before either finishing the screen or showing
 * a message.
 */
package co.l2p.app2.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import co.l2p.app2.app.AnswerCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * Replaced with a new instance on every onResume; onPause must unregister that same instance,
     * which holds because the field is only reassigned on resume.
     */
    private BroadcastReceiver mReceiver;

    /**
     * The single dialog shared by the show and hide helpers; it stays null until the first show
     * call.
     */
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Does nothing when no dialog was ever shown or it is already hidden, so every callback path
     * can call it without checks.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // Dismissal can throw IllegalArgumentException when the dialog's window is no
                // longer attached, for example after the activity has gone; that case is
                // swallowed.
                progressDialog.dismiss();
            } catch (final IllegalArgumentException e) {
            }
        }
    }

    /**
     * Behaves like the no-argument version; the throwable is not used, so a failure callback can
     * pass its error straight in.
     */
    public void hideProgressDialog(Throwable t) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (final IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume; LocalBroadcastManager
        // removes both filters of this receiver in one call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver on each resume; it picks what to do from the action string of each
        // broadcast it gets.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "onMessageReceived: // [--------------------------------------------------]" + action);
                if (action.equals("learner_session_start_request")) {
                    Intent supervisorIntent = new Intent(BaseActivity.this, SupervisorMainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so
                    // SupervisorMainActivity becomes the only screen; finish then ends this one as
                    // well.
                    supervisorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(supervisorIntent);
                    finish();
                }
                else if (action.equals("supervisor_session_start_approval")) {

                }
                else if (action.equals("learner_session_end_request")) {
                    Intent supervisorIntent = new Intent(BaseActivity.this, SupervisorMainActivity.class);
                    supervisorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(supervisorIntent);
                    finish();
                }
                else if (action.equals("supervisor_session_end_approval")) {

                }
                else if (action.equals("learner_linking_request")) {

                }
                else if (action.equals("supervisor_linking_approval")) {

                }
            }
        };

        // Each action gets its own filter on the same receiver, so only these two actions are
        // delivered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("learner_session_start_request"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("learner_session_end_request"));
    }

    /**
     * Opens an email to customer support in a chooser.
     */
    public void emailSupport() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String to[] = {"support@app.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help - App Android");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Shows a title and message that OK dismisses.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends a form whose raw answer closes the screen when it is done; otherwise shows the
     * server's message, or the refusal given when the answer has none.
     */
    public void sendAndClose(Call<ResponseBody> call, final String refusal) {
        // Retrofit delivers the callback later on the main thread, so the dialog shown just after
        // enqueue is already up when either callback hides it.
        call.enqueue(new AnswerCallback() {
            @Override
            public void onAnswer(boolean success, String message) {
                hideProgressDialog();
                // On success the screen closes; otherwise the server's message takes precedence
                // over the fallback, so a null message shows the refusal text instead.
                if (success) {
                    finish();
                } else {
                    showMessage("Please try again", message != null ? message : refusal);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the dialog; no message is shown and the screen
                // stays open.
                hideProgressDialog();
            }
        });
        showProgressDialog();
    }

    public void showProgressDialog() {
        // Each call builds a new dialog and replaces the field, so one still showing from an
        // earlier call is hidden first; otherwise nothing could dismiss it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Works like the no-argument version but shows caller-supplied text in place of Loading; an
     * earlier dialog is hidden first for the same reason.
     */
    public void showProgressDialog(String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
