/*
 * Opens a WGA runtime's admin page in a browser created by the plugin. The action is enabled only
 * when the selection resolves to a runtime that TomcatUtils reports as running. selectionChanged
 * stores that runtime for run. The static call accepts any runtime and does nothing for null.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenWGAAdminPage implements IObjectActionDelegate {

	private WGARuntime _wgaRuntime;
	public static final String BROWSER_ID = "de.taldanix.eclipse.plugins.Corebrowser.WGAAdminPage";
	
	public OpenWGAAdminPage() {

	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	@Override
	public void run(IAction action) {
		call(_wgaRuntime);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		_wgaRuntime = WGARuntime.fromSelection(selection);
		if (_wgaRuntime != null) {
			// Running state is sampled only when the selection changes.
			action.setEnabled(TomcatUtils.getInstance().isRunning(_wgaRuntime));
		}
	}
	
	public static void call(WGARuntime wgaRuntime) {
		try {
			if (wgaRuntime != null) {
				IWebBrowser browser = WGADesignerPlugin.getDefault().createBrowser(BROWSER_ID);
				browser.openURL(wgaRuntime.getAdminPageURL());
			}
		} catch (PartInitException e) {
			// A browser that fails to open is logged only.
			WGADesignerPlugin.getDefault().logError("Unable to open admin page.", e);
		}
	}

}
