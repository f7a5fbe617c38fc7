package de.syberix.spheon.jsoap;

/**
 * This is a context object holding the incoming envelope, the outgoing
 * envelope and the SoapConfig of a request.
 */
public class SoapContext
{
	private Envelope	in;
	private Envelope	out;
	private SoapConfig	sc;
	
	/**
	 * Only the input envelope is set here. The output envelope stays null until setOutputEnvelope
	 * is called.
	 */
	public SoapContext( Envelope env, SoapConfig sc )
	{
		in = null;
		out = null;
		this.sc = null;
		setInputEnvelope( env );
		this.sc = sc;
	}

	/**
	 * Returns the incoming Envelope.
	 */
	public Envelope getInputEnvelope()
	{
		return in;
	}
	
	/**
	 * Protected, so only subclasses and the package can replace the input envelope.
	 */
	protected void setInputEnvelope( Envelope env )
	{
		in = env;
	}
	
	/**
	 * Returns the constructed Envelope or <code>null</code> if none was set.
	 */
	public Envelope getOutputEnvelope()
	{
		return out;
	}
	
	/**
	 * Sets the constructed Envelope. 
	 */
	public void setOutputEnvelope( Envelope env )
	{
		out = env;
	}
	
	/**
	 * Returns the SoapConfig.
	 */
	public SoapConfig getSoapConfig()
	{
		return sc;
	}
}
