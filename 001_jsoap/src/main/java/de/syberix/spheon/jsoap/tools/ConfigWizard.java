/*
 * Walks the user through five panels and turns the input into an XML configuration text shown on
 * the last one. next() validates and copies the current panel's input into fields, may skip a
 * panel, and calls step() for the new one; back() undoes the same skips. Reflection over the
 * service class's public methods fills the lists that later panels edit, and getResult() combines
 * them with the parameter choice.
 */
package de.syberix.spheon.jsoap.tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

import de.syberix.spheon.jsoap.SoapContext;

public class ConfigWizard extends Wizard {
	/**
	 * One-based; the panel for step n sits at index n-1.
	 */
	private int configStep;
	private final int configSteps = 5;
	private JPanel[] configStepPanels;
	private String serviceName = "";
	private String serviceURN = "";
	private String javaClass = "";
	private String targetNS = "";
	private String classpath = "";
	
	
	public ConfigWizard() {
		super();
		configStep = 1;
		configStepPanels = new JPanel[configSteps];
		configStepPanels[0] = new ServicePanel();
		configStepPanels[1] = new ComplexPanel();
		configStepPanels[2] = new ParameterPanel();
		configStepPanels[3] = new TypesNamesPanel();
		configStepPanels[4] = new ResultPanel();
		
		show();
		step(configStepPanels[configStep-1], configStep, configSteps);
	}
	
	public String getWizardName() {
		return "Spheon JSOAP Configuration Wizard";
	}
	
	public String getWizardImage() {
		return "/wizard.jpg";
	}
	
	public void back() {
		// Step 2 is skipped going forward when targetNS is empty, so back from step 3 lands on
		// step 1.
		if ((configStep == 3) && (targetNS.equals("")))
			configStep--;
		// Step 4 is skipped when parameters are detected at runtime, so back from step 5 lands on
		// step 3.
		if ((configStep == 5) && (((ParameterPanel)configStepPanels[2]).significant == 2))
			configStep--;
		configStep--;
		step(configStepPanels[configStep-1], configStep, configSteps);
	}
	
	public void next() {
		if (configStep == 1) {
			ServicePanel sp = (ServicePanel)configStepPanels[configStep-1];
			serviceURN = sp.serviceURN.getText().trim();
			// Example: "my service" becomes "my-service" and then "urn:my-service"; an empty field
			// yields "urn:service1".
			serviceURN = serviceURN.replace(' ', '-');
			if (serviceURN.equals(""))
				serviceURN = "urn:service1";
			if (serviceURN.indexOf(":") == -1)
				serviceURN = "urn:"+serviceURN;
			sp.serviceURN.setText(serviceURN);
			javaClass = sp.javaClass.getText().trim();
			sp.javaClass.setText(javaClass);
			if (javaClass.equals("")) {
				warningDialog(getWizardName(), "Java class is required!");
				return;
			}
			if (javaClass.indexOf(" ") != -1) {
				warningDialog(getWizardName(), "Invaild Java class!");
				return;
			}
			targetNS = sp.targetNS.getText().trim();
			targetNS = targetNS.replace(' ', '-');
			sp.targetNS.setText(targetNS);
			// This extra increment plus the final one moves from step 1 straight to step 3, past
			// the complex types panel.
			if (targetNS.equals(""))
				configStep++;
			else {
				if (targetNS.indexOf(":") == -1)
					targetNS = "urn:"+targetNS;
			}
			classpath = sp.classpath.getText().trim();
			sp.classpath.setText(classpath);
			
			// On failed analysis the step is reset to 1, undoing any increment above, so the first
			// panel stays shown.
			if (sp.analyseValue && !getComplexTypes()) {
				configStep = 1;
				return;
			}
		}
		if (configStep == 2) {
			List complexTypes = ((ComplexPanel)configStepPanels[1]).complexTypes;
			for (int i=0; i<complexTypes.size(); i++) {
				String ct[] = (String[])complexTypes.get(i);
				// Any blank cell blocks leaving step 2.
				if ((ct == null) || (ct[0].equals("")) || (ct[1].equals(""))) {
					warningDialog(getWizardName(), "Empty complex type!");
					return;
				}
			}
		}
		if (configStep == 3) {
			int sig = ((ParameterPanel)configStepPanels[2]).significant;
			// Runtime detection needs no method list: the step becomes 4 here, the step 4 block
			// fills the result, and the final increment shows step 5.
			if (sig == 2)
				configStep++;
			else {
				if (!getTypesNames(sig == 1)) {
					return;
				}
			}
		}
		if (configStep == 4) {
			// Index 4 is the panel of step 5, filled before it is shown.
			ResultPanel rp = (ResultPanel)configStepPanels[4];
			rp.setText(getResult());
		}
		configStep++;
		// Next on the last step ends the program.
		if (configStep > configSteps)
			System.exit(0);
		else
			step(configStepPanels[configStep-1], configStep, configSteps);
	}
	
	public ClassLoader getClassLoader() {
		return getClassLoader(classpath);
	}
	
	/**
	 * Example: "a.b.Point" gives "Point"; a name without a dot is returned unchanged.
	 */
	public String suggestType(String s) {
		String result = s;
		int p = s.lastIndexOf(".");
		if (p > -1)
			result = s.substring(p+1);
		return result;
	}
	
	/**
	 * Returns the element class of an array of any depth, or jc itself. Example:
	 * "[[Ljava.lang.String;" skips two '[' to x = 2, sees 'L' and loads "java.lang.String"; "[I"
	 * gives int.class. If loading throws, Object.class is returned.
	 */
	public Class getRealClass(ClassLoader cl, Class jc) {
		Class realClass = null;
		if (jc.isArray()) {
			int x = 0;
			while (realClass == null) {
				switch (jc.getName().charAt(x)) {
					case '[':
						x++;
						break;
					case 'L':
						try {
							realClass = Class.forName(jc.getName().substring(x+1, jc.getName().length()-1), true, cl);
						} catch (Exception e) {
							realClass = Object.class;
						}
						break;
					case 'Z': realClass = boolean.class; break;
					case 'B': realClass = byte.class; break;
					case 'C': realClass = char.class; break;
					case 'S': realClass = short.class; break;
					case 'D': realClass = double.class; break;
					case 'F': realClass = float.class; break;
					case 'I': realClass = int.class; break;
					case 'J': realClass = long.class; break;
				}
			}
		} else
			realClass = jc;
		return realClass;
	}
	
	/**
	 * Gathers element classes of public method parameters and non-void return types for which the
	 * SOAP config finds no encoding namespace. The TreeMap keyed by short name sorts the rows, and
	 * classes sharing a short name leave only the last one seen. The list replaces the complex
	 * panel's; any exception shows a dialog and returns false.
	 */
	public boolean getComplexTypes() {
		try {
			ClassLoader cl = getClassLoader();
			Class serviceClass = Class.forName(javaClass, true, cl);
			de.syberix.spheon.jsoap.SoapConfig sc = new de.syberix.spheon.jsoap.SoapConfig();
			sc.setClassLoader(cl);
			TreeMap tm = new TreeMap();
			Method m[] = serviceClass.getDeclaredMethods();
			for (int i=0; i<m.length; i++) {
				if (Modifier.isPublic(m[i].getModifiers())) {
					Class params[] = m[i].getParameterTypes();
					for (int j=0; j<params.length; j++) {
						Class rc = getRealClass(cl, params[j]);
						if (sc.searchEncClassNS(rc) == null) {
							if (rc != SoapContext.class) {
								tm.put(suggestType(rc.getName()), rc.getName());
							}
						}
					}
					if (m[i].getReturnType() != Void.TYPE) {
						Class rc = getRealClass(cl, m[i].getReturnType());
						if (sc.searchEncClassNS(rc) == null)
							tm.put(suggestType(rc.getName()), rc.getName());
					}
				}
			}
			ArrayList result = new ArrayList();
			Iterator iter = tm.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				result.add(new String[]{(String)e.getKey(), (String)e.getValue()});
			}
			
			((ComplexPanel)configStepPanels[1]).complexTypes = result;
			return true;
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
	}
	
	/**
	 * Builds per public method a comma separated parameter list, e.g. foo(String[] a, int b) with
	 * names gives "in0:java.lang.String[],in1:int". Rows are keyed by method name, so overloads
	 * share one row holding the last one seen.
	 */
	public boolean getTypesNames(boolean names) {
		try {
			ClassLoader cl = getClassLoader();
			Class serviceClass = Class.forName(javaClass, true, cl);
			de.syberix.spheon.jsoap.SoapConfig sc = new de.syberix.spheon.jsoap.SoapConfig();
			sc.setClassLoader(cl);
			TreeMap tm = new TreeMap();
			Method m[] = serviceClass.getDeclaredMethods();
			methods:
			for (int i=0; i<m.length; i++) {
				if (Modifier.isPublic(m[i].getModifiers())) {
					Class params[] = m[i].getParameterTypes();
					String s = "";
					for (int j=0; j<params.length; j++) {
						Class rc = getRealClass(cl, params[j]);
						// methods taking a SoapContext are left out
						if (rc == SoapContext.class)
							continue methods;
						s += ",";
						if (names)
							s += "in"+j+":";
						s += rc.getName();
						int depth = 0;
						// Adds one "[]" per leading '[' of the original class name, since
						// getRealClass dropped the dimensions.
						while (params[j].getName().charAt(depth) == '[') {
							depth++;
							s += "[]";
						}
					}
					// Removes the comma placed before the first parameter; a method without
					// parameters keeps "".
					if (s.length() > 0)
						s = s.substring(1);
					tm.put(m[i].getName(), s);
				}
			}
			ArrayList result = new ArrayList();
			Iterator iter = tm.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				result.add(new String[]{(String)e.getKey(), (String)e.getValue()});
			}
			((TypesNamesPanel)configStepPanels[3]).typesNames = result;
			return true;
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
	}
	
	public String getResult() {
		String result = "<?xml version=\"1.0\"?>\n";
		result += "<spheon-jsoap>\n";
		result += "\t<service urn=\""+serviceURN+"\" class=\""+javaClass+"\"";
		if (((ParameterPanel)configStepPanels[2]).significant != 2) {
			result += ">\n";
			// Only 0 or 1 arrive here, since significant 2 closes the service element empty.
			int paramnames = ((ParameterPanel)configStepPanels[2]).significant == 0?0:1;
			List typesNames = ((TypesNamesPanel)configStepPanels[3]).typesNames;
			for (int i=0; i<typesNames.size(); i++) {
				String methodRow[] = (String[])typesNames.get(i);
				result += "\t\t<method name=\""+methodRow[0]+"\" paramnames=\""+paramnames+"\">\n";
				java.util.StringTokenizer st = new java.util.StringTokenizer(methodRow[1], ",");
				int anz = st.countTokens();
				for (int j=0; j<anz; j++) {
					String name = "";
					String param = st.nextToken().trim();
					// A token "in1:int" gives name "in1" and type "int"; a plain "int" at index 2
					// is named "in2".
					if (paramnames == 1) {
						int x = param.indexOf(":");
						if (x < 0)
							name = "in"+j;
						else {
							name = param.substring(0,x).trim();
							param = param.substring(x+1).trim();
						}
						result += "\t\t\t<param name=\""+name+"\">"+param+"</param>\n";
					} else
						result += "\t\t\t<param>"+param+"</param>\n";
				}
				result += "\t\t</method>\n";
			}
			result += "\t</service>\n";
		} else
			result += "/>\n";
		
		List complexTypes = ((ComplexPanel)configStepPanels[1]).complexTypes;
		// The xsd block under targetNS is written only when complex types exist, each with a soap
		// and a java entry carrying the same wrapper spec.
		if (complexTypes.size() > 0) {
			result += "\t<xsd uri=\""+targetNS+"\">\n";
			for (int i=0; i<complexTypes.size(); i++) {
				String ct[] = (String[])complexTypes.get(i);
				result += "\t\t<soap type=\""+ct[0]+"\">@de.syberix.spheon.jsoap.encoding.xsdStructWrapper,"+ct[0]+","+ct[1]+"</soap>\n";
				result += "\t\t<java type=\""+ct[1]+"\">@de.syberix.spheon.jsoap.encoding.xsdStructWrapper,"+ct[0]+","+ct[1]+"</java>\n";
			}
			result += "\t</xsd>\n";
		}
		
		result += "</spheon-jsoap>\n";
		return result;
	}
	
	public static void main(String args[]) {
		new ConfigWizard();
	}
}
