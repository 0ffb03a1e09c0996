/*
 * Public-field record for one row in a transfer category list, holding name, id, icon, sizes,
 * counts, status text and flags. The constructor sets five fields; the others stay zero, false or
 * null until a caller assigns them. Equality compares only item_id.
 */
package com.letv.euitransfer.flash.model;

public  class HolderItem{
	public String item_name;
	public  int item_id;
	public int icon_id;
	public long total_size;
	public long complete_size;
	public long item_total;
	public long item_select;
	public String item_des;//显示状态
	public boolean loadCompleted;//记录加载完成
	public boolean can_select;
	public int item_status;
	
	
	public HolderItem(int item_id,String item_name,String item_des,boolean can_select,int icon_id){
		this.item_id=item_id;
		this.item_name=item_name;
		this.item_des=item_des;
		this.can_select=can_select;
		this.icon_id=icon_id;
	}
	
	@Override
	public boolean equals(Object object) {
		HolderItem item=(HolderItem) object;
		return this.item_id==item.item_id;
	}
	
}
