package de.taldanix.eclipse.wgadesigner.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public class JDTUtils {

    /**
     * Adds the nature to the project's natures, which configures it. A nature the project has
     * already is left as it is.
     */
    public static void addNature(IProject project, String natureId) throws CoreException {

        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        for (String nature : natures) {
            if (nature.equals(natureId)) {
                return;
            }
        }

        String[] newNatures = new String[natures.length + 1];
        System.arraycopy(natures, 0, newNatures, 0, natures.length);
        newNatures[natures.length] = natureId;
        description.setNatureIds(newNatures);
        project.setDescription(description, null);

    }

}
