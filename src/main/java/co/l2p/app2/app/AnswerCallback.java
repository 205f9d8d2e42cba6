package co.l2p.app2.app;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads a raw JSON answer of the server: a 2xx answer counts as done unless it says
 * "success": false, and its "message" goes with it, null when there is none.
 */
public abstract class AnswerCallback implements Callback<ResponseBody> {

    /**
     * Runs once for each HTTP answer. Failures with no answer go to onFailure, which subclasses
     * must supply.
     */
    public abstract void onAnswer(boolean success, String message);

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        boolean success = response.isSuccessful();
        String message = null;
        try {
            // A non-2xx answer keeps its JSON in errorBody, so its "message" is read too while
            // success stays false.
            ResponseBody body = success ? response.body() : response.errorBody();
            if (body != null) {
                // string() reads the body to its end, so the body cannot be read a second time.
                JSONObject jObject = new JSONObject(body.string());
                // A missing key leaves the HTTP result as it is; "success": true never turns a
                // failed status into success.
                if (jObject.has("success") && !jObject.getBoolean("success")) {
                    success = false;
                }
                if (jObject.has("message")) {
                    message = jObject.getString("message");
                }
            }
        } catch (IOException | JSONException e) {
            // a body that is not JSON carries no message
        }
        onAnswer(success, message);
    }
}
