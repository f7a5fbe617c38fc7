/*
 * Holds one named SOAP value with its Java type, array information and null flag. It is built
 * either directly from a Java value or by decoding a parsed Entry. Decoding picks an encoding
 * class name, from a given Java type or from the element's arrayType or type attribute, and asks
 * the SoapConfig for an instance of it to produce the value. Id and href attributes are resolved
 * through a shared idMap keyed "#id", so a multi-referenced element decodes once. The finished
 * flag lets a reference that reaches a parameter still being decoded be reported as a
 * RingException.
 */
package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.transport.AttachmentDecoding;
import de.syberix.spheon.jsoap.util.Util;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;

public class Parameter {
  private SoapConfig sc;
  
  private Entry entry;
  
  private String name;
  
  private Class type;
  
  private Object value;
  
  private Class arrayType;
  
  private String encClassName;
  
  /**
   * False only while the decoding constructor is still working; its normal exits all set it true.
   */
  private boolean finished;
  
  private boolean isArray = false;
  
  private boolean isNull = false;
  
  private boolean noType = false;
  
  public Parameter(SoapConfig sc) throws SoapException {
    this.sc = sc;
    this.entry = null;
    this.name = "";
    this.type = null;
    this.value = null;
    this.arrayType = null;
    this.finished = true;
  }
  
  /**
   * Wraps a Java value for encoding; arrayType is the declared type itself, and type must be
   * non-null because isArray is read from it.
   */
  public Parameter(SoapConfig sc, String name, Object value, Class type) throws SoapException {
    this.sc = sc;
    this.entry = null;
    this.name = name;
    this.type = type;
    this.value = value;
    this.arrayType = type;
    this.isArray = type.isArray();
    this.isNull = (this.value == null);
    this.noType = false;
    this.finished = true;
  }
  
  /**
   * javaType, when given, forces the Java type; otherwise the element's type attributes decide,
   * with arrayTypeStr as the fallback type string. idMap and edgeVec are handed on unchanged to
   * nested decoding and to the encodings.
   */
  public Parameter(SoapConfig sc, Entry entry, Class javaType, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException, RingException {
    this.sc = sc;
    this.finished = false;
    if (entry == null)
      throw new SoapException("Missing parameter.", new Fault(null, "env:Client", "Missing parameter.", sc.getActor(), "Missing parameter.")); 
    // Registered before any decoding, so an href met inside this element's own content finds this
    // unfinished object instead of decoding it again.
    String id = entry.getAttribute("id");
    if (id != null)
      idMap.put("#" + id, this); 
    String href;
    // A referencing element has no content of its own: the target comes from idMap if already
    // decoded, otherwise it is located with getHref, given this element's namespace declarations
    // and decoded recursively with the same arguments.
    if ((href = entry.getAttribute("href")) != null) {
      Parameter hp = (Parameter)idMap.get(href);
      if (hp == null) {
        Entry hentry = entry.getHref(href);
        if (hentry == null)
          throw new SoapException("Parameter '" + entry.getName() + "': id '" + href + "' not found.", new Fault(null, "Client", "Parameter '" + entry.getName() + "': id '" + href + "' not found.", sc
                .getActor(), "Parameter '" + entry.getName() + "': id '" + href + "' not found.")); 
        hentry.addNamespace(entry.getNamespaces());
        hp = new Parameter(sc, hentry, javaType, idMap, edgeVec, arrayTypeStr);
      } 
      // Only the name comes from the referencing element. If the target is still unfinished, the
      // reference closes a cycle and a RingException is thrown after copying.
      copy(entry.getName(), hp, javaType);
      if (!hp.finished())
        throw new RingException(hp, entry.getName()); 
      this.finished = true;
      return;
    } 
    this.name = entry.getLocal();
    // Either a null or a nil attribute marks the value as null, whatever the content.
    this.isNull = (entry.getFullAttribute("null") != null || entry.getFullAttribute("nil") != null);
    if (javaType != null) {
      this.encClassName = withJavaType(entry, javaType);
    } else {
      this.encClassName = withSoapType(entry, arrayTypeStr);
    } 
    // Untyped content was already stored as a string by withSoapType, so no encoding is looked up
    // and encClassName stays null.
    if (this.noType) {
      this.finished = true;
      return;
    } 
    try {
      AbstractEncoding enc = sc.getEncInstance(this.encClassName);
      if (javaType == null)
        this.type = enc.getType(); 
      if (javaType != null && javaType != enc.getType()) {
        // A Java array type decoded by a SoapArray encoding is converted with toArray, using the
        // base type of javaType as arrayType; a null element gives a null value without calling
        // the encoding.
        if (SoapArray.class.equals(enc.getType())) {
          if (this.isNull) {
            this.value = null;
            this.finished = true;
            return;
          } 
          this.type = javaType;
          this.arrayType = Util.baseType(sc, javaType);
          this.value = ((SoapArray)enc.getValue(sc, this, entry, idMap, edgeVec, arrayTypeStr)).toArray();
          this.finished = true;
          return;
        } 
      } 
      if (this.isNull) {
        this.value = enc.getNullValue(sc, this, entry, idMap, edgeVec, arrayTypeStr);
      } else {
        this.value = enc.getValue(sc, this, entry, idMap, edgeVec, arrayTypeStr);
      } 
      this.finished = true;
    } catch (SoapException se) {
      throw se;
    } catch (Exception e) {
      throw new SoapException("Parameter '" + entry.getName() + "': could not get encoding-class instance. ", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not get encoding-class instance.", sc
          .getActor(), "Parameter '" + entry.getName() + "': could not get encoding-class instance."));
    } 
  }
  
  /**
   * byte[] and Byte[] leave isArray unset, so they are not flagged as arrays; every other type
   * sets it from the class.
   */
  private String withJavaType(Entry entry, Class javaType) throws SoapException {
    if (javaType != byte[].class) {
      if (javaType != Byte[].class)
        this.isArray = javaType.isArray(); 
    } 
    this.noType = false;
    this.type = javaType;
    this.arrayType = javaType;
    return this.sc.getEncClass(this.sc.searchEncClassNS(javaType), javaType);
  }
  
  /**
   * The arrayType attribute wins and marks an array, then the type attribute, then arrayTypeStr.
   * Returns the encoding class name, or null for untyped content.
   */
  private String withSoapType(Entry entry, String arrayTypeStr) throws SoapException {
    String fullAttr = entry.getFullAttribute("arrayType");
    if (fullAttr == null) {
      fullAttr = entry.getFullAttribute("type");
    } else {
      this.isArray = true;
    } 
    this.noType = (fullAttr == null && arrayTypeStr == null);
    if (this.noType) {
      // untyped element: its content is taken as a string
      this.type = String.class;
      if (this.isNull) {
        this.value = null;
        return null;
      } 
      // The element's text followed by the string form of each child in order; with neither, the
      // value is the empty string.
      String str = "";
      if (entry.hasValue)
        str += entry.getValue(); 
      List ec;
      if ((ec = entry.getChildren()) != null) {
        int n = ec.size();
        for (int i = 0; i < n; i++)
          str += ((Entry)ec.get(i)).toString(); 
      } 
      this.value = str;
      return null;
    } 
    String typeStr = "";
    if (fullAttr == null) {
      typeStr = arrayTypeStr;
    } else {
      // The attribute's prefix must map to a declared namespace that the config supports or that
      // is the SOAP encoding namespace.
      String namespace = (String)entry.getNamespaces().get(Util.getPrefix(fullAttr));
      if (namespace != null) {
        if (!this.sc.isSupported(namespace) && !namespace.equals("http://schemas.xmlsoap.org/soap/encoding/"))
          throw new SoapException("Parameter '" + entry.getName() + "': namespace '" + namespace + "' not supported.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': namespace '" + namespace + "' not supported.", this.sc
                
                .getActor(), "Parameter '" + entry.getName() + "': namespace '" + namespace + "' not supported.")); 
      } else {
        throw new SoapException("Parameter '" + entry.getName() + "': could not find namespace.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find namespace.", this.sc
              .getActor(), "Parameter '" + entry.getName() + "': could not find namespace."));
      } 
      typeStr = entry.getAttribute(fullAttr);
    } 
    if (typeStr == null || typeStr.equals(""))
      throw new SoapException("Parameter '" + entry.getName() + "': could not find type.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find type.", this.sc
            .getActor(), "Parameter '" + entry.getName() + "': could not find type.")); 
    // For a type string such as "xsd:int[3]", the base "xsd:int" before the first bracket is
    // resolved to its encoding. arrayType becomes the class of an array of that encoding's type
    // with Util.arrayDepth(typeStr) dimensions. A string without "[" fails in substring and is
    // reported as a missing base-type encoding.
    if (this.isArray)
      try {
        String arrayBaseStr = typeStr.substring(0, typeStr.indexOf("["));
        AbstractEncoding aenc = this.sc.getEncInstance(this.sc.getEncClass((String)entry.getNamespaces().get(Util.getPrefix(arrayBaseStr)), Util.getLocal(arrayBaseStr)));
        this.arrayType = Array.newInstance(aenc.getType(), new int[Util.arrayDepth(typeStr)]).getClass();
      } catch (Exception e) {
        throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class for base type. ", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class for base type.", this.sc
              .getActor(), "Parameter '" + entry.getName() + "': could not find encoding-class for base type."));
      }  
    String typeNamespace = (String)entry.getNamespaces().get(Util.getPrefix(typeStr));
    return this.sc.getEncClass(typeNamespace, Util.getLocal(typeStr));
  }
  
  /**
   * When a non-Attachment Java type was requested but the target decoded to an Attachment, the
   * decoder registered for its content type produces the value and type; arrayType is left
   * untouched in that case.
   */
  private void copy(String name, Parameter source, Class javaType) {
    this.name = name;
    if (javaType != null) {
      if (!javaType.equals(Attachment.class)) {
        if (source.getType().equals(Attachment.class)) {
          Attachment att = (Attachment)source.getValue();
          AttachmentDecoding attDec = this.sc.getAttachmentDecoding(att.getContentType());
          this.value = attDec.decode(att);
          this.type = attDec.getType();
          this.isArray = false;
          this.isNull = false;
          this.noType = false;
          return;
        } 
      } 
    } 
    this.type = source.getType();
    this.value = source.getValue();
    this.isArray = source.isArray();
    // Recomputed from the copied value rather than taken from the source's flag.
    this.isNull = (source.getValue() == null);
    this.noType = source.noType();
    this.arrayType = source.getArrayType();
  }
  
  public String getName() {
    return this.name;
  }
  
  public Class getType() {
    return this.type;
  }
  
  public Object getValue() {
    return this.value;
  }
  
  public boolean isNull() {
    return this.isNull;
  }
  
  public boolean isArray() {
    return this.isArray;
  }
  
  public Class getArrayType() {
    return this.arrayType;
  }
  
  public boolean noType() {
    return this.noType;
  }
  
  public boolean finished() {
    return this.finished;
  }
  
  public String getEncClassName() {
    return this.encClassName;
  }
}
