/*
 * Holds the name, size, type and optional count of one received file as strings, plus a sort key
 * derived from the type. The typed constructors compute order through Utils.getOrderByType, while
 * the parcel path copies the stored order back unchanged, so a header keeps its key when passed
 * between components. Headers sort by that key through compareTo, and isIntegrity tells whether
 * the three core fields arrived.
 */
package com.letv.euitransfer.receive.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.letv.euitransfer.receive.util.Utils;

public class FileHeader implements Parcelable, Comparable<FileHeader> {
	public String fileName;
	public String fileSize;
	public String fileType;
	public String fileCount;
	/**
	 * Sort key set from fileType by the typed constructors, or read back from a parcel; it is not
	 * recomputed if fileType changes later.
	 */
	public int order;

	/**
	 * Used by CREATOR, which fills every field itself; on its own it leaves all strings null and
	 * order 0.
	 */
	public FileHeader() {
	}

	public FileHeader(String fileName, String fileSize, String fileType) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileType = fileType;
		order = Utils.getOrderByType(fileType);
	}

	public FileHeader(String fileName, String fileSize, String fileType, String fileCount) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileType = fileType;
		this.fileCount = fileCount;
		order = Utils.getOrderByType(fileType);
	}

	/**
	 * fileCount is not checked, so a header built with the three-argument constructor can still be
	 * complete.
	 */
	public boolean isIntegrity() {
		return !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileSize)
				&& !TextUtils.isEmpty(fileType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FileHeader{" + "fileName='" + fileName + '\'' + ", fileSize='" + fileSize + '\''
				+ ", fileType='" + fileType + '\'' + ", fileCount='" + fileCount + '\''
				+ ", order='" + order + '\'' + '}';
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel, since a parcel is read back
		// by position.
		dest.writeString(fileName);
		dest.writeString(fileSize);
		dest.writeString(fileType);
		dest.writeString(fileCount);
		dest.writeInt(order);
	}

	public static final Parcelable.Creator<FileHeader> CREATOR = new Parcelable.Creator<FileHeader>() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public FileHeader createFromParcel(Parcel source) {
			FileHeader fileHeader = new FileHeader();
			fileHeader.fileName = source.readString();
			fileHeader.fileSize = source.readString();
			fileHeader.fileType = source.readString();
			fileHeader.fileCount = source.readString();
			fileHeader.order = source.readInt();
			return fileHeader;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public FileHeader[] newArray(int size) {
			return new FileHeader[size];
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(FileHeader another) {
		// Sorts ascending by order; headers with equal order compare as equal.
		return Integer.compare(order, another.order);
	}
}
