/*
 * Supplies a JFace structured viewer with the files directly inside a given directory, keeping
 * only names that end with the configured suffix, and sorts them by name. setExtensionFilter can
 * change the suffix between calls, and each getElements call reads the current value.
 */
package de.taldanix.eclipse.utils.ui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FileStructuredContentProvider implements IStructuredContentProvider
{
	/**
	 * Suffix matched case-sensitively with endsWith; null lets every name through.
	 */
	private String _filterExtension;
	public FileStructuredContentProvider()
	{
	}
	public FileStructuredContentProvider(String filterExtension)
	{
		_filterExtension = filterExtension;
	}
	public void dispose()
	{

	}
	/**
	 * Input that is not a File, and a directory listing that fails, both yield null rather than an
	 * empty array.
	 */
	public Object[] getElements(Object parent)
	{
		if(parent instanceof File)
		{
			File parentFile = (File) parent;
			File[] fileArray = parentFile.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name)
				{
					if(_filterExtension != null)
					{
						return name.endsWith(_filterExtension);
					}
					else
					{
						return true;
					}
				}
			});
			if(fileArray != null)
			{
				List<File> fileList = new ArrayList<File>(Arrays.asList(fileArray));
				if(_comparator != null ) Collections.sort(fileList, _comparator);
				return fileList.toArray();
			}
		}

		return null;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * Orders by String.compareTo on the bare name, so "B.xml" sorts before "a.xml"; a null file
	 * counts as an empty name.
	 */
	private Comparator<File> _comparator = new Comparator<File>(){

		public int compare(File file1, File file2)
		{
			String name1="", name2="";
			if(file1 != null) name1 = file1.getName();
			if(file2 != null) name2 = file2.getName();
			return name1.compareTo(name2);
		}
	
	};

	public void setExtensionFilter(String filterExtension)
	{
		_filterExtension = filterExtension;
	}
}
