/*
 * Collects a remote server's name, URL, admin user and password in four bordered text fields, each
 * registered with the dialog as its modify listener. validate lists every problem at once: an
 * empty or already known name, a URL that java.net.URL cannot parse, and an empty user; the
 * password may be empty. computeResponse builds the WGARemoteServer that getRemoteServer returns.
 */
package de.taldanix.eclipse.wgadesigner.dialogs;

import de.taldanix.eclipse.utils.ui.ValidatedDialog;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServer;
import de.taldanix.eclipse.wgadesigner.models.WGARemoteServersModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for the name, URL and admin credentials of a remote server. A name already in the model
 * is refused; the connection itself is not tried here.
 */
public class AddRemoteServerDialog extends ValidatedDialog {

	private WGARemoteServersModel _model;

	private Text _name;

	private Text _url;

	private Text _user;

	private Text _password;

	/**
	 * Stays null until computeResponse runs, and also if the URL fails to parse there.
	 */
	private WGARemoteServer _remoteServer;

	public AddRemoteServerDialog(Shell parentShell, WGARemoteServersModel model) {
		super(parentShell);
		setHelpAvailable(false);
		_model = model;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		area.setLayout(new GridLayout(2, false));

		_name = createText(area, "Name:", SWT.BORDER);
		_url = createText(area, "URL:", SWT.BORDER);
		_user = createText(area, "Admin user:", SWT.BORDER);
		_password = createText(area, "Admin password:", SWT.BORDER | SWT.PASSWORD);
		// set once all fields exist, as it validates them
		_url.setText("http://");

		return area;
	}

	private Text createText(Composite area, String labelText, int style) {
		Label label = new Label(area, SWT.NONE);
		label.setText(labelText);

		Text text = new Text(area, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// A width hint of 300 pixels keeps the fields usable when the dialog opens.
		data.widthHint = 300;
		text.setLayoutData(data);
		text.addModifyListener(this);
		return text;
	}

	@Override
	public List<String> validate() {
		List<String> errors = new ArrayList<String>();

		if (_name.getText().equals("")) {
			errors.add("Please type a name.");
		} else if (_model.hasRemoteServer(new WGARemoteServer(_name.getText(), null, null, null))) {
			errors.add("Remote server \"" + _name.getText() + "\" already exists.");
		}

		try {
			// Only the syntax is checked; no connection is made.
			new URL(_url.getText());
		} catch (MalformedURLException e) {
			errors.add("Please type a valid URL.");
		}

		// The password is not checked and may be left empty.
		if (_user.getText().equals("")) {
			errors.add("Please type the admin user.");
		}

		return errors;
	}

	@Override
	public void computeResponse() {
		try {
			// The fields are used exactly as typed, without trimming, so "srv " and "srv" count as
			// different names.
			_remoteServer = new WGARemoteServer(_name.getText(), new URL(_url.getText()), _user.getText(), _password.getText());
		} catch (MalformedURLException e) {
			// validate() has accepted the URL before okPressed calls this.
		}
	}

	/**
	 * Null until computeResponse has copied the fields.
	 */
	public WGARemoteServer getRemoteServer() {
		return _remoteServer;
	}

}
