/*
 * Declares a workflow job that applies a VQSR score cutoff with the GATK ApplyVQSR tool. The
 * framework hooks register a reference input, a list of VCFs, a list of recalibration tables, an
 * output VCF list, and the mode and sensitivity options, all on the shared jobDesc. isValid adds a
 * count check on the two input lists. generateCommand then writes bash text into the builder:
 * first the reference preparation, then one ApplyVQSR call per input VCF, which picks its table
 * and its output by the same loop index ${_i}.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKApplyVQSRJob extends ISWFJob {

    static public final String JOB_ID = "applyVQSR";
    static public final String JOB_NAME = "GATK - ApplyVQSR";
    /**
     * These ids register the descriptors and are used again to look the variables up in isValid
     * and generateCommand, so a renamed id must change in every place it is used.
     */
    static public final String INPUT_RECALIBRATION_TABLE = "INPUT_recalibration_report";
    static public final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    static public final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";

    public GATKApplyVQSRJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);

        jobDesc.setDesc("Apply a score cutoff to filter variants based on a recalibration table\n");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("ApplyVQSR", "org_broadinstitute_hellbender_tools_walkers_vqsr_ApplyVQSR.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);

        // Declared as plain Files with no accepted format, unlike the VCF input; generateCommand
        // uses this path both as --recal-file and as the base for the tranches file name.
        VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(INPUT_RECALIBRATION_TABLE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        recalibratioTableOutputFiles.isRequired = true;
        recalibratioTableOutputFiles.setVariableName("Recalibration Table report");
        recalibratioTableOutputFiles.setHelpMsg("Input recalibration table for VQSR this is the output of VariantRecalibrator tool.");
        jobDesc.addVariable(recalibratioTableOutputFiles);
    }

    @Override
    protected void createOutputs() {

        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.isRequired = true;
        variantOutputFile.setVariableName("Recalibrated VCF Files");
        variantOutputFile.setHelpMsg("Recalibrated VCF Files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

        GATKHelper.createSharedOptions(jobDesc);

        // The selected value is emitted after --mode; the help text asks that it match the mode
        // the recalibration table was built with.
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Recalibration mode");
        optionVarSelectionList.setHelpMsg("Recalibration mode to employ, the one of the recalibration table. Default SNP");
        optionVarSelectionList.addOptionValue("SNP", "SNP", "Recalibrating only SNPs");
        optionVarSelectionList.addOptionValue("INDEL", "INDEL", "Recalibrating only INDELs");
        optionVarSelectionList.setCommandParamater("--mode");
        jobDesc.addVariable(optionVarSelectionList);

        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Truth sensitivity filter level");
        optionVar.setHelpMsg("The truth sensitivity level at which to start filtering.");
        // Passed as --truth-sensitivity-filter-level; the string 99.0 is the value the descriptor
        // holds when the user gives none.
        optionVar.setDefaultValue("99.0");
        optionVar.setCommandParamater("--truth-sensitivity-filter-level");
        jobDesc.addVariable(optionVar);
    }

    @Override
    protected void createRules() {
    }

    @Override
    public boolean isValid() {
        // Starts from the base class checks and ANDs in the count check, so a false from either
        // one makes the job invalid.
        boolean valid = super.isValid();

        // generateCommand pairs VCF i with table i through ${_i}, so the two lists must line up;
        // e.g. 3 VCFs with 3 tables can pass, while 3 VCFs with 2 tables make valid false.
        valid &= validateEqualNumberOfFiles(INPUT_VCF_FILES, INPUT_RECALIBRATION_TABLE);

        return valid;
    }

    @Override
    protected void generateCommand(StringBuilder sb) {
        // Tool name and temp option are fixed here; for each call, the user options from
        // createOptions are appended right after this prefix.
        String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " ApplyVQSR " + GATKHelper.getTmpOption();
        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
        // Each table path is also read as a bash variable in the --tranches-file argument, where
        // ${...%.recal} strips a trailing .recal; e.g. /data/s1.recal gives /data/s1.tranches,
        // while a name without that suffix, such as s1.table, becomes s1.table.tranches.
        FilesVariable inputTableFilesVar = (FilesVariable) getVariable(INPUT_RECALIBRATION_TABLE);
        // Filled inside the batch: for each input, arrayAdd stores ${outputFolder}/<input base
        // name>.vcf before the tool runs, and -O reads the same entry back at ${_i}, so the listed
        // output and the written file share one path.
        FilesVariable outVCFFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);


        JobVariable refFileVar = getVariable(ProliveVariableBag.INPUT_REF_FASTA);
        // Appended before the batch text, so reference preparation comes ahead of every ApplyVQSR
        // call in the script.
        GATKHelper.checkPrepareReference(sb, refFileVar);

        // the tranches file of each table sits beside it (VariantRecalibrator job: <name>.recal and <name>.tranches)
        sb.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar,
                st(BashHelper.arrayAdd(outVCFFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")),
                cmdPrefix + getOptionParamatersStrAs$() + " -V ${_inputFile} --recal-file " + inputTableFilesVar.$("${_i}")
                        + " --tranches-file \"${" + inputTableFilesVar.getBashVarName("${_i}") + "%.recal}.tranches\" -O " + outVCFFilesVar.$("${_i}"),
                "ApplyVQSR"));
    }
}
