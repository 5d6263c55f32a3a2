/*
 * Stand-in for the provider utilities, which no registry serves: the kinds of key storage.
 */
package kz.gov.pki.provider.utils;

public enum Storage {
    PKCS12,
    TOKEN;

    public boolean isToken() {
        return this == TOKEN;
    }
}
