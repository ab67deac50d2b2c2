/*
 * Read-only record of one door opening: who opened it, which gate, when and how. All four fields
 * are strings with getters only.
 */
package cn.lanberen.smartcommunity.entities;

/**
 * A door opening record.
 */
public class AVDoorControlRecord {
    private String openUserName;
    private String gateName;
    private String openTime;
    private String openType;

    public String getOpenUserName() {
        return openUserName;
    }

    public String getGateName() {
        return gateName;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getOpenType() {
        return openType;
    }
}
