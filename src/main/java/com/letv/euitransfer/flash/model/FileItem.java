/*
 * Holds one file's display data: name, parent, full path, size and icon resource, plus a media row
 * id, modification date and bucket id. Equality and hashing use only the name and the parent. Two
 * items with the same name in the same parent therefore compare equal even when their path, size
 * or id differ. The five-argument constructor leaves id and date at 0, and the bucket id is set
 * only through setBucketId.
 */
package com.letv.euitransfer.flash.model;

public class FileItem {
  private  String  mName;
  private int  mResourceIconId;
  private String  mParent;
  private String  fullPath;
  private long  mSize;
  private long date;//日期
  private long id;
  private long bucket_id;
  
  /**
   * id, date and bucket_id keep their default 0 with this constructor.
   */
  public  FileItem(int mResourceIconId,String mName,String mParent,String fullPath,long mSize){
	  this.mName=mName;
	  this.fullPath=fullPath;
	  this.mResourceIconId=mResourceIconId;
	  this.mParent=mParent;
	  this.mSize=mSize;
  }
  
  
  public  FileItem(int mResourceIconId,String mName,String mParent,String fullPath,long mSize,long id,long date){
	  this.mName=mName;
	  this.fullPath=fullPath;
	  this.mResourceIconId=mResourceIconId;
	  this.mParent=mParent;
	  this.mSize=mSize;
	  this.id=id;
	  this.date=date;
  }
  
  public long getDate() {
	return date;
}


public void setDate(long date) {
	this.date = date;
}


public long getId() {
	return id;
}


public void setId(long id) {
	this.id = id;
}


public void setBucketId(long id){
	  this.bucket_id=id;
  }
  
  public long getBucketId(){
	  return bucket_id;
  }
  
  
  public void setmResourceIconId(int mResourceIconId){
	  this.mResourceIconId=mResourceIconId;
  }
  
  public int getmResourceIconId(){
	return mResourceIconId;  
  }
  
  public void setFullPath(String fullPath){
	this.fullPath=fullPath;  
  }
  
  public String getFullPath(){
    return fullPath;	  
  }
  
  public void setmName(String mName){
	  this.mName=mName;
  }
  
  public String getmName(){
    return mName;	  
  }
  
  
  public void setmParent(String mParent){
	  this.mParent=mParent;
  }
  
  public String getmParent(){
	 return mParent; 
  }
  
  public void setmSize(long mSize){
	  this.mSize=mSize;
  }
  
  public long getMSize(){
	 return mSize;  
  }
  
  @Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null) {
			return false;
		}
		FileItem other = (FileItem) o;
		// A null name matches only another null name; the parent is compared the same way below.
		if (mName == null) {
			if (other.mName != null) {
				return false;
			}
		} else if (!mName.equals(other.mName)) {
			return false;
		}
		if (mParent == null) {
			if (other.mParent != null) {
				return false;
			}
		} else if (!mParent.equals(other.mParent)) {
			return false;
		}
		// Example: ("a.mp3", "/music", size 10) equals ("a.mp3", "/music", size 99), because size,
		// path and id are ignored.
		return true;
	}

  @Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal items share a hash in sets and
		// maps.
		return java.util.Objects.hash(mName, mParent);
	}
}
