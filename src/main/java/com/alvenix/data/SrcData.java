package com.alvenix.data;

/**
 * 多媒体资源信息
 */
public class SrcData {
	/**
	 * Fields are package-private, so other classes in com.alvenix.data can read and write them
	 * without the setters.
	 */
	String type;// Type	String	新增类型（ADD,DELETE,UPDATE）
	String typeID;// TYPEID	String	新增类型的ID
	String RESOURCEID;// RESOURCEID	String	资源名称


	String SAMPLEID;//样片ID

	/**
	 * There is no no-arg constructor. This form leaves SAMPLEID null.
	 */
	public SrcData(String type, String typeID, String rESOURCEID) {
		super();
		this.type = type;
		this.typeID = typeID;
		RESOURCEID = rESOURCEID;
	}
	
	
	public SrcData(String type, String typeID, String rESOURCEID,
			String sAMPLEID) {
		super();
		this.type = type;
		this.typeID = typeID;
		RESOURCEID = rESOURCEID;
		SAMPLEID = sAMPLEID;
	}


	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeID() {
		return typeID;
	}
	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}
	public String getRESOURCEID() {
		return RESOURCEID;
	}
	public void setRESOURCEID(String rESOURCEID) {
		RESOURCEID = rESOURCEID;
	}

	
	public String getSAMPLEID() {
		return SAMPLEID;
	}


	public void setSAMPLEID(String sAMPLEID) {
		SAMPLEID = sAMPLEID;
	}

	
	/**
	 * toString leaves out SAMPLEID.
	 */
	@Override
	public String toString() {
		return "SrcData [type=" + type + ", typeID=" + typeID + ", RESOURCEID="
				+ RESOURCEID + "]";
	}
	
}
