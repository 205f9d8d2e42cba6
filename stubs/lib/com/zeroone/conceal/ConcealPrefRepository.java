/*
 * A stand-in for com.zeroone.conceal.ConcealPrefRepository (the "conceal" encrypted
 * shared-preferences library), because no registry this build can reach serves it; it has only
 * the members the app calls (LoginActivity.setPrefs, AppHelper.signInValue).
 *
 * Entries live in the SharedPreferences file named by setFolderName (the app's default file
 * otherwise). With crypto on, values are AES-CBC encrypted then HMAC-SHA256 signed, stored as
 * Base64 of IV + ciphertext + tag, and keys are replaced by their HMAC; both keys come from the
 * password by PBKDF2. A new instance with the same password and folder reads what an earlier
 * one wrote.
 */
package com.zeroone.conceal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ConcealPrefRepository {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV = 16;
    private static final int TAG = 32;

    private final SharedPreferences prefs;
    private final boolean cryptKeys;
    private final boolean cryptValues;
    private final SecretKeySpec cipherKey;
    private final SecretKeySpec macKey;

    private ConcealPrefRepository(PreferencesBuilder b) {
        String name = b.folderName != null ? b.folderName : b.context.getPackageName() + "_preferences";
        prefs = b.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        cryptKeys = b.cryptKeys;
        cryptValues = b.cryptValues;
        if (!cryptKeys && !cryptValues) {
            cipherKey = null;
            macKey = null;
            return;
        }
        if (b.password == null) {
            throw new IllegalStateException("createPassword is required when crypto is enabled");
        }
        // The config's key chain is never used; both keys come from the password, so with crypto
        // on, entries the real library wrote read as defValue here.
        int keyBytes = b.config != null && b.config.keyLength == 16 ? 16 : 32;
        byte[] salt = (b.context.getPackageName() + "/" + name).getBytes(UTF8);
        try {
            byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(b.password.toCharArray(), salt, 10000, (keyBytes + 32) * 8)).getEncoded();
            cipherKey = new SecretKeySpec(Arrays.copyOfRange(k, 0, keyBytes), "AES");
            macKey = new SecretKeySpec(Arrays.copyOfRange(k, keyBytes, keyBytes + 32), "HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value removes the entry, as SharedPreferences does.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(storedKey(key), value == null ? null : encrypt(value)).apply();
    }

    /**
     * Gives defValue when the entry is missing or cannot be decrypted with this password.
     */
    public String getString(String key, String defValue) {
        String stored = prefs.getString(storedKey(key), null);
        if (stored == null) {
            return defValue;
        }
        String value = decrypt(stored);
        return value != null ? value : defValue;
    }

    public boolean contains(String key) {
        return prefs.contains(storedKey(key));
    }

    private String storedKey(String key) {
        if (!cryptKeys) {
            return key;
        }
        return Base64.encodeToString(mac(key.getBytes(UTF8), 0, -1), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private byte[] mac(byte[] data, int offset, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            mac.update(data, offset, length < 0 ? data.length : length);
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        if (!cryptValues) {
            return value;
        }
        try {
            byte[] iv = new byte[IV];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey, new IvParameterSpec(iv));
            byte[] ct = cipher.doFinal(value.getBytes(UTF8));
            byte[] out = new byte[IV + ct.length + TAG];
            System.arraycopy(iv, 0, out, 0, IV);
            System.arraycopy(ct, 0, out, IV, ct.length);
            System.arraycopy(mac(out, 0, IV + ct.length), 0, out, IV + ct.length, TAG);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (!cryptValues) {
            return stored;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            if (in.length < IV + TAG + 16 || !MessageDigest.isEqual(mac(in, 0, in.length - TAG),
                    Arrays.copyOfRange(in, in.length - TAG, in.length))) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(in, 0, IV));
            return new String(cipher.doFinal(in, IV, in.length - IV - TAG), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static class PreferencesBuilder {
        private final Context context;
        private CryptoConfig config;
        private boolean cryptKeys;
        private boolean cryptValues;
        private String password;
        private String folderName;

        public PreferencesBuilder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * The default storage is the only one here: a SharedPreferences file.
         */
        public PreferencesBuilder useDefaultPrefStorage() {
            return this;
        }

        /**
         * Only the key length is used (KEY_128 or KEY_256).
         */
        public PreferencesBuilder sharedPrefsBackedKeyChain(CryptoConfig config) {
            this.config = config;
            return this;
        }

        public PreferencesBuilder enableCrypto(boolean encryptKeys, boolean encryptValues) {
            this.cryptKeys = encryptKeys;
            this.cryptValues = encryptValues;
            return this;
        }

        public PreferencesBuilder createPassword(String password) {
            this.password = password;
            return this;
        }

        public PreferencesBuilder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public ConcealPrefRepository create() {
            return new ConcealPrefRepository(this);
        }
    }
}
