/*
 * Stand-in for the provider utilities, which no registry serves: the failures that KeyStoreUtil
 * tells apart.
 */
package kz.gov.pki.provider.exception;

public enum ProviderUtilExceptionCode {
    WRONG_KEYSTORE_PASSWORD,
    BLOCKED_KEYSTORE_PASSWORD
}
