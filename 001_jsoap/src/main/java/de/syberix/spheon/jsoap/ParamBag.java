/*
 * Builds an ordered list of Parameters, either decoded from SOAP entries or wrapped from Java
 * objects, and writes them back as children of a Body's first element. Attachments given to the
 * constructor are registered in the id map under their Content-ID and Content-Location, so entries
 * that reference them resolve while Parameters are built. addEntry collects object-graph edges
 * found during decoding and then lets the encoding of each edge's source parameter link them. One
 * object map serves every setChildren call on the same bag.
 */
package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Deserialization of encoded entries into parameters.
 */
public class ParamBag {
    private SoapConfig sc;

    private List param;

    /**
     * Maps reference ids such as "cid:" URIs or Content-Locations to Parameters, and is handed to
     * every Parameter built by addEntry.
     */
    private HashMap idMap;

    /**
     * Created once per bag and passed to each getEncEntry call, so its contents carry over between
     * setChildren calls.
     */
    private ObjectMap objMap;

    public static class ObjectCount {
        public int count;

        public String id;

        public String prefix;

        public Entry firstEntry;

        public boolean gen;

        public ObjectCount() {
            this(1, null);
        }

        public ObjectCount(int count) {
            this(count, null);
        }

        /**
         * The other constructors default count to 1 and id to null, and this one sets prefix to
         * "#" with gen false.
         */
        public ObjectCount(int count, String id) {
            this.count = count;
            this.id = id;
            gen = false;
            prefix = "#";
        }
    }

    /**
     * Links a parameter to another through a named field, and is applied later by setGraphEdges.
     */
    public static class Edge {
        public Parameter from;

        public Parameter to;

        public String field;

        public Edge(Parameter from, Parameter to, String field) {
            this.from = from;
            this.to = to;
            this.field = field;
        }
    }

    public ParamBag(SoapConfig sc) {
        this.sc = sc;
        param = new ArrayList();
        idMap = new HashMap();
        objMap = new ObjectMap();
    }

    /**
     * Creates a ParamBag whose id map references the given attachments by Content-ID and Content-Location.
     */
    public ParamBag(SoapConfig sc, List attachments) {
        this(sc);

        if (attachments != null) {
            Parameter attParam = null;

            int n = attachments.size();
            for (int i = 0; i < n; i++) {
                Attachment att = (Attachment) attachments.get(i);
                try {
                    String attName = "attachment" + i;
                    // An exception here is ignored, so attParam still holds the previous
                    // iteration's Parameter, or null on the first pass, and that value is what
                    // gets stored below.
                    attParam = new Parameter(sc, attName, att, Attachment.class);
                } catch (Exception e) {
                }
                if (att.getContentID() != null) {
                    String cid = att.getContentID();
                    // A bare id such as "part1" becomes "cid:part1", while one that already has a
                    // colon is kept as it is.
                    if (cid.indexOf(':') < 0) cid = "cid:" + cid;

                    idMap.put(cid, attParam);
                }
                if (att.getContentLocation() != null) {
                    idMap.put(att.getContentLocation(), attParam);
                }

            }
        }
    }

    public void addEntry(Entry entry) throws SoapException {
        addEntry(entry, null);
    }

    public void addEntry(Entry entry, Class javatype) throws SoapException {
        List edgeVec = new ArrayList();
        Parameter p = null;
        try {
            p = new Parameter(sc, entry, javatype, idMap, edgeVec, null);
            param.add(p);
        } catch (RingException re) {
            // A ring reported while decoding is recorded as an edge instead of failing, and the
            // parameter is not added to the list.
            edgeVec.add(new Edge(p, re.to(), re.field()));
        } catch (SoapException se) {
            throw se;
        } catch (Exception e) {
            throw new SoapException("Parameter '" + entry.getName() + "': " + e);
        }

        // Edges collected in edgeVec during Parameter construction are applied only after
        // construction finishes.
        setGraphEdges(edgeVec);

    }

    public void setGraphEdges(List edgeVec) {
        int n = edgeVec.size();
        for (int i = 0; i < n; i++) {
            Parameter from = ((Edge) edgeVec.get(i)).from;
            Parameter to = ((Edge) edgeVec.get(i)).to;
            String field = ((Edge) edgeVec.get(i)).field;

            try {
                // The encoding is looked up by the source parameter's encoding class, and any
                // failure is swallowed so the remaining edges are still processed.
                AbstractEncoding enc = sc.getEncInstance(from.getEncClassName());
                enc.setEdges(from, to, field);
            } catch (Exception e) {
            }
        }
    }

    public void addObject(String name, Object obj, Class cls) throws SoapException {

        Parameter p = new Parameter(sc, name, obj, cls);
        param.add(p);
    }

    public int size() {
        return param.size();
    }

    public Parameter getParameter(int index) {
        return (Parameter) param.get(index);
    }

    public String getName(int index) {
        Parameter p = (Parameter) param.get(index);
        if (p != null) return p.getName();
        return null;
    }

    public Class getType(int index) {
        Parameter p = (Parameter) param.get(index);
        if (p != null) return p.getType();
        return null;
    }

    public Object get(int index) {
        Parameter p = (Parameter) param.get(index);
        if (p != null) return p.getValue();
        return null;
    }

    public Object getValue(int index) {
        return get(index);
    }

    public void setChildren(Body body) throws SoapException {
        // Without a first element in the Body, no parameters are written.
        Entry oper = body.getRootChild();
        if (oper == null) return;
        // The xsi prefix is resolved once from the body's namespaces and reused for every
        // parameter.
        String xsiPrefix = sc.getSchemaInstance(body.getNamespaces());

        int n = param.size();
        for (int i = 0; i < n; i++) {
            Parameter p = (Parameter) param.get(i);
            sc.getEncEntry(oper, p.getName(), p.getValue(), p.getType(), objMap, null, xsiPrefix);
        }

    }

    public String toString() {

        return "";

    }
}
