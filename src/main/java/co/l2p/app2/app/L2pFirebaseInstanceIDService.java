/*
 * Keeps the server's copy of the Firebase device token current: when Firebase reports a new token
 * it is saved to the deviceToken preferences and then sent, with AppHelper's auth header, through
 * an asynchronous Retrofit call whose callbacks are this service.
 */
package co.l2p.app2.app;

import android.content.SharedPreferences;
import android.util.Log;

import co.l2p.app2.api.AppService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class L2pFirebaseInstanceIDService extends FirebaseInstanceIdService implements Callback<ResponseBody>  {
    private static final String TAG = "L2pFirebaseIIS";
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // sendRegistrationToServer sends what AppHelper.deviceToken reads from this same file and
        // key, so the save must come first; apply updates the in-memory copy at once and writes to
        // disk later.
        SharedPreferences.Editor editor = getSharedPreferences("deviceToken", MODE_PRIVATE).edit();
        editor.putString("deviceToken", refreshedToken);
        editor.apply();

        Log.d(TAG, "onTokenRefresh: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // send it to the app server

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.updateDeviceToken(AppHelper.authHeader(), AppHelper.deviceToken());
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

    }
}
