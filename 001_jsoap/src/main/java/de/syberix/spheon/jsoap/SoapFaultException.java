package de.syberix.spheon.jsoap;

/**
 * This exception carries the fields of a Soap Fault.
 */
public class SoapFaultException extends Exception
{
	private String faultcode = null;
	/**
	 * The empty default holds only for the no-argument constructor. The others store the given
	 * string, even null.
	 */
	private String faultstring = "";
	private String faultactor = null;
	private String details = null;

	public SoapFaultException()
	{
	}

	public SoapFaultException(String faultstring)
	{
		// Faultcode, faultactor and details stay null.
		this(null, faultstring, null, null);
	}

	public SoapFaultException(String faultcode, String faultstring)
	{
		this(faultcode, faultstring, null, null);
	}

	public SoapFaultException(String faultcode, String faultstring,
		String faultactor)
	{
		this(faultcode, faultstring, faultactor, null);
	}

	public SoapFaultException(String faultcode, String faultstring,
		String faultactor, String details)
	{
		// The exception message is the faultstring itself, not a combined text.
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
		this.faultactor = faultactor;
		this.details = details;
	}

	/**
	 * Returns the faultcode attached to this exception.
	 */
	public String getFaultCode()
	{
		return faultcode;
	}

	/**
	 * Returns the faultstring attached to this exception.
	 */
	public String getFaultString()
	{
		return faultstring;
	}

	/**
	 * Returns the faultactor attached to this exception.
	 */
	public String getFaultActor()
	{
		return faultactor;
	}

	/**
	 * Returns the details attached to this exception.
	 */
	public String getDetails()
	{
		return details;
	}
}
