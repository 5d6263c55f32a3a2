/*
 * Holds the label and button colours the Swing dialogs share; the private constructor prevents
 * instances.
 */
package kz.lorvelix.signUtil.gui;

import java.awt.Color;

/**
 * Colours shared by the Swing dialogs.
 */
public final class GUiConstants {
    public static final Color LABEL_FOREGROUND_COLOR = new Color(90, 90, 90);
    public static final Color BUTTON_FOREGROUND_COLOR = Color.WHITE;
    public static final Color BUTTON_BACKGROUND_COLOR = new Color(40, 110, 200);

    private GUiConstants() {
    }
}
