package de.taldanix.eclipse.utils.wga;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class SortedProperties extends Properties {
    /**
     * Returns the keys sorted, keys without a dot first, then keys with a dot
     */
    @SuppressWarnings("rawtypes")
    @Override
    public synchronized Enumeration keys() {

	@SuppressWarnings("unchecked")
	Enumeration keysEnum = super.keys();

	Vector<String> keyList = new Vector<String>();

	Vector<String> normalKeyList = new Vector<String>();
	Vector<String> keyListWithDots = new Vector<String>();
	while (keysEnum.hasMoreElements()) {
	    // Non-String keys throw ClassCastException here.
	    String key = (String) keysEnum.nextElement();
	    if (key.contains(".")) {
		keyListWithDots.add(key);
	    } else {
		normalKeyList.add(key);
	    }
	}

	Collections.sort(normalKeyList);
	// Sorting keeps keys with the same first segment contiguous, so each group gets exactly one
	// leading blank line.
	Collections.sort(keyListWithDots);
	keyList.addAll(normalKeyList);
	keyList.addAll(keyListWithDots);

	return keyList.elements();

    }

    /**
     * Stores the properties in sorted key order, separating groups of keys
     * with the same first segment by an empty line. The comments are not written.
     *
     * @param out
     * @param comments
     * @throws IOException
     */
    @Override
    public void store(OutputStream out, String comments) throws IOException {
	BufferedWriter writer = null;
	try {
	    writer = new BufferedWriter(new OutputStreamWriter(out, "8859_1")); //$NON-NLS-1$

	    writer.write("#" + (new Date()).toString());
	    writer.newLine();

	    String thisLineFirstSegment = "";
	    String lastLineFirstSegment = "";
	    String lastWrittenKey = null;
	    String lastWrittenElement = null;

	    Enumeration enumeration = keys();
	    while (enumeration.hasMoreElements()) {
		String key = (String) enumeration.nextElement();
		String val = (String) get(key);

		key = LabelFileEncodingHelper.saveConvert(key, true);
		val = LabelFileEncodingHelper.saveConvert(val, false);
		// indexOf returns -1 without a dot, so the segment is "" for all dotless keys; "a.b.c"
		// gives "a.". This is taken from the escaped key.
		thisLineFirstSegment = key.substring(0, key.indexOf(".") + 1);

		// If the first key has no dot, its "" segment matches the initial value and no blank line
		// follows the date header.
		if (!lastLineFirstSegment.equals(thisLineFirstSegment)) {
		    writer.newLine();
		}
		writer.write(key + "=" + val);
		lastLineFirstSegment = thisLineFirstSegment;
		writer.newLine();
	    }

	    writer.flush();
	} finally {
	    if (writer != null) {
		try {
		    // Closing the writer also closes the caller's stream.
		    writer.close();
		} catch (IOException e) {

		}
	    }
	}

    }

}
