/*
 * Opens Step by Step Mode > Variant Analysis on a Display from RwtSession and drives the jobs
 * view. It checks the toolbox tree's sections and the Call SVs form. A first run is refused for a
 * missing reference, and a second run succeeds once the fields are filled. openView is shared with
 * AllPipelinesViewTest: it opens a new RWT session, logs in with TypedLogin, loads and opens the
 * model's window, then executes a protocols menu item and returns the object of the selected part.
 */
package com.calvetro.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.prolive.rap.ui.StartTest.TypedLogin;

import java.io.File;
import java.nio.file.Files;
import com.calvetro.workflow.ui.parts.JobsView;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rap.e4.E4Window;
import org.eclipse.rap.e4.E4Workbench;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Step by Step Mode > Variant Analysis as the menu opens it: the toolbox tree, a job's form, its refusal and its run. */
public class JobsViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The view of the "Step by Step Mode" menu item at index, in a window of the web application's model. */
	static Object openView(int menu, int item) throws Exception {
		// A new session per call, so each test gets its own Display and widgets.
		Display display = RwtSession.open();
		IEclipseContext context = E4Workbench.createContext(display);
		E4Workbench.runLifecycle("bundleclass://com.calvetro.prolive.rap.ui/" + TypedLogin.class.getName(), context);
		MApplication application = E4Workbench.loadModel("platform:/plugin/com.calvetro.prolive.rap.ui/Application.e4xmi", context);
		E4Window.open(application, context);
		MTrimmedWindow window = (MTrimmedWindow) application.getChildren().get(0);
		MMenu protocols = (MMenu) window.getMainMenu().getChildren().get(1);
		// A negative menu picks an item of the protocols menu itself; otherwise menu indexes a
		// submenu, for example 1 for Step by Step Mode, whose item 0 is Variant Analysis.
		MMenu parent = menu < 0 ? protocols : (MMenu) protocols.getChildren().get(menu);
		E4Window.execute((MHandledMenuItem) parent.getChildren().get(item), application, context);
		// The opened view is the selected element of the window's first part stack, and getObject
		// gives the view instance behind that part.
		return ((MPart) ((MPartStack) window.getChildren().get(0)).getSelectedElement()).getObject();
	}

	@Test
	public void variantAnalysisToolboxFormRefusalAndRun() throws Exception {
		JobsView view = (JobsView) openView(1, 0);
		Tree tree = view.getTree().getTree();
		assertEquals("Preprocessing", tree.getItem(0).getText());
		// Call SVs sits under section 3 (Variant Calling), subsection 0 (SV Calling), as item 1.
		assertEquals("Call SVs", tree.getItem(3).getItem(0).getItem(1).getText());

		view.getTree().setSelection(new StructuredSelection(tree.getItem(3).getItem(0).getItem(1).getData()));
		Composite form = tree.getParent();
		// The third button under the tree's parent is Run.
		Button run = RwtSession.find(form, Button.class, 2);
		assertEquals("Run", run.getText());
		run.notifyListeners(SWT.Selection, null);
		// Running with the fields empty is refused, naming INPUT_REF as the required value
		// missing.
		assertEquals("call_SVs: Reference Genome (INPUT_REF): a value is required", view.getForm().getMessage());

		// Values for the first five Text controls in creation order: the reference, a sorted BAM,
		// then three option values. Reordering the form's fields breaks this mapping.
		String[] values = { file("ref.fa", ">chr1\nACGTACGTAC\n"), file("s1.sorted.bam", ""), "default", "chrM", "skip" };
		for (int i = 0; i < values.length; i++)
			RwtSession.find(form, Text.class, i).setText(values[i]);
		run.notifyListeners(SWT.Selection, null);
		assertEquals("", view.getForm().getMessage());
		assertTrue(view.getForm().getLog(), view.getForm().getLog().contains("perSVade call_SVs"));
		// Outputs are listed one per line as NAME = value, with the BEDPE file and the output
		// folder both under call_SVs.
		assertTrue(view.getForm().getOutputs(), view.getForm().getOutputs().matches("OUTPUT_SV_BEDPE = .*/call_SVs/gridss_output.filt.bedpe\nOUTPUT_DIR = .*/call_SVs/\n"));
	}

	private String file(String name, String text) throws Exception {
		// Writes a file into the temporary root and returns its path for a text field.
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}
}
