/*
 * Runs every perSVade job class through the workflow manager against the programs under the
 * checkout's stubs/tools, each on tiny input files written to the test folder. The inputs() method
 * points the pipeline base path there and builds "-switch=path" values. Each test hands a job
 * class and its values to assertRuns. That method runs the job into out/ and reads the log line of
 * its module call. It then checks the exit code, that every value and the output folder reached
 * that line, and that each output resolves to one file or folder under out/<job id>.
 */
package com.calvetro.prolive.jobs.persvade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.calvetro.prolive.jobs.calling.cnv.CallCNVsJob;
import com.calvetro.prolive.jobs.calling.smallvariant.CallSmallVariantsJob;
import com.calvetro.prolive.jobs.calling.sv.AnalyzeSVParametersJob;
import com.calvetro.prolive.jobs.calling.sv.CallSVsJob;
import com.calvetro.prolive.jobs.calling.sv.OptimizeParametersJob;
import com.calvetro.prolive.jobs.integration.AnnotateSVsJob;
import com.calvetro.prolive.jobs.integration.AnnotateSmallVariantsJob;
import com.calvetro.prolive.jobs.integration.CoveragePerGeneJob;
import com.calvetro.prolive.jobs.integration.IntegrateSVCNVCallsJob;
import com.calvetro.prolive.jobs.mapping.AlignReadsJob;
import com.calvetro.prolive.jobs.multisample.GetStatsOptimizationJob;
import com.calvetro.prolive.jobs.multisample.IntegrateSeveralSamplesJob;
import com.calvetro.prolive.jobs.preprocessing.TrimReadsAndQCJob;
import com.calvetro.prolive.jobs.refgenome.FindHomologousRegionsJob;
import com.calvetro.prolive.jobs.refgenome.FindKnownSVsRegionsJob;
import com.calvetro.prolive.jobs.refgenome.InferRepeatsJob;
import com.calvetro.prolive.platform.PlatformFixture;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.manager.IWorkflowManager.JobRun;

/** Each perSVade job run by the manager on the perSVade stand-in of stubs/tools, on tiny inputs. */
public class PerSVadeJobsTest extends PlatformFixture {

	/**
	 * Ready-made "switch=path" values for job(); table is a bare path because several tests pass
	 * it under different switches.
	 */
	private String ref, fq1, fq2, bam, gff, table;

	@Before
	public void inputs() throws Exception {
		// JUnit 4 runs PlatformFixture's fakeTools before this subclass method, so this replaces
		// the fake tools folder it set; its realTools still restores the value saved before either
		// ran.
		Constants.PIPELINE_BASE_PATH = new File(Constants.CHECKOUT, "stubs/tools").getPath() + "/";
		// Two contigs; chrM is the one the tests name with -mchr.
		ref = "-r=" + file("ref.fasta", ">chr1\nACGTACGTAC\n>chrM\nACGT\n");
		fq1 = "-f1=" + file("r_1.fastq", "@r1\nACGT\n+\nIIII\n");
		fq2 = "-f2=" + file("r_2.fastq", "@r1\nACGT\n+\nIIII\n");
		// A test "BAM" is plain SAM header text, here marked as coordinate-sorted.
		bam = "-sbam=" + file("s.bam", "@HD\tVN:1.6\tSO:coordinate\n");
		gff = "-gff=" + file("ref.gff", "chr1\tsrc\tgene\t1\t8\t.\t+\t.\tID=g1\n");
		// One tab-separated row, sample s1 with the test folder as its path, under a header row.
		table = file("table.tab", "sampleID\tpath\ns1\t" + tmp.getRoot() + "\n");
	}

	/**
	 * Runs the job with "switch=value" values: it calls "perSVade <module>" with each of them and "-o <out>/<module>",
	 * exits 0, and sets each output to one file (or folder) present in that folder.
	 */
	private void assertRuns(Class<? extends ISWFJob> jobClass, String... values) throws Exception {
		ISWFJob job = job(jobClass, values);
		JobRun run = run(job);
		// The job id serves both as the perSVade module name searched for in the log and as the
		// output subfolder out/<module>.
		String log = log(run), module = job.getJobId();
		assertEquals(log, 0, run.exitCode);
		String call = log.substring(log.indexOf("stand-in perSVade: " + module + " ")).split("\n")[0] + "\n";
		for (String value : values)
			assertTrue(call, call.contains(" " + value.replaceFirst("=", " ") + " "));
		// The output folder must be the last argument, e.g. " -o <tmp>/out/callSVs"-style paths
		// built by out(module).
		assertTrue(call, call.endsWith(" -o " + out(module) + "\n"));
		assertFalse(run.outputs.isEmpty());
		for (Map.Entry<String, List<String>> files : run.outputs.entrySet()) {
			// Every output variable must resolve to exactly one path.
			assertEquals(run.outputs.toString(), 1, files.getValue().size());
			String path = files.getValue().get(0);
			// Variables typed Folder must point to an existing directory and all others to an
			// existing regular file, always inside the module's folder.
			assertTrue(path, path.startsWith(out(module) + "/") && (job.getVariable(files.getKey()).getDescriptor().getType() == VariableType.Folder
					? new File(path).isDirectory() : new File(path).isFile()));
		}
	}

	@Test
	public void trimReadsAndQC() throws Exception {
		assertRuns(TrimReadsAndQCJob.class, fq1, fq2);
	}

	@Test
	public void alignReads() throws Exception {
		assertRuns(AlignReadsJob.class, fq1, fq2, ref);
	}

	@Test
	public void inferRepeats() throws Exception {
		assertRuns(InferRepeatsJob.class, ref, "--min_chromosome_len=1000");
	}

	@Test
	public void findHomologousRegions() throws Exception {
		assertRuns(FindHomologousRegionsJob.class, ref, "--query_window_size=100");
	}

	@Test
	public void findKnownSVsRegions() throws Exception {
		// The sample table doubles as the close short-reads table.
		assertRuns(FindKnownSVsRegionsJob.class, ref, "-mchr=chrM", "--close_shortReads_table=" + table);
	}

	@Test
	public void optimizeParameters() throws Exception {
		assertRuns(OptimizeParametersJob.class, ref, bam, "-mchr=chrM", "--simulation_ploidies=1", "--nvars=5");
	}

	@Test
	public void callSVs() throws Exception {
		// An empty JSON object is enough as the SV calling parameters file.
		assertRuns(CallSVsJob.class, ref, bam, "-mchr=chrM", "--SVcalling_parameters=" + file("p.json", "{}\n"));
	}

	@Test
	public void analyzeSVParameters() throws Exception {
		// The same table file is given under two switches; the line-64 check then expects it twice
		// in the call.
		assertRuns(AnalyzeSVParametersJob.class, ref, "--SV_parameters=" + table, "--optimize_parameters_outdirs=" + table, "-mchr=chrM");
	}

	@Test
	public void callCNVs() throws Exception {
		assertRuns(CallCNVsJob.class, ref, bam, "-mchr=chrM", "-p=1", "--window_size_CNVcalling=500");
	}

	@Test
	public void callSmallVariants() throws Exception {
		assertRuns(CallSmallVariantsJob.class, ref, bam, "-p=2", "--min_AF=0.1", "-c=5");
	}

	@Test
	public void integrateSVCNVCalls() throws Exception {
		assertRuns(IntegrateSVCNVCallsJob.class, ref, bam, "-mchr=chrM", "-p=1");
	}

	@Test
	public void annotateSVs() throws Exception {
		assertRuns(AnnotateSVsJob.class, ref, "-mchr=chrM", "--SV_CNV_vcf=" + file("sv.vcf", "##fileformat=VCFv4.2\n"), gff, "-mcode=3", "-gcode=1");
	}

	@Test
	public void annotateSmallVariants() throws Exception {
		assertRuns(AnnotateSmallVariantsJob.class, ref, "-mchr=chrM", "--merged_vcf=" + file("m.vcf", "##fileformat=VCFv4.2\n"), gff, "-mcode=3", "-gcode=1");
	}

	@Test
	public void coveragePerGene() throws Exception {
		assertRuns(CoveragePerGeneJob.class, ref, bam, gff);
	}

	@Test
	public void integrateSeveralSamples() throws Exception {
		assertRuns(IntegrateSeveralSamplesJob.class, ref, "--paths_table=" + table, "-mchr=chrM", "-p=1");
	}

	@Test
	public void getStatsOptimization() throws Exception {
		assertRuns(GetStatsOptimizationJob.class, ref, "--samples_file=" + table, "-mchr=chrM");
	}
}
