package de.syberix.spheon.jsoap;

import java.util.List;

/**
 * Builds a SOAP-RPC request envelope. Parameters are collected in the bag and written into the
 * body only by the first getEnvelope call. After that setParameter throws.
 */
public class RPCCall
{
	private Envelope env;
	private SoapConfig sc;
	private String encodingStyle;
	private Entry operation = null; /* this is the operation with its namespace */
	private ParamBag bag;
	/**
	 * Set by the first getEnvelope call. From then on the body holds the parameters, and further
	 * parameters are rejected.
	 */
	private boolean finish;

	/**
	 * Constructs a new call object used to create a SOAP-RPC envelope.
	 * 
	 * @param sc
	 *            The SoapConfig object to use for creating the envelope.
	 */
	public RPCCall(SoapConfig sc)
	{
		// Object and method stay unset. setObjectMethod must be called before setParameter or
		// getEnvelope, or both throw.
		this(sc, null, null);
	}

	/**
	 * Constructs a new call object used to create a SOAP-RPC envelope.
	 * 
	 * @param sc
	 *            The SoapConfig object to use for creating the envelope.
	 * @param urn
	 *            The urn of the called method.
	 * @param meth
	 *            The method name.
	 */
	public RPCCall(SoapConfig sc, String urn, String meth)
	{
		/* create envelope */
		env = new Envelope();
		/* create namespaces */
		env.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		env.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");

		/* create empty body */
		new Body(env);

		/* set config */
		this.sc = sc;
		// This is the default encoding style. setEncodingStyle(null) stops the encodingStyle
		// attribute from being written.
		encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		/* set object and method */
		if (urn != null && meth != null)
		{
			// The method is set only when both are given. A lone urn or meth is ignored.
			setObjectMethod(urn, meth);
		}

		/* create parambag */
		bag = new ParamBag(sc);

		finish = false;
	}

	/**
	 * Sets the namespaces used for basic SOAP elements. These are usually
	 * http://www.w3.org/2001/XMLSchema-instance and
	 * http://www.w3.org/2001/XMLSchema.
	 * 
	 * @param xsi
	 *            The XSI namespace.
	 * @param xsd
	 *            The XSD namespace.
	 */
	public void setNamespace(String xsi, String xsd)
	{
		// The old bindings are removed first, so each prefix is bound only to the new URI.
		env.removeNamespace("xsi");
		env.removeNamespace("xsd");
		env.addNamespace("xsi", xsi);
		env.addNamespace("xsd", xsd);
	}

	/**
	 * Returns the constructed RPC envelope.
	 * 
	 * @return the Envelope.
	 */
	public Envelope getEnvelope() throws SoapException
	{
		if (operation == null)
		{
			throw new SoapException("Object and Method are not set!");
		}
		if (!finish)
		{
			if (encodingStyle != null)
			{
				// The attribute is set again here because setEncodingStyle may have changed the
				// style after setObjectMethod ran.
				operation.setAttribute("SOAP-ENV:encodingStyle", encodingStyle);
			}
			// This runs once only. Later calls return the same envelope without adding the
			// parameters again.
			bag.setChildren(env.getBody());
		}

		finish = true;
		return env;
	}

	/**
	 * Sets the object and method of the envelope. The object is its URN.
	 * 
	 * @param urn
	 *            the URN of the object.
	 * @param meth
	 *            the method being invoked.
	 */
	public void setObjectMethod(String urn, String meth)
	{
		/* first , we reset the body */
		env.getBody().setChildren(null);

		/* create method ... */
		String ns = sc.getNextNamespace(env.getBody().getNamespaces());
		/* ... with namespace && object */
		operation =
			new Entry(env.getBody(), ns + ":" + meth);
		// The generated prefix is declared on the operation element itself and bound to the
		// object's URN.
		operation.addNamespace(ns, urn);

		if (encodingStyle != null)
		{
			operation.setAttribute("SOAP-ENV:encodingStyle", encodingStyle);
		}
	}

	/**
	 * Adds a parameter to the envelope.
	 * 
	 * @param name
	 *            the (local) name of the parameter.
	 * @param vclass
	 *            the class this object should be mapped to in the SOAP message.
	 * @param value
	 *            the value of the parameter.
	 */
	public void setParameter(String name, Object value, Class vclass)
		throws SoapException
	{
		// This check comes first, so adding to a generated envelope fails even when the operation
		// is set.
		if (finish)
		{
			throw new SoapException("Envelope already generated!");
		}

		if (operation == null)
		{
			throw new SoapException("Object and Method are not set!");
		}

		bag.addObject(name, value, vclass);
	}

	/**
	 * Sets the encoding style being used within this message. (Default is
	 * http://schemas.xmlsoap.org/soap/encoding/.)
	 * 
	 * @param es
	 *            The encoding style, given by its URL.
	 */
	public void setEncodingStyle(String es)
	{
		encodingStyle = es;
	}

	/**
	 * Returns the encoding style being used within this message.
	 * 
	 * @return the URL of the encoding style.
	 */
	public String getEncodingStyle()
	{
		return encodingStyle;
	}

	/**
	 * Returns deserialized attachments and elements of the body of the passed
	 * Envelope, i.e. this method does a two step deserialization.
	 * 
	 * @param renv
	 *            The Envelope to use.
	 */
	public ParamBag getResults(Envelope renv) throws SoapException
	{
		if (renv == null)
		{
			throw new SoapException("There is no envelope ...");
		}

		if (renv.getBody() == null)
		{
			throw new SoapException("There is no body ...");
		}
		Entry resoper = renv.getBody().getRootChild();
		if (resoper == null)
		{
			throw new SoapException("There is no response ...");
		}

		List resultChildren = resoper.getChildren();
		ParamBag result = new ParamBag(sc, renv.getAttachments());
		// An operation without children yields an empty bag, not an error.
		int resCount =
			resultChildren != null ? resultChildren.size() : 0;

		for (int i = 0; i < resCount; i++)
		{
			result.addEntry((Entry) resultChildren.get(i));
		}

		return result;
	}

	/**
	 * Returns deserialized attachments and elements of the body of the passed
	 * Envelope, i.e. this method does a two step deserialization.
	 * 
	 * @param renv
	 *            The Envelope to use.
	 */
	public ParamBag getExpectedResults(Envelope renv, Class[] types)
		throws SoapException
	{
		if (renv == null)
		{
			throw new SoapException("There is no envelope ...");
		}

		if (renv.getBody() == null)
		{
			throw new SoapException("There is no body ...");
		}
		if (types == null)
		{
			throw new SoapException("No types?!?");
		}

		Entry resoper = renv.getBody().getRootChild();
		if (resoper == null)
		{
			throw new SoapException("There is no response ...");
		}

		List resultChildren = resoper.getChildren();
		ParamBag result = new ParamBag(sc, renv.getAttachments());
		int resCount =
			resultChildren != null ? resultChildren.size() : 0;
		// The counts must match exactly. An empty types array accepts only a response without
		// children.
		if (resCount != types.length)
		{
			throw new SoapException("#types != #results");
		}

		for (int i = 0; i < resCount; i++)
		{
			// Types are matched to children by position, so types[i] decodes the i-th child.
			result.addEntry((Entry) resultChildren.get(i), types[i]);
		}

		return result;
	}
}
