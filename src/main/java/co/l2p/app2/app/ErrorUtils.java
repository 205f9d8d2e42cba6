/*
 * Turns the error body of a failed Retrofit response into an ErrorSignIn using the converter
 * registered on the shared L2pApp.retrofit; a body that cannot be read gives an empty ErrorSignIn
 * with null fields.
 */
package co.l2p.app2.app;

import co.l2p.app2.model.ErrorSignIn;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static ErrorSignIn parseErrorSignIn(Response<?> response) {
        Converter<ResponseBody, ErrorSignIn> converter =
                L2pApp.retrofit.responseBodyConverter(ErrorSignIn.class, new Annotation[0]);

        ErrorSignIn error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ErrorSignIn();
        }

        return error;
    }
}
