/*
 * A read-only holder with getters only and no setters or constructor arguments. memberNum is the
 * number of clan members, and parentLppCode is the inviter's LPP code.
 */
package cn.lanberen.usercenter.entities;

/**
 * Entrepreneur-centre figures as returned by getEntrepreneurialCenterMsg.
 */
public class BusinessEntity {
    private String headIcon;
    private String nickName;
    private String lppCode;
    private int memberNum;
    private String parentLppCode;
    private String url;

    public String getHeadIcon() {
        return headIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLppCode() {
        return lppCode;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public String getParentLppCode() {
        return parentLppCode;
    }

    public String getUrl() {
        return url;
    }
}
