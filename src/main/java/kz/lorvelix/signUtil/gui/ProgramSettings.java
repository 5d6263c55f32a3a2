package kz.lorvelix.signUtil.gui;

import java.util.ResourceBundle;

/**
 * Program-wide settings. The dictionary is the "i18n.dictionary" bundle in the program's (default)
 * locale.
 */
public final class ProgramSettings {
    private static final ProgramSettings INSTANCE = new ProgramSettings();

    private ProgramSettings() {
    }

    public static ProgramSettings getInstance() {
        return INSTANCE;
    }

    /**
     * getBundle reads the default locale on every call, so a change to the default takes effect. A
     * missing bundle or key throws MissingResourceException.
     */
    public String getDictionary(String key) {
        return ResourceBundle.getBundle("i18n.dictionary").getString(key);
    }
}
