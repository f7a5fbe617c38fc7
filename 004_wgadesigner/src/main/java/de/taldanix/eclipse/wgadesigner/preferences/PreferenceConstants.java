package de.taldanix.eclipse.wgadesigner.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * WGA 3 Design Templates
	 */
	public static final String DESIGN_TEMPLATES_V3 = "designTemplatesV3"; 
	
	/**
	 * WGA 2 Design Templates
	 */
	public static final String DESIGN_TEMPLATES_V2 = "designTemplatesV2"; 	
		
	/**
	 * The currently valid design templates
	 */
	public static final String DESIGN_TEMPLATES_CURRENT = DESIGN_TEMPLATES_V3;
	
	/**
	 * Discarded v1 design templates
	 */
	public static final String DESIGN_TEMPLATES_V1 = "designTemplates"; 
	
	/**
	 * WGA deployments
	 */
	public static final String WGA_DISTRIBUTIONS = "wgaDistributions";
	
	/**
	 * Last selected remote servers
	 */
	public static final String LAST_SELECTED_REMOTESERVERS = "lastSelectedRemoteServers";
	
	/**
	 * Library classpath entry informations 
	 */
	public static final String LIBRARY_CLASSPATH_ENTRY_INFORMATIONS = "libraryClasspathEntryInformations";
	
	/**
	 * TMLScript debugging 
	 */
	public static final String TMLSCRIPT_DEBUG = "tmlScriptDebug";
	
	/**
	 * Java debugging
	 */
	public static final String JAVA_DEBUG = "javaDebug";
	
	/**
	 * Minimum Java heap size (in MB)
	 */
	public static final String JAVA_MIN_HEAP_SIZE = "javaMinHeapSize";
	
	/**
	 * Maximum Java heap size (in MB)
	 */
	public static final String JAVA_MAX_HEAP_SIZE = "javaMaxHeapSize";
	
	/**
	 * Minimum Java permgen size (in MB)
	 */
	public static final String JAVA_MIN_PERMGEN_SIZE = "javaMinPermGenSize";
	
	/**
	 * Maximum Java permgen size (in MB)
	 */
	public static final String JAVA_MAX_PERMGEN_SIZE = "javaMaxPermGenSize";
	
	/**
	 * Java Management Extensions port
	 */
	public static final String JMX_PORT = "jmxPort";
	
	
	/**
	 * Tomcat server port
	 */
	public static final String TOMCAT_SERVER_PORT = "tomcatServerPort";
	
	/**
	 * Tomcat HTTP port
	 */
	public static final String TOMCAT_HTTP_PORT = "tomcatHTTPPort";
	
	/**
	 * Tomcat redirect port
	 */
	public static final String TOMCAT_REDIRECT_PORT = "tomcatRedirectPort";
}
