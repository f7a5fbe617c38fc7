/*
 * Builds the mappings page and the job definitions page on one shared configuration model inside a
 * shell. It presses their add buttons through their listeners and picks a job type in the table's
 * combo cell editor. It then saves the model and reads the same file back into a new model to
 * check that the entries persisted.
 */
package de.taldanix.eclipse.editors.design.pages;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.wga.model.ModelListener;
import de.taldanix.wga.model.ValidationError;
import de.taldanix.wga.model.WGADesignConfigurationModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The design editor's pages edit the design configuration, which is saved and read back (needs a display). */
class DesignPagesTest {

	/**
	 * getDeclaredField sees only the object's own class, so a field declared in a superclass fails
	 * with NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Runs the button's selection listeners directly; the button exists only after
	 * createFormContent.
	 */
	static void press(Object page, String button) throws Exception {
		((Button) field(page, button)).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void entriesAddedOnThePagesAreSavedAndReadBack(@TempDir Path dir) throws Exception {
		File config = dir.resolve("syncinfo.xml").toFile();
		WGADesignConfigurationModel model = new WGADesignConfigurationModel(dir.toFile(), config);
		// A one-element array lets the anonymous listener count modelChanged calls.
		int[] changes = {0};
		model.addListener(new ModelListener() {
			public void modelChanged() {
				changes[0]++;
			}

			public List<ValidationError> handleValidationErrors(List<ValidationError> errors) {
				return errors;
			}
		});
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			MappingsConfigurationPage mappings = new MappingsConfigurationPage(null);
			mappings.setModel(model);
			mappings.createFormContent(new ManagedForm(shell));
			JobDefinitionsConfigurationPage jobs = new JobDefinitionsConfigurationPage(null);
			jobs.setModel(model);
			jobs.createFormContent(new ManagedForm(shell));
			shell.open();

			press(mappings, "_btnAddMediaKey");
			press(mappings, "_btnAddEncoderMapping");
			press(mappings, "_btnAddElementMapping");
			press(jobs, "_btnAddJobDefinition");
			// Each of the four presses must fire exactly one model change.
			assertEquals(4, changes[0]);
			assertEquals("TMLScript", ((Table) field(jobs, "_tblJobDefinitions")).getItem(0).getText(1));

			// the job type is chosen in the combo cell editor
			TableViewer viewer = (TableViewer) field(jobs, "_tblViewerJobDefinitions");
			// Activates the cell editor of column 1 in row 0, so its combo control exists.
			viewer.editElement(viewer.getElementAt(0), 1);
			CCombo combo = (CCombo) viewer.getCellEditors()[1].getControl();
			combo.select(1);
			// DefaultSelection commits the choice; combo index 1 must give the stored type 2.
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals(2, model.getJobDefinitions().get(0).getType());

			model.saveChanges();
			// A fresh model on the same file shows only what saveChanges wrote.
			WGADesignConfigurationModel again = new WGADesignConfigurationModel(dir.toFile(), config);
			assertEquals(List.of(1, 1, 1, 1), List.of(again.getMediaKeys().size(), again.getEncoderMappings().size(),
					again.getElementMappings().size(), again.getJobDefinitions().size()));
			assertEquals(2, again.getJobDefinitions().get(0).getType());
		} finally {
			// Disposing in finally closes the shell even when an assertion fails.
			shell.dispose();
		}
	}
}
