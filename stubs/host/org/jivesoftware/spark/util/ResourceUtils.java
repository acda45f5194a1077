/*
 * Stand-in for the host client: labels with a mnemonic marked by '&'.
 */
package org.jivesoftware.spark.util;

import javax.swing.AbstractButton;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * "&Search" gives the text "Search" with mnemonic S; "搜索(&S)" gives "搜索(S)".
     */
    public static void resButton(AbstractButton button, String text) {
        int index = text.indexOf('&');
        if (index >= 0 && index < text.length() - 1) {
            text = text.substring(0, index) + text.substring(index + 1);
            button.setText(text);
            button.setMnemonic(text.charAt(index));
            button.setDisplayedMnemonicIndex(index);
        } else {
            button.setText(text);
        }
    }
}
