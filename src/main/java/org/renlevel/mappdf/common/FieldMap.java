/*
 * Holds two fixed names, impName and expName; ManyProcessor uses expName as both the column name
 * and the row-value key.
 */
package org.renlevel.mappdf.common;

public class FieldMap {

	private String impName;
	private String expName;

	public FieldMap(String impName, String expName) {
		super();
		this.impName = impName;
		this.expName = expName;
	}

	public String getImpName() {
		return impName;
	}

	public String getExpName() {
		return expName;
	}

}
