package com.letv.euitransfer.receive.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The sender's JSON header as parsed by Utils.parseReceiveJson: the total size in bytes (a string, as
 * sent) and one TypeInfo per type that carries data. Passed to ProgressActivity as the "ReceiveInfo" extra.
 */
public class ReceiveInfo implements Parcelable {
    public String totalSize;
    public ArrayList<TypeInfo> typeInfos = new ArrayList<TypeInfo>();

    public ReceiveInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order in CREATOR.
        dest.writeString(totalSize);
        dest.writeTypedList(typeInfos);
    }

    public static final Parcelable.Creator<ReceiveInfo> CREATOR = new Parcelable.Creator<ReceiveInfo>() {
        public ReceiveInfo createFromParcel(Parcel source) {
            ReceiveInfo info = new ReceiveInfo();
            info.totalSize = source.readString();
            source.readTypedList(info.typeInfos, TypeInfo.CREATOR);
            return info;
        }

        public ReceiveInfo[] newArray(int size) {
            return new ReceiveInfo[size];
        }
    };
}
