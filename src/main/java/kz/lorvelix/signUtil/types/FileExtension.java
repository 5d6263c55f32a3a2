/*
 * File-chooser filters, each with a description and glob patterns; all carries none.
 */
package kz.lorvelix.signUtil.types;

public enum FileExtension {

    all("All files"),
    pkcs12("pkcs12 files (*.p12, *.pfx, *.jks)", "*.p12", "*.pfx", "*.jks"),
    cert("cert files (*.crt, *.cer)", "*.crt", "*.cer"),
    cms("cms", "*.cms");

    private String[] exts;
    private String desc;

    public String[] getExts() {
        return exts;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Varargs gives all an empty pattern array.
     */
    FileExtension(String desc, String... exts) {
        this.exts = exts;
        this.desc = desc;
    }
}
