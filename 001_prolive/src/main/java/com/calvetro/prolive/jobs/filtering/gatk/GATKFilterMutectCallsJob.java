/*
 * Declares a workflow job that runs GATK FilterMutectCalls on Mutect2 somatic VCFs. It registers a
 * reference, a required VCF list, an optional contamination table list and an output VCF list,
 * with only the shared GATK options and no rules. generateCommand writes bash text that prepares
 * the reference and then filters each VCF in a parallel batch, adding a contamination table
 * argument for a VCF only when the table list has a non-empty entry at that VCF's index.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKFilterMutectCallsJob extends ISWFJob {

    static public final String JOB_ID = "filterMutectCalls";
    static public final String JOB_NAME = "GATK - FilterMutectCalls";
    static public final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    /**
     * Contamination tables are matched to VCFs by position: the table at index i is read with
     * ${_i} for the VCF at index i.
     */
    static public final String OPTIONAL_CONT_FILES = "CONTAMINATION_TABLE_FILE";
    static public final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;

    public GATKFilterMutectCallsJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);

        jobDesc.setDesc("Filter somatic SNVs and indels called by Mutect2");

        GATKHelper.getCitation(jobDesc);
        jobDesc.addPublication(GATKHelper.getCitationNBT2514());

        jobDesc.addLink(GATKHelper.getManualLink("FilterMutectCalls", "org_broadinstitute_hellbender_tools_walkers_mutect_FilterMutectCalls.php"));

    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile;
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input somatic VCF Files");
        varReadInputFile.setHelpMsg("Input somatic VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varOptContFile;
        // Not marked required and no accepted format is set; unlike ApplyVQSR, this job adds no
        // count comparison with the VCF list, and an empty entry is handled per file by the
        // notEmptyStr test in generateCommand.
        varOptContFile = VariableDescriptor.createDescriptorFor(OPTIONAL_CONT_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varOptContFile.setVariableName("Contamination table Files");
        varOptContFile.setHelpMsg("contamination table");
        jobDesc.addVariable(varOptContFile);
    }

    @Override
    protected void createOutputs() {

        VariableDescriptor variantOutputFile;
        // Not marked required; generateCommand fills it with one ${outputFolder}/<input base
        // name>.vcf entry per input, and -O reads that entry back at ${_i}.
        variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Filtered Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

        GATKHelper.createSharedOptions(jobDesc);


    }

    @Override
    protected void createRules() {


    }

    @Override
    protected void generateCommand(StringBuilder sb) {
        // The user options follow this prefix directly, then -V, the optional ${contOptions} and
        // -O, in that order.
        String filterMutectCallsCmdPrefix = GATKHelper.getGATKCmdPrefix() + " FilterMutectCalls " + GATKHelper.getTmpOption();
        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
        // Read at ${_i} inside the batch; e.g. if entry 0 is t0.table, the call for VCF 0 gets
        // --contamination-table t0.table through ${contOptions}.
        FilesVariable optionalContFiles = (FilesVariable) getVariable(OPTIONAL_CONT_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);


        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
        // Appended ahead of the batch so the reference is prepared before any FilterMutectCalls
        // call in the script.
        GATKHelper.checkPrepareReference(sb, refFileVar);


        // The contamination table option is only added when a table is given for the current file
        sb.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar,
                BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf") + BashHelper.If(BashConditions.notEmptyStr(optionalContFiles.$("${_i}"))).Then(st(BashHelper.assign("contOptions", "--contamination-table   " + optionalContFiles.$("${_i}")))),
                filterMutectCallsCmdPrefix + getOptionParamatersStrAs$() + "-V ${_inputFile}  ${contOptions} -O " + outFilesVar.$("${_i}"),
                "FilterMutectCalls"
        ));

    }
}
