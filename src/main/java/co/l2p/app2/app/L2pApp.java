package co.l2p.app2.app;

import android.app.Application;

import co.l2p.app2.R;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zeroone.conceal.ConcealPrefRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the shared Retrofit client and the encrypted sign-in preferences, and
 * sets up the libraries that the screens use before their first call.
 */
public class L2pApp extends Application {
    /**
     * Set in onCreate, so it is null in any code that runs before the application is created.
     */
    private static L2pApp instance;

    /**
     * Static, so every screen and test shares one client. It exists only after onCreate.
     */
    public static Retrofit retrofit;

    /**
     * Built by LoginActivity.setPrefs once the server has given the pref token.
     */
    public ConcealPrefRepository concealPrefRepository;

    public static L2pApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Retrofit rejects a base URL whose path does not end in '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Set here so it is ready before any screen reads it.
        AppHelper.baseS3 = getString(R.string.files_base_url);
        // The image loader must be initialised once before any screen displays an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FacebookSdk.sdkInitialize(this);
    }
}
