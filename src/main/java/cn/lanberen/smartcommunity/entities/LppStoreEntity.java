/*
 * Describes one entry of the home menus, which may be a service, a store category or a store, and
 * how to open it through a nested SchemeInfo. It is a Parcelable that reads and writes its ten
 * fields in one shared order. Equality and hashing go by id alone, so two entries with the same id
 * count as the same entry in sets, maps and list lookups whatever their other fields hold.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the home menus: a service, a store category or a store.
 */
public class LppStoreEntity implements Parcelable {
    private String id;
    private String name;
    private String icon;
    private String storeId;
    private int storeType;
    private int category;
    private String parentCategory;
    private int serviceKind;
    private boolean webServiceKindFour;
    private SchemeInfo schemeInfo;

    public LppStoreEntity() {
    }

    protected LppStoreEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        storeId = in.readString();
        storeType = in.readInt();
        category = in.readInt();
        parentCategory = in.readString();
        serviceKind = in.readInt();
        webServiceKindFour = in.readByte() != 0;
        // SchemeInfo's class loader lets the nested object be rebuilt; a null schemeInfo written
        // by writeParcelable reads back as null.
        schemeInfo = in.readParcelable(SchemeInfo.class.getClassLoader());
    }

    public static final Creator<LppStoreEntity> CREATOR = new Creator<LppStoreEntity>() {
        @Override
        public LppStoreEntity createFromParcel(Parcel in) {
            return new LppStoreEntity(in);
        }

        @Override
        public LppStoreEntity[] newArray(int size) {
            return new LppStoreEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(storeId);
        dest.writeInt(storeType);
        dest.writeInt(category);
        dest.writeString(parentCategory);
        dest.writeInt(serviceKind);
        dest.writeByte((byte) (webServiceKindFour ? 1 : 0));
        dest.writeParcelable(schemeInfo, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getCategory() {
        return category;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    public int getServiceKind() {
        return serviceKind;
    }

    public boolean getWebServiceKindFour() {
        return webServiceKindFour;
    }

    public SchemeInfo getSchemeInfo() {
        return schemeInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked first, so even an entry with a null id equals itself.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Entries of another class, subclasses included, never match, and two distinct entries
        // with null ids never match either. Example: ids "a" and "a" match, "a" and "b" do not.
        return id != null && id.equals(((LppStoreEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every null-id entry hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
