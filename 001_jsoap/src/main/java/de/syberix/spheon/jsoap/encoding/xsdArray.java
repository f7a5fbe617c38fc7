/*
 * Converts between SOAP-encoded arrays and Java arrays or SoapArray objects in both directions. On
 * decoding, getValue reads the SOAP-ENC arrayType, offset and position attributes into bounds and
 * depth, resolves an element encoding through the SoapConfig, and fills a SparseArray or
 * OffsetArray with decoded children; getNullValue builds an empty SoapArray from the arrayType
 * alone. On encoding, getEntry stores the config, object map and namespace prefixes in fields,
 * then writeArray or writeSoapArray call setEntryType, which writes the arrayType attribute and
 * sets encNSStr, before they emit one "item" child per element. Byte arrays are handed to the
 * base64 and hex encodings instead.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.Fault;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapArray;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.util.ObjectMap;
import de.syberix.spheon.jsoap.util.OffsetArray;
import de.syberix.spheon.jsoap.util.SparseArray;
import de.syberix.spheon.jsoap.util.Util;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * handles Java arrays and SoapArray objects; byte arrays are passed on
 * to the base64 and hex encodings.
 */
public class xsdArray extends AbstractEncoding {

    public Class getType() {
        return SoapArray.class;
    }

    public String getSoapType() {
        return "anyType";
    }

    /**
     * Returns a fixed complexType restricting SOAP-ENC:Array to anyType elements, with every line
     * prefixed by ps for indentation.
     */
    public String getXSDdefArray(String ps, WSDL wsdl) {
        String result = "";


        result += ps + "<complexType name=\"ArrayOfanyType\">\n";
        result += ps + "\t<complexContent>\n";
        result += ps + "\t\t<restriction base=\"SOAP-ENC:Array\">\n";
        result += ps + "\t\t\t<attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"anyType[]\"/>\n";
        result += ps + "\t\t</restriction>\n";
        result += ps + "\t</complexContent>\n";
        result += ps + "</complexType>\n";

        return result;

    }

    /**
     * Same schema shape as the generic variant, but named after aname and with depth pairs of
     * brackets after baseType; for example baseType "xsd:int" with depth 2 gives arrayType
     * "xsd:int[][]".
     */
    public String getXSDdefArray(String ps, WSDL wsdl, String aname, String baseType, int depth) {
        String result = "";

        result += ps + "<complexType name=\"" + Util.normalize(aname) + "\">\n";
        result += ps + "\t<complexContent>\n";
        result += ps + "\t\t<restriction base=\"SOAP-ENC:Array\">\n";
        result += ps + "\t\t\t<attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"" + baseType;
        for (int i = 0; i < depth; i++)
            result += "[]";
        result += "\"/>\n";
        result += ps + "\t\t</restriction>\n";
        result += ps + "\t</complexContent>\n";
        result += ps + "</complexType>\n";

        return result;

    }

    public Object getValue(SoapConfig sc, Parameter pparam, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {

        int dim[] = null;

        int[] upper = null;
        int[] lower = null;

        // arrayType comes from whichever namespace prefix the entry declares, so the full
        // attribute name is looked up first.
        String fullAttr = entry.getFullAttribute("arrayType");
        String typeStr = entry.getAttribute(fullAttr);

        int arraybrkstart = 0;
        int arraybrkend = 0;

        if (typeStr != null) {

            arraybrkstart = typeStr.lastIndexOf("[");
            arraybrkend = typeStr.lastIndexOf("]");

            // A present arrayType must carry a bracket group such as "[3]"; without one the array
            // size cannot be read and decoding fails.
            if (arraybrkstart < 0 || arraybrkend < 0)
                throw new SoapException("Parameter '" + entry.getName() + "': could not find array bounds.",
                        new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find array bounds.", sc.getActor(), "Parameter '" + entry.getName() + "': could not find array bounds."));

        }


        List children = entry.getChildren();


        try {

            // empty bounds fall back to the number of children
            if (arraybrkstart + 1 >= arraybrkend)
                throw new IndexOutOfBoundsException();

            // Only the last bracket group holds sizes; for "xsd:int[2,3]" the tokens are "2" and
            // "3", so dim becomes {2,3}.
            StringTokenizer st = new StringTokenizer(typeStr.substring(arraybrkstart + 1, arraybrkend).trim(), ",");

            dim = new int[st.countTokens()];
            for (int i = 0; i < dim.length; i++)
                dim[i] = Integer.parseInt(st.nextToken());

        } catch (Exception e) {

            // A missing, empty or non-numeric size yields a one-dimensional array as long as the
            // number of children, or 0 when there are none.
            dim = new int[1];

            if (children != null)
                dim[0] = children.size();
            else
                dim[0] = 0;

        }


        if (typeStr == null) {

            // Without arrayType the elements are taken as strings in the schema namespace prefix
            // found by the config, falling back to "xsi", and the colon is left out when the
            // prefix is empty.
            typeStr = sc.getSchema(entry.getNamespaces());

            if (typeStr == null) typeStr = "xsi";
            if (typeStr.length() > 0) typeStr += ":";

            typeStr += "string";
        } else {

            // Drops the size group so that only the element type, possibly with inner "[]" groups,
            // remains.
            typeStr = typeStr.substring(0, arraybrkstart);

        }



        // Upper bounds are inclusive, so dim {2,3} becomes upper {1,2}.
        upper = new int[dim.length];
        for (int i = 0; i < dim.length; i++)
            upper[i] = dim[i] - 1;


        String offsetAttr = entry.getFullAttribute("offset");

        // Without an offset attribute every dimension starts at 0.
        if (offsetAttr == null) {
            lower = new int[dim.length];
            for (int i = 0; i < lower.length; i++)
                lower[i] = 0;

        } else {

            String offsetValue = entry.getAttribute(offsetAttr);

            try {

                // An offset such as "[1]" is parsed like the sizes and must name exactly one start
                // index per dimension.
                StringTokenizer st = new StringTokenizer(offsetValue.substring(offsetValue.indexOf("[") + 1, offsetValue.indexOf("]")), ",");

                lower = new int[st.countTokens()];
                for (int i = 0; i < lower.length; i++)
                    lower[i] = Integer.parseInt(st.nextToken());


                if (dim.length != lower.length)
                    throw new SoapException("Parameter '" + entry.getName() + "': offset does not match dimensions.",
                            new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': offset does not match dimensions.", sc.getActor(), "Parameter '" + entry.getName() + "': offset does not match dimensions."));


            } catch (SoapException se) {
                // The dimension-mismatch error passes through; other offset parse errors are
                // ignored by the next catch.
                throw se;
            } catch (Exception e) {

                // offset not found


            }
        }


        // Each remaining "[" marks one more level of nesting; "xsd:int[][3]" leaves "xsd:int[]",
        // giving depth 2, after which the brackets are cut to leave "xsd:int".
        int depth = 1;
        int x = 0;

        if (typeStr != null) {

            while ((x = typeStr.indexOf("[", (x + 1))) > -1) {

                depth++;

            }

        }
        if (depth > 1)
            typeStr = typeStr.substring(0, typeStr.indexOf("["));


        // An anyType array takes its element type from the xsi type attribute of its first child,
        // so every element is decoded with that one type.
        if (Util.getLocal(typeStr).equals("anyType")) {

            Entry tmp = entry.getFirstChild();
            if (tmp != null)
                typeStr = tmp.getAttribute(tmp.getFullAttribute("type"));
        }


        Class arrayType = Object.class;


        SoapArray soapArray = null;
        AbstractEncoding enc = null;

        try {


            // The type's prefix is turned into a namespace URI via the entry's declarations, and
            // that URI plus the local name select the encoding class whose Java type becomes the
            // element type.
            String encClassStr = sc.getEncClass((String) entry.getNamespaces().get(Util.getPrefix(typeStr)), Util.getLocal(typeStr));

            enc = sc.getEncInstance(encClassStr);
            arrayType = enc.getType();


        } catch (SoapException se) {

            throw se;
        } catch (Exception e) {
            throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class. ",
                    new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", sc.getActor(), "Parameter '" + entry.getName() + "': could not find encoding-class."));
        }

        try {
            int n = 0;

            if (children != null) n = children.size();

            // Whether the array is sparse is decided by the first child only: positions are used
            // when it carries a position attribute or when there are no children.
            boolean hasPosition = true;
            Entry tmp = entry.getFirstChild();
            if (tmp != null) {
                if (tmp.getFullAttribute("position") == null)
                    hasPosition = false;
            }

            if (hasPosition) {
                // The SparseArray is sized by the inclusive upper bounds worked out above.
                SparseArray sa = new SparseArray(upper);

                for (int i = 0; i < n; i++) {

                    tmp = (Entry) children.get(i);
                    String posStr = tmp.getAttribute(tmp.getFullAttribute("position"));

                    // Children without a position attribute are skipped in sparse mode.
                    if (posStr != null) {


                        // A position such as "[1,2]" gives the index vector {1,2} at which the
                        // decoded value is stored.
                        StringTokenizer st = new StringTokenizer(posStr.substring(posStr.indexOf("[") + 1, posStr.indexOf("]")), ",");

                        int[] sdim = new int[st.countTokens()];
                        for (int j = 0; j < sdim.length; j++)
                            sdim[j] = Integer.parseInt(st.nextToken());

                        Parameter param;


                        // Flat arrays decode each child with the element type; nested arrays
                        // decode each child as a SoapArray of its own.
                        if (depth == 1)
                            param = new Parameter(sc, tmp, null, idMap, edgeVec, typeStr);
                        else
                            param = new Parameter(sc, tmp, SoapArray.class, idMap, edgeVec, null);

                        sa.set(sdim, param.getValue(), false);
                    }


                }

                if (depth == 1)
                    soapArray = new SoapArray(arrayType, sa);
                else
                    soapArray = new SoapArray(depth, arrayType, sa);

            } else {

                // Dense arrays keep children in document order and rely on lower and upper to map
                // that order onto indices.
                OffsetArray oa = new OffsetArray(lower, upper);

                Object[] avalues = new Object[n];

                for (int i = 0; i < n; i++) {

                    tmp = (Entry) children.get(i);

                    Parameter param;

                    if (depth == 1)
                        param = new Parameter(sc, tmp, null, idMap, edgeVec, typeStr);
                    else
                        param = new Parameter(sc, tmp, SoapArray.class, idMap, edgeVec, null);

                    avalues[i] = param.getValue();
                }

                oa.setInternalArray(avalues);

                if (depth == 1)
                    soapArray = new SoapArray(arrayType, oa);
                else
                    soapArray = new SoapArray(depth, arrayType, oa);
            }


        } catch (SoapException se) {

            // A nested failure gets a server Fault added before it is rethrown, so the error keeps
            // the text of the original cause.
            se.addFault(new Fault(null, "env:Server", se.getMessage(), sc.getActor(), se.getMessage()));
            throw se;

        } catch (Exception e) {
            throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class.",
                    new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", sc.getActor(), "Parameter '" + entry.getName() + "': could not find encoding-class."));
        }


        return soapArray;
    }

    /**
     * Builds an element-less SoapArray for a nil array, or returns null when no arrayType is
     * given.
     */
    public Object getNullValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {

        String fullAttr = entry.getFullAttribute("arrayType");
        String typeStr = entry.getAttribute(fullAttr);
        if (typeStr == null) return null;

        // Unlike getValue, counting starts at 0 and the search starts after index 0, so
        // "xsd:int[3]" gives depth 1 and "xsd:int[][3]" gives depth 2.
        int depth = 0;
        int x = 0;

        while ((x = typeStr.indexOf("[", (x + 1))) > -1) {

            depth++;

        }

        typeStr = typeStr.substring(0, typeStr.indexOf("["));


        Class arrayType = Object.class;


        SoapArray soapArray = null;
        AbstractEncoding enc = null;

        try {


            String encClassStr = sc.getEncClass((String) entry.getNamespaces().get(Util.getPrefix(typeStr)), Util.getLocal(typeStr));

            enc = sc.getEncInstance(encClassStr);
            arrayType = enc.getType();


        } catch (SoapException se) {

            throw se;
        } catch (Exception e) {
            throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class. ",
                    new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", sc.getActor(), "Parameter '" + entry.getName() + "': could not find encoding-class."));
        }

        // depth only chooses the SoapArray constructor; no sizes are kept for a null array.
        if (depth == 1)
            soapArray = new SoapArray(arrayType);
        else
            soapArray = new SoapArray(depth, arrayType);


        return soapArray;
    }


    /**
     * These fields carry state from getEntry into its helpers and are overwritten by each call;
     * encNSStr is set by setEntryType and read by the writers when they emit items.
     */
    private String encNSStr = "";
    private String encNSurn;
    private String encClassStr;
    private AbstractEncoding enc = null;

    private SoapConfig sc;
    private ObjectMap objMap;
    private String xsdNS;
    private String xsiNS;
    private String aryNS;

    /**
     * Fills in the header attributes first, then writes the elements from either a plain Java
     * array or a SoapArray.
     */
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {

        if (byte[].class.equals(vclass)) {

            // byte[] is sent as base64 and Byte[] as hex instead of as an item list.
            return sc.getEncEntry(parent, name, value, vclass, objMap, xsdNS, xsiNS, new xsdBase64());

        }

        if (Byte[].class.equals(vclass)) {

            return sc.getEncEntry(parent, name, value, vclass, objMap, xsdNS, xsiNS, new xsdHex());
        }


        this.sc = sc;
        this.objMap = objMap;
        this.xsdNS = xsdNS;
        this.xsiNS = xsiNS;

        Entry entry = new Entry(parent, name);

        // Reuses a prefix already bound to the SOAP encoding namespace, or declares the next free
        // one on this entry.
        aryNS = entry.getNamespacePrefix("http://schemas.xmlsoap.org/soap/encoding/");
        if (aryNS == null) {
            aryNS = sc.getNextNamespace(entry.getNamespaces());
            entry.addNamespace(aryNS, "http://schemas.xmlsoap.org/soap/encoding/");
        }


        entry.setAttribute(xsiNS + ":type", aryNS + ":Array");
        // This default arrayType is overwritten by setEntryType whenever the element type can be
        // resolved.
        entry.setAttribute(aryNS + ":arrayType", xsdNS + ":string[0]");

        if (value == null || vclass == null) {
            setNull(entry, xsiNS);
            // With no class, the element type is unknown, so the nil entry keeps the default
            // string type.
            if (vclass == null) return entry;
        }

        if (!SoapArray.class.equals(vclass)) {

            writeArray(entry, value, vclass);

        } else {

            if (value != null) {
                // A SoapArray flagged as null is marked nil but still gets its arrayType written.
                if (((SoapArray) value).isNull())
                    setNull(entry, xsiNS);
            }

            writeSoapArray(entry, (SoapArray) value);
        }

        return entry;

    }

    /**
     * Writes arrayType as leaf encoding prefix, soap type, depth minus one "[]" pairs, then the
     * sizes; for depth 2 and dim {3} the suffix is "[][3]", and for depth 1 and dim {2,3} it is
     * "[2,3]". Returns the encoder used for items, taken from itemClass when it differs from the
     * leaf, and leaves encNSStr pointing at that item namespace.
     */
    private AbstractEncoding setEntryType(SoapConfig sc, Entry entry, Class itemClass, Class leafClass, int depth, int[] dim) throws SoapException {

        AbstractEncoding enc = null;

        try {

            encNSStr = sc.getEncNamespace(entry.getNamespaces(), leafClass);
            // When no prefix is bound to the leaf class's encoding namespace, a new one is
            // declared using the URI the config finds for that class.
            if (encNSStr == null) {
                encNSStr = sc.getNextNamespace(entry.getNamespaces());
                encNSurn = sc.searchEncClassNS(leafClass);
                entry.addNamespace(encNSStr, encNSurn);
            }
            encClassStr = sc.getEncClass(entry.getNamespace(encNSStr), leafClass);
            enc = sc.getEncInstance(encClassStr);


            String ardep = "";
            for (int i = 0; i < depth - 1; i++)
                ardep += "[]";

            ardep += "[";
            for (int i = 0; i < dim.length; i++)
                ardep += dim[i] + ",";

            // Replaces the trailing comma with the closing bracket.
            ardep = ardep.substring(0, ardep.length() - 1) + "]";

            entry.setAttribute(aryNS + ":arrayType", encNSStr + ":" + enc.getSoapType() + ardep);


            if (!itemClass.equals(leafClass)) {

                encNSStr = sc.getEncNamespace(entry.getNamespaces(), itemClass);
                if (encNSStr == null) {
                    encNSStr = sc.getNextNamespace(entry.getNamespaces());
                    encNSurn = sc.searchEncClassNS(itemClass);
                    entry.addNamespace(encNSStr, encNSurn);
                    // When a new prefix is declared for the item class, it also replaces the xsdNS
                    // field.
                    xsdNS = encNSStr;
                }
                encClassStr = sc.getEncClass(entry.getNamespace(encNSStr), itemClass);
                enc = sc.getEncInstance(encClassStr);
            }

            return enc;

        } catch (Exception e) {
            // Any failure here, including a missing encoding, is rethrown as a SoapException
            // carrying the original exception's text.
            throw new SoapException(e.toString());
        }

    }

    private void writeArray(Entry entry, Object value, Class vclass) throws SoapException {

        int[] ad;
        int n;


        if (value != null) {
            n = Array.getLength(value);
        } else {
            n = 0;
        }


        // Only the outer length is given in arrayType; nesting is shown by the "[]" pairs that
        // setEntryType adds from depth.
        Class itemClass = Util.baseType(sc, vclass);
        int depth = Util.arrayDepth(vclass);

        AbstractEncoding enc = setEntryType(sc, entry, itemClass, itemClass, depth, new int[]{n});

        // A null array gets the type header only.
        if (value == null) return;


        for (int i = 0; i < n; i++) {

            Object item = Array.get(value, i);

            if (depth > 1) {
                ad = new int[depth - 1];
                // Each element of a nested array is itself an array one level shallower; for
                // itemClass int and depth 3, ad has length 2 and the item class is int[][].
                Class itemArrayClass = Array.newInstance(itemClass, ad).getClass();
                // Nested items are encoded through the config without a schema prefix or a preset
                // encoder.
                sc.getEncEntry(entry, "item", item, itemArrayClass, objMap, null, xsiNS);
            } else {
                sc.getEncEntry(entry, "item", item, itemClass, objMap, encNSStr, xsiNS, enc);
            }
        }
    }

    private void writeSoapArray(Entry entry, SoapArray sa) throws SoapException {

        Class saType;
        Class leafType;
        int depth;
        int[] upper = new int[1];

        if (sa != null) {
            if (sa.isNull() == false) {

                // SoapArray stores inclusive upper bounds, so each is raised by one to give sizes;
                // upper {1,2} becomes {2,3}.
                upper = new int[sa.getUpper().length];
                System.arraycopy(sa.getUpper(), 0, upper, 0, sa.getUpper().length);
                for (int i = 0; i < upper.length; i++)
                    upper[i]++;

            }
            saType = sa.getType();
            leafType = sa.getLeafType();
            depth = sa.getDepth();


        } else {
            // Without a SoapArray the header is written as a string array with depth 0 and size 0.
            saType = String.class;
            leafType = String.class;
            depth = 0;
        }

        AbstractEncoding enc = setEntryType(sc, entry, saType, leafType, depth, upper);

        if (sa == null) return;
        if (sa.isNull()) return;



        if (sa.getArrayType() == SoapArray.OFFSET_ARRAY || sa.getArrayType() == SoapArray.JAVA_ARRAY) {

            int[] lower = new int[sa.getLower().length];
            System.arraycopy(sa.getLower(), 0, lower, 0, sa.getLower().length);

            boolean offset = false;
            String offAttr = "";
            // The offset attribute is written only when some lower bound is non-zero; lower {0,1}
            // gives "[0,1]".
            for (int i = 0; i < lower.length; i++) {
                if (lower[i] != 0) offset = true;
                offAttr += "," + lower[i];
            }
            if (offset) {
                offAttr = "[" + offAttr.substring(1) + "]";
                entry.setAttribute(aryNS + ":offset", offAttr);
            }


            // Elements are written in the order of the internal array, and their indices follow
            // from the offset.
            Object[] oary = sa.getOffsetArray().getInternalArray();

            for (int i = 0; i < oary.length; i++) {
                sc.getEncEntry(entry, "item", oary[i], sa.getType(), objMap, encNSStr, xsiNS, enc);
            }

        }

        if (sa.getArrayType() == SoapArray.SPARSE_ARRAY) {


            SparseArray spa = sa.getSparseArray();

            Iterator iter = spa.entrySet().iterator();

            while (iter.hasNext()) {

                SparseArray.IteratorEntry ie = (SparseArray.IteratorEntry) iter.next();

                // Each stored sparse value becomes an item that carries its own position
                // attribute, for example "[1,2]" for key {1,2}.
                Entry rentry = sc.getEncEntry(entry, "item", ie.getValue(), sa.getType(), objMap, encNSStr, xsiNS, enc);

                int[] pos = (int[]) ie.getKey();
                String posStr = "";
                for (int i = 0; i < pos.length; i++)
                    posStr += "," + pos[i];

                posStr = "[" + posStr.substring(1) + "]";
                rentry.setAttribute(aryNS + ":position", posStr);

            }
        }

    }


}
