/*
 * Builds the JavaFX dialogs that open a key store and pick files or directories, with every text
 * looked up in a locale-dependent resource bundle. fillStorageInfo assembles a window from
 * buildStage, createFormPane and addUIControls, then blocks in showAndWait until the submit
 * handler loads a key store through getKeyStore and closes the window. Token storages offer their
 * containers in a combo box, while other storages pick a file through getFile. The public choosers
 * host their dialogs on a small transparent always-on-top stage that is closed once the dialog
 * returns. Stages are created here, so callers must be on the JavaFX application thread.
 */
package kz.lorvelix.signUtil.gui.fx;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import kz.gov.pki.provider.exception.ProviderUtilException;
import kz.gov.pki.provider.exception.ProviderUtilExceptionCode;
import kz.gov.pki.provider.utils.KeyStoreUtil;
import kz.lorvelix.signUtil.BundleLog;
import kz.lorvelix.signUtil.BundleProvider;
import kz.lorvelix.signUtil.types.ClientException;
import kz.lorvelix.signUtil.types.FileExtension;
import kz.lorvelix.signUtil.types.StorageInfo;

public class JavaFXThread {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    Font font = new Font("Arial", 15);
    /**
     * Read on every getMessage call, so setLocale changes the text of dialogs built afterwards but
     * not of ones already open.
     */
    Locale locale;

    public JavaFXThread(Locale locale) {
        this.locale = locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns only when the window closes; after a successful submit storageInfo holds container,
     * password and key store, but closing the window instead leaves the key store unset while
     * container and password may already have been written.
     */
    public void fillStorageInfo(StorageInfo storageInfo) {
        Stage stage = new Stage();
        VBox vBox = buildStage(stage);
        GridPane gridPane = createFormPane();
        addUIControls(gridPane, stage, storageInfo);
        vBox.getChildren().addAll(gridPane);
        stage.showAndWait();
    }

    /**
     * Lays out four rows: header across both columns, container selector, password, and a centred
     * submit button.
     */
    private void addUIControls(GridPane gridPane, Stage stage, StorageInfo storageInfo) {
        Label headerLabel = new Label(getMessage("storage"));
        headerLabel.setFont(Font.font("Arial", FontWeight.BOLD, 24));
        gridPane.add(headerLabel, 0, 0, 2, 1);
        GridPane.setHalignment(headerLabel, HPos.CENTER);
        GridPane.setMargin(headerLabel, new Insets(20, 0, 20, 0));

        Label nameLabel = new Label(getMessage("storage.path"));
        gridPane.add(nameLabel, 0, 1);
        // Tokens list their containers; the first is preselected and copied into storageInfo so a
        // user who never touches the combo still submits one, while an empty list selects nothing
        // and leaves the container null.
        if (storageInfo.getStorage().isToken()) {
            ObservableList<String> options = FXCollections.observableArrayList(storageInfo.getContainers());
            final ComboBox<String> containerComboBox = new ComboBox<>(options);
            containerComboBox.setOnAction(event -> storageInfo.setContainer(containerComboBox.getSelectionModel().getSelectedItem()));
            containerComboBox.getSelectionModel().selectFirst();
            storageInfo.setContainer(containerComboBox.getSelectionModel().getSelectedItem());
            gridPane.add(containerComboBox, 1, 1);
        } else {
            // The field is disabled, so the path can only come from the chooser; the container is
            // not set here and changes only when a file is picked.
            TextField containerField = new TextField();
            containerField.setDisable(true);
            Button fileBtn = new Button(getMessage("btn.choose")+"..");
            fileBtn.setOnAction(event -> {
                // An empty initial path means no initial directory is set; cancelling returns null
                // and keeps any earlier choice.
                File f = getFile("", FileExtension.pkcs12, stage);
                if (f != null) {
                    containerField.setText(f.getPath());
                    storageInfo.setContainer(f.getPath());
                }
            });
            HBox hb = new HBox();
            hb.setSpacing(1);
            hb.getChildren().addAll(containerField, fileBtn);
            // Lets the path field take the spare width while the button keeps its own size.
            HBox.setHgrow(containerField, Priority.ALWAYS);
            gridPane.add(hb, 1, 1);
        }

        Label passwordLabel = new Label(getMessage("pwd"));
        gridPane.add(passwordLabel, 0, 2);
        PasswordField passwordField = new PasswordField();
        gridPane.add(passwordField, 1, 2);


        Button submitButton = new Button(getMessage("open"));
        // Makes Enter in the password field trigger the submit handler.
        submitButton.setDefaultButton(true);
        submitButton.setPrefWidth(100);
        gridPane.add(submitButton, 0, 3, 2, 1);
        GridPane.setHalignment(submitButton, HPos.CENTER);
        GridPane.setMargin(submitButton, new Insets(10, 0, 10, 0));

        submitButton.setOnAction(event -> {
            // Set before validation from getText, which yields a possibly empty array, so an empty
            // password fails the length check below.
            storageInfo.setPassword(passwordField.getText().toCharArray());
            if (storageInfo.getContainer() == null
                    || storageInfo.getPassword() == null || storageInfo.getPassword().length == 0) {
                showAlert(Alert.AlertType.ERROR, stage, getMessage("error"), getMessage("error.empty"));
                return;
            }
            // Any failure is shown and the window stays open for another try; only success closes
            // it and releases showAndWait.
            try {
                storageInfo.setKeyStore(getKeyStore(storageInfo));
            } catch (Exception exception) {
                showAlert(Alert.AlertType.ERROR, stage, getMessage("error"), exception.getMessage());
                return;
            }
            stage.close();
        });
    }

    /**
     * Translates provider error codes into ClientException with localized text; for a wrong
     * password with try count 2 the message is "pwd.wrongPin text, pwd.retryCount text, 2", and a
     * count of -1 omits the count.
     */
    private KeyStore getKeyStore(StorageInfo storageInfo) throws Exception {
        try {
            System.out.println("getKeyStore storageInfo "+storageInfo.toString());
            return KeyStoreUtil.getKeyStore(storageInfo.getStorage(), storageInfo.getContainer(), storageInfo.getPassword(), BundleProvider.KALKAN.getProvider());
        } catch (ProviderUtilException e) {
            BundleLog.LOG.log(1, e.getMessage(), e);
            if (e.getCode().equals(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD)) {
                String msg = getMessage("pwd.wrongPin");
                if (e.getTryCount() > -1) {
                    msg += " " + getMessage("pwd.retryCount") + " " + e.getTryCount();
                }
                throw new ClientException(msg);
            } else if (e.getCode().equals(ProviderUtilExceptionCode.BLOCKED_KEYSTORE_PASSWORD)) {
                throw new ClientException(getMessage("pwd.blocked"));
            } else {
                throw new ClientException(e.getMessage());
            }
        }
    }

    /**
     * Uses show rather than showAndWait, so the calling handler returns at once while the alert
     * stays owned by the given window.
     */
    private void showAlert(Alert.AlertType alertType, Window owner, String title, String message) {
        final Alert alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.initOwner(owner);
        alert.show();
    }

    /**
     * The label column has minimum and preferred width 150 with right-aligned labels; the input
     * column starts at 200 and absorbs any extra width.
     */
    private GridPane createFormPane() {
        GridPane gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER);
        gridPane.setPadding(new Insets(1, 1, 1, 1));
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        ColumnConstraints columnOneConstraints = new ColumnConstraints(150, 150, Double.MAX_VALUE);
        columnOneConstraints.setHalignment(HPos.RIGHT);

        ColumnConstraints columnTwoConstraints = new ColumnConstraints(200, 200, Double.MAX_VALUE);
        columnTwoConstraints.setHgrow(Priority.ALWAYS);
        gridPane.getColumnConstraints().addAll(columnOneConstraints, columnTwoConstraints);

        return gridPane;
    }

    /**
     * The Group passed to the Scene is replaced at once by the BorderPane through setRoot, while
     * the 500 by 250 size stays; the caller fills the returned VBox.
     */
    private VBox buildStage(final Stage stage) {
        stage.setAlwaysOnTop(true);
        stage.setTitle("EzSigner");

        final VBox vbox = new VBox();
        vbox.setSpacing(5);
        vbox.setPadding(new Insets(10, 10, 10, 10));

        final Group root = new Group();

        final BorderPane borderPane = new BorderPane();

        BorderPane.setMargin(vbox, new Insets(20, 5, 15, 5));
        borderPane.setCenter(vbox);

        final Scene scene = new Scene(root, 500, 250);
        scene.setRoot(borderPane);

        stage.setScene(scene);
        stage.setResizable(false);
        stage.centerOnScreen();

        return vbox;
    }


    /**
     * Needs no owner from the caller: a transparent host stage is opened and closed around the
     * dialog; returns null when cancelled.
     */
    public File getFile(String initialFilePath, FileExtension fileExtension) {
        Stage stage = showTransparentStage();
        File f = getFile(initialFilePath, fileExtension, stage);
        stage.close();
        return f;
    }

    /**
     * A null extension or all adds no filter; any other value adds a single filter, such as pkcs12
     * with its p12, pfx and jks patterns. The initial directory is used only when the path is
     * non-blank and exists.
     */
    public File getFile(String initialFilePath, FileExtension fileExtension, Stage stage) {
        final FileChooser fileChooser = new FileChooser();
        if (fileExtension != null && !fileExtension.equals(FileExtension.all)) {
            FileChooser.ExtensionFilter extFilter =
                    new FileChooser.ExtensionFilter(fileExtension.getDesc(), fileExtension.getExts());
            fileChooser.getExtensionFilters().add(extFilter);
        }
        if (initialFilePath != null && !initialFilePath.trim().isEmpty()) {
            File initialDir = new File(initialFilePath);
            if (Files.exists(initialDir.toPath())) {
                fileChooser.setInitialDirectory(initialDir);
            }
        }
        fileChooser.setTitle(getMessage("key.choose"));
        return fileChooser.showOpenDialog(stage);
    }

    /**
     * Follows the same host-stage pattern as getFile and returns null when the user cancels.
     */
    public File getDirectoryPath(String initialFilePath) {
        final DirectoryChooser dirChooser = new DirectoryChooser();
        dirChooser.setTitle(getMessage("dir.choose"));
        if (initialFilePath != null && !initialFilePath.trim().isEmpty()) {
            File initialDir = new File(initialFilePath);
            if (Files.exists(initialDir.toPath())) {
                dirChooser.setInitialDirectory(initialDir);
            }
        }
        Stage stage = showTransparentStage();
        File f = dirChooser.showDialog(stage);
        stage.close();
        return f;
    }

    /**
     * A shown, 10 by 10, always-on-top transparent window that gives dialogs an owner above other
     * windows; the caller must close it.
     */
    private Stage showTransparentStage() {
        Stage stage = new Stage();
        stage.setWidth(10);
        stage.setHeight(10);
        stage.setAlwaysOnTop(true);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.centerOnScreen();
        stage.show();
        return stage;
    }

    /**
     * Loads the i18n.dictionary bundle for the current locale on each call; a missing key makes
     * getString throw MissingResourceException.
     */
    public String getMessage(String key) {
        return ResourceBundle.getBundle("i18n.dictionary", locale).getString(key);
    }
}
