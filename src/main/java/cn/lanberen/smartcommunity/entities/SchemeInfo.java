/*
 * Tells how a menu entry opens: an app scheme, a download address, or a web page url. It is
 * parceled inside LppStoreEntity through writeParcelable, so its three strings must keep one order
 * on both sides.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How to open a menu entry: another app by its scheme, its download, or a web page.
 */
public class SchemeInfo implements Parcelable {
    private String scheme;
    private String download;
    private String webUrl;

    public SchemeInfo() {
    }

    /**
     * Reads scheme, download and webUrl in the exact order of writeToParcel; any of them comes
     * back null if it was written null.
     */
    protected SchemeInfo(Parcel in) {
        scheme = in.readString();
        download = in.readString();
        webUrl = in.readString();
    }

    public static final Creator<SchemeInfo> CREATOR = new Creator<SchemeInfo>() {
        @Override
        public SchemeInfo createFromParcel(Parcel in) {
            return new SchemeInfo(in);
        }

        @Override
        public SchemeInfo[] newArray(int size) {
            return new SchemeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scheme);
        dest.writeString(download);
        dest.writeString(webUrl);
    }

    public String getScheme() {
        return scheme;
    }

    public String getDownload() {
        return download;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
