package de.syberix.spheon.jsoap.tools;

import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.wsdl.WSDL;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Three-step wizard that writes a WSDL file for a service of a spheon-jsoap XML configuration:
 * service name, endpoint and configuration file; method and target namespace and classpath; the
 * methods to include. Finish shows the WSDL and saves it. wsdlStep is 1-based and wsdlStepPanels
 * is 0-based.
 */
public class WSDLWizard extends Wizard {
	private int wsdlStep;
	private final int wsdlSteps = 3;
	private JPanel[] wsdlStepPanels;
	private String serviceName = "";
	private String endpoint = "";
	private String propFile = "";
	private String methNS = "";
	private String targetNS = "";
	private String classpath = "";
	
	
	public WSDLWizard() {
		super();
		wsdlStep = 1;
		wsdlStepPanels = new JPanel[wsdlSteps];
		wsdlStepPanels[0] = new WSDLPanel(this);
		wsdlStepPanels[1] = new WSDLPanel2(this);
		wsdlStepPanels[2] = new WSDLMethodsPanel(this);
		
		setVisible(true);
		step(wsdlStepPanels[wsdlStep-1], wsdlStep, wsdlSteps);
	}
	
	public String getWizardName() {
		return "Spheon JSOAP WSDL Wizard";
	}
	
	public String getWizardImage() {
		return "/wizard.jpg";
	}
	
	public void back() {
		wsdlStep--;
		step(wsdlStepPanels[wsdlStep-1], wsdlStep, wsdlSteps);
	}
	
	/**
	 * Checks the current step and prepares the following one. Any return keeps the user on the
	 * current step. Finish on the last step builds the WSDL, shows it and saves it.
	 */
	public void next() {
		if (wsdlStep == 1) {
			WSDLPanel wp = (WSDLPanel)wsdlStepPanels[0];
			serviceName = wp.serviceName.getText().trim();
			wp.serviceName.setText(serviceName);
			if (serviceName.equals("")) {
				warningDialog(getWizardName(), "Service name is required!");
				return;
			}
			if (serviceName.indexOf(" ") != -1) {
				warningDialog(getWizardName(), "Invalid service name!");
				return;
			}
			endpoint = wp.endpoint.getText().trim();
			wp.endpoint.setText(endpoint);
			if (endpoint.equals("")) {
				warningDialog(getWizardName(), "Endpoint is required!");
				return;
			}
			propFile = wp.propFile.getText().trim();
			wp.propFile.setText(propFile);
			if (propFile.equals("")) {
				warningDialog(getWizardName(), "Configuration file is required!");
				return;
			}
			// The service URNs of the configuration fill both namespace boxes of step 2.
			if (!getNamespaces())
				return;
		}
		if (wsdlStep == 2) {
			WSDLPanel2 wp2 = (WSDLPanel2)wsdlStepPanels[1];
			methNS = (String)wp2.methNS.getSelectedItem();
			// The editor holds the text even when it has not been committed to the box yet.
			Object item = wp2.targetNS.getEditor().getItem();
			targetNS = (item == null) ? "" : item.toString().trim();
			targetNS = targetNS.replace(' ', '-');
			wp2.targetNS.setSelectedItem(targetNS);
			if (targetNS.equals("")) {
				warningDialog(getWizardName(), "Target namespace is required!");
				return;
			}
			classpath = wp2.classpath.getText().trim();
			wp2.classpath.setText(classpath);
			// Fills the method table of step 3 from the service class.
			if (!getOperations())
				return;
		}
		if (wsdlStep == wsdlSteps) {
			// A saved WSDL closes the wizard.
			if (saveWSDL())
				dispose();
			return;
		}
		wsdlStep++;
		step(wsdlStepPanels[wsdlStep-1], wsdlStep, wsdlSteps);
	}
	
	/**
	 * Reads the configuration file and offers the URN of each configured service as method
	 * namespace and as target namespace. Any exception shows a warning and returns false.
	 */
	public boolean getNamespaces() {
		try {
			SoapConfig sc = new SoapConfig();
			sc.addToConfig(propFile);
			WSDLPanel2 wp2 = (WSDLPanel2)wsdlStepPanels[1];
			wp2.methNS.removeAllItems();
			wp2.targetNS.removeAllItems();
			HashMap srvMap = sc.getServiceMap();
			Iterator iter = srvMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				SoapConfig.SoapService service = (SoapConfig.SoapService)e.getValue();
				wp2.methNS.addItem(service.urn);
				wp2.targetNS.addItem(service.urn);
			}
			if (wp2.methNS.getItemCount() == 0) {
				warningDialog(getWizardName(), "No service in the configuration file!");
				return false;
			}
			return true;
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
	}
	
	/**
	 * Reads the configuration again with the class loader of the classpath and lists the public
	 * declared methods of the service class configured under methNS, as Java2WSDL does: parameter
	 * names from the configuration when it has names for the method, else in1, in2, ...; one
	 * output "result" unless the method is void. Any exception shows a warning and returns false.
	 */
	public boolean getOperations() {
		try {
			SoapConfig sc = new SoapConfig();
			sc.setClassLoader(getClassLoader(classpath));
			sc.addToConfig(propFile);
			String jclass = null;
			HashMap srvMap = sc.getServiceMap();
			Iterator iter = srvMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				SoapConfig.SoapService service = (SoapConfig.SoapService)e.getValue();
				if (methNS.equals(service.urn)) {
					jclass = service.jclass;
					break;
				}
			}
			if (jclass == null) {
				warningDialog(getWizardName(), "Service not found!");
				return false;
			}
			Class serviceClass = sc.forName(jclass);
			ArrayList operations = new ArrayList();
			Method m[] = serviceClass.getDeclaredMethods();
			for (int i=0; i<m.length; i++) {
				if (Modifier.isPublic(m[i].getModifiers())) {
					WSDLMethod op = new WSDLMethod();
					op.skip = false;
					op.name = m[i].getName();
					op.urn = methNS;
					op.soapAction = "";
					op.in = m[i].getParameterTypes();
					op.innames = new String[op.in.length];
					SoapConfig.SoapMethod sm = sc.getMethod(methNS, op.name, op.in);
					for (int j=0; j<op.in.length; j++) {
						// Configured names cover the leading parameters, the others are named by
						// position starting at 1.
						if ((sm != null) && sm.paramnames && (j < sm.names.size()))
							op.innames[j] = (String)sm.names.get(j);
						else
							op.innames[j] = "in"+(j+1);
					}
					if (m[i].getReturnType() == Void.TYPE) {
						op.out = new Class[0];
						op.outnames = new String[0];
					} else {
						op.out = new Class[]{m[i].getReturnType()};
						op.outnames = new String[]{"result"};
					}
					operations.add(op);
				}
			}
			WSDLMethodsPanel mp = (WSDLMethodsPanel)wsdlStepPanels[2];
			mp.sc = sc;
			mp.operations = operations;
			return true;
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
	}
	
	/**
	 * Builds the WSDL from the included methods, shows it, and saves it to a file the user picks.
	 * Returns false, keeping the last step, when building fails or the user cancels.
	 */
	public boolean saveWSDL() {
		WSDLMethodsPanel mp = (WSDLMethodsPanel)wsdlStepPanels[2];
		WSDL wsdl;
		try {
			wsdl = new WSDL(mp.sc, serviceName, endpoint, targetNS);
			int count = 0;
			for (int i=0; i<mp.operations.size(); i++) {
				WSDLMethod op = (WSDLMethod)mp.operations.get(i);
				if (!op.skip) {
					wsdl.addMethod(op.name, op.soapAction, op.urn, op.innames, op.in, op.outnames, op.out);
					count++;
				}
			}
			if (count == 0) {
				warningDialog(getWizardName(), "No method selected!");
				return false;
			}
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
		
		// show the result
		JTextArea resultArea = new JTextArea(wsdl.toString());
		resultArea.setEditable(false);
		JScrollPane areaScrollPane = new JScrollPane(resultArea);
		areaScrollPane.setPreferredSize(new Dimension(600, 400));
		int answer = JOptionPane.showConfirmDialog(this, areaScrollPane, getWizardName()+" - save WSDL?",
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
			return false;
		
		// get filename to save as
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("wsdl");
		filter.setDescription("WSDL");
		chooser.setFileFilter(filter);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;
		try {
			wsdl.saveToFile(chooser.getSelectedFile().getAbsolutePath());
			return true;
		} catch (Exception e) {
			warningDialog(getWizardName(), e.toString());
			return false;
		}
	}
	
	public static void main(String args[]) {
		new WSDLWizard();
	}
}
