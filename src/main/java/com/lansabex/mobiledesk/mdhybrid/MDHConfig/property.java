/*
 * Holds one preference entry's name, value and type strings. The fields start as empty strings,
 * and clear() sets all three to null rather than back to empty.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHConfig;

public class property {
	private String m_strName	= "";
	private String m_strValue 	= "";
	private String m_strType 	= "";
	
	/**
	 * Package-private, so entries are created only inside this package.
	 */
	property() {}
	
	public String getName() {
		return m_strName;
	}
	
	public String getValue() {
		return m_strValue;
	}
	
	public String gettype() {
		return m_strType;
	}
	
	public void setName(String strName) {
		this.m_strName = strName;
	}
	
	public void setValue(String strValue) {
		this.m_strValue = strValue;
	}
	
	public void setType(String strType) {
		this.m_strType = strType;
	}
	
	public void clear() {
		this.m_strName = null;
		this.m_strValue = null;
		this.m_strType = null;
	}
}
