package de.syberix.spheon.jsoap;

/**
 * This is the class used to report all exceptions that may occur during
 * processing a Soap request.
 */
public class SoapException extends Exception
{
	private Fault fault;

	/**
	 * Carries neither a message nor a fault.
	 */
	public SoapException()
	{
	}

	public SoapException(String s)
	{
		// The message is wrapped in brackets, e.g. "no body" becomes "[no body]".
		super("[" + s + "]");
	}

	public SoapException(String s, Fault fault)
	{
		this(s);
		this.fault = fault;
	}

	/**
	 * Indicates whether a fault is attached.
	 */
	public boolean containsFault()
	{
		// A fault passed to the constructor or to addFault counts. addFault(null) clears it.
		return (fault != null) ? true : false;
	}

	/**
	 * Adds a fault to this exception. 
	 */
	public void addFault(Fault fault)
	{
		this.fault = fault;
	}

	/**
	 * Returns the fault of this exception or <code>null</code>
	 * if no fault is attached.
	 */
	public Fault getFault()
	{
		return fault;
	}
}
