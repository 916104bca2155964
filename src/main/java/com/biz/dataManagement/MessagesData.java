/*
 * Mutable holder for one chat message: a numeric id, the customer's id and picture, a direction
 * value, the text, a timestamp, an image URL and a flag marking it as new. Unlike the defaulted
 * beans beside it, its fields have no initializers and it does not implement Serializable.
 */
package com.biz.dataManagement;

public class MessagesData {

    /**
     * The id starts at 0 and every String field at null until its setter runs, so readers of a
     * partly filled message must handle null.
     */
    private int messageID;
    private String messageCustID;
    private String messageCustPic;
    private String messageDir;
    private String messageText;
    private String messageTimeStamp;
    private String messageImageUrl;
    /**
     * Stays false unless setNewMessage(true) is called; nothing here sets it on its own.
     */
    private boolean newMessage;

    public String getMessageCustID() {
        return messageCustID;
    }

    public void setMessageCustID(String messageCustID) {
        this.messageCustID = messageCustID;
    }

    public String getMessageCustPic() {
        return messageCustPic;
    }

    public void setMessageCustPic(String messageCustPic) {
        this.messageCustPic = messageCustPic;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getMessageDir() {
        return messageDir;
    }

    public void setMessageDir(String messageDir) {
        this.messageDir = messageDir;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTimeStamp() {
        return messageTimeStamp;
    }

    public void setMessageTimeStamp(String messageTimeStamp) {
        this.messageTimeStamp = messageTimeStamp;
    }

    public String getMessageImageUrl() {
        return messageImageUrl;
    }

    public void setMessageImageUrl(String messageImageUrl) {
        this.messageImageUrl = messageImageUrl;
    }
}
