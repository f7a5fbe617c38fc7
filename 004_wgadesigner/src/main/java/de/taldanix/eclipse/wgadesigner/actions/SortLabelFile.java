/*
 * Rewrites a label properties file in sorted key order after the user confirms. selectionChanged
 * loads a qualifying file's properties and caches both the file and its entries. run writes the
 * cached entries, not a fresh read, to the file's filesystem location and then resyncs the
 * workspace resource.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.SortedProperties;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class SortLabelFile implements IActionDelegate {

	Properties _props;
	private IFile _file;

	@Override
	public void run(IAction action) {
		// A new top-level shell parents the confirmation box and any error dialog. It is disposed
		// at the end, whatever the answer.
		Shell shell = new Shell();
		MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		mb.setText("Are you really sure?");
		mb.setMessage("Are you really sure that you want to sort the labelfile: \n" + _file.getFullPath());
		
		if (mb.open() == SWT.YES) {
			
			// The cached entries are copied into a SortedProperties. store then writes them out,
			// and the null comment argument adds no comment text of its own.
			SortedProperties p2 = new SortedProperties();
			p2.putAll(_props);
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(_file.getLocation().toString());
				p2.store(fos, null);
				// Depth zero is enough because only this one file was written outside the
				// workspace API.
				_file.refreshLocal(IProject.DEPTH_ZERO, new NullProgressMonitor());  
			} catch (IOException e) {
				// Only write failures reach the user; refresh and close failures are merely
				// logged.
				WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), shell, "Unable to store file: " + _file.getLocation(), e);
			} catch (CoreException e) {
				WGADesignerPlugin.getDefault().logInfo("Unable to refresh resource on: " + _file.getLocation(), e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						WGADesignerPlugin.getDefault().logInfo("Unable to close FileOutputStream for: " + _file.getLocation(), e);
					}
				}
			}
		}
		shell.dispose();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		if (selection != null && selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IFile) {
				_file = (IFile) element;
				// Only a lowercase "properties" extension whose parent folder name starts with
				// labels_ qualifies, for example labels_de/general.properties.
				if ("properties".equals(_file.getFileExtension()) && _file.getParent().getName().startsWith("labels_")) {
					Properties prop = WGADesignStructureHelper.loadLabel(_file);
					
					// An empty label file leaves the action disabled, since there is nothing to
					// sort.
					if (!prop.isEmpty()) {
						_props = prop;
						action.setEnabled(true);
					}
				}
			}
		}
	}

}
