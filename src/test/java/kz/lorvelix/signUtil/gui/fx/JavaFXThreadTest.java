/*
 * Drives the JavaFX password window that JavaFXThread.fillStorageInfo opens, using PKCS#12 files
 * that keytool makes in a temporary directory. open posts fillStorageInfo to the FX thread and
 * returns a future that completes when that call returns. dialog finds the window titled EzSigner.
 * submit types a password, fires the Open button and reads back any alert. The platform is started
 * once for the class, with implicit exit turned off.
 */
package kz.lorvelix.signUtil.gui.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kz.gov.pki.provider.utils.Storage;
import kz.lorvelix.signUtil.TestKeys;
import kz.lorvelix.signUtil.types.StorageInfo;

class JavaFXThreadTest {
    @TempDir
    static Path dir;
    /**
     * The English locale makes getMessage and the button texts come from dictionary.properties.
     */
    final JavaFXThread fx = new JavaFXThread(Locale.ENGLISH);

    @BeforeAll
    static void startPlatform() {
        Platform.startup(() -> { });
        // With implicit exit on, closing the last window would stop the FX platform and break the
        // tests that run after it.
        Platform.setImplicitExit(false);
    }

    @Test
    void rightPasswordOpensTheCallersFileAndClosesTheWindow() throws Exception {
        StorageInfo storageInfo = new StorageInfo(Storage.PKCS12);
        // The caller sets the container before opening; for a PKCS#12 file it is used as given.
        storageInfo.setContainer(TestKeys.create(dir, "file", "secret1"));
        CompletableFuture<Void> closed = open(storageInfo);
        Stage stage = onFx(JavaFXThreadTest::dialog);
        submit(stage, "secret1");
        closed.get(10, TimeUnit.SECONDS);
        // Success shows as the key store holding the alias that keytool wrote.
        assertTrue(storageInfo.getKeyStore().containsAlias("file"));
        assertFalse(stage.isShowing());
    }

    @Test
    void emptyAndWrongPasswordsAreShownAndTheWindowStays() throws Exception {
        StorageInfo storageInfo = new StorageInfo(Storage.PKCS12);
        storageInfo.setContainer(TestKeys.create(dir, "wrong", "secret1"));
        CompletableFuture<Void> closed = open(storageInfo);
        Stage stage = onFx(JavaFXThreadTest::dialog);
        // submit closes each alert it finds, so the same window can take the next password.
        assertEquals(fx.getMessage("error.empty"), submit(stage, ""));
        assertEquals(fx.getMessage("pwd.wrongPin"), submit(stage, "wrong"));
        assertTrue(stage.isShowing());
        assertFalse(closed.isDone());
        // The window never closed by itself, so the test closes it on the FX thread.
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void tokenSelectsItsFirstContainerAndBlocksItAfterTheTries() throws Exception {
        String first = TestKeys.create(dir, "token1", "secret1");
        StorageInfo storageInfo = new StorageInfo(Storage.TOKEN, first, TestKeys.create(dir, "token2", "secret1"));
        open(storageInfo);
        Stage stage = onFx(JavaFXThreadTest::dialog);
        // For a token, the first container is selected and written into storageInfo before any PIN
        // is entered.
        assertEquals(first, storageInfo.getContainer());
        assertEquals(first, onFx(() -> ((ComboBox<?>) stage.getScene().getRoot().lookup(".combo-box")).getValue()));
        // KeyStoreUtil gives each container three tries, and each wrong PIN ends the message with
        // the tries left: 2, 1, then 0. At 0 even the right PIN gets pwd.blocked.
        String wrongPin = fx.getMessage("pwd.wrongPin") + " " + fx.getMessage("pwd.retryCount");
        assertEquals(wrongPin + " 2", submit(stage, "wrong"));
        assertEquals(wrongPin + " 1", submit(stage, "wrong"));
        assertEquals(wrongPin + " 0", submit(stage, "wrong"));
        assertEquals(fx.getMessage("pwd.blocked"), submit(stage, "secret1"));
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void messagesFollowTheLocaleAndBothDictionariesHoldTheSameKeys() throws Exception {
        // new Locale("ru") selects dictionary_ru, and setLocale changes the language of later
        // lookups.
        JavaFXThread thread = new JavaFXThread(new Locale("ru"));
        assertEquals("Открыть", thread.getMessage("open"));
        thread.setLocale(Locale.ENGLISH);
        assertEquals("Open", thread.getMessage("open"));
        assertEquals(keys("dictionary.properties"), keys("dictionary_ru.properties"));
    }

    private static Object keys(String name) throws Exception {
        Properties properties = new Properties();
        // The files are read directly rather than through ResourceBundle, so fallback to the
        // default bundle cannot hide a key missing from one language.
        try (InputStream in = JavaFXThreadTest.class.getResourceAsStream("/i18n/" + name)) {
            properties.load(in);
        }
        return properties.keySet();
    }

    private CompletableFuture<Void> open(StorageInfo storageInfo) {
        CompletableFuture<Void> closed = new CompletableFuture<>();
        Platform.runLater(() -> {
            fx.fillStorageInfo(storageInfo);
            closed.complete(null);
        });
        return closed;
    }

    /**
     * Types the password, presses "Open" and returns the text of the alert it showed, closing the
     * alert; null when none was shown.
     */
    private String submit(Stage stage, String password) throws Exception {
        return onFx(() -> {
            ((PasswordField) stage.getScene().getRoot().lookup(".password-field")).setText(password);
            stage.getScene().getRoot().lookupAll(".button").stream()
                    .filter(node -> fx.getMessage("open").equals(((Button) node).getText()))
                    .map(Button.class::cast).findFirst().orElseThrow().fire();
            // The window list is copied because closing a window changes it during the loop. An
            // alert is recognised by its DialogPane root, and only the first one is closed and
            // read.
            for (Window window : List.copyOf(Window.getWindows())) {
                if (window.getScene().getRoot() instanceof DialogPane alert) {
                    ((Stage) window).close();
                    return alert.getContentText();
                }
            }
            return null;
        });
    }

    /**
     * Fails through orElseThrow when no window titled EzSigner is open.
     */
    private static Stage dialog() {
        return (Stage) Window.getWindows().stream()
                .filter(window -> window instanceof Stage stage && "EzSigner".equals(stage.getTitle()))
                .findFirst().orElseThrow();
    }

    /**
     * Like onEdt in the Swing tests, but on the FX thread and with get limited to 10 seconds.
     */
    private static <T> T onFx(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
