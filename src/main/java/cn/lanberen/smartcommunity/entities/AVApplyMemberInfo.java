/*
 * Plain data holder for a member application: an id, room info, proposer, mobile, a useKind code,
 * a timeLimit and an admin mobile. Each field has a plain getter and setter with no validation, so
 * any value, including null, is stored as given.
 */
package cn.lanberen.smartcommunity.entities;

public class AVApplyMemberInfo {
    private String id;
    private String roomInfo;
    private String proposer;
    private String mobile;
    /**
     * Integer rather than int, so useKind and timeLimit read back null until they are set.
     */
    private Integer useKind;
    private Integer timeLimit;
    private String adminMobile;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getUseKind() {
        return useKind;
    }

    public void setUseKind(Integer useKind) {
        this.useKind = useKind;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }
}
