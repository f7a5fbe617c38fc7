package de.taldanix.eclipse.wgadesigner.models;

/**
 * Element of the preference list "wgaDistributions" (PreferenceConstants.WGA_DISTRIBUTIONS,
 * WGADesignerPlugin.getWGADistributionStore). Deployments are kept by WGADeploymentManager on disk;
 * no code reads or writes properties of this bean.
 */
public class WGADistribution {

}
