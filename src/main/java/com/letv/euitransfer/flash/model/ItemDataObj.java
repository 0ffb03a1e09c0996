/*
 * Plain holder pairing a type string with a length and a count.
 */
package com.letv.euitransfer.flash.model;

//用来进行当前发文文件的数据的传输
public class ItemDataObj {

	public String my_type;
	public long my_length;
	public long my_count;//数量或者大小

}
