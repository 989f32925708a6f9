package com.calvetro.workflow.ui.parts;

import com.calvetro.workflow.ui.handlers.ShowPartHandler;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** Stand-in for the GPRO platform's views (workflow.ui) until they are written: shows the part's descriptor and toolbox id. */
public class PartPlaceholder {

	@PostConstruct
	public void createControls(Composite parent, MPart part) {
		String toolboxId = part.getPersistedState().get(ShowPartHandler.TOOLBOX_ID);
		new Label(parent, SWT.NONE).setText(part.getElementId() + (toolboxId == null ? "" : ": " + toolboxId));
	}
}
