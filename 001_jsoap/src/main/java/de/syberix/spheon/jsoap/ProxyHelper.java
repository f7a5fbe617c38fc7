/*
 * Turns a service interface into a dynamic proxy whose method calls become SOAP requests over HTTP
 * or HTTPS. Constructors take the server URL, from the interface or as an argument, and register
 * the optional TYPES and BEANS tables in the SoapConfig; setters then adjust transport settings.
 * On each call, invoke reads per-method constants, builds an RPC or document envelope and sends it
 * through a lazily created, cached HTTP client. It then turns the response into a return value or
 * throws its fault.
 */
package de.syberix.spheon.jsoap;

import de.syberix.spheon.jsoap.transport.http.SoapHttpBase;
import de.syberix.spheon.jsoap.transport.http.SoapHttpClient;
import de.syberix.spheon.jsoap.transport.http.SoapHttpsClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;

import org.w3c.dom.Document;

public class ProxyHelper implements InvocationHandler {
  private SoapConfig sc;
  
  private Class sif;
  
  private URL server;
  
  private URL proxyServer;
  
  private String proxyUser;
  
  private String proxyPassword;
  
  private int attEnc;
  
  /**
   * Created on the first call and reused; proxy, SSL, timeout and encoding settings are read only
   * at that moment.
   */
  private SoapHttpBase shc;
  
  private String globalNameSpace = null;
  
  private String globalSoapAction = null;
  
  private boolean ssl = false;
  
  private int timeout = 60000;
  
  public ProxyHelper(Class sif) {
    this(null, sif);
  }
  
  /**
   * The interface must expose a static SERVER_URL string; a missing or malformed value ends in
   * IllegalArgumentException.
   */
  public ProxyHelper(SoapConfig sc, Class sif) {
    try {
      this.server = new URL((String)sif.getField("SERVER_URL").get(sif));
    } catch (Exception e) {
      throw new IllegalArgumentException("Could not find correct SERVER_URL in interface");
    } 
    if (sc == null) {
      this.sc = new SoapConfig();
    } else {
      this.sc = sc;
    } 
    if (sif == null)
      throw new IllegalArgumentException("No interface"); 
    if (!sif.isInterface())
      throw new IllegalArgumentException("Not an interface"); 
    this.sif = sif;
    // An https URL selects the SSL client; useSSL or setTrustStore can change this later.
    if (this.server.getProtocol().equalsIgnoreCase("https"))
      this.ssl = true; 
    this.attEnc = SoapConfig.MIME;
    findTypes();
  }
  
  public ProxyHelper(Class sif, URL server) {
    this(null, sif, server);
  }
  
  public ProxyHelper(SoapConfig sc, Class sif, URL server) {
    if (sc == null) {
      this.sc = new SoapConfig();
    } else {
      this.sc = sc;
    } 
    if (sif == null)
      throw new IllegalArgumentException("No interface"); 
    if (!sif.isInterface())
      throw new IllegalArgumentException("Not an interface"); 
    if (server == null)
      throw new IllegalArgumentException("No server"); 
    this.sif = sif;
    this.server = server;
    if (server.getProtocol().equalsIgnoreCase("https"))
      this.ssl = true; 
    this.attEnc = SoapConfig.MIME;
    findTypes();
  }
  
  /**
   * Both tables hold rows of three strings: a namespace followed by two values passed to
   * addStructType or addBeanType.
   */
  private void findTypes() {
    // Shared by both tables, so a namespace appearing in either is added to the config only once.
    HashMap ns = new HashMap();
    try {
      if (this.sif.getField("TYPES").get(this.sif) != null) {
        String[][] types = (String[][])this.sif.getField("TYPES").get(this.sif);
        int i;
        // Processing stops at the first null row or row not of length three.
        for (i = 0; i < types.length && 
          types[i] != null && types[i].length == 3; i++) {
          SoapConfig.Xsd xsd = (SoapConfig.Xsd)ns.get(types[i][0]);
          if (xsd == null) {
            xsd = this.sc.addNamespace(types[i][0]);
            ns.put(types[i][0], xsd);
          } 
          this.sc.addStructType(xsd, types[i][1], types[i][2]);
        } 
      } 
    } catch (Exception e) {}
    try {
      if (this.sif.getField("BEANS").get(this.sif) != null) {
        String[][] beans = (String[][])this.sif.getField("BEANS").get(this.sif);
        int j;
        for (j = 0; j < beans.length && 
          beans[j] != null && beans[j].length == 3; j++) {
          SoapConfig.Xsd xsd = (SoapConfig.Xsd)ns.get(beans[j][0]);
          if (xsd == null) {
            xsd = this.sc.addNamespace(beans[j][0]);
            ns.put(beans[j][0], xsd);
          } 
          this.sc.addBeanType(xsd, beans[j][1], beans[j][2]);
        } 
      } 
    } catch (Exception e) {}
  }
  
  public SoapConfig getSoapConfig() {
    return this.sc;
  }
  
  public void setProxyServer(String host, int port) throws Exception {
    setProxyServer(host, port, null, null);
  }
  
  public void setProxyServer(String host, int port, String user, String password) throws Exception {
    setProxyServer(new URL("http", host, port, ""), user, password);
  }
  
  public void setProxyServer(URL proxyServer) {
    setProxyServer(proxyServer, null, null);
  }
  
  public void useSSL(boolean ssl) {
    this.ssl = ssl;
  }
  
  /**
   * Sets the JVM-wide trust store property, which affects every SSL connection in the process, and
   * enables SSL.
   */
  public void setTrustStore(String ts) {
    System.setProperty("javax.net.ssl.trustStore", ts);
    this.ssl = true;
  }
  
  public void setProxyServer(URL proxyServer, String user, String password) {
    this.proxyServer = proxyServer;
    this.proxyUser = user;
    this.proxyPassword = password;
  }
  
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
  
  public void setNamespace(String s) {
    this.globalNameSpace = s;
  }
  
  public void setSOAPAction(String s) {
    this.globalSoapAction = s;
  }
  
  public void setContentEncoding(int enc) {
    this.attEnc = enc;
  }
  
  /**
   * Needed after changing proxy, SSL, timeout or encoding once a call has been made, since the
   * cached client keeps the old settings.
   */
  public void resetHTTPClient() {
    this.shc = null;
  }
  
  public Object bind() {
    return bind(getClass().getClassLoader());
  }
  
  public Object bind(ClassLoader cl) {
    return Proxy.newProxyInstance(cl, new Class[] { this.sif }, this);
  }
  
  /**
   * The per-method constants are read from the proxy class, which exposes the public fields of the
   * interface it implements.
   */
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String nameSpace = null;
    String soapAction = null;
    String[] pNames = null;
    Class[] param = method.getParameterTypes();
    Envelope env = null;
    boolean rpccall = true;
    try {
      // A namespace is mandatory: the method's own constant, else the global one, else the call
      // fails before anything is sent.
      nameSpace = (String)proxy.getClass().getField(method.getName() + "_NAMESPACE").get(proxy);
    } catch (Exception e) {
      if (this.globalNameSpace == null)
        throw new Exception("Could not get " + method.getName() + "_NAMESPACE"); 
      nameSpace = this.globalNameSpace;
    } 
    try {
      soapAction = (String)proxy.getClass().getField(method.getName() + "_SOAPACTION").get(proxy);
    } catch (Exception e) {
      if (this.globalSoapAction == null) {
        soapAction = "";
      } else {
        soapAction = this.globalSoapAction;
      } 
    } 
    try {
      // Without a _PARAMETER constant, parameters are named by position, so a two-argument method
      // sends p0 and p1.
      pNames = (String[])proxy.getClass().getField(method.getName() + "_PARAMETER").get(proxy);
    } catch (Exception e) {
      pNames = new String[param.length];
      for (int i = 0; i < param.length; i++)
        pNames[i] = "p" + i; 
    } 
    if (pNames.length != param.length)
      throw new Exception("Number of parameter != number of parameter names"); 
    // a method taking and returning a single Document is sent as a document-style call
    if (param.length == 1) {
      if (method.getReturnType() == Document.class) {
        if (param[0] == Document.class)
          rpccall = false; 
      } 
    } 
    RPCCall rcall = null;
    DocumentCall dcall = null;
    if (rpccall) {
      rcall = new RPCCall(this.sc, nameSpace, method.getName());
      // args is null for a method without parameters, so nothing is added.
      if (args != null)
        for (int i = 0; i < args.length; i++)
          rcall.setParameter(pNames[i], args[i], param[i]);  
      env = rcall.getEnvelope();
    } else {
      dcall = new DocumentCall(this.sc, nameSpace, method.getName());
      dcall.setDocument((Document)args[0]);
      env = dcall.getEnvelope();
    } 
    if (this.shc == null) {
      if (!this.ssl) {
        if (this.proxyServer == null) {
          this.shc = new SoapHttpClient(this.sc);
        } else {
          this.shc = new SoapHttpClient(this.sc, this.proxyServer);
          if (this.proxyUser != null)
            this.shc.setProxyUserPassword(this.proxyUser, this.proxyPassword); 
        } 
        this.shc.setContentEncoding(this.attEnc);
        this.shc.setTimeout(this.timeout);
      } else {
        if (this.proxyServer == null) {
          this.shc = new SoapHttpsClient(this.sc);
        } else {
          this.shc = new SoapHttpsClient(this.sc, this.proxyServer);
          if (this.proxyUser != null)
            this.shc.setProxyUserPassword(this.proxyUser, this.proxyPassword); 
        } 
        this.shc.setContentEncoding(this.attEnc);
        this.shc.setTimeout(this.timeout);
      } 
    } 
    Envelope answer;
    if (!this.ssl) {
      // The cast follows the current ssl flag, so the cached client must have been built under the
      // same setting.
      answer = ((SoapHttpClient)this.shc).invokeHTTP(this.server, soapAction, env);
    } else {
      answer = ((SoapHttpsClient)this.shc).invokeHTTP(this.server, soapAction, env);
    } 
    if (answer.hasFault())
      throw new SoapException("Fault", answer.getFault()); 
    if (rpccall) {
      if (method.getReturnType() != void.class) {
        ParamBag p;
        // An Object[] return type takes every result as is; any other return type asks for results
        // converted to that type.
        if (method.getReturnType() == Object[].class) {
          p = rcall.getResults(answer);
        } else {
          p = rcall.getExpectedResults(answer, new Class[] { method.getReturnType() });
        } 
        int n = p.size();
        // No results give null. With an Object[] return type and two results, an Object[] of
        // length 2 is returned; in every other case only the first value is returned, unwrapped.
        if (n == 0)
          return null; 
        if (n > 1) {
          if (method.getReturnType() == Object[].class) {
            Object[] result = new Object[n];
            for (int i = 0; i < n; i++)
              result[i] = p.getValue(i); 
            return result;
          } 
        } 
        return p.getValue(0);
      } 
      return null;
    } 
    // Document-style calls return the response document extracted by DocumentCall.
    return dcall.getResults(answer);
  }
}
