/*
 * Stand-in for the host client: the local preferences, kept as properties by SettingsManager.
 */
package org.jivesoftware.sparkimpl.settings.local;

import java.util.Date;
import java.util.Properties;

public class LocalPreferences {

    private final Properties props;

    public LocalPreferences(Properties props) {
        this.props = props;
    }

    Properties getProperties() {
        return props;
    }

    /**
     * The nick of the product chosen at login; "" before one is chosen.
     */
    public String getCurProduct() {
        return props.getProperty("curProduct", "");
    }

    public void setCurProduct(String product) {
        props.setProperty("curProduct", product);
    }

    /**
     * Null when never set.
     */
    public Date getLastShowToasterPopup() {
        String time = props.getProperty("lastShowToasterPopup");
        return time == null ? null : new Date(Long.parseLong(time));
    }

    public void setLastShowToasterPopup(Date date) {
        props.setProperty("lastShowToasterPopup", Long.toString(date.getTime()));
    }

    public boolean isTimeDisplayedInChat() {
        return Boolean.parseBoolean(props.getProperty("timeDisplayedInChat", "true"));
    }

    public String getTimeFormat() {
        return props.getProperty("timeFormat", "HH:mm");
    }

    public boolean isProxyEnabled() {
        return Boolean.parseBoolean(props.getProperty("proxyEnabled", "false"));
    }

    public String getProtocol() {
        return props.getProperty("proxyProtocol", "http");
    }

    public String getHost() {
        return props.getProperty("proxyHost", "");
    }

    public String getPort() {
        return props.getProperty("proxyPort", "");
    }

    public String getProxyUsername() {
        return props.getProperty("proxyUsername", "");
    }

    public String getProxyPassword() {
        return props.getProperty("proxyPassword", "");
    }
}
