/*
 * Shows and edits per-design settings on a workbench property page: the development language,
 * chosen from the design's label languages, and whether label files are sorted automatically. Both
 * createContents and performOk first resolve the selected element to a design folder through
 * getDesignRoot; for anything else, the page only shows a note. Values are read from and written
 * back through a new structure helper for the design root each time.
 */
package de.taldanix.eclipse.editors.all;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class WGADesignMetadataPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	
	/**
	 * Both widgets exist only when the element is a design folder; otherwise performOk returns
	 * before reading them.
	 */
	private Combo _comboLanguage;
	private Button _chkSortLabelFiles;

	public WGADesignMetadataPropertyPage() {
		
	}
	
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent,SWT.SINGLE);
        composite.setLayout(new GridLayout(2,false));
        
        if (this.getDesignRoot() == null) {
        	Label lblNote = new Label(composite,SWT.NONE);
        	lblNote.setText("Note:");
        	
        	lblNote = new Label(composite,SWT.NONE);
        	lblNote.setText("The selected resource is no wga design.");
        	
        	// Without a design there is nothing to apply, so the Defaults and Apply buttons are
        	// removed.
        	noDefaultAndApplyButton();
        	
        } else {

	        Label lblLanguage = new Label(composite,SWT.NONE);
	        lblLanguage.setText("Development language:");
	        _comboLanguage = new Combo(composite,SWT.BORDER|SWT.READ_ONLY);
	        
	        List<String> availableLanguages = new ArrayList<String>();
	        WGADesignStructureHelper structureHelper = new WGADesignStructureHelper(this.getDesignRoot());
	        try {
				availableLanguages.addAll(structureHelper.getAvailableLabelLanguages());
			} catch (CoreException e) {
				Plugin.getDefault().getLog().log(new Status(IStatus.ERROR, Plugin.PLUGIN_ID,"Unable to retrieve configured label languages.",e));	
			}
	        // Falls back to a single 'de' entry when the helper returns no languages or fails, so
	        // the combo always holds an item for select below.
	        if (availableLanguages.isEmpty()) {
	        	availableLanguages.add("de");
	        }
	        
	        _comboLanguage.setItems(availableLanguages.toArray(new String[0]));
	        // Example: with items [en, de] and development language 'de', index 1 is selected.
	        // With 'fr', indexOf gives -1 and the first item, 'en', stays selected.
	        int selLang = 0;
	        try {
				String devLang = structureHelper.getDevelopmentLanguage();
				int langIndex = _comboLanguage.indexOf(devLang);
				if (langIndex != -1)
					selLang = langIndex;
			} catch (CoreException e) {
				Plugin.getDefault().getLog().log(new Status(IStatus.ERROR, Plugin.PLUGIN_ID,"Unable to retrieve dev language of resource '" + this.getDesignRoot().getLocation() + "'.",e));
			}
	        _comboLanguage.select(selLang);
	        
	        Label lblSortLabelFiles = new Label(composite,SWT.NONE);
	        lblSortLabelFiles.setText("AutoSort label files:");
	        _chkSortLabelFiles = new Button(composite,SWT.CHECK|SWT.SHADOW_NONE);
	        _chkSortLabelFiles.setText("enabled");
	        _chkSortLabelFiles.setSelection(structureHelper.isSortLabelFiles());
        }
        
        return composite;
    }

    /**
     * Returns the element only if it is a container recognised as a design folder; files and
     * non-design folders both yield null.
     */
    private IContainer getDesignRoot() {
    	
    	if (!(this.getElement() instanceof IContainer))
    		return null;
    	
		IContainer container = (IContainer)this.getElement();
		if (WGADesignStructureHelper.isDesignFolder(container)) {
			return container;
		}
		else
			return null;
	}

	@Override
     public boolean performOk() {
		// nothing to save when the resource is no design
		if (this.getDesignRoot() == null) {
			return true;
		}
     	// Errors are logged and the method still returns true, so the dialog closes even when
     	// saving failed.
     	try {
    		WGADesignStructureHelper structureHelper = new WGADesignStructureHelper(this.getDesignRoot());
    		structureHelper.setDevelopmentLanguage(_comboLanguage.getText());
    		structureHelper.setSortLabelFiles(_chkSortLabelFiles.getSelection());
    		
     	} catch (Exception e) {
     		Plugin.getDefault().getLog().log(new Status(IStatus.ERROR, Plugin.PLUGIN_ID,"Unable to save design metadata of resource '" + this.getDesignRoot().getLocation() + "'.",e));
     	}
     	return true;
     }


}
