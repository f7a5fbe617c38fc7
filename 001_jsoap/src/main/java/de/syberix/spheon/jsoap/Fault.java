package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.util.Util;

/**
 * Create Faults or analyze received ones. 
 */
public class Fault extends Entry {

    /*************************************************************************************************************************************
     * Constructors
     ************************************************************************************************************************************/

    /**
     * Generates a new Fault Object and sets it as the Fault of the Body.
     * 
     * @param body
     *            Body for this Fault. May be <code>null</code>
     */
    public Fault(Body body) {
        // The name passed here is not what gets written, because getName builds it from the
        // current envelope prefix.
        super(null, "SOAP-ENV:Fault");
        // With a null body the Fault stays detached until it is set on a Body.
        if (body != null) body.setFault(this);
    }

    /**
     * Generates a new Fault Object and sets it as the Fault of the Body. The following child entries will be generated in the
     * <Fault> element:
     * <ul>
     * <li><code><faultcode></code></li>
     * <li><code><faultstring></code></li>
     * <li><code><faultactor></code></li>
     * <li><code><detail></code> with child <code><description></code></li>
     * </ul>
     * 
     * @param body
     *            Body for this Fault. May be <code>null</code>
     * @param fc
     *            Value of <code><faultcode></code>
     * @param fs
     *            Value of <code><faultstring></code>
     * @param fa
     *            Value of <code><faultactor></code>
     * @param ds
     *            Value of the <code><description></code> child in the <code><detail></code> element
     */
    public Fault(Body body, String fc, String fs, String fa, String ds) {
        this(body, fc, fs, fa, (Entry[]) null);
        if (ds != null) {
           new Entry(this,"detail");
           new Entry(getDetailEntry(), "description",null,ds);
        }
    }
    
    /**
     * Generates a new Fault Object and sets it as the Fault of the Body. The following child entries will be generated in the
     * <Fault> element:
     * <ul>
     * <li><code><faultcode></code></li>
     * <li><code><faultstring></code></li>
     * <li><code><faultactor></code></li>
     * <li><code><detail></code> with children <code>details</code></li>
     * </ul>
     * 
     * @param body Body for this Fault. May be <code>null</code>
     * @param fc Value of <code><faultcode></code>
     * @param fs Value of <code><faultstring></code>
     * @param fa Value of <code><faultactor></code>
     * @param details list of children for the <code><detail></code> element
     */ 
    public Fault(Body body, String fc, String fs, String fa, Entry[] details) {
        this(body);
        // The children are created in the fixed order faultcode, faultstring, faultactor, then
        // detail.
        new Entry(this, "faultcode", null, fc);
        new Entry(this, "faultstring", null, fs);
        new Entry(this, "faultactor", null, fa);
        if (details != null) {
            Entry detail = new Entry(this,"detail");
            for (int i = 0; i <details.length;i++){
                detail.addChild(details[i]);
            }
        }

    }

    @Override
    public String getName() {
        return getSoapEnvNSPrefix() + "Fault";
    }

    /**
     * The parent of entry must be a Body or null, otherwise the cast throws ClassCastException.
     * The new Fault takes over the children, attributes and namespaces of entry.
     */
    public static Fault convert(Entry entry) {
        Fault fault = new Fault((Body) entry.getParent());
        fault.setChildren(entry.getChildren());
        fault.setAttributes(entry.getAttributes());
        fault.setEntryNamespaces(entry.getEntryNamespaces());
        fault.noValue();

        return fault;
    }

    /**
     * A missing child or a null value both give "", so the getters never return null.
     */
    private String getEntryValue(String childName) {
        Entry child = getChild(childName);
        if ((child == null) || (child.getValue() == null)) return "";
        return child.getValue();

    }

    public String getFaultcode() {
        return getEntryValue("faultcode");
    }
    private String getFaultcodePrefix() {
        String fc = getEntryValue("faultcode");
        // An empty faultcode defaults to prefix "env" and local name "Server".
        if (fc.equals("")) return "env";
        return Util.getPrefix(fc);   
    }
    private String getFaultcodeLocal() {
        String fc = getEntryValue("faultcode");
        if (fc.equals("")) return "Server";
        return Util.getLocal(fc);   
    }

    public String getFaultstring() {
        return getEntryValue("faultstring");
    }

    public String getFaultactor() {
        return getEntryValue("faultactor");
    }

    /**
     * Gets the child entry of the <code><detail></code> element
     * 
     * @return  Child entry of the <code><detail></code> element. Implemented as a rappresentation of the <code><detail></code> element.
     *  Contains all children of the <code><detail></code> element as children of itself.
     *  
     */
    public Entry getDetailEntry() {
        return getChild("detail");
    }

    /**
     * Gets the entry of the <code><faultcode></code> element.
     * 
     * @return entry of the <code><faultcode></code> element
     */
    public Entry getFaultcodeEntry() {
        return getChild("faultcode");
    }

    /**
     * Gets the entry of the <code><faultstring></code> element.
     * 
     * @return entry of the <code><faultstring></code> element
     */
    public Entry getFaultstringEntry() {
        return getChild("faultstring");
    }

    /**
     * Gets the entry of the <code><faultactor></code> element.
     * 
     * @return entry of the <code><faultactor></code> element
     */
    public Entry getFaultactorEntry() {
        return getChild("faultactor");
    }

    public String toString() {
        return toStringBuffer(null).toString();
    }

    
    StringBuffer toStringBuffer(StringBuffer sb) {
        if (sb == null) sb = new StringBuffer();

        // Only an "rpc" prefix is kept (trimmed, any case). Example: "rpc:BadArguments" stays as
        // written, while "foo:Client" is written as "SOAP-ENV:Client".
        boolean rpcfault=getFaultcodePrefix().trim().equalsIgnoreCase("rpc"); 
        
        // Runs before attrToString so the rpc namespace declaration appears in the Fault start
        // tag.
        if (rpcfault)
            addNamespace("rpc","http://www.w3.org/2001/12/soap-rpc");
        
        sb.append("<" + getName() + attrToString() + ">");

        if (rpcfault){
        sb.append("<faultcode>" +  Util.normalize( "rpc:" + getFaultcodeLocal()) +"</faultcode>");
        } else {
        sb.append("<faultcode>" +  Util.normalize( getSoapEnvNSPrefix()+ getFaultcodeLocal()) +"</faultcode>");                    
        }
        // These fields are written from their text values; only detail is written as a full entry
        // tree.
        sb.append("<faultstring>" + Util.normalize(getFaultstring()) + "</faultstring>");
        sb.append("<faultactor>" + Util.normalize(getFaultactor()) + "</faultactor>");

        Entry detail = getDetailEntry();

        if (detail != null) {
            detail.toStringBuffer(sb);
        }
        sb.append("</" + getName() + ">");
        return sb;
    }
}
