/*
 * Stand-in for the provider utilities, which no registry serves: a key storage failure with its
 * code and the tries left (-1 when the storage does not count them).
 */
package kz.gov.pki.provider.exception;

public class ProviderUtilException extends Exception {
    private final ProviderUtilExceptionCode code;
    private final int tryCount;

    public ProviderUtilException(ProviderUtilExceptionCode code, int tryCount, String message) {
        super(message);
        this.code = code;
        this.tryCount = tryCount;
    }

    public ProviderUtilExceptionCode getCode() {
        return code;
    }

    public int getTryCount() {
        return tryCount;
    }
}
