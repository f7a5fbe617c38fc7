package de.taldanix.eclipse.wgadesigner.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of a project that is a WGA design. The design is named after its project.
 */
public class WGADesign implements IProjectNature {

    private IProject _project;

    public void configure() throws CoreException {
    }

    public void deconfigure() throws CoreException {
    }

    public IProject getProject() {
        return _project;
    }

    public void setProject(IProject project) {
        _project = project;
    }

    public String getName() {
        return _project.getName();
    }

}
