/*
 * Stand-in for the host client: one message of a chat transcript.
 */
package org.jivesoftware.sparkimpl.plugin.transcripts;

import java.util.Date;

public class HistoryMessage {

    private String from;
    private String to;
    private String body;
    private Date date;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
