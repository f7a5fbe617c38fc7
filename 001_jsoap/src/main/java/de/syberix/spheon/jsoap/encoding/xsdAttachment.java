/*
 * Encodes an Attachment as an element with no text and an href attribute that points at the
 * attachment by content ID. Decoding always yields null. The first time an object is encoded (its
 * ObjectCount count is 1), a content ID is built, set on the attachment, and the attachment is
 * added to the envelope. Later encodings of the same object reuse the id and prefix stored in that
 * ObjectCount.
 */
package de.syberix.spheon.jsoap.encoding;

import de.syberix.spheon.jsoap.AbstractEncoding;
import de.syberix.spheon.jsoap.Entry;
import de.syberix.spheon.jsoap.ParamBag;
import de.syberix.spheon.jsoap.Parameter;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.SoapException;
import de.syberix.spheon.jsoap.transport.Attachment;
import de.syberix.spheon.jsoap.util.ObjectMap;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Encoding for type Attachment</p>
 *
 */
public class xsdAttachment extends AbstractEncoding {

    @Override
    public Class getType() {
        return Attachment.class;
    }

    @Override
    public String getSoapType() {
        // The SOAP type is empty because only a reference is written into the XML, not the
        // attachment's content.
        return ""; // no soap type
    }

    @Override
    public Object getValue(SoapConfig sc, Parameter param, Entry entry, HashMap idMap, List edgeVec, String arrayTypeStr) throws SoapException {
        // Nothing is read back here, so an attachment element always decodes to null.
        return null;
    }

    @Override
    public Entry getEntry(SoapConfig sc, Entry parent, String name, Object value, Class vclass, ObjectMap objMap, String xsdNS, String xsiNS) throws SoapException {
        Entry entry = new Entry(parent, name);
        // The element carries only the href attribute and never any text.
        entry.noValue();

        if (value != null) {
            Attachment att = (Attachment) value;
            // The object map must already hold an ObjectCount for this value; its id and prefix
            // are shared by every element that refers to the same object.
            ParamBag.ObjectCount pboc = (ParamBag.ObjectCount) objMap.get(value);
            if (pboc.count == 1) {
                // add once to envelope
                pboc.id = objMap.getId(value) + "@" + sc.getCidDomain();
                pboc.prefix = "cid:";
                att.setContentID(pboc.id);
                entry.getEnvelope().addAttachment(att);
            }
            entry.setAttribute("href", pboc.prefix + pboc.id);
        } else setNull(entry, xsiNS);

        return entry;
    }

}
