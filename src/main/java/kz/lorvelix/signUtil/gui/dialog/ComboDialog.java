/*
 * Modal dialog that lists stored keys, each drawn as a card of certificate details, and lets the
 * user pick one, drop entries or ask for a new key. The constructor only builds and sizes the
 * window; the caller shows it, and because it is modal that call waits until closeDialog hides it.
 * The caller then reads the outcome. After Continue or a double-click, getContainer returns the
 * key's KeyName path. After "choose new key", isOpenfileChooser is true and the container is null.
 * Closing the window leaves both untouched. The list model and the caller's keyInfoList are filled
 * in the same order and trimmed together, so their indexes stay aligned.
 */
package kz.lorvelix.signUtil.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import kz.lorvelix.signUtil.gui.GUiConstants;
import kz.lorvelix.signUtil.gui.ProgramSettings;

/**
 * Кастомный диалог для выбора ключа из списка
 */
public class ComboDialog extends JDialog {
    /**
     * Width and height caps. The content pane gets them as its maximum size, and the inner panel
     * gets them reduced to 650x400.
     */
    private final int FRAME_WIDTH = 700;
    private final int FRAME_HEIGHT = 420;
    /**
     * Position i names bit i of the boolean array from getKeyUsage, so this order must not change.
     */
    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
            "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
    /**
     * One formatter serves every repaint. The pattern is day.month.year followed by 24-hour time
     * with seconds.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private JList<KeyInfo> list;
    private List<KeyInfo> keyInfoList;
    /**
     * Path of the chosen key. It is null until Continue or a double-click sets it, and it is reset
     * to null by "choose new key".
     */
    private String container;
    /**
     * Set to true only by the "choose new key" button.
     */
    private boolean openfileChooser;

    public String getContainer() {
        return container;
    }

    public boolean isOpenfileChooser() {
        return openfileChooser;
    }

    /**
     * Keeps the caller's list itself, so deletions made in the dialog are visible to the caller.
     * The content is added before setDialogProperties because that method packs around it.
     */
    public ComboDialog(List<KeyInfo> keyInfoList) {
        this.keyInfoList = keyInfoList;
        getContentPane().setMaximumSize(new Dimension(FRAME_WIDTH, FRAME_HEIGHT));
        getContentPane().add(fillContentPane());
        setDialogProperties();
    }

    /**
     * Header goes north, the scrollable key list in the centre, and the button bar south.
     */
    private JPanel fillContentPane() {

        JLabel headerLabel = new JLabel("Сохраненные ключи");
        headerLabel.setForeground(Color.BLACK);
        headerLabel.setPreferredSize(new Dimension(600, 25));
        headerLabel.setFont(new Font("Tahoma", Font.BOLD, 14));

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setMaximumSize(new Dimension(FRAME_WIDTH - 50, FRAME_HEIGHT - 20));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        DefaultListModel<KeyInfo> listModel = new DefaultListModel<KeyInfo>();
        for (KeyInfo keyInfo : keyInfoList) {
            listModel.addElement(keyInfo);
        }
        list = new JList<KeyInfo>(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);
        // Sets the viewport height in rows: three rows for three or more keys, otherwise two. A
        // single key therefore still reserves two card heights.
        if (keyInfoList.size() >= 3) {
            list.setVisibleRowCount(3);
        } else {
            list.setVisibleRowCount(2);
        }
        // The renderer builds a fresh panel on every paint: each caption with the key's own value
        // beside it.
        list.setCellRenderer((jList, keyInfo, index, isSelected, cellHasFocus) -> {

            // A fixed 630x125 size with a null layout lets each Rectangle place its child
            // absolutely. Captions sit at x 15–189 and values at x 190 with width 430, with rows
            // every 20 px from y 5 to 105, which fits inside 125.
            JPanel keyInfoP = new JPanel();
            keyInfoP.setPreferredSize(new Dimension(630, 125));
            // A selected card is blue without a border; other cards are white with a grey 1 px
            // border.
            if (isSelected) {
                keyInfoP.setBackground(new Color(158, 196, 255));
            } else {
                keyInfoP.setBorder(BorderFactory.createLineBorder(new Color(120, 120, 120), 1));
                keyInfoP.setBackground(Color.WHITE);
            }
            keyInfoP.setBounds(0, 0, 630, 125);
            keyInfoP.setLayout(null);

            addLabel("label.signerDialog.keyInfo.keyOwner", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 5, 174, 14), keyInfoP);
            addTempLabelWithoutDictionary("Путь:", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 25, 174, 14), keyInfoP);
            addLabel("label.signerDialog.keyInfo.period", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 45, 174, 14), keyInfoP);
            addLabel("label.signerDialog.keyInfo.serialNum", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 65, 174, 14), keyInfoP);
            addLabel("label.signerDialog.keyInfo.issuer", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 85, 174, 14), keyInfoP);
            addTempLabelWithoutDictionary("Предназначение:", GUiConstants.LABEL_FOREGROUND_COLOR, new Rectangle(15, 105, 174, 14), keyInfoP);

            // The certificate is dereferenced directly, so each rendered KeyInfo is expected to
            // carry an X509Certificate.
            X509Certificate cert = getCertificate(keyInfo);
            addDynamicTextLabel(new Rectangle(190, 5, 430, 14), keyInfoP, cert.getSubjectX500Principal().getName());
            addDynamicTextLabel(new Rectangle(190, 25, 430, 14), keyInfoP, getPath(keyInfo));
            addDynamicTextLabel(new Rectangle(190, 45, 430, 14), keyInfoP, simpleDateFormat.format(cert.getNotBefore())
                    + " - " + simpleDateFormat.format(cert.getNotAfter()));
            // Hex form of the serial, without leading zeros; for example 255 shows as "ff".
            addDynamicTextLabel(new Rectangle(190, 65, 430, 14), keyInfoP, cert.getSerialNumber().toString(16));
            addDynamicTextLabel(new Rectangle(190, 85, 430, 14), keyInfoP, cert.getIssuerX500Principal().getName());
            addDynamicTextLabel(new Rectangle(190, 105, 430, 14), keyInfoP, getPurpose(cert));

            return keyInfoP;
        });

        // Preselects the first key so Continue works at once. With an empty model no row is
        // selected.
        list.setSelectedIndex(0);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click closes the dialog with the selected key's path as container.
                if (e.getClickCount() == 2) {
                    KeyInfo keyInfo = list.getSelectedValue();
                    // Clicking an empty list gives no selected value, so the container becomes
                    // null before the dialog closes.
                    container = keyInfo == null ? null : getPath(keyInfo);
                    closeDialog(null);
                }
            }
        });


        JScrollPane listScroller = new JScrollPane(list);

        contentPane.add(listScroller, BorderLayout.CENTER);
        contentPane.add(headerLabel, BorderLayout.NORTH);

        JButton chooseBtn = new JButton("Выбрать новый ключ");
        chooseBtn.setContentAreaFilled(false);
        chooseBtn.setOpaque(true);
        chooseBtn.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        chooseBtn.setFont(new Font("Tahoma", Font.PLAIN, 14));
        chooseBtn.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        chooseBtn.setBorderPainted(false);
        chooseBtn.addActionListener((e) -> {
                    container = null;
                    openfileChooser = true;
                    closeDialog(null);
                }
        );



        JButton deleteBtn = new JButton("Убрать из списка");
        deleteBtn.setContentAreaFilled(false);
        deleteBtn.setOpaque(true);
        deleteBtn.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        deleteBtn.setFont(new Font("Tahoma", Font.PLAIN, 14));
        deleteBtn.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        deleteBtn.setBorderPainted(false);
        deleteBtn.addActionListener((e) -> {
                    // The raw cast holds because the model was created above as a
                    // DefaultListModel.
                    DefaultListModel model = (DefaultListModel) this.list.getModel();
                    int selectedIndex = list.getSelectedIndex();
                    if (selectedIndex != -1) {
                        // Removes the same index from both the model and keyInfoList so the two
                        // stay aligned. The dialog stays open.
                        model.remove(selectedIndex);
                        this.keyInfoList.remove(selectedIndex);
                    }

                }
        );

        JButton selectBtn = new JButton("Продолжить");
        selectBtn.setContentAreaFilled(false);
        selectBtn.setOpaque(true);
        selectBtn.setForeground(GUiConstants.BUTTON_FOREGROUND_COLOR);
        selectBtn.setFont(new Font("Tahoma", Font.PLAIN, 14));
        selectBtn.setBackground(GUiConstants.BUTTON_BACKGROUND_COLOR);
        selectBtn.setBorderPainted(false);
        selectBtn.addActionListener((e) -> {
                    // The chosen key's path is returned as container.
                    if (list.getSelectedIndex() != -1) {
                        KeyInfo keyInfo = list.getSelectedValue();
                        container = getPath(keyInfo);
                        closeDialog(null);
                    }
                }
        );

        // Places "choose new key" and "delete" on the left with a 10 px gap, and Continue on the
        // right.
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        actionPanel.add(chooseBtn);
        actionPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        actionPanel.add(deleteBtn);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        bottomPanel.add(actionPanel, BorderLayout.LINE_START);
        bottomPanel.add(selectBtn, BorderLayout.LINE_END);

        contentPane.add(bottomPanel, BorderLayout.SOUTH);

        return contentPane;
    }

    /**
     * The event argument is unused; it lets the window listener reuse this method. Hiding ends the
     * caller's modal wait, and the fields stay readable after dispose.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void addLabel(String key, Color foregroundColor, Rectangle rectangle, JPanel parent) {
        // Text comes from the ProgramSettings dictionary by key; a null key gives an empty label.
        JLabel label = key == null ? new JLabel() : new JLabel(ProgramSettings.getInstance().getDictionary(key));
        label.setFont(new Font("Tahoma", Font.PLAIN, 12));
        label.setForeground(foregroundColor);
        label.setBounds(rectangle);
        parent.add(label);
    }

    /**
     * Shows the literal text with no dictionary lookup.
     */
    private void addTempLabelWithoutDictionary(String text, Color foregroundColor, Rectangle rectangle, JPanel parent) {
        JLabel label = new JLabel(text);
        label.setFont(new Font("Tahoma", Font.PLAIN, 12));
        label.setForeground(foregroundColor);
        label.setBounds(rectangle);
        parent.add(label);
    }

    private JTextField addDynamicTextLabel(Rectangle rectangle, JPanel parent, String text) {
        JTextField textField = new JTextField();
        textField.setEditable(false);
        textField.setBorder(null);
        textField.setFont(new Font("Tahoma", Font.PLAIN, 12));
        // Copies the card's current background, so the card colour must be set before this call,
        // as the renderer does. Callers ignore the returned field.
        textField.setBackground(parent.getBackground());
        textField.setBounds(rectangle);
        textField.setText(text);
        parent.add(textField);
        return textField;
    }

    /**
     * Returns the name of the first KeyName in the KeyInfo content, or null if there is none.
     */
    private static String getPath(KeyInfo keyInfo) {
        for (Object item : keyInfo.getContent()) {
            if (item instanceof KeyName keyName) {
                return keyName.getName();
            }
        }
        return null;
    }

    /**
     * Searches every X509Data entry in order and returns the first X509Certificate found, or null.
     */
    private static X509Certificate getCertificate(KeyInfo keyInfo) {
        for (Object item : keyInfo.getContent()) {
            if (item instanceof X509Data x509Data) {
                for (Object data : x509Data.getContent()) {
                    if (data instanceof X509Certificate cert) {
                        return cert;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The key usages that the certificate allows, by their names in RFC 5280; empty when it names
     * none.
     */
    private static String getPurpose(X509Certificate cert) {
        List<String> purpose = new ArrayList<>();
        // If only bits 0 and 1 are set, the result is "digitalSignature, nonRepudiation". A null
        // array stops the loop before any index is read, which also yields an empty string.
        boolean[] keyUsage = cert.getKeyUsage();
        for (int i = 0; keyUsage != null && i < KEY_USAGES.length; i++) {
            if (keyUsage[i]) {
                purpose.add(KEY_USAGES[i]);
            }
        }
        return String.join(", ", purpose);
    }

    private void setDialogProperties() {
        setAlwaysOnTop(true);
        setModal(true);
        setTitle("Список ключей");
        // The close box does nothing by itself; the listener routes it through closeDialog, which
        // leaves container and openfileChooser as they were.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        setFrameToScreenCenter();
        setResizable(false);
        pack();
    }

    private void setFrameToScreenCenter() {
        Dimension d = getToolkit().getScreenSize();
        // x is centred from the preferred width. y subtracts (height + 232) / 2, which puts the
        // window 116 px above true centre. For example, a 1080 px screen and a 420 px dialog give
        // y = 540 − 326 = 214.
        setLocation(d.width / 2 - this.getPreferredSize().width / 2,
                d.height / 2 - (this.getPreferredSize().height + 232) / 2);
    }
}
