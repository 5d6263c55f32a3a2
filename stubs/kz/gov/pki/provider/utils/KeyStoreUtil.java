/*
 * Stand-in for the provider utilities, which no registry serves. A PKCS#12 file is opened for real
 * through the given provider. A token is a device and is not rebuilt: each of its containers is a
 * PKCS#12 file, and a wrong PIN lowers that container's tries, kept in memory.
 */
package kz.gov.pki.provider.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kz.gov.pki.provider.exception.ProviderUtilException;
import kz.gov.pki.provider.exception.ProviderUtilExceptionCode;

public final class KeyStoreUtil {
    private static final int TOKEN_TRIES = 3;
    private static final Map<String, Integer> tokenTriesLeft = new ConcurrentHashMap<>();

    private KeyStoreUtil() {
    }

    public static KeyStore getKeyStore(Storage storage, String container, char[] password, Provider provider)
            throws ProviderUtilException, IOException, GeneralSecurityException {
        int triesLeft = storage.isToken() ? tokenTriesLeft.getOrDefault(container, TOKEN_TRIES) : -1;
        if (triesLeft == 0) {
            throw new ProviderUtilException(ProviderUtilExceptionCode.BLOCKED_KEYSTORE_PASSWORD, 0,
                    "The container is blocked: " + container);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", provider);
        try (InputStream in = new FileInputStream(container)) {
            keyStore.load(in, password);
        } catch (IOException e) {
            // A wrong password is told by its cause; any other failure goes to the caller as it is.
            if (!(e.getCause() instanceof UnrecoverableKeyException)) {
                throw e;
            }
            if (storage.isToken()) {
                tokenTriesLeft.put(container, --triesLeft);
            }
            throw new ProviderUtilException(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, triesLeft, e.getMessage());
        }
        return keyStore;
    }
}
