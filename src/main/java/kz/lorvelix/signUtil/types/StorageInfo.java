package kz.lorvelix.signUtil.types;

import java.security.KeyStore;
import java.util.List;

import kz.gov.pki.provider.utils.Storage;

/**
 * A key storage to open: its kind, the token's containers (none for a file storage), the chosen
 * container, the password and, once opened, the key store.
 */
public class StorageInfo {
    private final Storage storage;
    private final List<String> containers;
    private String container;
    private char[] password;
    private KeyStore keyStore;

    public StorageInfo(Storage storage, String... containers) {
        this.storage = storage;
        // List.of copies the array into an unmodifiable list. A null array or a null element
        // throws NullPointerException, and no arguments gives an empty list.
        this.containers = List.of(containers);
    }

    public Storage getStorage() {
        return storage;
    }

    public List<String> getContainers() {
        return containers;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    /**
     * The array is handed out as stored, without a copy, so a caller that clears it also clears
     * this object's password.
     */
    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
