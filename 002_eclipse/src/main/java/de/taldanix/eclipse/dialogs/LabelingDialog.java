/*
 * Turns the selected text of a document into a label. The user picks a properties file in the
 * design's labels folder for the development language, an optional key prefix taken from keys
 * already in that file, and a key name. Every change to the file combo, key text, prefix combo or
 * prefix checkbox reloads that file's labels into _currentLabelContent and reruns validate, which
 * sets the status and enables or disables Create. Create writes the label unless the key exists,
 * replaces the selection with a reference to the key, stores the choices as preferences and closes
 * the dialog.
 */
package de.taldanix.eclipse.dialogs;

import de.taldanix.eclipse.editors.Plugin;
import de.taldanix.eclipse.editors.Preferences;
import de.taldanix.eclipse.editors.helpers.LabelTagReplaceHandler;
import de.taldanix.eclipse.utils.Activator;
import de.taldanix.eclipse.utils.WorkbenchUtils;
import de.taldanix.eclipse.utils.wga.WGADesignStructureHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for creation of new Labels
 * 
 */
public class LabelingDialog extends StatusDialog implements ModifyListener, SelectionListener {
	
	/** all Labels of the current selected Labelfile*/
	private Properties _currentLabelContent = null;
	
	/** TextSelection of the Source File where the label will be set */
	private ITextSelection _textSelection;
	/** Document of the source file */
	private IDocument _doc;
	
	private Combo _comboFiles;
	private Text _txtKeyTabNew;
	/**
	 * Built from the file that is active when the dialog is constructed; used to find the label
	 * folder and to list and write label files.
	 */
	private WGADesignStructureHelper _wgaDesign;

	private LabelTagReplaceHandler _replaceHandler;

	private Button _buttonCheckPrefix;
	private Combo _comboPrefix;
	/**
	 * Set by validate when prefix plus key is already in the loaded file; handleCreateNewLabel
	 * then skips writing the label but still replaces the selection.
	 */
	private boolean _keyExists;
	private Button _buttonCreateNewLabel;

	public LabelingDialog(Shell parent, ITextSelection textSelection, IDocument doc){
		super(parent);
		setTitle("Labeling");
		_textSelection = textSelection;
		_doc = doc;
		// Starts with an empty label file name. Create is only enabled after the key text changes,
		// and that change runs modifyText, which sets the real file name first.
		_replaceHandler = new LabelTagReplaceHandler(_doc, "");

		_wgaDesign = new WGADesignStructureHelper(Plugin.getDefault().getActiveFile());
		
		setHelpAvailable(false);


	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// super is not called, so the bar holds only Create, and it stays disabled until validate
		// enables it.
		createButton(parent, IDialogConstants.FINISH_ID, "Create", true);
		_buttonCreateNewLabel = getButton(IDialogConstants.FINISH_ID);
		_buttonCreateNewLabel.setEnabled(false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only Create is handled here, and the superclass handling is never invoked, so the
		// close() at the end of handleCreateNewLabel is what dismisses the dialog.
		if (IDialogConstants.FINISH_ID == buttonId) {
			handleCreateNewLabel();
		}
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(2, false);
		comp.setLayout(gridLayout);
		
		GridData groupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupLayoutData.horizontalSpan = 2;
		
		
		GridData textLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		textLayoutData.minimumWidth = convertWidthInCharsToPixels(50);
		
		new Label(comp, SWT.NONE).setText("Labelfile:");
		_comboFiles = new Combo(comp, SWT.BORDER);
		// Must run after _comboFiles is created, because refreshLabelFilesInFolder clears its
		// selection.
		_comboFiles.setItems(refreshLabelFilesInFolder());
		_comboFiles.setLayoutData(GridDataFactory.copyData(textLayoutData));

		// Falls back to general unless the last used file stored in preferences is among the
		// listed names; the list built by refreshLabelFilesInFolder includes general, so the
		// search below finds a match.
		String selectedLabelFile = "general";
		boolean isFileInList = false;
		
		if (Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELFILE) != null && !Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELFILE).equals("")){
			selectedLabelFile = Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELFILE);
			for (String file : _comboFiles.getItems()) {
				if (file.equals(selectedLabelFile)){
					isFileInList = true;
					break;
				}
				
			}
			if (isFileInList == false) { selectedLabelFile = "general"; }
		}
		
		// Finds the position of the chosen name: items [general, nav] with nav chosen give index
		// 1.
		int selectedIndex = 0;
		for (String itemName : _comboFiles.getItems()) {
			if (itemName.equals(selectedLabelFile)){
				break;
			}
			selectedIndex++;
		}
		_comboFiles.select(selectedIndex);
		
		
		Group groupPrefix = new Group(comp, SWT.SHADOW_OUT);
		groupPrefix.setLayoutData(groupLayoutData);
		groupPrefix.setLayout(gridLayout);
		groupPrefix.setText("Prefix");
		_buttonCheckPrefix = new Button(groupPrefix, SWT.CHECK);
		_buttonCheckPrefix.setText("use Prefix");
		// groupLayoutData spans two columns, so the checkbox takes a full row of the group above
		// the Prefix label and combo.
		_buttonCheckPrefix.setLayoutData(groupLayoutData);
		
		Label labelPrefix = new Label(groupPrefix, SWT.NONE);
		labelPrefix.setText("Prefix :");
		// Read-only, so a prefix can only be one derived from keys already in the file.
		_comboPrefix = new Combo(groupPrefix, SWT.BORDER | SWT.READ_ONLY);
		_comboPrefix.setLayoutData(GridDataFactory.copyData(textLayoutData));
		_comboPrefix.setEnabled(false);

		
		new Label(comp, SWT.NONE).setText("Labelkey:");
		_txtKeyTabNew = new Text(comp, SWT.BORDER);
		_txtKeyTabNew.setLayoutData(GridDataFactory.copyData(textLayoutData));
		_txtKeyTabNew.setFocus();
		

		
		
		// Loaded only after the file combo has its selection, because
		// getCurrentSelectedLabelFileName reads the combo text.
		_currentLabelContent = WGADesignStructureHelper.loadLabel(getCurrentSelectedLabelContainer().getFile(getCurrentSelectedLabelFileName()));
			
		// refreshPrefix checks the prefix box whenever the file has any prefix; the stored
		// preference below overrides that, and a value other than 0 or 1 leaves the refreshPrefix
		// state in place.
		refreshPrefix();
		
		if (Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELCHECKPREFIX).equals("0")){
			_buttonCheckPrefix.setSelection(false);
			_comboPrefix.setEnabled(false);
		} else if (Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELCHECKPREFIX).equals("1")){
			_buttonCheckPrefix.setSelection(true);
			_comboPrefix.setEnabled(true);
			int selectedLabelPrefix = 0;
			// Selects the stored prefix by position: items [a., b.] with b. stored give index 1.
			for (String label : _comboPrefix.getItems()) {
				if (label.equals(Plugin.getDefault().getPreferenceStore().getString(Preferences.LAST_SELECTED_LABELPREFIX))){
					break;
				}
				selectedLabelPrefix++;
			}
			_comboPrefix.select(selectedLabelPrefix);
			
		}
				

		// Listeners are attached only after the widgets are filled and preselected, so none of the
		// setup steps above run modifyText or widgetSelected.
		_txtKeyTabNew.addModifyListener(this);
		_comboPrefix.addSelectionListener(this);
		_buttonCheckPrefix.addSelectionListener(this);
		_comboFiles.addModifyListener(this);
		
		
		return comp;
	}

	/**
	 * Refreshes the Prefix in the Dialog
	 */
	private void refreshPrefix() {
		String[] prefix = getPrefixes();
		_comboPrefix.setItems(prefix);
		if (prefix.length == 0) {
			_buttonCheckPrefix.setEnabled(false);
			_buttonCheckPrefix.setSelection(false);
			_comboPrefix.setEnabled(false);
		} else {
			_buttonCheckPrefix.setEnabled(true);
			_buttonCheckPrefix.setSelection(true);
			_comboPrefix.setEnabled(true);
			_comboPrefix.select(0);
		}
	}
	/**
	 * Get all available prefixes for the Solution
	 */
	private String[] getPrefixes() {

		Set<String> prefixSet = new HashSet<String>();
		
		// Needs _currentLabelContent to be loaded. Each prefix is the key up to and including its
		// last dot: nav.menu.home gives nav., while title has lastIndexOf -1 and gives the empty
		// string, which is skipped. The set drops duplicates before sorting.
		Set<Map.Entry<Object, Object>> entrySet = _currentLabelContent.entrySet();
		
		for (Map.Entry<Object, Object> entry : entrySet) {
			String key = entry.getKey().toString();
			String sub = key.substring(0, key.lastIndexOf(".") + 1);
			if (!sub.equals("")) {
				prefixSet.add(sub);	
			}
		}
		
		List<String> prefixList = new ArrayList<String>();
		prefixList.addAll(prefixSet);
		
		Collections.sort(prefixList);
		
		return prefixList.toArray(new String[0]);	
	}

	
	
	/**
	 * Get all label files in a Folder
	 */
	private String[] refreshLabelFilesInFolder() {

		
		_comboFiles.clearSelection();
		
		Set<IFile> labelfilesSet = new HashSet<IFile>();
		Set<String> fileNamesUnique = new TreeSet<String>();
		IFolder folder = getCurrentSelectedLabelContainer();
		// When the folder does not exist only general is offered; otherwise the design's label
		// files are listed and general is added even if getLabelFiles throws.
		if (!folder.exists()) {
			labelfilesSet.add(getCurrentSelectedLabelContainer().getFile("general.properties")); 
		} else {
			try {
				
				labelfilesSet = _wgaDesign.getLabelFiles(folder);
			} catch (CoreException e) {
				Plugin.getDefault().logError(e);
			}
			labelfilesSet.add(folder.getFile("general.properties"));
		}

		
		for (IFile file : labelfilesSet) {
			// Cuts the extension at the last dot, so general.properties becomes general; the
			// TreeSet merges duplicate names and keeps them sorted.
			fileNamesUnique.add(file.getName().substring(0, file.getName().lastIndexOf('.')));
		}
		
		List<String> labelFileNamesList = new ArrayList<String>();
		labelFileNamesList.addAll(fileNamesUnique);
		Collections.sort(labelFileNamesList);
		
		return labelFileNamesList.toArray(new String[0]);
	}

	/**
	 * return labelfile name of the current selected labelfile from dialog
	 */
	private String getCurrentSelectedLabelFileName() {
		// The text is lowercased, so Nav and nav both resolve to nav.properties.
		return _comboFiles.getText().toLowerCase() + ".properties";
	}
	
	/**
	 * return the label folder for the development language of the design
	 */
	private IFolder getCurrentSelectedLabelContainer() {
		try {
			// The folder lies under the design's file container root and is named labels_ plus the
			// development language, e.g. labels_en for en.
			return _wgaDesign.getFileContainerRoot().getFolder("labels_" + _wgaDesign.getDevelopmentLanguage());
		} catch (CoreException e) {
			Plugin.getDefault().logError(e);
			return null;
		}
	}
	
	public void validate() {
		// Starts from OK with Create enabled. Each failing check below overwrites the status and
		// disables Create. Every updateStatus call replaces the previous status, so the last
		// failing check is the message shown.
		this.updateStatus(Status.OK_STATUS);
		
		if (_buttonCreateNewLabel != null && !_buttonCreateNewLabel.isDisposed()){
			_buttonCreateNewLabel.setEnabled(true);
		}
		
		// Reset on each run so the flag always reflects the current key, prefix and file.
		_keyExists = false;
		if (_comboFiles != null && !_comboFiles.isDisposed()){
			if(!WorkbenchUtils.isValidResourceName(_comboFiles.getText())) {
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "specialcharacters in Labelfilename"));
				_buttonCreateNewLabel.setEnabled(false);
			}
			if (_comboFiles.getText().length() == 0){
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "no Labelfile selected"));
				_buttonCreateNewLabel.setEnabled(false);
			}
		}
		if (_txtKeyTabNew != null && !_txtKeyTabNew.isDisposed()){
			String prefix = "";
			if (_buttonCheckPrefix.getSelection()) {
				prefix = _comboPrefix.getText();
			}
			
			// An existing key is only a warning: Create stays enabled and reuses that key instead
			// of writing it again. The lookup uses prefix plus key, so prefix nav. with key home
			// checks nav.home.
			if (_currentLabelContent.containsKey(prefix + _txtKeyTabNew.getText())){
				this.updateStatus(new Status(Status.WARNING,Activator.PLUGIN_ID, "Key already exists"));
				_keyExists = true;					
			} 
			if (_txtKeyTabNew.getText().length() == 0){
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "no key set"));
				_buttonCreateNewLabel.setEnabled(false);
			}
			// A trailing dot or a double dot would leave an empty segment in the dotted key.
			if (_txtKeyTabNew.getText().endsWith(".")){
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "Key ends with \".\""));
				_buttonCreateNewLabel.setEnabled(false);
			}
			if (_txtKeyTabNew.getText().contains("..")){
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "Key contains \"..\""));
				_buttonCreateNewLabel.setEnabled(false);
			}
			if (_txtKeyTabNew.getText().contains(" ")){
				this.updateStatus(new Status(Status.ERROR,Activator.PLUGIN_ID, "spaces in keyname"));
				_buttonCreateNewLabel.setEnabled(false);
			}
		}	
	}
	
	public void computeResponse() {
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Reloads the labels of whatever file name is typed or selected, so the duplicate check in
		// validate follows the current file, and hands the lowercased name to the replace handler.
		_currentLabelContent = WGADesignStructureHelper.loadLabel(getCurrentSelectedLabelContainer().getFile(getCurrentSelectedLabelFileName()));
		_replaceHandler.setLabelFileName(_comboFiles.getText().toLowerCase());
		
		// Only a file change rebuilds the prefix list, which through refreshPrefix also resets the
		// checkbox and the prefix selection.
		if (e.widget.equals(_comboFiles)) {
			if (_comboPrefix != null){
				refreshPrefix();
			}
		}
		
		validate();
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reloads the labels as well, then mirrors the checkbox into the prefix combo's enabled
		// state; a prefix combo selection only needs the revalidation.
		_currentLabelContent = WGADesignStructureHelper.loadLabel(getCurrentSelectedLabelContainer().getFile(getCurrentSelectedLabelFileName()));
		if (e.widget.equals(_buttonCheckPrefix)) {
			if (((Button)e.widget).getSelection()) {
				_comboPrefix.setEnabled(true);
			} else {
				_comboPrefix.setEnabled(false);
			}
		}
		validate();
	}
	
	/**
	 * Handles the click on the createNewLabel button
	 */
	private void handleCreateNewLabel(){
		// Builds the same full key as validate: the prefix, when the box is checked, plus the
		// typed key.
		String prefix = "";
		if (_buttonCheckPrefix.getSelection()) {
			prefix = _comboPrefix.getText();
		}
		IFile labelFile = getCurrentSelectedLabelContainer().getFile(getCurrentSelectedLabelFileName());
		if (!_keyExists){
			// The selected source text becomes the value of the new label.
			_wgaDesign.createLabel(labelFile, prefix + _txtKeyTabNew.getText(), _textSelection.getText());
		}
		try {
			// Runs for new and existing keys alike, replacing the selection in the document with a
			// reference to the full key; a BadLocationException is logged and the dialog still
			// closes.
			_replaceHandler.replace(prefix + _txtKeyTabNew.getText());
		} catch (BadLocationException e) {
			Plugin.getDefault().logError(e);
		}

		Plugin.getDefault().getPreferenceStore().putValue(Preferences.LAST_SELECTED_LABELFILE, _comboFiles.getText());
		// Stores 1 when a prefix was used or the key itself contains a dot, so the next dialog
		// starts with the prefix box checked; an unchecked box with key menu.home stores 1.
		Plugin.getDefault().getPreferenceStore().putValue(Preferences.LAST_SELECTED_LABELCHECKPREFIX, !_buttonCheckPrefix.getSelection() && !_txtKeyTabNew.getText().contains(".") ? "0" : "1" );
		// Stores the full key up to its last dot: prefix nav. with key home gives nav., and key
		// title without a prefix gives the empty string. createDialogArea selects this value in
		// the prefix combo next time.
		Plugin.getDefault().getPreferenceStore().putValue(Preferences.LAST_SELECTED_LABELPREFIX, (prefix + _txtKeyTabNew.getText()).substring(0, (prefix + _txtKeyTabNew.getText()).lastIndexOf(".") + 1));
		this.close();
	}
}
