/*
 * Calls copy number changes for each test BAM with contra.py. Each test is compared against one
 * control BAM over the regions of a target BED, with a reference fasta. The control, target and
 * fasta inputs are single files carrying their own switches (--control, --target, --fasta). The
 * test BAMs carry no switch and are handed to contra.py one by one as --test inside
 * generateCommand. Two outputs are recorded per test file, the sample's result folder and the CNA
 * table inside it. The table name is rebuilt in Java from three option values fetched by their
 * switches, so those options and the name must stay in step.
 */
package com.calvetro.prolive.jobs.calling;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class CallingContraJob extends ISWFJob {

    public static final String JOB_ID = "callingContra";
    public static final String JOB_NAME = "CNV Calling - Contra";
    /**
     * Shares ProliveVariableBag's key for BAM inputs, as VarScanHelper.createInputBamFilesVar
     * does. The reference fasta key below likewise reuses ProliveVariableBag.INPUT_REF_FASTA.
     */
    public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
    public static final String INPUT_CONTROL_BAM = "INPUT_CONTROL_BAM";
    public static final String INPUT_TARGET_BED = "INPUT_TARGET_BED";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;
    public static final String OUTPUT_FOLDERS = "OUTPUT_FOLDERS";
    public static final String OUTPUT_CNA_TABLES = "OUTPUT_CNA_TABLES";

    public CallingContraJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Copy number variants of targeted (exome or panel) sequencing: the coverage of each target region in each test sample compared with a control sample, with CONTRA.");
        jobDesc.addPublication(new Publication().setAuthors("Li J, Lupat R, Amarasinghe KC, Thompson ER, Doyle MA, Ryland GL, Tothill RW, Halgamuge SK, Campbell IG, Gorringe KL")
                .setTitle("CONTRA: copy number analysis for targeted resequencing").setJournal("Bioinformatics")
                .setVolume(28).setIssue(10).setYear(2012).setPages("1307-1313").setDOI("10.1093/bioinformatics/bts146").setPubmed("22474122"));
    }

    @Override
    protected void createInputs() {
        // No command switch is set: generateCommand passes these files one at a time as --test
        // rather than through the option string.
        VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(INPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Input test Bam Files");
        varInput.setHelpMsg("Bam Files of the test (e.g. tumor) samples.");
        varInput.addAcceptedFileFormat("BAM");
        jobDesc.addVariable(varInput);

        // A single File, unlike the list of test BAMs, so all test samples in a run share one
        // control value.
        varInput = VariableDescriptor.createDescriptorFor(INPUT_CONTROL_BAM, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Input control Bam File");
        varInput.setHelpMsg("Bam File of the control (e.g. normal) sample, or a baseline file.");
        varInput.addAcceptedFileFormat("BAM");
        varInput.setCommandParamater("--control");
        jobDesc.addVariable(varInput);

        varInput = VariableDescriptor.createDescriptorFor(INPUT_TARGET_BED, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Target regions");
        varInput.setHelpMsg("Target (bait) regions of the sequencing, BED.");
        varInput.addAcceptedFileFormat("BED");
        varInput.setCommandParamater("--target");
        jobDesc.addVariable(varInput);

        varInput = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Input Reference fasta file");
        varInput.setHelpMsg("Reference fasta file.");
        varInput.setCommandParamater("--fasta");
        jobDesc.addVariable(varInput);
    }

    @Override
    protected void createOutputs() {
        // Folders are listed as a Files variable. generateCommand appends one entry per test BAM,
        // the same folder it passes to contra.py as --outFolder.
        VariableDescriptor output = VariableDescriptor.createDescriptorFor(OUTPUT_FOLDERS, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        output.setVariableName("CONTRA output folders");
        output.setHelpMsg("One folder of CONTRA results (tables, plots) per test sample.");
        jobDesc.addVariable(output);

        output = VariableDescriptor.createDescriptorFor(OUTPUT_CNA_TABLES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        output.setVariableName("CNA tables");
        output.setHelpMsg("Copy number of each target region: log ratio and p-value.");
        jobDesc.addVariable(output);
    }

    @Override
    protected void createOptions() {
        // The first three options are required and have defaults, because generateCommand writes
        // each of their values into the CNA table file name.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Number of bins");
        optionVar.setHelpMsg("Number of bins to group the regions by their log ratios. Default is 20");
        optionVar.setDefaultValue("20");
        optionVar.setCommandParamater("--numBin");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Minimum read depth");
        optionVar.setHelpMsg("Minimum read depth of a base to be counted. Default is 10");
        optionVar.setDefaultValue("10");
        optionVar.setCommandParamater("--minReadDepth");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Minimum number of bases");
        optionVar.setHelpMsg("Minimum number of bases of a region to be analysed. Default is 10");
        optionVar.setDefaultValue("10");
        optionVar.setCommandParamater("--minNBases");
        jobDesc.addVariable(optionVar);

        // Optional with no default, and not part of the table name.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("P-value threshold");
        optionVar.setHelpMsg("P-value threshold for filtering the calls. Default is 0.05");
        optionVar.setCommandParamater("--pval");
        jobDesc.addVariable(optionVar);

        // Two Checked flags follow, one for paired-end reads and one for leaving out multi-mapped
        // reads.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Paired-end reads");
        optionVar.setHelpMsg("The reads are paired-end.");
        optionVar.setCommandParamater("--pairedEnd");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Remove multi-mapped reads");
        optionVar.setHelpMsg("Leave out the reads that map to more than one place.");
        optionVar.setCommandParamater("--nomultimapped");
        jobDesc.addVariable(optionVar);
    }

    /**
     * This job has no rules linking its variables.
     */
    @Override
    protected void createRules() {
    }

    // Per test Bam: contra.py into <outputFolder>/<sample>, whose table/ holds <sample>.CNATable.<rd>rd.<bases>bases.<bins>bins.txt
    @Override
    protected void generateCommand(StringBuilder builder) {
        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outFoldersVar = (FilesVariable) getVariable(OUTPUT_FOLDERS);
        FilesVariable outTablesVar = (FilesVariable) getVariable(OUTPUT_CNA_TABLES);
        // Built from the option values read back by switch. With the defaults (10, 10, 20) and a
        // sample named S1 it reads S1.CNATable.10rd.10bases.20bins.txt. Setting --numBin to 30
        // changes the ending to 30bins.txt.
        String tableName = "${inputFileBaseName}.CNATable." + getVariableByCMDSwitch("--minReadDepth").$() + "rd."
                + getVariableByCMDSwitch("--minNBases").$() + "bases." + getVariableByCMDSwitch("--numBin").$() + "bins.txt";

        // For each test file, the second argument appends the folder
        // ${outputFolder}/${inputFileBaseName} and the table path under its table/ subfolder. The
        // command then gives contra.py the file as --test and its base name as --sampleName.
        // --outFolder is built from outFoldersVar with the per-file ${_i}.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputBamFilesVar,
                st(BashHelper.arrayAdd(outFoldersVar, "${outputFolder}/${inputFileBaseName}"))
                        + st(BashHelper.arrayAdd(outTablesVar, "${outputFolder}/${inputFileBaseName}/table/" + tableName)),
                "contra.py" + getOptionParamatersStrAs$() + " --test ${_inputFile} --sampleName ${inputFileBaseName} --outFolder "
                        + outFoldersVar.$("${_i}"),
                "CONTRA"));
    }
}
