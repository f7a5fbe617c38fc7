/*
 * Builds a WSDL description for a Java class that a SoapConfig registers as a SOAP service. Each
 * constructor either takes a SoapConfig or builds one from an XML string, and init then finds the
 * service urn for the class. generate must run before getWSDL, which returns null until then.
 * generate walks the class's public declared methods and adds each one to the WSDL, naming
 * parameters from the config where it has names and by position otherwise. main chains these steps
 * into a command-line tool.
 */
package de.syberix.spheon.jsoap.wsdl;

import de.syberix.spheon.jsoap.SoapConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Java2WSDL {

    /**
     * Stays null until generate runs, and each call to generate replaces it with a new WSDL.
     */
    private WSDL wsdl;
    private SoapConfig sc;
    /**
     * Only methods declared directly on this class are exported, because generate uses
     * getDeclaredMethods, so inherited public methods are left out.
     */
    private Class webservice;
    private String serviceName,
                   location, 
                   tns,
                   soapAction,
                   urn;

    public Java2WSDL(SoapConfig sc,
                     String webservice,
                     String serviceName, 
                     String location,
                     String tns,
                     String soapAction) throws Exception{
        init(sc, sc.forName(webservice), serviceName, location, tns, soapAction);
    }

    /**
     * Passes scXml to addToConfig on a new SoapConfig, then resolves the class name through that
     * config.
     */
    public Java2WSDL(String scXml,
                     String webservice,
                     String serviceName, 
                     String location,
                     String tns,
                     String soapAction) throws Exception{
        SoapConfig sc = new SoapConfig();
        sc.addToConfig(scXml);
        init(sc, sc.forName(webservice), serviceName, location, tns, soapAction);
    }


    public Java2WSDL(String scXml,
                     Class webservice,
                     String serviceName, 
                     String location,
                     String tns,
                     String soapAction) throws Exception{
        SoapConfig sc = new SoapConfig();
        sc.addToConfig(scXml);
        init(sc, webservice, serviceName, location, tns, soapAction);
    }

    public Java2WSDL(SoapConfig sc,
                     Class webservice,
                     String serviceName, 
                     String location,
                     String tns,
                     String soapAction) throws Exception{
        init(sc, webservice, serviceName, location, tns, soapAction);
    }
    
    /**
     * Shared by all constructors, so a Java2WSDL only exists once its class is found in the
     * config's service map.
     */
    private void init(SoapConfig sc,
                      Class webservice,
                      String serviceName, 
                      String location,
                      String tns,
                      String soapAction) throws Exception {
        if(sc == null)
            throw new IllegalArgumentException("No SoapConfig object.");
        if(webservice == null)
            throw new IllegalArgumentException("No webservice class.");

        this.sc = sc;
        this.webservice = webservice;
        this.serviceName = serviceName;
        this.location = location;
        this.tns = tns;
        this.soapAction = soapAction;
        urn = null;

        HashMap srvMap = sc.getServiceMap();
        Iterator iter = srvMap.entrySet().iterator();
        // Matches the fully qualified class name against each service's jclass and keeps the first
        // hit; if two services share a class, HashMap iteration order decides which urn wins.
        while(iter.hasNext()) {
            Map.Entry e = (Map.Entry)iter.next();
            SoapConfig.SoapService service = (SoapConfig.SoapService)e.getValue();
            
            if(webservice.getName().equals(service.jclass)){
                urn = service.urn;
                break;
            }
        }
        // Reaching here with no match makes the constructor throw, so generate never runs without
        // a urn.
        if(urn == null)
            throw new Exception("Service not found!");
    }

    public void generate() throws Exception {
        wsdl = new WSDL(sc, serviceName, location, tns);
        Method m[] = webservice.getDeclaredMethods();
        String []innames = null;
        Class []in = null;
        String outnames []= null;
        Class out [] = null;

        for(int i=0; i < m.length; i++){
            if(Modifier.isPublic(m[i].getModifiers())) {
                String mName = m[i].getName();
                in = m[i].getParameterTypes();
                out = new Class[]{m[i].getReturnType()};
                innames = new String[in.length];

                // Null when the config has no entry for this name and parameter signature; default
                // names are then used.
                SoapConfig.SoapMethod sm = sc.getMethod(urn, mName, in);

                // inputname check & set
                if(sm == null) {
                    for(int j = 0; j < in.length; j++)
                        innames[j] = "in" + (j+1);
                    
                } else {
                    if(!sm.paramnames) {
                        for(int j = 0; j < in.length; j++)
                            innames[j] = "in" + (j+1);
                    } else {
                        // Config names fill the leading slots and the rest fall back by position,
                        // e.g. three parameters with names [id, name] give id, name, in3.
                        for(int j = 0; j < in.length; j++) {
                            if(j < sm.names.size())
                                innames[j] = (String)sm.names.get(j);
                            else
                                innames[j] = "in" + (j+1);
                        }
                    }
                }

                // outname setting
                if(void.class.equals(out[0])) {
                    // A void return yields empty output arrays, so the operation's output has no
                    // parts.
                    out = new Class[0];
                    outnames = new String[0];
                } else {
                    outnames = new String[]{"result"}; // resultname is hard coded
                }

                // Overloaded methods each call this with the same name, one call per public
                // overload.
                wsdl.addMethod(mName, // name
                               soapAction, // SOAPAction
                               urn, // urn
                               innames, // inputnames
                               in, // inputtypes
                               outnames, // outputnames
                               out); // outputtypes
            }
        }
    }

    public WSDL getWSDL() {
        return wsdl;
    }

    /**
     * Exits with 2 when fewer than six arguments are given and with 1 when any step throws; on
     * success it prints the WSDL's string form to standard output.
     */
    public static void main(String args []) {
        if(args.length < 6) { 
            System.err.println("Spheon JSOAP Java2WSDL\n");
            System.err.println("Java2WSDL <xml> <class> <service name> <location> <tns> <SOAPAction>");
            System.exit(2);
        }
        try {
            Java2WSDL j2w = new Java2WSDL(args[0], args[1], args[2], args[3], args[4], args[5]);
            j2w.generate();
            System.out.println(j2w.getWSDL());
        } catch(Exception e) {
            System.err.println("Spheon JSOAP Java2WSDL\n");
            System.err.println(e + "\n");
            System.exit(1);
        }
    }

    
}// Java2WSDL
