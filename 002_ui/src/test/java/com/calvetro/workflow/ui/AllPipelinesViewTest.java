/*
 * Opens Pipeline Mode through the application menu, filters the pipeline table by variant type and
 * runs pipelines from the view's form on two samples of paired FASTQ files. The second test runs
 * Full Variant Analysis without GFF files and checks the refusal in the form and in its log. It
 * then fills the GFF text of each Annotate group and runs again. Controls are found by class and
 * index with RwtSession.find, so the tests depend on the order in which the view creates them.
 */
package com.calvetro.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.ui.parts.AllPipelinesView;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Pipeline Mode as the menu opens it: the filters made through DI, the table of pipelines, ticking CNV, a pipeline's run on
 * two samples; the inputs that a pipeline's jobs ask, and the refusal of a job left without one.
 */
public class AllPipelinesViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void variantTypeFilterThenPipelineRunOnTwoSamples() throws Exception {
		// openView(-1, 0) executes item 0 of the protocols menu itself, Pipeline Mode, rather than
		// an item of a submenu.
		AllPipelinesView view = (AllPipelinesView) JobsViewTest.openView(-1, 0);
		Table table = view.getTable().getTable();
		assertEquals("Variant Type", table.getColumn(4).getText());
		// All seven catalog pipelines show before any filter is applied.
		assertEquals(7, table.getItemCount());

		Composite parent = table.getParent();
		// The second button under the table's parent is the CNV check box. setSelection fires no
		// event, so the listener is notified by hand.
		Button cnv = RwtSession.find(parent, Button.class, 1);
		assertEquals("CNV", cnv.getText());
		cnv.setSelection(true);
		cnv.notifyListeners(SWT.Selection, null);
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems())
			rows.add(item.getText(0) + ": " + item.getText(4));
		// Ticking CNV keeps the rows whose Variant Type contains CNV, in catalog order, for
		// example SV / CNV but not SV or Small Variants alone.
		assertEquals(List.of("perSVade - Full Variant Analysis: SV / CNV / Small Variants", "perSVade - SV and CNV Calling: SV / CNV",
				"perSVade - CNV Calling: CNV", "perSVade - Multi-sample Integration: SV / CNV / Small Variants"), rows);

		// Row 2 of the filtered table is CNV Calling.
		Button run = showWithTwoSamples(view, 2);
		assertEquals("Run", run.getText());
		run.notifyListeners(SWT.Selection, null);
		// An empty message means no refusal, and the log heads each job's section with == jobId
		// (sample).
		assertEquals("", view.getForm().getMessage());
		String log = view.getForm().getLog();
		assertTrue(log, log.contains("== call_CNVs (sample2)") && log.contains("perSVade call_CNVs"));
	}

	@Test
	public void fullVariantAnalysisAsksTheGffOfItsAnnotationsAndShowsTheRefusalWithout() throws Exception {
		AllPipelinesView view = (AllPipelinesView) JobsViewTest.openView(-1, 0);
		Button run = showWithTwoSamples(view, 0);
		run.notifyListeners(SWT.Selection, null);
		// No form value gives annotate_SVs its GFF, so that job is refused only after earlier
		// jobs, integrate_SV_CNV_calls among them, have run for sample2, and the log ends with the
		// refusal.
		String refusal = "annotate_SVs: GFF Annotation File (INPUT_GFF): a value is required";
		assertEquals("annotate_SVs refused: " + refusal, view.getForm().getMessage());
		String log = view.getForm().getLog();
		assertTrue(log, log.contains("== integrate_SV_CNV_calls (sample2)") && log.endsWith("refused: " + refusal + "\n"));

		// The table's grandparent holds both the table and the selected pipeline's form.
		Composite sash = view.getTable().getTable().getParent().getParent();
		List<String> asked = new ArrayList<>();
		Group group;
		// Scans Group controls until find returns null. Each group titled Annotate reports the
		// label of its first input, and its first text field gets a header-only GFF.
		for (int n = 0; (group = RwtSession.find(sash, Group.class, n)) != null; n++)
			if (group.getText().startsWith("Annotate")) {
				asked.add(group.getText() + ": " + RwtSession.find(group, Label.class, 0).getText());
				RwtSession.find(group, Text.class, 0).setText(file("genes.gff", "##gff-version 3\n"));
			}
		assertEquals(List.of("Annotate SVs: GFF Annotation File *", "Annotate Small Variants: GFF Annotation File *"), asked);
		// With both GFF files set, the rerun completes through annotate_small_vars.
		run.notifyListeners(SWT.Selection, null);
		assertEquals("", view.getForm().getMessage());
		log = view.getForm().getLog();
		assertTrue(log, log.contains("== annotate_small_vars (sample2)") && log.contains("perSVade annotate_small_vars"));
	}

	/** Shows the pipeline of the table's row, its FASTQ files those of two samples and its reference a FASTA; returns Run. */
	private Button showWithTwoSamples(AllPipelinesView view, int row) throws Exception {
		// Selecting the row's data in the viewer shows that pipeline's form in the same parent.
		view.getTable().setSelection(new StructuredSelection(view.getTable().getTable().getItem(row).getData()));
		Composite sash = view.getTable().getTable().getParent().getParent();
		List<String> fastq = new ArrayList<>();
		for (String name : List.of("s1_R1.fastq", "s1_R2.fastq", "s2_R1.fastq", "s2_R2.fastq"))
			fastq.add(file(name, "@r1\nACGT\n+\nIIII\n"));
		// The first two Text controls are the FASTQ list and the reference, and the fourth Button
		// is Run.
		RwtSession.find(sash, Text.class, 0).setText(String.join(",", fastq));
		RwtSession.find(sash, Text.class, 1).setText(file("ref.fa", ">chr1\nACGTACGTAC\n"));
		return RwtSession.find(sash, Button.class, 3);
	}

	private String file(String name, String text) throws Exception {
		// Writes a file into the temporary root and returns its path for a text field.
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}
}
