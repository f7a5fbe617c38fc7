/*
 * Declares a one-method predicate that decides whether an Eclipse workspace resource is accepted.
 */
package de.taldanix.eclipse.utils.wga;

import org.eclipse.core.resources.IResource;

public interface ResourceFilter {
    public boolean accept(IResource resource);
}
