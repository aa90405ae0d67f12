/*
 * Holds one record's string values by key, plus a row id and an offset set by the caller. add
 * keeps the first value for each key and ignores later ones. getFieldName and getFieldValue read
 * the entries under FieldName and FieldValue, and getSize counts the stored keys instead of
 * returning the size field.
 */
package org.renlevel.mappdf.transform;

import java.util.HashMap;
import java.util.Map;

public class PhyRecord {
	
	public int getSize() {
		return recordValues.size();
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public int getRowid() {
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	private Map<String, String> recordValues = new HashMap<>();
	private int size;
	private int offset;
	private int rowid;
	
	public PhyRecord(){
		
	}
	
	public PhyRecord(int rowid, int offset){
		this.offset = offset;
		this.rowid = rowid;
	}
	
	public void add(String key, String value){
		if (!recordValues.containsKey(key)){
			recordValues.put(key, value);
		}
	}
	
	public String getFieldName(){
		return recordValues.get("FieldName").trim();
	}

	public Object getFieldValue(){
		return recordValues.get("FieldValue");
	}


}
