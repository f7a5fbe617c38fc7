/*
 * Models one XML element as a tree node with a name, an attribute map, its own namespace
 * declarations, and either a text value or a list of child entries, tracked by hasValue. Passing a
 * parent to a constructor appends the new entry through addChild, which switches the parent into
 * child mode. Namespace lookup merges the maps of all ancestors, with nearer declarations
 * overriding farther ones. Lookups such as getEnvelope and getHref climb the parent chain, and
 * toStringBuffer writes the subtree recursively as markup.
 */
package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An <b>Entry</b> holds generic SOAP entries (Elements)
 * @see de.syberix.spheon.jsoap.Envelope
 * @see de.syberix.spheon.jsoap.Header
 * @see de.syberix.spheon.jsoap.Body
 */
public class Entry {
	private Entry parent;
	private String name;
	private HashMap attr;
	private HashMap namespaces = new HashMap();
	/**
	 * True means the entry is written as text (value); false means it is written as children.
	 * setValue, addChild and setChildren switch between the two modes.
	 */
	protected boolean hasValue;
	private String value;
	private List children;

	public Entry(Entry parent, String name) {
		this(parent, name, null);
	}
	public Entry(Entry parent, String name, HashMap attr) {
		this(parent, name, attr, "");
	}

	/**
	 * New entries start in value mode with an empty value, so a childless entry prints as a
	 * self-closing tag until a value or child is added.
	 */
	public Entry(Entry parent, String name, HashMap attr, String value) {
		this.parent = parent;
		this.name = name;
		this.attr = attr;
		this.value = value;
		this.hasValue = true; 
		if (parent != null) parent.addChild(this);
	}

	/**
	 * Creates a sibling-like clone under newParent. It carries over the namespaces declared from
	 * this entry up to, but not including, the body's root child, plus any type and arrayType
	 * attributes under their prefixed keys. The new entry shares this entry's children list rather
	 * than copying it.
	 */
	protected Entry copy(Entry newParent, String name) {
		Entry result = new Entry(newParent, name);
		Entry tmp;
		Entry oper = getEnvelope().getBody().getRootChild();
		for (tmp = this; tmp != null && tmp != oper; tmp = tmp.getParent()) {
			result.setEntryNamespaces(tmp.getEntryNamespaces());
		}
		String type     = getFullAttribute("type");
		if (type != null) result.setAttribute(type, getAttribute(type));
		String arrayType = getFullAttribute("arrayType");
		if (arrayType != null) result.setAttribute(arrayType, getAttribute(arrayType));
		result.setChildren(children);
		if (hasValue()) result.setValue(value);
		else result.noValue();
		return result;
	}

	/**
	 * Resets the entry to an empty node. It drops the value and children, the type and arrayType
	 * attributes, and every own namespace together with its xmlns attribute.
	 */
	protected void clear() {
		noValue();
		children = null;
		String type     = getFullAttribute("type");
		if (type != null) removeAttribute(type);
		String arrayType = getFullAttribute("arrayType");
		if (arrayType != null) removeAttribute(arrayType);
		Map.Entry e;
		// iterate over a copy, removeNamespace changes the map
		Iterator iter = new HashMap(namespaces).entrySet().iterator();
		while (iter.hasNext()) {
			e = (Map.Entry) iter.next();
			removeNamespace((String) e.getKey());
		}
	}

	public Entry getParent() {
		return parent;
	}
	protected void setParent(Entry parent) {
		this.parent = parent;
	}
	/**
	 * Delegates upward; a parentless entry must override this, otherwise parent is null and the
	 * call throws NullPointerException.
	 */
	public Envelope getEnvelope() {
		return parent.getEnvelope();
	}
	public String getSoapEnvNS() {
		Envelope env = getEnvelope();
		if (env == null) return "SOAP-ENV";
		return env.getSoapEnvNS();
	}
	public String getSoapEnvNSPrefix() {
		Envelope env = getEnvelope();
		if (env == null) return "SOAP-ENV:";
		return env.getSoapEnvNSPrefix();
	}
	public String getName() {
		return name;
	}
	public String getPrefix() {
		return Util.getPrefix(getName());
	}
	public String getLocal() {
		return Util.getLocal(getName());
	}
	
	public boolean hasRoot() {
		if (getFullAttribute("root") != null) return true;
		return false;
	}
	
	/**
	 * Looks for any attribute whose local part is root, such as SOAP-ENV:root, and evaluates its
	 * value with Util.boolStr. Without such an attribute it returns defaultValue.
	 */
	public boolean isRoot(boolean defaultValue) {
		String tmp = getFullAttribute("root");
		if (tmp != null) return Util.boolStr(getAttribute(tmp));
		return defaultValue;
	}

	/**
	 * The id is returned with a leading "#" so it can be compared directly with href values; for
	 * example id="r1" yields "#r1".
	 */
	public String getId() {
		if (attr == null || attr.get("id") == null) return null;
		return "#"+(String) attr.get("id");
	}
	
	public boolean isId() {
		if (getId() != null) return true;
		return false;
	}
	
	/**
	 * get href
	 * @param name name of the href variable
	 * @return null if not found
	 */
	// Searches the entry with the href id, starting at the topmost parent
	public Entry getHref(String name) {
		if (name == null) return null;
		if (parent != null) return parent.getHref(name);
		return getHrefEntry(name);
	}
	
	/**
	 * Checks this entry first, then its direct children, then each child's subtree depth-first,
	 * and returns the first match.
	 */
	public Entry getHrefEntry(String name) {
		if (name == null) return null;
		if (name.equals(getId())) return this;
		if (children != null) {
			Entry tmp;
			int n, i;
			n = children.size();
			for (i = 0; i < n; i++) { // schneller
				tmp = (Entry) children.get(i);
				if (name.equals(tmp.getId())) return tmp;
			}
			for (i = 0; i < n; i++) { // gruendlicher
				tmp = (Entry) children.get(i);
				tmp = tmp.getHrefEntry(name);
				if (tmp != null) return tmp;
			}
			return null;
		}
		return null;
	}

	public boolean hasValue() {
		return hasValue;
	}

	public void setValue(String val) {
		value = val;
		hasValue = true;
		children = null;
	}
	public String getValue() {
		if (hasValue) return value;
		else return null;
	}
	
	public void noValue() {
		hasValue = false; 
	}
	
	public HashMap getAttributes() {
		return attr;
	}
	public String getAttribute(String key) {
		if (attr != null) return (String) attr.get(key);
		else return null;
	}
	
	/**
	 * Finds the attribute key whose part after the first colon equals key, and returns the full
	 * key. For example, "type" matches "xsi:type" and yields "xsi:type". An unprefixed "type" also
	 * matches. When several keys match, HashMap order decides which one is returned.
	 */
	public String getFullAttribute(String key) {
		if (attr == null) return null;
		String tmp;
		int x;
		Map.Entry e;
		Iterator iter = attr.entrySet().iterator();
		while (iter.hasNext()) {
			e = (Map.Entry) iter.next();
			tmp = (String) e.getKey();
			if ((x=tmp.indexOf(":")) > -1) tmp = tmp.substring(x+1);
			if (tmp.equals(key)) return (String)e.getKey();
		}
		return null;	
	}
		
	public void setAttributes(HashMap attributes) {
		attr = attributes;
	}
	public void setAttribute(String key, String value) {
		if (attr == null) attr = new HashMap();
		attr.put(key, value);
	}
	
	/**
	 * Requires attr to be non-null.
	 */
	public void removeAttribute(String attrkey) {
		attr.remove(attrkey);
	}
	
	public boolean mustUnderstand() {
		String tmp = getAttribute("mustUnderstand");
		// Falls back to a prefixed key such as SOAP-ENV:mustUnderstand when the plain key is
		// absent.
		if (tmp == null) tmp = getAttribute(getFullAttribute("mustUnderstand"));
		return Util.boolStr(tmp);
	}

	/**
	 * Pre-order search that returns the first entry in this subtree, itself included, that is
	 * marked mustUnderstand.
	 */
	public Entry mustUnderstandChild() {
		if (mustUnderstand()) return this;
		if (children == null) return null;
		Entry tmp;
		int n = children.size();
		for (int i = 0; i < n; i++) {
			tmp = ((Entry) children.get(i)).mustUnderstandChild();
			if (tmp != null) return tmp;
		}
		return null;
	}
	
	/**
	 * Builds a fresh map from the root downward, so a prefix declared nearer to this entry
	 * replaces the same prefix declared by an ancestor.
	 */
	public HashMap getNamespaces() {
		HashMap result = new HashMap();
		if(parent != null) result.putAll(parent.getNamespaces());
		result.putAll(namespaces);
		return result;
	}

	public String getNamespace(String prefix) {
		return (String) getNamespaces().get(prefix);
	}

	/**
	 * Returns the first in-scope prefix bound to ns, in HashMap order; ns must be non-null.
	 */
	public String getNamespacePrefix(String ns) {
		String result = null;
		HashMap allNamespaces = getNamespaces();
		if (allNamespaces == null) return null;
		Map.Entry e;
		Iterator iter = allNamespaces.entrySet().iterator();
		while (iter.hasNext()) { // Searching the right prefix to the namespace.
			e = (Map.Entry) iter.next();
			if (ns.equals((String) e.getValue())) {
				result = (String) e.getKey();
				break;
			}
		}
		return result;	
	}
	
	public void setEntryNamespaces(HashMap namespaces) {
		Map.Entry e;
		Iterator iter = namespaces.entrySet().iterator();
		while (iter.hasNext()) {
			e = (Map.Entry) iter.next();
			addNamespace((String) e.getKey(), (String) e.getValue());
		}
	}
	public HashMap getEntryNamespaces() {
		return namespaces;
	}
	/**
	 * Every declaration is mirrored as an attribute, so it appears in the output: the empty prefix
	 * becomes xmlns, any other prefix p becomes xmlns:p.
	 */
	public void addNamespace(String ns, String value) {
		namespaces.put(ns, value);
		if (ns.equals("")) setAttribute("xmlns", value);
		else setAttribute("xmlns:"+ns, value);
	}
	/**
	 * Adds only prefixes not already resolvable from this entry or its ancestors, so existing
	 * bindings in scope are kept.
	 */
	public void addNamespace(HashMap nss) {
		if (nss == null) return;
		Map.Entry e;
		Iterator iter = nss.entrySet().iterator();
		while (iter.hasNext()) {
			e = (Map.Entry) iter.next();
			if (getNamespace((String) e.getKey()) == null)
				addNamespace((String) e.getKey(), (String) e.getValue());
		}
	}
	
	public void removeNamespace(String prefix) {
		namespaces.remove(prefix);
		if (prefix.equals("")) attr.remove("xmlns");
		else attr.remove("xmlns:"+prefix);
	}
	

	/**
	 * Switches the entry to child mode and re-parents entry; the child is not removed from any
	 * previous parent's list.
	 */
	public void addChild(Entry entry) {
		if (entry == null) return;
		hasValue = false;
		if(children == null) children = new ArrayList();
		children.add(entry);
		entry.setParent(this);
	}
	
	/**
	 * Stores the list by reference; null removes all children.
	 */
	public void setChildren(List cv) {
		hasValue = false;
		children = cv;
	}

	// Sucht das erste Unterelement
	public Entry getFirstChild() {
		if (children == null) return null;
		else if (children.size() < 1) return null;
		return (Entry) children.get(0);
	} 

	// Sucht nach dem Hauptelement
	public Entry getRootChild() {
		if (children == null) return null;
		Entry tmp;
		int n = children.size();
		for (int i = 0; i < n; i++) {
			tmp = (Entry) children.get(i);
			if (tmp.isRoot((i==0))) return tmp;
		}
		return null;
	} 
	
	/**
	 * Matches the exact qualified name and returns nothing while the entry is in value mode.
	 */
	public Entry getChild(String cname) {
		if (hasValue) return null;
		if (children == null) return null;
		Entry tmp;
		int n = children.size();
		for (int i = 0; i < n; i++) { 
			tmp = (Entry) children.get(i);
			if (tmp.getName().equals(cname)) return tmp;
		}
		return null;
	}
	
	public List getChildren() {
		return children; 
	}
	
	/**
	 * Only an entry called with test true checks that its own prefix is declared in scope;
	 * descendants are visited with false.
	 */
	public boolean check(boolean test) {
		if (test) {
			if (getNamespace(getPrefix()) == null) return false;
		}
		if (children != null) {
			Entry tmp;
			int n = children.size();
			for (int i = 0; i < n; i++) { 
				tmp =  (Entry) children.get(i);
				if (!tmp.check(false)) return false;
			}
		}
		return true;
	}

	public String attrToString() {
		String result = "";
		if (attr != null) {
			Map.Entry e;
			Iterator iter = attr.entrySet().iterator();
			while (iter.hasNext()) {
				e = (Map.Entry) iter.next();
				result = result+" "+Util.normalize((String) e.getKey())+"=\""+
								Util.normalize((String) e.getValue())+'"';
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Returns the SOAP Envelope as String
	 * @return Envelope SOAP as String
	 */
	public String toString() {
		return toStringBuffer(null).toString();
	}

	/**
	 * In value mode, a null or empty value produces "<name .../>". Otherwise the value, passed
	 * through Util.normalize, is wrapped in start and end tags. In child mode, an empty or null
	 * list also self-closes; otherwise each child appends itself to the same buffer.
	 */
	StringBuffer toStringBuffer(StringBuffer sb) {
		if (sb == null) sb = new StringBuffer();
		sb.append("<"+getName()+attrToString());
		if (hasValue) {
			if (value == null || value.equals("")) sb.append("/>");
			else sb.append (">"+Util.normalize(value)+"</"+getName()+">");
		} else {
			if (children == null || children.size() == 0) sb.append("/>");
			else {
				sb.append(">");
				int n = children.size();
				for (int i = 0; i < n; i++) ((Entry) children.get(i)).toStringBuffer(sb);
				sb.append ("</"+getName()+">");
			}
		}
		return sb;
	}

}
