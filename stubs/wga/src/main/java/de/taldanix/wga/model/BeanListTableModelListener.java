package de.taldanix.wga.model;

import java.util.List;

/**
 * Stand-in for the WGA library's listener of a {@link BeanListTableModel}.
 */
@SuppressWarnings("rawtypes")
public interface BeanListTableModelListener {

	public void add(Object bean);

	public void remove(Object bean);

	public void update(Object bean);

	public void refresh(List beans);
}
