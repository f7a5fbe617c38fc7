/*
 * A workbench action that stops whichever runtime TomcatUtils reports as current, whatever the
 * selection. call returns at once unless a current runtime is set and the server is running.
 * Otherwise it captures that runtime for the job's messages and lets a short-priority background
 * Job call TomcatUtils.stop. selectionChanged only mirrors isRunning into the action's enabled
 * state.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Stops the running WGA runtime.
 */
public class StopWGARuntime implements IWorkbenchWindowActionDelegate {

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        call();
    }

    /**
     * Stops the current runtime in a background job. Does nothing if no runtime runs.
     */
    public static void call() {

        // Final, so that the anonymous job can name this runtime in its task and error messages.
        final WGARuntime currentRuntime = TomcatUtils.getInstance().getCurrentRuntime();
        if (currentRuntime == null || !TomcatUtils.getInstance().isRunning()) {
            return;
        }

        Job job = new Job("WGA Runtime stop") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Stopping WGA runtime '" + currentRuntime.getName() + "'.", 1);
                    // stop takes no runtime argument; it acts on the server's current one,
                    // reporting progress through the single unit handed over.
                    TomcatUtils.getInstance().stop(new SubProgressMonitor(monitor, 1));
                    return Status.OK_STATUS;
                }
                catch (Exception e) {
                    // Any exception becomes an ERROR status for the job framework rather than a
                    // dialog.
                    return new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to stop WGA runtime '" + currentRuntime.getName() + "'.", e);
                }
                finally {
                    monitor.done();
                }
            }

        };
        job.setPriority(Job.SHORT);
        job.schedule();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Like restart, stop depends only on whether a runtime runs.
        action.setEnabled(TomcatUtils.getInstance().isRunning());
    }

}
