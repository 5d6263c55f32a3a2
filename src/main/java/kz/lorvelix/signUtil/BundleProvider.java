package kz.lorvelix.signUtil;

import java.security.Provider;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;

/**
 * The JCE providers that key stores are opened with, each created once.
 */
public enum BundleProvider {
    /**
     * The provider is built once, when the enum class loads, and every caller shares that
     * instance.
     */
    KALKAN(new KalkanProvider());

    private final Provider provider;

    BundleProvider(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }
}
