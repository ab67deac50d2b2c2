/*
 * Groups menu entries into three lists of LppStoreEntity, named content, service and wisdom. Each
 * list is set and returned as given and stays null until set. toString prints all three through
 * the lists' own toString.
 */
package cn.lanberen.smartcommunity.entities;

import java.util.List;

/**
 * 智慧小区的菜单
 */
public class AVMenu {


    /**
     * The getters return the stored list itself, so a caller that changes it changes this menu's
     * contents.
     */
    private List<LppStoreEntity> contentMenus;
    private List<LppStoreEntity> serviceMenus;
    private List<LppStoreEntity> wisdomMenus;

    public List<LppStoreEntity> getContentMenus() {
        return contentMenus;
    }

    public void setContentMenus(List<LppStoreEntity> contentMenus) {
        this.contentMenus = contentMenus;
    }

    public List<LppStoreEntity> getServiceMenus() {
        return serviceMenus;
    }

    public void setServiceMenus(List<LppStoreEntity> serviceMenus) {
        this.serviceMenus = serviceMenus;
    }

    public List<LppStoreEntity> getWisdomMenus() {
        return wisdomMenus;
    }

    public void setWisdomMenus(List<LppStoreEntity> wisdomMenus) {
        this.wisdomMenus = wisdomMenus;
    }

    @Override
    public String toString() {
        return "AVMenu{" +
                "contentMenus=" + contentMenus +
                ", serviceMenus=" + serviceMenus +
                ", wisdomMenus=" + wisdomMenus +
                '}';
    }
}
