package de.taldanix.eclipse.utils;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The filter of the workspace tree of a FolderSelectionPage: it decides which containers are shown
 * for selection.
 */
public abstract class FolderSelectionViewFilter extends ViewerFilter {
}
