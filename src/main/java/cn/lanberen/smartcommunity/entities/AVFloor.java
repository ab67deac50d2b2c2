package cn.lanberen.smartcommunity.entities;

/**
 * A floor (building) of a neighbourhood.
 */
public class AVFloor {
    private String id;
    private String floorName;

    public String getId() {
        return id;
    }

    public String getFloorName() {
        return floorName;
    }
}
