package de.taldanix.eclipse.utils.ui.model;

/**
 * Turns the value a cell editor returns into the value that is set on the bean.
 */
public abstract class BeanListTableModelValueMapper {

	/**
	 * @param bean the edited bean
	 * @param property the column property (the column index as text)
	 * @param value the value of the cell editor
	 * @return the value to set
	 */
	public abstract Object map(Object bean, String property, Object value);
}
