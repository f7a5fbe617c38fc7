/*
 * Converts a plain or Java project into a WGA runtime project after the user confirms.
 * selectionChanged enables the action when the selection is not already a runtime and its first
 * element is a project or Java project, and it stores that project. run adds the runtime nature
 * and points its configuration at a deployment, then saves it. It then seeds the Catalina
 * configuration directory and refreshes the project. Any exception from these steps ends in a
 * single error dialog.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeploymentManager;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;
import de.taldanix.eclipse.wgadesigner.utils.JDTUtils;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;

public class MigrateToWGARuntimeProject implements IActionDelegate {

	private IProject _project;
	
	@Override
	public void run(IAction action) {
		
		try {
			// The nature check repeats the enablement guard, so running on a project that already
			// has the nature does nothing.
			if (_project != null && !_project.hasNature("de.taldanix.eclipse.ids.natures.WGARuntime")) {
				if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "Migrate project '" + _project.getName() + "'?", 
						"Are you sure you want to migrate the project '" + _project.getName() +
						"' to an WGA runtime project? Migration will add the runtime nature and create necessary default resources." )) {
					
					// Add nature
					JDTUtils.addNature(_project, "de.taldanix.eclipse.ids.natures.WGARuntime");
					
					// Initialize configuration
					WGARuntime nature = (WGARuntime) _project.getNature("de.taldanix.eclipse.ids.natures.WGARuntime");
					// Deployment choice: the default-named deployment if present, else the first
					// listed one. With no deployments at all, the distribution stays unset.
					WGADeploymentManager deplMgr = WGADesignerPlugin.getDefault().getWGADeploymentManager();
					WGADeployment depl = null;
					if (deplMgr.hasDeployment(WGADeploymentManager.DEFAULT_DEPLOYMENT_NAME)) {
						depl = deplMgr.getDefaultDeployment();
					} else if (deplMgr.getDeployments().size() > 0) {
						depl = deplMgr.getDeployments().get(0);
					}
					
					if (depl != null) {
						nature.getConfiguration().setWgaDistribution(depl.getName());
					}
					// Flushed after the distribution is set, so the stored configuration includes
					// it.
					nature.flushConfig();
					
					//	initialize configuration directory
					HashMap params = new HashMap();
					// An empty parameter map is passed, so initConfDir receives no extra values.
					TomcatUtils.getInstance().initConfDir(nature.getCatalinaConf().getLocation().toFile(), params);
					// Infinite depth is used because the configuration files were written directly
					// to disk somewhere inside the project.
					_project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				}
			}
		} catch (Exception e) {
			WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), Display.getCurrent().getActiveShell(), "Migration to WGA Runtime failed.", "Unable to migrate project '" + _project + "' to runtime.", e);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		// A selection is a migration candidate only when fromSelection returns null for it.
		if (WGARuntime.fromSelection(selection) == null) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection sselection = (IStructuredSelection) selection;
				Object element = sselection.getFirstElement();
				if (element instanceof IProject) {
					_project = (IProject) element;
					action.setEnabled(true);
				} else if (element instanceof IJavaProject) {
					_project = ((IJavaProject) element).getProject();
					action.setEnabled(true);
				}
			}
		}
	}

}
