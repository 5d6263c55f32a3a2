package kz.lorvelix.signUtil.types;

/**
 * The outcome of one verification check.
 */
public enum VerificationResult {
    VALID,
    INVALID,
    NOT_CHECKED
}
