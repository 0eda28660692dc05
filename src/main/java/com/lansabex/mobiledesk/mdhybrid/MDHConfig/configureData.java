/*
 * Holds one process-wide copy of the parsed configuration: four header strings and two maps,
 * common and android, from preference name to property. getInstance creates the instance on first
 * use and returns that same object afterwards, so the parser that fills it and the readers that
 * query it share state. clear() empties everything and sets both maps to null. Later add calls
 * recreate a map, and get calls return null until then, so the instance stays usable after
 * clearing.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class configureData {
	
	private String 	m_strId 						= null;
	private String	m_strVersion					= null;
	private String	m_strVersionCode				= null;
	private String	m_strDescription 			 	= null;
	
	/**
	 * Keyed by preference name; a later entry with the same name replaces the earlier one.
	 */
	private Map<String, property> m_Commonproperty 	= null;
	private Map<String, property> m_Androidproperty = null;
	
	private static configureData mData				= null;
	
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private configureData() {
		m_Commonproperty 	= new HashMap<String, property>();
		m_Androidproperty 	= new HashMap<String, property>();
	}
    
	public static configureData getInstance() {
		if ( mData == null ) {
			mData = new configureData();
		}
		return mData;
	}
	
	public String getIDValue() {
		return m_strId;
	}

	public void setIDValue(String strId) {
		this.m_strId = strId;
	}
	
	public String getVersionValue() {
		return m_strVersion;
	}

	public void setVersionValue(String strVersion) {
		this.m_strVersion = strVersion;
	}
	

	public String getVersionCodeValue() {
		return m_strVersionCode;
	}

	public void setVersionCodeValue(String versionCode) {
		this.m_strVersionCode = versionCode;
	}
	
	public String getDescriptionValue() {
		return m_strDescription;
	}

	public void setDescriptionValue(String strDescription) {
		this.m_strDescription = strDescription;
	}
	
	// common functions
	public String getCommonVal(String strName) {
		// A null here, like a missing entry below, is what the configureProperties getters turn
		// into their caller's default.
		if ( m_Commonproperty == null ) {
			return null;
		}
		property data = m_Commonproperty.get(strName);
		if ( data == null ) {
			return null;
		}
		return data.getValue();
	}
	
	/**
	 * Stores prop under strName, which need not equal prop.getName(). A null prop is ignored, but
	 * the map is still created first.
	 */
	public void addCommonVal(String strName, property prop) {
		if ( m_Commonproperty == null ) {
			m_Commonproperty = new HashMap<String, property>();
		}
		
		if ( prop == null ) {
			return;
		}
		
		m_Commonproperty.put(strName, prop);
	}
	
	public void addCommonVal(String strName, String strValue, String strType) {
		if ( m_Commonproperty == null ) {
			m_Commonproperty = new HashMap<String, property>();
		}
		
		property data = new property();
		data.setName(strName);
		data.setValue(strValue);
		data.setType(strType);
		
		m_Commonproperty.put(strName, data);
	}
	
	/**
	 * Keys by prop.getName(), so of two properties with the same name only the last is kept.
	 */
	public void addCommonVal(property prop) {
		if ( m_Commonproperty == null ) {
			m_Commonproperty = new HashMap<String, property>();
		}
		
		if ( prop == null ) {
			return;
		}
		m_Commonproperty.put(prop.getName(), prop);
	}
	
	// android functions
	public String getAndroidVal(String strName) {
		if ( m_Androidproperty == null ) {
			return null;
		}
		property data = m_Androidproperty.get(strName);
		if ( data == null ) {
			return null;
		}
		return data.getValue();
	}
	
	public void addAndroidVal(String strName, property prop) {
		if ( m_Androidproperty == null ) {
			m_Androidproperty = new HashMap<String, property>();
		}
		
		if ( prop == null ) {
			return;
		}
		m_Androidproperty.put(strName, prop);
	}
	
	public void addAndroidVal(String strName, String strValue, String strType) {
		if ( m_Androidproperty == null ) {
			m_Androidproperty = new HashMap<String, property>();
		}
		
		property data = new property();
		data.setName(strName);
		data.setValue(strValue);
		data.setType(strType);
		
		m_Androidproperty.put(strName, data);
	}
	
	public void addAndroidVal(property prop) {
		if ( m_Androidproperty == null ) {
			m_Androidproperty = new HashMap<String, property>();
		}
		
		if ( prop == null ) {
			return;
		}
		m_Androidproperty.put(prop.getName(), prop);
	}
	
	public void clear() {
		
		m_strId 			= null;
		m_strVersion 		= null;
		m_strVersionCode 	= null;
		m_strDescription 	= null;
		
		if ( m_Commonproperty != null ) {
			Set<String> key = m_Commonproperty.keySet();
			for ( String k : key ) {
				// Each stored property is blanked as well, so a caller still holding one sees null
				// name, value and type afterwards.
				m_Commonproperty.get(k).clear();
			}
			m_Commonproperty.clear();
			m_Commonproperty = null;
		}
		
		if ( m_Androidproperty != null ) {
			Set<String> key = m_Androidproperty.keySet();
			for ( String k : key ) {
				m_Androidproperty.get(k).clear();
			}
			m_Androidproperty.clear();
			m_Androidproperty = null;
		}
	}
}
