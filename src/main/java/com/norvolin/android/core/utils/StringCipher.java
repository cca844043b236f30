/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android keystore under one fixed
 * alias, passing ciphertext around as Base64 text. Both public methods go through getPrivateKey,
 * which loads the keystore and, on first use, generates the pair via createKeys, so callers need
 * no setup step. Encryption uses the public key from the stored certificate and decryption the
 * private key, with the same RSA/ECB/PKCS1 transformation on both sides. Any exception, or a
 * missing key, makes either method return null instead of throwing.
 */
package com.norvolin.android.core.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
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
import java.security.cert.Certificate;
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

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String TYPE_RSA = "RSA";
    private static final String CYPHER = "RSA/ECB/PKCS1Padding";
    private static final String ALIAS = "NorvolinMobileApplication";
    private static final String TAG = "StringCipher";
    private static final String ENCODING = "UTF-8";
    /**
     * Only read when keys are generated, where the pre-M KeyPairGeneratorSpec builder needs a
     * Context.
     */
    private Context context;

    public StringCipher(Context context) {
        this.context = context;
    }

    /**
     * Generates the pair inside the keystore but does not return it. Later lookups read it back by
     * ALIAS.
     */
    private void createKeys(Context context)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();
        // The validity window runs from 26 hours before now to 25 years after. A key made at noon
        // therefore already counts as valid for a check dated up to 26 hours earlier.
        startDate.add(Calendar.HOUR_OF_DAY, -26);
        endDate.add(GregorianCalendar.YEAR, 25);

        // Random non-negative serial of up to 256 bits for the self-signed certificate that the
        // keystore creates with the pair.
        BigInteger serial = new BigInteger(256, new SecureRandom());
        AlgorithmParameterSpec parameterSpec = null;
        // From API 23, KeyGenParameterSpec must list the allowed purposes and paddings.
        // PKCS1Padding matches CYPHER; without it, initializing a cipher with these keys would be
        // rejected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parameterSpec = new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings("PKCS1Padding")
                    .setCertificateSubject(new X500Principal("CN=" + ALIAS)).setCertificateSerialNumber(serial)
                    .setKeyValidityStart(startDate.getTime()).setKeyValidityEnd(endDate.getTime()).build();

        } else {
            parameterSpec = new KeyPairGeneratorSpec.Builder(context).setAlias(ALIAS)
                    .setSubject(new X500Principal("CN=" + ALIAS)).setSerialNumber(serial)
                    .setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).build();
        }

        // Taking the generator from the AndroidKeyStore provider is what stores the pair under
        // ALIAS. The pair returned by generateKeyPair is discarded.
        final KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(TYPE_RSA, KEYSTORE);
        kpGenerator.initialize(parameterSpec);
        kpGenerator.generateKeyPair();
    }

    private KeyStore.PrivateKeyEntry getPrivateKey(final Context context)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException,
            UnrecoverableEntryException {

        // An AndroidKeyStore instance must be loaded before use. Passing null reads no stream.
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        ks.load(null);
        KeyStore.Entry entry = ks.getEntry(ALIAS, null);
        // No entry means the pair does not exist yet, so it is created and the keystore reloaded
        // to fetch it.
        if (entry == null) {
            try {
                createKeys(context);
                ks = KeyStore.getInstance(KEYSTORE);
                ks.load(null);
                entry = ks.getEntry(ALIAS, null);

                if (entry == null) {
                    return null;
                }
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            }
        }
        // An entry under the alias that is not a private key pair also yields null.
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            return null;
        }
        return ((KeyStore.PrivateKeyEntry) entry);
    }

    public String decryptString(String string) {
        try {
            final KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKey(this.context);
            if (privateKeyEntry != null) {
                final PrivateKey key = privateKeyEntry.getPrivateKey();
                final Cipher output = Cipher.getInstance(CYPHER);
                output.init(Cipher.DECRYPT_MODE, key);
                // Bytes are read one at a time through the cipher stream into a boxed list. They
                // are then copied into an array of exact length before UTF-8 decoding.
                final CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(string, Base64.DEFAULT)), output);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i).byteValue();
                }
                return new String(bytes, 0, bytes.length, ENCODING);
            }
        } catch (Exception e) {
            // Any exception, such as malformed Base64 or a failed decryption, falls through to the
            // null return.
            Log.getStackTraceString(e);
        }
        return null;
    }

    public String encryptString(String string) {

        try {
            final KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKey(context);
            if (privateKeyEntry != null) {
                // The public key comes from the certificate stored with the pair, so encrypting
                // never touches the private key.
                final Certificate cert = privateKeyEntry.getCertificate();
                final PublicKey key = cert.getPublicKey();
                final Cipher input = Cipher.getInstance(CYPHER);
                input.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
                cipherOutputStream.write(string.getBytes(ENCODING));
                cipherOutputStream.flush();
                // close runs the cipher's final step and writes the last block into outputStream.
                // The array must therefore be taken only after it.
                cipherOutputStream.close();
                byte[] encodedBytes = outputStream.toByteArray();
                // DEFAULT wraps the output with line breaks. decryptString decodes with the same
                // flag.
                final String encoded = android.util.Base64.encodeToString(encodedBytes, android.util.Base64.DEFAULT);
                return encoded;
            }
        } catch (final Exception e) {
            Log.getStackTraceString(e);
        }
        return null;
    }
}
