/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under a fixed
 * alias, creating the pair on first use. Both public methods first get the private-key entry from
 * getPrivateKey, which generates the pair when the alias is missing. encryptString then encrypts
 * with the certificate's public key and returns Base64 text, and decryptString reverses that with
 * the private key. A missing entry or any exception makes either method return null rather than
 * throw.
 */
package com.norvolin.contamination.core.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class StringCipher {
    private static final String TAG = "StringCipher";
    private static final String ALIAS = "NorvolinMobileApplication";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String TYPE_RSA = "RSA";
    /**
     * This padding matches the only encryption padding authorized in createKeys, and the keystore
     * rejects key use with a padding the key was not generated for.
     */
    private static final String CYPHER = "RSA/ECB/PKCS1Padding";
    private static final String ENCODING = "UTF-8";
    private Context context;

    public StringCipher(Context context) {
        this.context = context;
    }

    /**
     * Stores a new RSA pair under ALIAS inside the keystore provider and returns nothing, so
     * callers read the pair back from the keystore.
     */
    private void createKeys(Context context)
            throws NoSuchProviderException, NoSuchAlgorithmException,
                   InvalidAlgorithmParameterException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The validity window opens 26 hours before now (-25 - 1 hours) and closes 25 years after
        // now.
        start.add(Calendar.HOUR_OF_DAY, -25 - 1);
        end.add(Calendar.YEAR, 25);

        // A random non-negative value below 2^256 becomes the serial number of the pair's
        // self-signed certificate.
        BigInteger serial = new BigInteger(256, new SecureRandom());

        final AlgorithmParameterSpec spec =
                new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT |
                                                       KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setCertificateSubject(new X500Principal("CN=" + ALIAS))
                        .setCertificateSerialNumber(serial)
                        .setKeyValidityStart(start.getTime())
                        .setKeyValidityEnd(end.getTime()).build();

        KeyPairGenerator gen =
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
        gen.initialize(spec);
        // The returned pair is not kept here, because the provider already stores it under ALIAS
        // as part of generation.
        gen.generateKeyPair();
    }

    /**
     * Returns the entry for ALIAS, creating the pair first if it is absent. It returns null when
     * creation fails or the entry is not a private-key entry, and other keystore exceptions reach
     * the caller.
     */
    private KeyStore.PrivateKeyEntry getPrivateKey(Context context)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
                   UnrecoverableEntryException {
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        // The Android keystore is opened by loading with null, since it has no file stream or
        // password.
        ks.load(null);

        KeyStore.Entry entry = ks.getEntry(ALIAS, null);
        if (entry == null) {
            // IF KEY WAS NOT THERE, WILL BE CREATED NOW
            try {
                createKeys(context);
                // The lookup is repeated on a freshly loaded instance because createKeys does not
                // return the pair it stored.
                ks = KeyStore.getInstance(KEYSTORE);
                ks.load(null);
                entry = ks.getEntry(ALIAS, null);

                if (entry == null)
                    return null;
            } catch (NoSuchProviderException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            }
        }

        // An entry under the alias that is not a private-key entry is treated as missing.
        if (!(entry instanceof KeyStore.PrivateKeyEntry))
            return null;

        return (KeyStore.PrivateKeyEntry) entry;
    }

    /**
     * Base64-decodes the input, decrypts it with the private key and decodes the result as UTF-8.
     * It returns null when there is no key or on any exception, such as bad Base64 or ciphertext
     * made with a different key.
     */
    public String decryptString(String cipherText) {
        try {
            KeyStore.PrivateKeyEntry entry = getPrivateKey(context);

            if (entry != null) {
                PrivateKey privateKey = entry.getPrivateKey();
                Cipher output = Cipher.getInstance(CYPHER);
                output.init(Cipher.DECRYPT_MODE, privateKey);

                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)),
                        output);

                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i);
                }

                return new String(bytes, 0, bytes.length, ENCODING);

            } else {
                return null;
            }

        } catch (Exception e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Encodes the text as UTF-8, encrypts it with the public key from the entry's certificate, and
     * returns Base64 with the line breaks that Base64.DEFAULT inserts. A null input throws inside
     * the try block, so the method returns null, as it also does when there is no key.
     */
    public String encryptString(String initialText) {
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKey(context);

            if (privateKeyEntry != null) {
                PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

                Cipher input = Cipher.getInstance(CYPHER);
                input.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(
                        outputStream, input);
                cipherOutputStream.write(initialText.getBytes(ENCODING));
                // Closing runs the cipher's final step, so the RSA output reaches outputStream
                // only after close, and toByteArray must come after it.
                cipherOutputStream.flush();
                cipherOutputStream.close();

                byte[] vals = outputStream.toByteArray();
                return Base64.encodeToString(vals, Base64.DEFAULT);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.getStackTraceString(e);
            return null;
        }
    }
}
