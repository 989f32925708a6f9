package com.calvetro.rap.ui;

import com.calvetro.users.IUsersService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Stand-in for the GPRO platform's login lifecycle (rap.ui): a login dialog that asks until the users service signs the user in. */
public class LoginLifcecycle {

	protected String serverInfo;

	/** Shows the login dialog; true once the user is signed in, false when the session ends first. */
	public boolean login(Display display, IUsersService usersService) {
		Shell dialog = new Shell(display, SWT.TITLE | SWT.APPLICATION_MODAL);
		dialog.setText("Login");
		dialog.setLayout(new GridLayout(2, false));
		Label info = new Label(dialog, SWT.NONE);
		info.setText(serverInfo == null ? "" : serverInfo);
		info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(dialog, SWT.NONE).setText("User");
		Text user = new Text(dialog, SWT.BORDER);
		user.setLayoutData(new GridData(200, SWT.DEFAULT));
		new Label(dialog, SWT.NONE).setText("Password");
		Text password = new Text(dialog, SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(new GridData(200, SWT.DEFAULT));
		Label message = new Label(dialog, SWT.NONE);
		message.setForeground(display.getSystemColor(SWT.COLOR_RED));
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("Login");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		dialog.setDefaultButton(ok);
		boolean[] signedIn = { false };
		ok.addListener(SWT.Selection, e -> {
			if (usersService.signIn(user.getText(), password.getText())) {
				signedIn[0] = true;
				dialog.close();
			} else {
				message.setText("Wrong user name or password.");
				password.setText("");
				password.setFocus();
			}
		});
		dialog.pack();
		dialog.setLocation((display.getBounds().width - dialog.getSize().x) / 2, (display.getBounds().height - dialog.getSize().y) / 3);
		dialog.open();
		while (!dialog.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		return signedIn[0];
	}
}
