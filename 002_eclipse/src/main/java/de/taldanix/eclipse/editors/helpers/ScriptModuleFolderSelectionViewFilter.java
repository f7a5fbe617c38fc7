package de.taldanix.eclipse.editors.helpers;

import de.taldanix.eclipse.utils.FolderSelectionViewFilter;

/**
 * Shows the folders a new script module may be created in: the "scripts" folder of each design and every folder
 * below it.
 */
public class ScriptModuleFolderSelectionViewFilter extends FolderSelectionViewFilter {

	public ScriptModuleFolderSelectionViewFilter() {
		super("scripts");
	}
}
