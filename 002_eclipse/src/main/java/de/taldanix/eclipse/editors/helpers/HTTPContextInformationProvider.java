package de.taldanix.eclipse.editors.helpers;

/**
 * The context information provider the editor plug-in uses (see
 * Plugin.getContextInformationProvider).
 */
public class HTTPContextInformationProvider extends ContextInformationProvider {

	public HTTPContextInformationProvider() {
		super();
	}

}
