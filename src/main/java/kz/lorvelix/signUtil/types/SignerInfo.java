/*
 * Mutable holder for one signature's details: signer identity, certificate data, a validity flag,
 * a tsp date and three VerificationResult values for the certificate, tsp and signature checks.
 * Each field has a plain getter and setter with no validation, so unset strings and results stay
 * null, the number stays 0 and the flags stay false.
 */
package kz.lorvelix.signUtil.types;

public class SignerInfo {
    /**
     * Defaults to 0 until setNumber is called; nothing here keeps it unique.
     */
    private int number;
    private String iin;
    private String name;
    /**
     * Exposed through isPersonCertificate and setPersonCertificate, so under JavaBeans rules the
     * property is named personCertificate.
     */
    private boolean isPersonCertificate;
    private String bin;
    private String organizationName;
    private String serialNumber;
    /**
     * Stored as whatever string the caller supplies, with no date parsing or range check.
     */
    private String certificateValidityPeriod;
    private String sigantureAlgorithm;
    /**
     * Independent of signatureVerificationResult; nothing here keeps the two consistent, and the
     * JavaBeans property name is validSignature.
     */
    private boolean isValidSignature;
    /**
     * Plain string like the validity period, so its format depends only on the caller that sets
     * it.
     */
    private String tspDate;
    private VerificationResult certificateVerificationResult;
    private VerificationResult tspVerificationResult;
    private VerificationResult signatureVerificationResult;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getIin() {
        return iin;
    }

    public void setIin(String iin) {
        this.iin = iin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPersonCertificate() {
        return isPersonCertificate;
    }

    public void setPersonCertificate(boolean personCertificate) {
        isPersonCertificate = personCertificate;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCertificateValidityPeriod() {
        return certificateValidityPeriod;
    }

    public void setCertificateValidityPeriod(String certificateValidityPeriod) {
        this.certificateValidityPeriod = certificateValidityPeriod;
    }

    public String getSigantureAlgorithm() {
        return sigantureAlgorithm;
    }

    public void setSigantureAlgorithm(String sigantureAlgorithm) {
        this.sigantureAlgorithm = sigantureAlgorithm;
    }

    public boolean isValidSignature() {
        return isValidSignature;
    }

    public void setValidSignature(boolean validSignature) {
        isValidSignature = validSignature;
    }

    public String getTspDate() {
        return tspDate;
    }

    public void setTspDate(String tspDate) {
        this.tspDate = tspDate;
    }

    public VerificationResult getCertificateVerificationResult() {
        return certificateVerificationResult;
    }

    public void setCertificateVerificationResult(VerificationResult certificateVerificationResult) {
        this.certificateVerificationResult = certificateVerificationResult;
    }

    public VerificationResult getTspVerificationResult() {
        return tspVerificationResult;
    }

    public void setTspVerificationResult(VerificationResult tspVerificationResult) {
        this.tspVerificationResult = tspVerificationResult;
    }

    public VerificationResult getSignatureVerificationResult() {
        return signatureVerificationResult;
    }

    public void setSignatureVerificationResult(VerificationResult signatureVerificationResult) {
        this.signatureVerificationResult = signatureVerificationResult;
    }
}
