/*
 * Exercises the Swing ComboDialog with two real PKCS#12 keys that are made once for the class in a
 * temporary directory. Each test builds the dialog on the event dispatch thread through onEdt,
 * finds its list and buttons by walking the component tree with find, and clicks them. It then
 * checks the chosen container, the openfileChooser flag, whether the window was disposed, and what
 * the caller's key list still holds.
 */
package kz.lorvelix.signUtil.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kz.lorvelix.signUtil.TestKeys;

class ComboDialogTest {
    @TempDir
    static Path dir;
    /**
     * Set by makeKeys and read by keys(), so every test sees the same two files.
     */
    static String firstPath;
    static String secondPath;
    static X509Certificate secondCert;

    @BeforeAll
    static void makeKeys() throws Exception {
        // Both stores use the password secret1 because keys() opens every file with that single
        // password.
        firstPath = TestKeys.create(dir, "first", "secret1");
        secondPath = TestKeys.create(dir, "second", "secret1");
        KeyStore keyStore = KeyStore.getInstance(new File(secondPath), "secret1".toCharArray());
        // Kept so that what the list cell displays can be compared with the certificate itself.
        secondCert = (X509Certificate) keyStore.getCertificate("second");
    }

    @Test
    void continueReturnsTheChosenKeyAndCardsShowTheirKey() throws Exception {
        List<KeyInfo> keys = keys();
        ComboDialog dialog = onEdt(() -> new ComboDialog(keys));
        CompletableFuture<Void> closed = new CompletableFuture<>();
        // The dialog is shown with invokeLater rather than onEdt because setVisible does not
        // return until the dialog closes. closed is completed only then, while the onEdt calls
        // below still run in the meantime.
        SwingUtilities.invokeLater(() -> {
            dialog.setVisible(true);
            closed.complete(null);
        });
        String card = onEdt(() -> {
            JList<KeyInfo> list = find(dialog, JList.class).get(0);
            // Asks the renderer for the cell of the second key (index 1, not selected, without
            // focus) and collects the text of every JTextField in it, one per line.
            Container cell = (Container) list.getCellRenderer().getListCellRendererComponent(list, keys.get(1), 1, false, false);
            StringBuilder text = new StringBuilder();
            find(cell, JTextField.class).forEach(field -> text.append(field.getText()).append('\n'));
            list.setSelectedIndex(1);
            button(dialog, "Продолжить").doClick();
            return text.toString();
        });
        // Waits at most 10 seconds for setVisible to return after the continue click.
        closed.get(10, TimeUnit.SECONDS);
        assertEquals(secondPath, dialog.getContainer());
        assertFalse(dialog.isOpenfileChooser());
        assertTrue(card.contains(secondCert.getSubjectX500Principal().getName()), card);
        // The serial number is expected in hexadecimal, as toString(16) gives it.
        assertTrue(card.contains(secondCert.getSerialNumber().toString(16)), card);
        assertTrue(card.contains(secondPath), card);
    }

    @Test
    void doubleClickReturnsTheSelectedKey() throws Exception {
        ComboDialog dialog = onEdt(() -> {
            ComboDialog combo = new ComboDialog(keys());
            JList<KeyInfo> list = find(combo, JList.class).get(0);
            list.setSelectedIndex(1);
            // A MOUSE_CLICKED event at (5, 5) with a click count of 2. Dispatching it straight to
            // the list reaches its listeners without showing the dialog.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            return combo;
        });
        assertEquals(secondPath, dialog.getContainer());
        // A window that is no longer displayable has been disposed.
        assertFalse(dialog.isDisplayable());
    }

    @Test
    void removeTakesTheSelectedKeyOutOfBothLists() throws Exception {
        List<KeyInfo> keys = keys();
        KeyInfo second = keys.get(1);
        JList<KeyInfo> list = onEdt(() -> {
            ComboDialog dialog = new ComboDialog(keys);
            // The test selects nothing before either click. The list goes from two entries to one,
            // so only one of the two clicks removes a key.
            button(dialog, "Убрать из списка").doClick();
            button(dialog, "Убрать из списка").doClick();
            return find(dialog, JList.class).get(0);
        });
        // keys is the caller's own list, so this checks that the dialog removes from it, not only
        // from its list model.
        assertEquals(List.of(second), keys);
        assertEquals(1, list.getModel().getSize());
        assertEquals(second, list.getModel().getElementAt(0));
    }

    @Test
    void chooseNewKeyAndContinueOnAnEmptyList() throws Exception {
        ComboDialog chooser = onEdt(() -> {
            ComboDialog dialog = new ComboDialog(keys());
            button(dialog, "Выбрать новый ключ").doClick();
            return dialog;
        });
        // Choosing a new key sets the flag, leaves the container null and disposes the window.
        assertTrue(chooser.isOpenfileChooser());
        assertNull(chooser.getContainer());
        assertFalse(chooser.isDisplayable());

        ComboDialog empty = onEdt(() -> {
            ComboDialog dialog = new ComboDialog(new ArrayList<>());
            button(dialog, "Продолжить").doClick();
            return dialog;
        });
        // Continue on an empty list leaves the window open with no container, so the test disposes
        // it itself on the event dispatch thread.
        assertTrue(empty.isDisplayable());
        assertNull(empty.getContainer());
        onEdt(() -> {
            empty.dispose();
            return null;
        });
    }

    /**
     * Returns a fresh list on each call because the remove test changes the list it is given. Each
     * KeyInfo pairs the file path, as its KeyName, with the certificate of the store's first
     * alias.
     */
    private static List<KeyInfo> keys() throws Exception {
        KeyInfoFactory factory = KeyInfoFactory.getInstance();
        List<KeyInfo> keys = new ArrayList<>();
        for (String path : List.of(firstPath, secondPath)) {
            KeyStore keyStore = KeyStore.getInstance(new File(path), "secret1".toCharArray());
            keys.add(factory.newKeyInfo(List.of(factory.newKeyName(path),
                    factory.newX509Data(List.of(keyStore.getCertificate(keyStore.aliases().nextElement()))))));
        }
        return keys;
    }

    /**
     * Runs the action with invokeAndWait and returns its result; an exception from the action
     * comes back as an ExecutionException. Calling this from the event dispatch thread itself
     * makes invokeAndWait throw.
     */
    private static <T> T onEdt(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static JButton button(Container root, String text) {
        // Matches the exact button text and fails the test through orElseThrow when no button has
        // it.
        return find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Searches depth first over all descendants, adding parents before their children. A matching
     * container is added and is also searched.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }
}
