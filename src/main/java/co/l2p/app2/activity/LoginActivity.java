/*
 * Runs the sign-in screen. On start it sends the auth header from AppHelper to readAccessToken,
 * and if the server returns a user and a preferences token it skips the form. Otherwise the user
 * submits email and password, and a successful reply stores the access token and, when needed, the
 * device token in shared preferences. Both paths meet in setPrefs, which writes the user's profile
 * into an encrypted preference repository and then calls switchTo to open the learner or
 * supervisor home screen by user type. A help button opens nested dialogs for a password reset, a
 * confirmation-email resend or contacting support.
 */
package co.l2p.app2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.ErrorUtils;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.ErrorSignIn;
import co.l2p.app2.model.SignInDTO;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.crypto.CryptoConfig;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zeroone.conceal.ConcealPrefRepository;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Retrofit callback for its own sign-in request, so the onResponse and onFailure below
 * handle only the call enqueued by buttonSignInTapped; the session check and the reset and resend
 * requests use their own anonymous callbacks.
 */
public class LoginActivity extends BaseActivity implements Callback<SignInDTO> {

    private static final String TAG = "LoginActivity";

    @BindView(R.id.email) AppCompatEditText textEmail;
    @BindView(R.id.password) AppCompatEditText textPassword;

    @OnClick(R.id.button_having_trouble) public void buttonHavingTroubleTapped(View view) {
        // Three builders are prepared up front: one for the help menu, and templates for the reset
        // and resend dialogs, which the help menu's buttons turn into dialogs on each tap.
        final android.support.v7.app.AlertDialog.Builder troubleBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        troubleBuilder.setTitle("Having trouble signing in?");
        troubleBuilder.setMessage("You can reset your password or you can resend your confirmation email if not received.");
        // The positive and negative buttons get null listeners here only so the buttons exist.
        // Their real listeners are attached in onShow below, because a listener given to the
        // builder closes the dialog on every click, while one set on the button view leaves the
        // help menu open behind the dialog it launches.
        troubleBuilder.setPositiveButton("RESET PASSWORD", null);
        troubleBuilder.setNegativeButton("RESEND CONFIRMATION EMAIL", null);
        // Contact support is the one choice handled through the builder, so the menu closes and
        // emailSupport runs in its place.
        troubleBuilder.setNeutralButton("CONTACT CUSTOMER SUPPORT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                emailSupport();
            }
        });

        final android.support.v7.app.AlertDialog.Builder resetBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        resetBuilder.setTitle("Reset password");
        resetBuilder.setMessage("Type your email address below to receive a password reset email");
        // SEND EMAIL and CANCEL are likewise placeholders, replaced in each dialog's onShow so
        // that sending does not close the input dialog before the reply is known.
        resetBuilder.setPositiveButton("SEND EMAIL", null);
        resetBuilder.setNeutralButton("CANCEL", null);

        final android.support.v7.app.AlertDialog.Builder resendBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        resendBuilder.setTitle("Resend confirmation email");
        resendBuilder.setMessage("Type your email address below to receive another confirmation email");
        resendBuilder.setPositiveButton("SEND EMAIL", null);
        resendBuilder.setNeutralButton("CANCEL", null);

        final android.support.v7.app.AlertDialog troubleDialog = troubleBuilder.create();
        // getButton returns the buttons only once the dialog has been shown, so the custom
        // listeners are attached from the show callback.
        troubleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                troubleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh dialog and EditText are built on every tap, so each dialog has
                        // its own text field and earlier input is not carried over; both are
                        // captured by the listeners below.
                        final android.support.v7.app.AlertDialog dialog = resetBuilder.create();
                        final EditText text = new EditText(LoginActivity.this);
                        text.setPadding(25, 25, 25, 25);
                        text.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        text.setHint("Email address");
                        dialog.setView(text);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface di) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Sends the typed text as it is under "email"; an empty
                                        // field is sent as an empty string, and the server's reply
                                        // decides what the user sees.
                                        final HashMap<String, Object> map = new HashMap<>();
                                        map.put("email", text.getText().toString());
                                        // The progress dialog stays up until one of the two
                                        // callbacks below hides it.
                                        showProgressDialog();
                                        L2pApp.retrofit.create(AppService.class).sendPasswordResetEmail(map).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                                hideProgressDialog();
                                                try {
                                                    String title, message;
                                                    // The success body and the error body are both read
                                                    // as raw text, since either may carry a JSON
                                                    // message. string() consumes the body, so it is read
                                                    // once and reused through message. The title follows
                                                    // the outcome: "Thank you" for a 2xx reply, "Please
                                                    // try again" otherwise.
                                                    if (response.isSuccessful()) {
                                                        message = response.body().string();
                                                        title = "Thank you";
                                                    } else {
                                                        message = response.errorBody().string();
                                                        title = "Please try again";
                                                    }
                                                    // An alert appears only when the text parses as a
                                                    // JSON object with a "message" key. For example, a
                                                    // body of {"message":"Email sent"} shows "Email
                                                    // sent", while plain text, or JSON without that key,
                                                    // leaves the user with no alert.
                                                    try {
                                                        final JSONObject jsonObject = new JSONObject(message);
                                                        if (jsonObject.has("message")) {
                                                            message = jsonObject.getString("message");
                                                            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
                                                            builder.setTitle(title);
                                                            builder.setMessage(message);
                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface di, int i) {
                                                                    di.dismiss();
                                                                    // After a successful reply, OK also closes the reset
                                                                    // dialog and the help menu; after a failed one only
                                                                    // the alert closes, which leaves the email field
                                                                    // open for another try.
                                                                    if (response.isSuccessful()) {
                                                                        dialog.dismiss();
                                                                        troubleDialog.dismiss();
                                                                    }
                                                                }
                                                            });
                                                            builder.show();
                                                        }
                                                    } catch (JSONException je) {
                                                    }
                                                } catch (IOException e) {
                                                    // Reading either body can throw IOException; the
                                                    // exception is only printed, and no alert is shown.
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                // A network failure only removes the progress
                                                // dialog; the reset dialog stays open with its
                                                // input.
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                });
                                // CANCEL closes just this input dialog, returning to the help
                                // menu, which is still showing.
                                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
                troubleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Follows the same flow as the reset branch, but it is built from the
                        // resend template and posts to resendConfirmationEmail; the replies are
                        // handled the same way.
                        final android.support.v7.app.AlertDialog dialog = resendBuilder.create();
                        final EditText text = new EditText(LoginActivity.this);
                        text.setPadding(25, 25, 25, 25);
                        text.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        text.setHint("Email address");
                        dialog.setView(text);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface di) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        final HashMap<String, Object> map = new HashMap<>();
                                        map.put("email", text.getText().toString());
                                        showProgressDialog();
                                        L2pApp.retrofit.create(AppService.class).resendConfirmationEmail(map).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                                                hideProgressDialog();
                                                try {
                                                    String title, message;
                                                    if (response.isSuccessful()) {
                                                        message = response.body().string();
                                                        title = "Thank you";
                                                    } else {
                                                        message = response.errorBody().string();
                                                        title = "Please try again";
                                                    }
                                                    try {
                                                        final JSONObject jsonObject = new JSONObject(message);
                                                        if (jsonObject.has("message")) {
                                                            message = jsonObject.getString("message");
                                                            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
                                                            builder.setTitle(title);
                                                            builder.setMessage(message);
                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface di, int i) {
                                                                    di.dismiss();
                                                                    if (response.isSuccessful()) {
                                                                        dialog.dismiss();
                                                                        troubleDialog.dismiss();
                                                                    }
                                                                }
                                                            });
                                                            builder.show();
                                                        }
                                                    } catch (JSONException je) {
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                hideProgressDialog();
                                            }
                                        });
                                    }
                                });
                                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            }
        });
        // Showing the menu fires the onShow listener above, which wires the reset and resend
        // buttons.
        troubleDialog.show();
    }

    @OnClick(R.id.button_register) public void buttonRegisterTapped(View v) {
        final Intent intent = new Intent(this, SignUpActivity.class);
        // With CLEAR_TOP, if a SignUpActivity is already in this task, the activities above it,
        // this one included, are closed instead of stacking a second copy. Otherwise sign-up
        // simply opens on top of the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Posts the email field as "username" together with the password and AppHelper's device token.
     * This activity is the callback, so the reply lands in onResponse or onFailure below.
     */
    @OnClick(R.id.button_sign_in) public void buttonSignInTapped(View v) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("username", textEmail.getText().toString());
        map.put("password", textPassword.getText().toString());
        L2pApp.retrofit.create(AppService.class).signIn(map, AppHelper.deviceToken()).enqueue(this);
        showProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar is null when the theme provides no action bar, so the bar is hidden
        // only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The layout must be set before ButterKnife.bind, which looks up textEmail, textPassword
        // and the buttons inside it.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Before the user types anything, the server is asked whether the current auth header
        // still belongs to a signed-in user. When the reply carries a prefToken and a user,
        // setPrefs leads straight to the home screen; any other reply, or a failure, just removes
        // the progress dialog and leaves the form usable.
        showProgressDialog();
        L2pApp.retrofit.create(AppService.class).readAccessToken(AppHelper.authHeader()).enqueue(new Callback<SignInDTO>() {
            @Override
            public void onResponse(Call<SignInDTO> call, Response<SignInDTO> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    final SignInDTO signIn = response.body();
                    if (signIn != null && signIn.prefToken != null && signIn.user != null) {
                        setPrefs(signIn);
                    }
                }
            }
            @Override
            public void onFailure(Call<SignInDTO> call, Throwable t) {
                hideProgressDialog();
            }
        });

        AppEventsLogger.newLogger(this);
    }

    /**
     * Network or conversion failures on sign-in only hide the progress dialog, and no message is
     * shown.
     */
    @Override public void onFailure(Call<SignInDTO> call, Throwable t) {
        hideProgressDialog();
    }

    /**
     * A successful reply counts only when it has both an access token and a user; otherwise
     * nothing is stored and the screen stays as it is. This checks accessToken, while setPrefs
     * further requires prefToken before it changes screens.
     */
    @Override public void onResponse(Call<SignInDTO> call, Response<SignInDTO> response) {
        if (response.isSuccessful()) {
            final SignInDTO signIn = response.body();
            if (signIn != null && signIn.accessToken != null && signIn.user != null) {
                // The access token goes into its own private preferences file named "accessToken",
                // under the same key; apply writes it asynchronously.
                SharedPreferences.Editor editor = getSharedPreferences("accessToken", Context.MODE_PRIVATE).edit();
                editor.putString("accessToken", signIn.accessToken);
                editor.apply();
                final String deviceToken = FirebaseInstanceId.getInstance().getToken();
                // The current Firebase token is written to the "deviceToken" file when it is null,
                // empty or different from the value AppHelper returns; when it matches, the file
                // is left unchanged.
                if (deviceToken == null || deviceToken.isEmpty() || !AppHelper.deviceToken().equals(deviceToken)) {
                    editor = getSharedPreferences("deviceToken", Context.MODE_PRIVATE).edit();
                    editor.putString("deviceToken", deviceToken);
                    editor.apply();
                }
                setPrefs(signIn);
            }
        } else {
            // A non-2xx reply is parsed into an error and a description, which are shown joined by
            // a newline in a long toast.
            final ErrorSignIn signInError = ErrorUtils.parseErrorSignIn(response);
            Toast.makeText(this, signInError.error + "\n" + signInError.description, Toast.LENGTH_LONG).show();
        }
        // Runs on both branches, so the progress dialog shown by buttonSignInTapped is removed
        // whatever the reply.
        hideProgressDialog();
    }

    /**
     * Shared by the session check and by sign-in, so it repeats the null checks; a reply that
     * lacks prefToken or user stores nothing and causes no screen change.
     */
    public void setPrefs(final SignInDTO signIn) {
        if (signIn != null && signIn.prefToken != null && signIn.user != null) {
            // Builds a new encrypted repository on every call, with the server's prefToken as its
            // password and "signInData" as its folder. The repository replaces any earlier one on
            // the app singleton, so later code that reads it from there gets this instance.
            L2pApp.getInstance().concealPrefRepository = new ConcealPrefRepository
                    .PreferencesBuilder(this)
                    .useDefaultPrefStorage()
                    .sharedPrefsBackedKeyChain(CryptoConfig.KEY_256)
                    .enableCrypto(false, true)
                    .createPassword(signIn.prefToken)
                    .setFolderName("signInData")
                    .create();
            final ConcealPrefRepository concealPrefRepository = L2pApp.getInstance().concealPrefRepository;
            // Each user field is stored as a string, and name, photo, email and id are passed on
            // exactly as the server sent them.
            concealPrefRepository.putString("name", signIn.user.name);
            // userType is stored as a decimal string in ASCII digits, whatever the locale.
            // switchTo compares against "1" and "2", so the two must match.
            concealPrefRepository.putString("user_type", String.valueOf(signIn.user.userType));
            concealPrefRepository.putString("photo_profile", signIn.user.photoProfile);
            concealPrefRepository.putString("email", signIn.user.email);
            concealPrefRepository.putString("id", signIn.user.id);
            // switchTo runs last because it reads "user_type" back through AppHelper.signInValue.
            switchTo();
        }
    }

    /**
     * Opens the learner home for user type "1" and the supervisor home for "2", and finishes this
     * activity so Back does not return to the login screen. Any other value, such as "3", leaves
     * the login screen showing.
     */
    public void switchTo() {
        final String type = AppHelper.signInValue("user_type");
        if (type.equals("1")) {
            startActivity(new Intent(this, LearnerMainActivity.class));
            finish();
        } else if (type.equals("2")) {
            startActivity(new Intent(this, SupervisorMainActivity.class));
            finish();
        }
    }

}
