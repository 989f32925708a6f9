/*
 * Tests the Pan-Genome Analysis toolbox's jobs. tool looks each job class up by its toolbox label,
 * data.job builds it, and data.run runs it, checking the script's commands and that each output
 * exists. The reference is a single 3000-base chr1 made of two halves. asm2 is ctg1: the same
 * halves with 1500 other bases inserted between them. Two proteome files share two proteins, and
 * g1 has a third one.
 */
package com.calvetro.prolive.jobs.pangenome;

import com.calvetro.prolive.jobs.JobTestData;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.prolive.workflow.manager.ProliveJobsCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

/** The Pan-Genome Analysis toolbox's jobs, taken from the toolbox, on two small assemblies: a reference and one with a novel insertion. */
public class PanGenomeJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static JobTestData data;
	static String ref, asm, assemblies, proteomes;

	@BeforeClass
	public static void assemblies() throws Exception {
		// Has to run before any tool(...) lookup reads the catalog's toolbox.
		Class.forName(ProliveJobsCatalog.class.getName()); // its static block fills the toolboxes
		data = new JobTestData(tmp.getRoot());
		// All sequences come from data's seeded generator in this order, so the assemblies and
		// proteomes are the same in every run.
		String left = data.randomSeq(1500, JobTestData.DNA), right = data.randomSeq(1500, JobTestData.DNA);
		ref = data.fasta("ref.fa", "chr1 " + left + right);
		asm = data.fasta("asm2.fa", "ctg1 " + left + data.randomSeq(1500, JobTestData.DNA) + right);
		assemblies = ref + "," + asm;
		String p1 = data.randomSeq(120, JobTestData.PROTEIN), p2 = data.randomSeq(120, JobTestData.PROTEIN);
		proteomes = data.fasta("g1.faa", "g1_a " + p1, "g1_b " + p2, "g1_c " + data.randomSeq(120, JobTestData.PROTEIN)) + ","
				+ data.fasta("g2.faa", "g2_a " + p1, "g2_b " + p2);
	}

	/** The job class of the toolbox entry labelled label. */
	static Class<? extends ISWFJob> tool(String label) throws ClassNotFoundException {
		// Sections are walked, then their items, and the first entry whose label matches wins. An
		// entry of another type fails the cast, and a label with no match throws
		// ClassNotFoundException naming it.
		for (Object section : JobsCatalog.getToolbox(ProliveJobsCatalog.PAN_GENOME_ANALYSIS_PROTOCOL).items)
			for (Object item : ((JobsToolBoxItemList) section).items)
				if (((JobsToolBoxJobItemTool) item).getLabel().equals(label))
					return Class.forName(((JobsToolBoxJobItemTool) item).getJobClassName()).asSubclass(ISWFJob.class);
		throw new ClassNotFoundException(label);
	}

	@Test
	public void minigraphBuildsTheGraphFromTheAssemblies() throws Exception {
		// The double space in the expected command is matched literally.
		data.run(data.job(tool("Minigraph"), "INPUT_ASSEMBLIES=" + assemblies), "minigraph", "minigraph  -x ${minigraph_auto_");
	}

	@Test
	public void minigraphCactusNamesEachSampleInItsSeqFile() throws Exception {
		JobRun run = data.run(data.job(tool("Minigraph-Cactus"), "INPUT_ASSEMBLIES=" + assemblies), "cactus",
				"cactus-pangenome \"${tmpFolder}/jobstore\" \"${seqFile}\" --outDir");
		// asm2, the assembly's base name, must be written next to its path in the seq file under
		// the job's tmp folder.
		assertTrue(Files.readString(Path.of(tmp.getRoot().getPath(), "cactus/tmp/seqfile.txt")).contains("asm2\t" + asm));
		// ref.fa comes first among the assemblies, and the log must show ref as the reference
		// name.
		assertTrue(Files.readString(run.log.toPath()).contains("--reference ref --outName pangenome --gfa --vcf"));
	}

	@Test
	public void nucmerAlignsEachQueryAndShowCoordsListsTheAlignments() throws Exception {
		JobRun run = data.run(data.job(tool("MUMmer"), "INPUT_REF_FASTA=" + ref, "INPUT_QUERY_FILES=" + asm), "mummer",
				"${mummer_PROGRAM} -p ${outputFolder}/${refBaseName}_${inputFileBaseName}", "show-coords  -r -c ");
		// The coordinates file must hold at least one alignment of chr1 against ctg1.
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_COORDS_FILES").get(0))).contains("chr1\tctg1"));
	}

	@Test
	public void iterativeReadSimulationAddsTheUnmappedReadsToThePanGenome() throws Exception {
		JobRun run = data.run(data.job(tool("Iterative Read Simulation"), "INPUT_REF_FASTA=" + ref, "INPUT_ASSEMBLIES=" + asm, "-N=500"),
				"iterative", "wgsim -N ${iterative_read_simulation_auto_", "bwa mem ");
		// Records of the pan-genome taken from the assembly begin with asm2_.
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_PANGENOME").get(0))).contains(">asm2_"));
	}

	@Test
	public void mmseqsClustersTheSequencesOfAllFiles() throws Exception {
		// g1_a and g2_a are the same protein, so the clusters file must mention g1_a.
		JobRun run = data.run(data.job(tool("MMseqs2"), "INPUT_SEQUENCE_FILES=" + proteomes, "--min-seq-id=0.9"), "mmseqs",
				"mmseqs easy-cluster \"${mmseqs2_INPUT_SEQUENCE_FILES[@]}\"");
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_CLUSTERS").get(0))).contains("g1_a"));
	}

	@Test
	public void orthoFinderReadsAFolderOfTheProteomes() throws Exception {
		data.run(data.job(tool("OrthoFinder"), "INPUT_PROTEOMES=" + proteomes), "orthofinder",
				"orthofinder -f \"${proteomesFolder}\" -n prolive -o \"${outputFolder}/OrthoFinder\"");
	}

	@Test
	public void unmappedReadsAreAssembledAndTheirGenesPredicted() throws Exception {
		// Reads are simulated from asm2 and mapped to ref. The 1500 inserted bases have no match
		// in ref, so their reads are left for the unmapped-read assembly.
		String bam = data.bam("unmapped", ref, asm, 2000);
		JobRun run = data.run(data.job(tool("Assembly Unmapped Reads"), "INPUT_BAM_FILES=" + bam), "assembly", "megahit -1 ", "prodigal -p ");
		// The contigs file must begin with a FASTA record.
		assertTrue(Files.readString(Path.of(run.outputs.get("OUTPUT_CONTIGS").get(0))).startsWith(">"));
	}
}
