package cn.lanberen.smartcommunity.entities;

/**
 * A type of store a merchant can settle as.
 */
public class StoreTypeEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
