/*
 * Restarts the current WGA runtime in a background job by stopping the server and then starting it
 * again. Enablement follows the global running state. call also checks that the current runtime
 * itself is running before it schedules anything.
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

public class RestartWGARuntime implements IWorkbenchWindowActionDelegate {

	public void dispose() {
	}

	
	
	public void init(IWorkbenchWindow window) {
	}

	
	
	public void run(IAction action) {
		call();
	}

	
	
	public static void call() {
	    
	    // Captured in a final local so the job restarts the runtime seen at call time, even if the
	    // current runtime changes later.
	    final WGARuntime currentRuntime = TomcatUtils.getInstance().getCurrentRuntime();
	    
	    if (currentRuntime == null || !TomcatUtils.getInstance().isRunning(currentRuntime)) {
	        return;
	    }
	    
	    Job job = new Job("WGA Runtime restart") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Two work units, one each for stop and start, each handed to its own
                    // sub-monitor.
                    monitor.beginTask("Restarting WGA runtime '" + currentRuntime.getName() + "'.", 2);
                    // Stop runs to completion before start, and start reuses the captured runtime.
                    TomcatUtils.getInstance().stop(new SubProgressMonitor(monitor, 1));
                    TomcatUtils.getInstance().start(currentRuntime, new SubProgressMonitor(monitor, 1));
                    
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    // Failures are returned as an error status for the job framework, not thrown.
                    return new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to restart WGA runtime '" + currentRuntime.getName() + "'.", e);
                } finally {
                    monitor.done();
                }
            }
	        
	    };
	    
	    job.setPriority(Job.SHORT);
	    job.schedule();
	}



	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(TomcatUtils.getInstance().isRunning());
	}

}
