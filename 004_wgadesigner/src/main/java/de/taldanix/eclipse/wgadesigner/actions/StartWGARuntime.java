/*
 * A workbench action that starts the WGA runtime of the selected project. selectionChanged stores
 * the selected runtime and enables the action only while TomcatUtils reports that nothing is
 * running; run passes that runtime to the static call. call checks for a running runtime and reads
 * the runtime's WGA configuration on the calling thread, so both failures appear as dialogs. Only
 * after both checks does it hand the start to a background Job, whose failure becomes an error
 * status returned to the job framework.
 */
package de.taldanix.eclipse.wgadesigner.actions;

import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.wgadesigner.WGADesignerPlugin;
import de.taldanix.eclipse.wgadesigner.natures.IncompatibleWGAConfigVersion;
import de.taldanix.eclipse.wgadesigner.natures.WGARuntime;
import de.taldanix.eclipse.wgadesigner.tomcat.TomcatUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Starts the WGA runtime of the selected project.
 */
public class StartWGARuntime implements IWorkbenchWindowActionDelegate {

    /**
     * Holds whatever WGARuntime.fromSelection returned for the last selection; call ignores null.
     */
    private WGARuntime _wgaRuntime;

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        call(_wgaRuntime);
    }

    /**
     * Starts the runtime in a background job. Only one runtime runs at a time: while one runs, and
     * for a runtime whose WGA configuration the designer cannot read, a message is shown instead. A
     * null runtime does nothing.
     */
    public static void call(final WGARuntime wgaRuntime) {

        if (wgaRuntime == null) {
            return;
        }

        // The parent for the dialogs below, which open on the calling thread before any job is
        // scheduled.
        Shell shell = Display.getDefault().getActiveShell();
        WGARuntime currentRuntime = TomcatUtils.getInstance().getCurrentRuntime();
        // A start is refused only when both conditions hold; a running server with no current
        // runtime recorded does not block it.
        if (TomcatUtils.getInstance().isRunning() && currentRuntime != null) {
            MessageDialog.openInformation(shell, "WGA runtime running", "The WGA runtime '" + currentRuntime.getName()
                    + "' is running. Only one WGA runtime can run at a time, so please stop it before starting '" + wgaRuntime.getName() + "'.");
            return;
        }

        try {
            // An incompatible version gets a plain error dialog with the exception's message, and
            // any other read failure gets the detailed error dialog; in either case no job is
            // scheduled.
            wgaRuntime.retrieveWGAConfig(false);
        }
        catch (IncompatibleWGAConfigVersion e) {
            MessageDialog.openError(shell, "Incompatible WGA configuration", e.getMessage());
            return;
        }
        catch (IOException e) {
            WorkbenchUtils.showErrorDialog(WGADesignerPlugin.getDefault(), shell, "Unable to start WGA runtime", "Unable to read the WGA configuration of runtime '" + wgaRuntime.getName() + "'.", e);
            return;
        }

        Job job = new Job("WGA Runtime start") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The task has one unit, which is handed whole to the sub-monitor so that
                    // TomcatUtils.start reports its own progress inside it.
                    monitor.beginTask("Starting WGA runtime '" + wgaRuntime.getName() + "'.", 1);
                    TomcatUtils.getInstance().start(wgaRuntime, new SubProgressMonitor(monitor, 1));
                    return Status.OK_STATUS;
                }
                catch (Exception e) {
                    // Any exception, including unchecked ones, becomes an ERROR status carrying
                    // the cause instead of escaping the job.
                    return new Status(IStatus.ERROR, WGADesignerPlugin.PLUGIN_ID, "Unable to start WGA runtime '" + wgaRuntime.getName() + "'.", e);
                }
                finally {
                    // Runs on success and on failure alike, so the monitor is always closed.
                    monitor.done();
                }
            }

        };
        job.setPriority(Job.SHORT);
        job.schedule();
    }

    /**
     * Enabled for a selected runtime project while no runtime runs.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        _wgaRuntime = WGARuntime.fromSelection(selection);
        // The enabled state is computed only when the selection changes, so it reflects isRunning
        // at that moment.
        action.setEnabled(_wgaRuntime != null && !TomcatUtils.getInstance().isRunning());
    }

}
