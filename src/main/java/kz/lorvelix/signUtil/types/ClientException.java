/*
 * Checked exception whose message the key store dialog shows to the user.
 */
package kz.lorvelix.signUtil.types;

public class ClientException extends Exception {

    public ClientException() {
    }

    public ClientException(String message) {
        super(message);
    }
}
