/*
 * Starts the JavaFX platform, runs the single dialog named by the first argument and prints what
 * it gave back. The keys case builds one KeyInfo per PKCS#12 file and shows the Swing ComboDialog
 * on the event dispatch thread. The p12 and token cases have JavaFXThread fill a StorageInfo on
 * the JavaFX thread. The file and dir cases ask for a path. Platform.exit at the end stops the
 * JavaFX thread so the program can end.
 */
package kz.lorvelix.signUtil;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import javafx.application.Platform;

import kz.gov.pki.provider.utils.Storage;
import kz.lorvelix.signUtil.gui.dialog.ComboDialog;
import kz.lorvelix.signUtil.gui.fx.JavaFXThread;
import kz.lorvelix.signUtil.types.FileExtension;
import kz.lorvelix.signUtil.types.StorageInfo;

/**
 * Runs one dialog as a caller would and prints what it gave back:
 * keys PASSWORD FILE... | p12 | token FILE... | file | dir
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // JavaFX must be started before any JavaFX work, and startup may be called only once per
        // JVM; the empty Runnable is just what startup requires.
        Platform.startup(() -> { });
        JavaFXThread fx = new JavaFXThread(Locale.getDefault());
        String here = System.getProperty("user.dir");
        // With no arguments the empty string matches no case, so the usage line is printed.
        switch (args.length == 0 ? "" : args[0]) {
            case "keys" -> {
                List<KeyInfo> keys = new ArrayList<>();
                KeyInfoFactory factory = KeyInfoFactory.getInstance();
                // subList(2, ...) skips the command and the password, and every file is opened
                // with that one password, args[1]; "keys pw a.p12 b.p12" builds two entries.
                for (String path : Arrays.asList(args).subList(2, args.length)) {
                    KeyStore keyStore = KeyStore.getInstance(new File(path), args[1].toCharArray());
                    // The file path goes in as the KeyName, and the test reads that path back as
                    // the chosen container; the certificate comes from the store's first alias.
                    keys.add(factory.newKeyInfo(List.of(factory.newKeyName(path),
                            factory.newX509Data(List.of(keyStore.getCertificate(keyStore.aliases().nextElement()))))));
                }
                // The dialog is built and shown inside the task, so both happen on the event
                // dispatch thread; the task returns the dialog so its results can be read
                // afterwards.
                FutureTask<ComboDialog> task = new FutureTask<>(() -> {
                    ComboDialog dialog = new ComboDialog(keys);
                    dialog.setVisible(true);
                    return dialog;
                });
                SwingUtilities.invokeAndWait(task);
                ComboDialog dialog = task.get();
                System.out.println("container: " + dialog.getContainer());
                System.out.println("openfileChooser: " + dialog.isOpenfileChooser());
                // The same list was handed to the dialog, so this size shows any keys removed
                // while it was open.
                System.out.println("keys left: " + keys.size());
            }
            case "p12", "token" -> {
                // p12 starts with no containers; for token, every argument after the command
                // becomes a container.
                StorageInfo storageInfo = args[0].equals("p12") ? new StorageInfo(Storage.PKCS12)
                        : new StorageInfo(Storage.TOKEN, Arrays.copyOfRange(args, 1, args.length));
                onFxThread(() -> {
                    fx.fillStorageInfo(storageInfo);
                    return null;
                });
                // The key store stays null when none was opened.
                KeyStore keyStore = storageInfo.getKeyStore();
                System.out.println(keyStore == null ? "no key store opened"
                        : "aliases: " + Collections.list(keyStore.aliases()));
            }
            case "file" -> print(onFxThread(() -> fx.getFile(here, FileExtension.pkcs12)));
            case "dir" -> print(onFxThread(() -> fx.getDirectoryPath(here)));
            default -> System.out.println("usage: keys PASSWORD FILE... | p12 | token FILE... | file | dir");
        }
        Platform.exit();
    }

    /**
     * Posts the callable with runLater and blocks the calling thread on get; anything the callable
     * throws comes back as an ExecutionException.
     */
    private static <T> T onFxThread(Callable<T> dialog) throws Exception {
        FutureTask<T> task = new FutureTask<>(dialog);
        Platform.runLater(task);
        return task.get();
    }

    private static void print(File file) {
        System.out.println(file == null ? "nothing chosen" : "chosen: " + file.getPath());
    }
}
