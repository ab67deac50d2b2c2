/*
 * Holds one complaint, repair or advice record as read-only data: its id, type text, open time,
 * content and pictures, plus the reply and its time.
 */
package cn.lanberen.smartcommunity.entities;

/**
 * A complaint, repair or advice record.
 */
public class AVRepair {
    private String id;
    private String typeString;
    private String openTime;
    private String content;
    private String[] picture;
    private String reply;
    private String replyTime;

    public String getId() {
        return id;
    }

    public String getTypeString() {
        return typeString;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this record
     * too.
     */
    public String[] getPicture() {
        return picture;
    }

    public String getReply() {
        return reply;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
