/*
 * Holds exactly one element, given at construction, as an IStructuredSelection. Even a null
 * element counts, so size is always 1 and isEmpty always false. toList returns the backing list
 * itself.
 */
package de.taldanix.eclipse.utils.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class SingleStructuredSelection implements IStructuredSelection
{
	private List<Object> _elements;

	public SingleStructuredSelection(Object element)
	{
		_elements = new ArrayList<Object>();
		_elements.add(element);
	}

	public Object getFirstElement()
	{
		return _elements.get(0);
	}

	public Iterator iterator()
	{
		return _elements.iterator();
	}

	public int size()
	{
		return _elements.size();
	}

	public Object[] toArray()
	{
		return _elements.toArray(new Object[0]);
	}

	public List toList()
	{
		return _elements;
	}

	public boolean isEmpty()
	{
		return _elements.isEmpty();
	}
}
