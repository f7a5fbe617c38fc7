/*
 * The viewer calls inputChanged each time its input is set, and each model given as input gets a
 * listener that passes its add, remove, update and refresh events on to that viewer. getElements
 * takes the rows as an array of the model's beans at that moment.
 */
package de.taldanix.eclipse.utils.ui.model;

import de.taldanix.wga.model.BeanListTableModel;
import de.taldanix.wga.model.BeanListTableModelListener;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the beans of a BeanListTableModel (the viewer input) as the table rows and shows the
 * model's changes in the viewer.
 */
public class BeanListTableModelContentProvider implements IStructuredContentProvider {

	private TableViewer _viewer;

	private Object _input;

	public Object[] getElements(Object inputElement) {
		return ((BeanListTableModel<?>) inputElement).getBeans().toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		_viewer = (TableViewer) viewer;
		_input = newInput;
		if (newInput instanceof BeanListTableModel) {
			final BeanListTableModel<?> model = (BeanListTableModel<?>) newInput;
			model.addListener(new BeanListTableModelListener() {

				public void add(Object bean) {
					// The check compares by identity with the current input, so a listener added
					// for an earlier model does nothing once the viewer has been given another
					// input.
					if (_input == model) {
						_viewer.add(bean);
					}
				}

				public void remove(Object bean) {
					if (_input == model) {
						_viewer.remove(bean);
					}
				}

				public void update(Object bean) {
					if (_input == model) {
						// With a null property list, the row's labels are refreshed whatever
						// changed.
						_viewer.update(bean, null);
					}
				}

				@SuppressWarnings("rawtypes")
				public void refresh(List beans) {
					if (_input == model) {
						_viewer.refresh();
					}
				}
			});
		}
	}

	public void dispose() {
	}
}
