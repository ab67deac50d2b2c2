/*
 * Plain data holder for an address record: an id, nhName, room info, a useKind code and an
 * endTime, each read and written through a matching getter and setter with no checks.
 */
package cn.lanberen.smartcommunity.entities;

public class AVAddressInfo {
    private String id;
    private String nhName;
    private String roomInfo;
    /**
     * Boxed Integer and Long, so useKind and endTime read back null rather than zero until they
     * are set.
     */
    private Integer useKind;
    private Long endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNhName() {
        return nhName;
    }

    public void setNhName(String nhname) {
        this.nhName = nhname;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public Integer getUseKind() {
        return useKind;
    }

    public void setUseKind(Integer useKind) {
        this.useKind = useKind;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
