package de.taldanix.eclipse.editors.helpers;

import de.taldanix.eclipse.utils.FolderSelectionViewFilter;

/**
 * Shows the folders a new TML module or portlet may be created in: the "tml" folder of each design and every folder
 * below it.
 */
public class TMLModulFolderSelectionViewFilter extends FolderSelectionViewFilter {

	public TMLModulFolderSelectionViewFilter() {
		super("tml");
	}
}
