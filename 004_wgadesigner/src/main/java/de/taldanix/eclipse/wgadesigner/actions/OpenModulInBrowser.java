/*
 * Opens a selected TML module in a browser through an HTTP URL built from the current runtime's
 * root URL, a content store key and the file. selectionChanged requires a .tml file with direct
 * access, an existing current runtime, and a connected design container that claims the file. It
 * then remembers that container's content store key along with the file. run hands both to the
 * static openBrowser.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.natures.IncompatibleWGAConfigVersion;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenModulInBrowser implements IActionDelegate {

    public final static String BROWSER_ID = "de.taldanix.eclipse.plugins.Core.browser.TMLModul";
    private String _contentStore;
    private IFile _selectedFile;

    public static void openBrowser(String contentStore, IFile file) {
        try {
            // The runtime is looked up again here rather than reused from selection time. With no
            // current runtime or no root URL, the method returns silently.
            WGARuntime wgaRuntime = TomcatUtils.getInstance().getCurrentRuntime();
            if (wgaRuntime == null) {
                return;
            }
            URL rootURL = wgaRuntime.getRootURL();
            if (rootURL != null) {
                String url = WGADesignStructureHelper.generateHttpURL(rootURL, contentStore, file);
                IWebBrowser browser = WGADesignerPlugin.getDefault().createBrowser(BROWSER_ID);
                browser.openURL(new URL(url));
            }
        } catch (Exception e) {
            // Any failure, including a malformed generated URL, is shown as an error dialog naming
            // the file's location.
            WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), Display.getCurrent().getActiveShell(),
                    "Unable to open tml module", "Unable to open tml module '" + file.getLocation() + "' in browser.",
                    e);
        }
    }

    @Override
    public void run(IAction action) {
        // A null or empty content store key skips opening the browser.
        if (_contentStore != null && !_contentStore.equals("")) {
            openBrowser(_contentStore, _selectedFile);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        action.setEnabled(false);
        if (selection != null && selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IFile) {
                _selectedFile = (IFile) element;

                // The extension match ignores case, so .TML qualifies too. Because the checks
                // short-circuit, the runtime is only looked up for direct-access tml files.
                if ("tml".equalsIgnoreCase(_selectedFile.getFileExtension())
                        && WGADesignStructureHelper.isDirectAccess(_selectedFile)
                        && TomcatUtils.getInstance().getCurrentRuntime() != null) {

                    WGARuntime wgaRuntime = TomcatUtils.getInstance().getCurrentRuntime();

                    try {
                        Map<String, IContainer> designContainersMap = wgaRuntime
                                .getConnectedDesignContainers();

                        // Every connected container is tested. If several claim the file, the last
                        // one in the map's iteration order sets the content store key.
                        for (String cs : designContainersMap.keySet()) {
                            IContainer container = designContainersMap.get(cs);
                            WGADesignStructureHelper helper = new WGADesignStructureHelper(container);
                            if (helper.isWGADesignResourceOfCurrentDesign(_selectedFile)) {
                                _contentStore = cs;
                                action.setEnabled(true);
                            }
                        }
                    } catch (IncompatibleWGAConfigVersion e) {
                        // Configuration read errors are logged rather than shown to the user.
                        WGADesignerPlugin.getDefault().logError("Incompatible WGAConfig version", e);
                    } catch (IOException e) {
                        WGADesignerPlugin.getDefault().logError("Can not read WGAConfig", e);
                    }

                }
            }
        }
    }

}
