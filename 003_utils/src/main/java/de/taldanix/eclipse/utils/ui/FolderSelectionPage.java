/*
 * Base wizard page that shows the workspace as a single-selection tree and revalidates whenever
 * the tree selection changes. The constructor keeps the first resource of the workbench selection.
 * createControl builds the tree with a subclass filter and a name comparator, then runs a first
 * validation. getSelectedResource maps the chosen tree item back to a resource.
 */
package de.taldanix.eclipse.utils.ui;

import de.taldanix.eclipse.utils.FolderSelectionViewFilter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class FolderSelectionPage extends ValidatedWizardPage implements SelectionListener 
{
	private TreeViewer _treeViewer;
	
	public TreeViewer getTreeViewer() 
	{
		return _treeViewer;
	}

	/**
	 * Reads the data of the first selected tree item, and a Java project maps to its underlying
	 * project. No selection, or any other data type, gives null. Only usable after createControl,
	 * because the tree viewer is created there.
	 */
	public IResource getSelectedResource() {
		TreeItem[] items = getTreeViewer().getTree().getSelection();
		if(items != null && items.length > 0)
		{
			Object selectedObj = items[0].getData();
			if(selectedObj instanceof IResource)
			{
				return (IResource) selectedObj;
			}
			else if(selectedObj instanceof IJavaProject)
			{
				return ((IJavaProject) selectedObj).getProject();
			}
		}
		
		return null;
	}
	
	/**
	 * Resource from the selection the page was opened with, or null. It is handed to
	 * getPreSelection when the tree is built.
	 */
	private IResource _workspaceSelection;

	public FolderSelectionPage(String pageTitle, String description, IStructuredSelection selection)
	{
		super(pageTitle);
		setTitle(pageTitle);
		// Starts incomplete; performValidation decides completeness once the controls exist.
		setPageComplete(false);
		setDescription(description);
		if (selection != null)
		{			
			Object element = selection.getFirstElement();
			if(element instanceof IResource)
			{
				_workspaceSelection = (IResource) element;
			}
			else if(element instanceof IJavaProject)
			{
				_workspaceSelection = ((IJavaProject) element).getProject();
			}
		}	
	}

	/**
	 * Creates the wizard page controls
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		_treeViewer = createTreeViewer(composite);
		Tree tree = _treeViewer.getTree();
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL
				| GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.widthHint = convertWidthInCharsToPixels(80);
		gd.heightHint = convertHeightInCharsToPixels(20);
		tree.setLayoutData(gd);
		tree.addSelectionListener(this);		
			
		setControl(composite);
		// One validation runs here so the page state reflects any preselected item before the user
		// changes anything.
		performValidation();

	}


	protected TreeViewer createTreeViewer(Composite composite)
	{
		TreeViewer treeViewer = new TreeViewer(new Tree(composite, SWT.BORDER | SWT.SINGLE));
		treeViewer.setContentProvider(new WorkbenchContentProvider());
		treeViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());		
		treeViewer.setComparator(new NameSorter());
		treeViewer.addFilter(getFilter());
		// The workspace root is the input, so projects form the top level and the subclass filter
		// decides what else appears.
		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		IStructuredSelection preSelection = getPreSelection(_workspaceSelection);
		if(preSelection != null) treeViewer.setSelection(preSelection);
		return treeViewer;
	}

	protected abstract FolderSelectionViewFilter getFilter();
	
	/**
	 * Hook for subclasses; the default null leaves the tree without a selection.
	 */
	protected IStructuredSelection getPreSelection(IResource workspaceSelection) {
		return null;
	}
		
	class NameSorter extends ViewerSorter
	{
		/**
		 * Only container pairs are compared, case-insensitively by name, so "src" and "Bin" order
		 * as "Bin", "src". Any pair with a non-container counts as equal.
		 */
		public int compare(Viewer viewer, Object obj1, Object obj2)
		{
			if(obj1 instanceof IContainer && obj2 instanceof IContainer)
			{
				IContainer folder1 = (IContainer) obj1;
				IContainer folder2 = (IContainer) obj2;
				return folder1.getName().toLowerCase().compareTo(folder2.getName().toLowerCase());
			}
			else
			{
				return 0;
			}
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent event)
	{
		performValidation();
	}

	public void widgetSelected(SelectionEvent event)
	{
		performValidation();
	}
	
	/**
	 * Empty here. ValidatedWizardPage calls it on every passing validation, so subclasses override
	 * it to turn a valid selection into a result.
	 */
	@Override
	public void computeResponse() {
		
	}



}
