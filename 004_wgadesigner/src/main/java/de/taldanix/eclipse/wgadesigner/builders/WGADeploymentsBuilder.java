/*
 * Keeps a WGA deployment in step with the Eclipse project being built. Each build looks up the
 * deployment by project name in the plugin's deployment manager. If the deployment exists, it is
 * updated from the resource delta, or from the whole project when no delta is available. If no
 * deployment exists, the manager creates one. Any failure is wrapped in a CoreException, so the
 * build reports an error.
 */
package de.taldanix.eclipse.wgadesigner.builders;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeployment;
import de.taldanix.eclipse.wgadesigner.editors.helpers.WGADeploymentManager;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WGADeploymentsBuilder extends IncrementalProjectBuilder {

    @SuppressWarnings("unchecked")
    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {

        try {
        	WGADeploymentManager manager = WGADesignerPlugin.getDefault().getWGADeploymentManager();
			WGADeployment deployment = manager.getDeployment(getProject().getName());
			
			// WGA Deployment exists
			if (deployment != null) {
				
	        	// When the platform has no delta for this project, getDelta yields null, and the
	        	// branch below falls back to a full update from the project itself.
	        	IResourceDelta delta = getDelta(getProject());

	            if (delta != null) {
		            if (WGADesignerPlugin.getDefault().isDebugging()) {
		           		System.out.println("Incremental update of WGA deployment '" + deployment.getName() + "'.");
		            }
					deployment.updateWGA(delta, monitor);
	            } else {
		            if (WGADesignerPlugin.getDefault().isDebugging()) {
		           		System.out.println("Full update of WGA deployment '" + deployment.getName() + "'.");
		            }
					deployment.updateWGA(getProject(), monitor);
	            }
	           
			}
			
			// Create new WGA Deployment
			else {
				manager.createDeployment(getProject(), monitor);
			}

        }
        catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to create or update wga deployment.", e));
        }
    
        // Returning null means this builder asks for no deltas of other projects on the next
        // build.
        return null;
    }
    
}
