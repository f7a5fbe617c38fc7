/*
 * Holds a set of design templates and turns it into XML with XStream and back. The set removes
 * duplicates by template name and location.
 */
package de.taldanix.eclipse.wgadesigner.models;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Dom4JDriver;

import java.util.HashSet;
import java.util.Set;

public class DesignTemplateStore {
	
	private Set<DesignTemplate> _templates = new HashSet<DesignTemplate>();

	/**
	 * Returns the live set, so changes made through it alter the store.
	 */
	public Set<DesignTemplate> getTemplates() {
		return _templates;
	}

	public void addTemplate(DesignTemplate template) {
		_templates.add(template);
	}
	
	public void removeTemplate(DesignTemplate template) {
		_templates.remove(template);
	}
	
	public static String asXML(DesignTemplateStore store) {
		
		XStream xstream = new XStream();
		return xstream.toXML(store);
		
	}

	public static DesignTemplateStore fromXML(String xml) {
	
		XStream xstream = new XStream(new Dom4JDriver());
		// Reading accepts only types from the models package; XStream rejects any other type named
		// in the XML.
		xstream.allowTypesByWildcard(new String[] { "de.taldanix.eclipse.wgadesigner.models.*" });
		return (DesignTemplateStore) xstream.fromXML(xml);
		
	}
	
}
