package kz.lorvelix.signUtil;

import java.nio.file.Path;

/**
 * Makes PKCS#12 files for the tests with the JDK's keytool: a key pair and its self-signed
 * certificate.
 */
public final class TestKeys {

    private TestKeys() {
    }

    public static String create(Path dir, String alias, String password) throws Exception {
        Path file = dir.resolve(alias + ".p12");
        // keytool is taken from the running JDK. For a PKCS12 store the key gets the store
        // password, so one password opens both.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=" + alias, "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", password).inheritIO().start();
        // A nonzero exit fails the setup, for example when the file already holds that alias.
        // keytool's output goes to the test log.
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed for " + file);
        }
        return file.toString();
    }
}
