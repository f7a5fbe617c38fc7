package de.taldanix.wga.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WGA library's table model over a list of beans: subclasses say what each column
 * shows and how it is edited; changes to the list are passed on to the listeners.
 */
public abstract class BeanListTableModel<T> {

	private List<T> _beans;

	private List<BeanListTableModelListener> _listeners = new ArrayList<BeanListTableModelListener>();

	public BeanListTableModel(List<T> beans) {
		_beans = beans;
	}

	public abstract int getColumnCount();

	public abstract String getColumnText(T bean, int columnIndex);

	public abstract Object getColumnValue(T bean, int columnIndex);

	public abstract void setColumnValue(T bean, int columnIndex, Object value);

	public abstract boolean isColumnEditable(T bean, int columnIndex);

	public List<T> getBeans() {
		return _beans;
	}

	public void addListener(BeanListTableModelListener listener) {
		_listeners.add(listener);
	}

	public void add(T bean) {
		_beans.add(bean);
		for (BeanListTableModelListener listener : _listeners) {
			listener.add(bean);
		}
	}

	public void remove(T bean) {
		_beans.remove(bean);
		for (BeanListTableModelListener listener : _listeners) {
			listener.remove(bean);
		}
	}

	/**
	 * Tells the listeners that the bean was changed.
	 */
	public void update(T bean) {
		for (BeanListTableModelListener listener : _listeners) {
			listener.update(bean);
		}
	}

	/**
	 * Replaces the beans.
	 */
	public void refresh(List<T> beans) {
		_beans = beans;
		for (BeanListTableModelListener listener : _listeners) {
			listener.refresh(beans);
		}
	}
}
