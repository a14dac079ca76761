/*
 * Holds the SMS sender id and an optional prefilled message draft that SMSApiListener attaches to
 * participants and search entries. It is a mutable bean with a no-arg constructor and setters.
 */
package de.u2d.vos.server.web.api.sms;

public class SMSData {

    private String senderId;
    private String messageDraft;

    public SMSData() {}

    public SMSData(String senderId) {
        this.senderId = senderId;
    }

    public SMSData(String senderId, String messageDraft) {
        this.senderId = senderId;
        this.messageDraft = messageDraft;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessageDraft() {
        return messageDraft;
    }

    public void setMessageDraft(String messageDraft) {
        this.messageDraft = messageDraft;
    }
}
