/*
 * Streams an XML configuration into the shared configureData instance through android.sax
 * listeners tied to the harp layout. Text of the id, version, versionCode and description children
 * of the root is stored when each element closes. Each preference element under common or android
 * becomes a name/value/type entry built from its attributes. The target comes from
 * configureData.getInstance, so a parse adds to or overwrites what an earlier parse stored rather
 * than starting empty.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHConfig;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class AndroidSaxFeedParser {

	public configureData parse(InputStream InputStreamXml) {
		
		final configureData pData = configureData.getInstance();
		
		RootElement root = new RootElement(XmlTag.Tag_root);
		
		// android.sax matches exact paths, so this listener fires only for an id that is a direct
		// child of the root; an id nested deeper is ignored.
		Element elID = root.getChild(XmlTag.Tag_id);
		elID.setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
            	pData.setIDValue(body);
            }
        });
		
		Element elVersion = root.getChild(XmlTag.Tag_version);
		elVersion.setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
            	pData.setVersionValue(body);
            }
        });
		
		Element elVersionCode = root.getChild(XmlTag.Tag_versionCode);
		elVersionCode.setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
        		pData.setVersionCodeValue(body);
			}
		});
		
		Element elDescription = root.getChild(XmlTag.Tag_description);
		elDescription.setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
            	pData.setDescriptionValue(body);
            }
        });
		
		Element elCommon = root.getChild(XmlTag.Tag_common);
		
		Element elCommonPreference = elCommon.getChild(XmlTag.Tag_common_preference);
		elCommonPreference.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attr) {
				// An entry needs all three attributes; a preference with none, or missing any one
				// of them, adds nothing. A repeated name replaces the earlier entry.
				if ( attr.getLength() > 0 ) {
					String strName = attr.getValue("name");
					String strValue = attr.getValue("value");
					String strType = attr.getValue("type");
					if ( strName == null || strValue == null || strType == null) {
		        		return;
		        	}
					pData.addCommonVal(strName, strValue, strType);
				}
			}
        });

		Element elAndroid = root.getChild(XmlTag.Tag_android);

		// No listener is registered under the ios element, so its preferences are not stored.
		Element elAndroidPreference = elAndroid.getChild(XmlTag.Tag_android_preference);
		elAndroidPreference.setStartElementListener(new StartElementListener(){
						
			@Override
			public void start(Attributes attr) {
				if ( attr.getLength() > 0 ) {
					String strName = attr.getValue("name");
					String strValue = attr.getValue("value");
					String strType = attr.getValue("type");
					if ( strName == null || strValue == null || strType == null) {
						return;
					}
					pData.addAndroidVal(strName, strValue, strType);
				}
			}
        });
		
		// Any exception during parsing is caught and logged with this message, whatever its cause.
		// Values the listeners set before the failure stay in pData and are returned.
		try {
			Xml.parse(InputStreamXml, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			MDHCommon.LOG("XML root name is not " + XmlTag.Tag_root + ". Root name should be " 
					+ XmlTag.Tag_root);
		}
		
		return pData;
   }
}
