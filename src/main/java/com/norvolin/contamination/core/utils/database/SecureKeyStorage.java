package com.norvolin.contamination.core.utils.database;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Helper class to securely save credentials to internal storage
 */

public class SecureKeyStorage {

    private static final String TAG = SecureKeyStorage.class.getSimpleName();

    private static final String CRYPTED_FILE_DIRECTORY_NAME = "CryptedNorvolin";
    /**
     * RSA with PKCS#1 v1.5 padding matches the padding set on the generated key; a different
     * padding here would be rejected by the keystore key.
     */
    private static final String CIPHER_METHOD = "RSA/ECB/PKCS1Padding";
    private static final String KEYPAIR_ALGORITHM = "RSA";
    private static final String KEYSTORE_TYPE_ANDROID = "AndroidKeyStore";
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";

    private static final int EXPIRATION_IN_YEARS = 20;

    /**
     * 214 bytes are encrypted in one RSA block, so this must stay within what a single block of
     * the generated key can hold; the same length is used when reading the password back.
     */
    private static int ENCRYPTION_KEY_LENGTH = 214;

    private Context context;
    /**
     * Serves as the keystore alias, the certificate subject and the file name, so two instances
     * with the same name share one key pair and one password file.
     */
    private String KEYSTORE_NAME = "norvolin";

    /**
     * Construction creates the key pair and the password file on first use and throws
     * IllegalStateException if either step fails.
     */
    public SecureKeyStorage(Context context) {
        this.context = context;
        init();
    }

    public SecureKeyStorage(Context context, String name) {
        this.context = context;
        this.KEYSTORE_NAME = name;
        init();
    }

    /**
     * Generates a new content directory if it does not exist already
     * @return true if the directory has successfully been created or already exists, else false
     */
    private boolean createCryptedFileDirectoryIfNotExist() {
            String path = context.getFilesDir() + "/" + CRYPTED_FILE_DIRECTORY_NAME;
            File cryptedFileDirectory = new File(path);
            // mkdir creates only the last directory level, which is enough because the app's files
            // directory is its parent.
            return cryptedFileDirectory.exists() || cryptedFileDirectory.mkdir();
    }


    /**
     * Generates a RSA keypair
     */
    private void generateKeyPair() {

        // defines validity of the key
        X500Principal principal = new X500Principal("CN=" + KEYSTORE_NAME);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // A 256-bit random serial number for the self-signed certificate that comes with the key
        // pair.
        BigInteger serial = new BigInteger(256, new SecureRandom());

        // key is activated 26 hours ago
        start.add(Calendar.HOUR_OF_DAY, -26);

        // set validity to x years or more
        end.add(Calendar.YEAR, EXPIRATION_IN_YEARS);

        // Only PKCS#1 padding is allowed on this key, so CIPHER_METHOD has to keep using that
        // padding.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                KEYSTORE_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setCertificateSubject(principal)
                .setCertificateSerialNumber(serial)
                .setKeyValidityStart(start.getTime())
                .setKeyValidityEnd(end.getTime())
                .build();

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEYPAIR_ALGORITHM, KEYSTORE_TYPE_ANDROID);
            generator.initialize(spec);
            // The key pair is written into the Android keystore under KEYSTORE_NAME; the return
            // value is not needed because it is later looked up by alias.
            generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("Generating keypair failed", e);
        }
    }


    /**
     * Get the file object for the crypted content, creating its directory if needed
     * @return File with encrypted content, or null if the directory could not be created
     */
    private File getCryptedFile() {
        File cryptedFile = null;
        if (createCryptedFileDirectoryIfNotExist()) {
            // Example: with the default name the path is <filesDir>/CryptedNorvolin/norvolin.cipher.
            String path = context.getFilesDir() + "/" + CRYPTED_FILE_DIRECTORY_NAME + "/" + KEYSTORE_NAME + ".cipher";
            cryptedFile = new File(path);
        }
        return cryptedFile;
    }


    /**
     * Getter for the android keystore
     * @return android keystore
     */
    private static KeyStore getKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE_ANDROID);
            // The Android keystore must be loaded with a null parameter before it can be queried.
            ks.load(null);
            return ks;
        } catch (Exception e) {
            throw new IllegalStateException("Getting Android-Keystore failed", e);
        }
    }


    /**
     * Generates random bytes for the password
     * @return array of ENCRYPTION_KEY_LENGTH random bytes
     */
    private byte[] getRandomBytes() {
        byte[] bytes = new byte[ENCRYPTION_KEY_LENGTH];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }


    /**
     * The key pair is ensured before the file, because writing the file needs the public key. An
     * existing file is never rewritten, so the password stays the same across runs.
     */
    private void init() {
        try {
            KeyStore ks = getKeyStore();
            if (!ks.containsAlias(KEYSTORE_NAME)) generateKeyPair();
            File cryptedFile = getCryptedFile();
            // getCryptedFile returns null when the directory cannot be made; the
            // NullPointerException this causes ends up as "Initialization failed".
            if (!cryptedFile.exists()) savePasswordToCryptedFile(cryptedFile, ks);
        } catch (Exception e) {
            throw new IllegalStateException("Initialization failed", e);
        }
    }

    /**
     * Writes some random password into the crypted file which later can be used for some
     * permanent persistent data encryption. (e.g. SQL Crypt)
     * @param cryptedFile the file to save to
     * @param ks keystore containing the keys of the password
     */
    private void savePasswordToCryptedFile(File cryptedFile, KeyStore ks) {
        byte[] data = getRandomBytes();
        try {
            // An empty file is created before encryption; if a later step throws, it is deleted
            // below, so the next init writes it again.
            cryptedFile.createNewFile();
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry(KEYSTORE_NAME, null);
            // Encrypting needs only the public key from the certificate; the private key never
            // leaves the keystore.
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            Cipher cipher = Cipher.getInstance(CIPHER_METHOD, CIPHER_PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            CipherOutputStream outputStream = new CipherOutputStream(new FileOutputStream(cryptedFile), cipher);
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            // Closing the stream is what writes the encrypted block, so the output is only
            // complete after close.
            outputStream.close();
        } catch (Exception e) {
            cryptedFile.delete();
            throw new IllegalStateException("Saving password to crypted file failed", e);
        }
    }


    /**
     * Retrieves the secure Passphrase from the encrypted file in internal storage.
     * @return String containing the passphrase
     */
    public synchronized String getSecurePassword() {
        try {
            KeyStore ks = getKeyStore();
            File cryptedFile = getCryptedFile();
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)ks.getEntry(KEYSTORE_NAME, null);
            Cipher cipher = Cipher.getInstance(CIPHER_METHOD);
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            CipherInputStream inputStream = new CipherInputStream(new FileInputStream(cryptedFile), cipher);
            byte[] byteData = new byte[ENCRYPTION_KEY_LENGTH];
            // A single read is expected to return all 214 decrypted bytes. The byte[] to String
            // step uses the platform charset, so the same bytes give the same passphrase on each
            // call.
            inputStream.read(byteData, 0, byteData.length);
            return new String(byteData);
        } catch (Exception e) {
            throw new IllegalStateException("Getting secure password failed", e);
        }
    }
}
