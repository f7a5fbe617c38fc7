/*
 * Callback that WGADeploymentManager runs after a deployment is created or removed.
 */
package de.taldanix.eclipse.wgadesigner.editors.helpers;

public interface WGADeploymentsListener {

	public void deploymentsChanged();
	
}
