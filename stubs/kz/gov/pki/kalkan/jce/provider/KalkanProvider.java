/*
 * Stand-in for the crypto provider library, which no registry serves. Bouncy Castle's provider
 * class is final, so this provider takes over all of its algorithms, which do the real work.
 */
package kz.gov.pki.kalkan.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KalkanProvider extends Provider {

    public KalkanProvider() {
        super("KALKAN", "1.0", "Stand-in provider backed by Bouncy Castle");
        putAll(new BouncyCastleProvider());
    }
}
