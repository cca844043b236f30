/*
 * Keeps one random database password on disk, encrypted under an RSA key pair held in the Android
 * keystore, and hands it back decrypted. Construction runs init, which first makes sure a key pair
 * exists under the alias KEYSTORE_NAME and then, only if the cipher file is absent, writes freshly
 * generated random bytes encrypted with the public key. getSecurePassword later opens the same
 * file and decrypts it with the private key. As a result, instances with the same name and files
 * directory return the same password until the file or the key is removed. Failures reach callers
 * as IllegalStateException.
 */
package com.norvolin.android.core.utils.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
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
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 *
 * This class is used to create and get the secure password for database encryption.
 */
@SuppressWarnings("deprecation")
public class SecureKeyStorage {

    private static final String TAG = SecureKeyStorage.class.getSimpleName();

    /**
     * The generated certificate stays valid from its backdated start until this many years after
     * creation.
     */
    private static final int EXPIRATION_IN_YEARS = 20;

    private static final String KEYSTORE_TYPE_ANDROID = "AndroidKeyStore";
    private static final String KEYPAIR_ALGORITHM = "RSA";
    private static final String CIPHER_METHOD = "RSA/ECB/PKCS1Padding";
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";

    private static final String CRYPTED_FILE_DIRECTORY_NAME = "CryptedNorvolin";
    /**
     * Serves as the keystore alias, the certificate common name and the base of the cipher file
     * name, so two names give two independent key pairs and passwords; it is an instance field,
     * replaced by the second constructor.
     */
    private String KEYSTORE_NAME = "norvolin";

    /**
     * Number of random bytes written by savePasswordToCryptedFile and the size of the buffer read
     * back in getSecurePassword; both sides depend on this one value.
     */
    private static int ENCRYPTION_KEY_LENGTH = 214;

    private Context context;

    public SecureKeyStorage(Context context) {
        this.context = context;
        init();
    }

    /**
     * The name is assigned before init because init looks up and creates both the key and the file
     * under it.
     */
    public SecureKeyStorage(Context context, String keystoreName) {
        this.context = context;
        KEYSTORE_NAME = keystoreName;
        init();
    }

    /**
     * Create a directory if is not yet exists.
     */
    private boolean createCryptedFileDirectoryIfNotExist() {
        // Path is files dir + "/CryptedNorvolin", e.g. ".../files/CryptedNorvolin".
        final String filesDirectory = context.getFilesDir() + "/" + CRYPTED_FILE_DIRECTORY_NAME;
        File file = new File(filesDirectory);
        // True if the directory is already there or mkdir created it; false only when it is
        // missing and could not be made, which makes getCryptedFile return null.
        return file.exists() || file.mkdir();
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void generateKeyPair() {
        final X500Principal subject = new X500Principal("CN=" + KEYSTORE_NAME);
        final Calendar startDate = Calendar.getInstance();
        final Calendar expiryDate = Calendar.getInstance();
        // Validity starts 26 hours before now, e.g. a key made at 12:00 is valid from 10:00 the
        // previous day, and ends EXPIRATION_IN_YEARS after now.
        startDate.add(Calendar.HOUR_OF_DAY, -26);
        expiryDate.add(Calendar.YEAR, EXPIRATION_IN_YEARS);
        // Random non-negative serial of up to 256 bits for the self-signed certificate.
        BigInteger serial = new BigInteger(256, new SecureRandom());

        // API 23 and later use KeyGenParameterSpec, whose PKCS1 encryption padding has to be
        // authorized for CIPHER_METHOD to work with this key; older releases use
        // KeyPairGeneratorSpec with the same alias, subject, serial and dates.
        AlgorithmParameterSpec algorithmParameterSpec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                new KeyGenParameterSpec.Builder(KEYSTORE_NAME,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setCertificateSubject(subject)
                        .setCertificateSerialNumber(serial)
                        .setKeyValidityStart(startDate.getTime())
                        .setKeyValidityEnd(expiryDate.getTime())
                        .build() :
                new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEYSTORE_NAME)
                        .setSubject(subject)
                        .setSerialNumber(serial)
                        .setStartDate(startDate.getTime())
                        .setEndDate(expiryDate.getTime())
                        .build();

        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEYPAIR_ALGORITHM, KEYSTORE_TYPE_ANDROID);
            keyPairGenerator.initialize(algorithmParameterSpec);
            // The keystore stores the new pair under the alias, so the returned pair itself is not
            // kept.
            keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("Generating keypair failed", e);
        }
    }

    /**
     * Return the file where encrypted password will be stored.
     */
    private File getCryptedFile() {
        //if does not exists CryptedFileDirectory. try to create one
        if( createCryptedFileDirectoryIfNotExist() ) {
            // For example ".../CryptedNorvolin/norvolin.cipher" with the default name.
            final String file = context.getFilesDir() + "/" + CRYPTED_FILE_DIRECTORY_NAME + "/" + KEYSTORE_NAME + ".cipher";
            return new File(file);
        }
        // A null here makes the exists() call in init throw, which init reports as Initialization
        // failed; getSecurePassword likewise fails when it opens the file.
        return null;
    }

    private static KeyStore getKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE_ANDROID);
            // AndroidKeyStore must be loaded, with a null parameter, before aliases or entries can
            // be read.
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            throw new IllegalStateException("Getting Android-Keystore failed", e);
        }
    }

    /**
     * Create a random byte array for encryption of database
     */
    private byte[] getRandomBytes() {
        byte[] randomBytes = new byte[ENCRYPTION_KEY_LENGTH];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * Create a keypair if not yet exists.
     * Save the encrypted database key into file.
     */
    private void init() {
        try {
            KeyStore keyStore = getKeyStore();

            //keypair already exists - do nothing
            if (!keyStore.containsAlias(KEYSTORE_NAME)) {
                generateKeyPair();
            }

            //if keyfile does not exist create one
            File file = getCryptedFile();
            // An existing file is never overwritten here, so the password stays the same across
            // instances and app restarts.
            if (!file.exists()) {
                savePasswordToCryptedFile(file, keyStore);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Initialization failed", e);
        }
    }

    @SuppressLint("GetInstance")
    private void savePasswordToCryptedFile(File file, KeyStore keyStore) {
        final byte[] randomBytes = getRandomBytes();
        CipherOutputStream cipherOutputStream = null;

        try {
            file.createNewFile();
            // Only the public key is needed for writing; it is taken from the entry's certificate.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEYSTORE_NAME, null);
            RSAPublicKey publicKey = (RSAPublicKey)privateKeyEntry.getCertificate().getPublicKey();
            // Encryption names the AndroidOpenSSL provider explicitly, while decryption in
            // getSecurePassword lets the platform choose the provider.
            Cipher inputCipher = Cipher.getInstance(CIPHER_METHOD, CIPHER_PROVIDER);
            inputCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
            cipherOutputStream = new CipherOutputStream(
                new FileOutputStream(file), inputCipher);
            cipherOutputStream.write(randomBytes, 0, randomBytes.length);
            cipherOutputStream.flush();
            // Closing finishes the cipher, which pads and writes the encrypted block to the file.
            cipherOutputStream.close();
        } catch (Exception e) {
            // The file may already exist empty; deleting it lets the next init write it again.
            file.delete();
            throw new IllegalStateException("Saving password to crypted file failed", e);
        }
    }

    /**
     * Synchronized so concurrent callers on this instance run one at a time; each call reloads the
     * keystore, reopens the file and decrypts afresh.
     */
    public synchronized String getSecurePassword() {
        try {
            KeyStore keyStore = getKeyStore();
            File file = getCryptedFile();

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEYSTORE_NAME, null);

            Cipher outputCipher = Cipher.getInstance(CIPHER_METHOD);
            outputCipher.init(javax.crypto.Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(file), outputCipher);
            byte[] array = new byte[ENCRYPTION_KEY_LENGTH];
            // The buffer holds ENCRYPTION_KEY_LENGTH bytes, and new String decodes them with the
            // platform default charset, so the returned text is derived from the stored random
            // bytes rather than equal to them.
            cipherInputStream.read(array, 0, array.length);
            return new String(array);
        } catch (Exception e) {
            throw new IllegalStateException("Getting secure password failed", e);
        }
    }
}
