package de.taldanix.eclipse.editors.helpers;

/**
 * Source of context information for the editors. Plugin.getContextInformationProvider creates the
 * one in use (an HTTPContextInformationProvider) on first call.
 */
public abstract class ContextInformationProvider {

}
