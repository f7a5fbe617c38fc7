/*
 * Holds one operation's name, URN, SOAPAction, skip flag and parallel name/type arrays for
 * parameters and returns.
 */
package de.syberix.spheon.jsoap.tools;

/**
 * class representing a WSDL method
 */
class WSDLMethod {

public boolean skip;
public String name;
public String urn;
public String[] innames=null;
public Class[] in=null;
public String[] outnames=null;
public Class[] out=null;
public String soapAction;

}
