/*
 * Summarises one transferred data type: its total length and item count as strings, and an order,
 * icon resource and name resource looked up from the type through Utils. It is parceled field by
 * field in a fixed order and sorted by order, highest first.
 */
package com.letv.euitransfer.receive.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.letv.euitransfer.receive.util.Utils;

public class TypeInfo implements Parcelable, Comparable<TypeInfo>{
	public String type;
	public String total_length;
	public String count;
	public int order;
	public int icon_res;
	public int name_res;
	
	/**
	 * Used by CREATOR; leaves order and both resource ids at 0 until the parcel values are copied
	 * in.
	 */
	public TypeInfo() {
		
	}
	/**
	 * @param type
	 * @param total_length
	 * @param count
	 */
	public TypeInfo(String type, String total_length, String count) {
		this.type = type;
		this.total_length = total_length;
		this.count = count;
		// All three lookups run once here; changing type afterwards leaves them stale.
		this.order = Utils.getOrderByType(type);
		this.icon_res = Utils.getIconIdFromType(type);
		this.name_res = Utils.getStringIdFromType(type);
	}

	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence here must match createFromParcel exactly, because a parcel carries no field
		// names.
		dest.writeString(type);
		dest.writeString(total_length);
		dest.writeString(count);
		dest.writeInt(order);
		dest.writeInt(icon_res);
		dest.writeInt(name_res);
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TypeInfo{" + "type='" + type + '\'' + ", total_length='" + total_length + '\''
				+ ", count='" + count + '\'' + ", order=" + order
				+ ", icon_res=" + icon_res + ", name_res=" + name_res + '}';
	}
	
	public static final Parcelable.Creator<TypeInfo> CREATOR = new Parcelable.Creator<TypeInfo>() {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public TypeInfo createFromParcel(Parcel source) {
			TypeInfo typeInfo = new TypeInfo();
			typeInfo.type = source.readString();
			typeInfo.total_length = source.readString();
			typeInfo.count = source.readString();
			typeInfo.order = source.readInt();
			typeInfo.icon_res = source.readInt();
			typeInfo.name_res = source.readInt();
			return typeInfo;
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public TypeInfo[] newArray(int size) {
			return new TypeInfo[size];
		}
	};
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(TypeInfo another) {
		// Descending by order: with orders 5 and 2, the 5 returns -1 and sorts first; only the
		// same instance yields 0.
		return this == another ? 0 : (order > another.order ? -1 : 1);
	}
}
