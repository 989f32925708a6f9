/*
 * Runs table_annovar.pl on every input VCF against a folder of ANNOVAR databases. For each VCF it
 * registers an annotated VCF and a tab-separated table as outputs. The constructor fills jobDesc
 * with the description, publication and manual link, and createInputs, createOutputs and
 * createOptions add the descriptors. generateCommand then reads them back, the inputs and outputs
 * by key and the genome build by its -buildver switch. The build value is used twice, as a command
 * option and inside the output file names, so it is fetched on its own besides the full option
 * string.
 */
package com.calvetro.prolive.jobs.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class AnnotationANNOVARJob extends ISWFJob {

    public static final String JOB_ID = "annotationANNOVAR";
    public static final String JOB_NAME = "ANNOVAR Annotation";
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String INPUT_DB_FOLDER = "INPUT_DB_FOLDER";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public static final String OUTPUT_ANNOTATION_TABLES = "OUTPUT_ANNOTATION_TABLES";
    /**
     * This package-private switch serves as the selection list's command parameter and as the
     * lookup key in generateCommand. Both uses must stay on this one constant, or the build lookup
     * finds no variable.
     */
    static final String BUILD_VERSION = "-buildver";

    public AnnotationANNOVARJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Functional annotation of the variants of VCF files with ANNOVAR (table_annovar.pl): genes, regions and filter databases.");
        jobDesc.addPublication(new Publication().setAuthors("Wang K, Li M, Hakonarson H")
                .setTitle("ANNOVAR: functional annotation of genetic variants from high-throughput sequencing data")
                .setJournal("Nucleic Acids Research").setVolume(38).setIssue(16).setYear(2010).setPages("e164")
                .setDOI("10.1093/nar/gkq603").setPubmed("20601685"));
        jobDesc.addLink(new JobLink().setTitle("ANNOVAR").setUrl("https://annovar.openbioinformatics.org/en/latest/user-guide/startup/")
                .setType(JobLink.LinkType.Manual));
    }

    @Override
    protected void createInputs() {
        // Typed Files, so one job run can take many VCFs. generateCommand batches over this list
        // with one table_annovar.pl call per file.
        VariableDescriptor varInputFiles = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varInputFiles.isRequired = true;
        varInputFiles.setVariableName("Input VCF Files");
        varInputFiles.setHelpMsg("Input VCF Files.");
        varInputFiles.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varInputFiles);

        // This input has no command switch. generateCommand writes its value straight after the
        // input file, which is the position table_annovar.pl reads the database folder from.
        VariableDescriptor varDbFolder = VariableDescriptor.createDescriptorFor(INPUT_DB_FOLDER, VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
        varDbFolder.isRequired = true;
        varDbFolder.setVariableName("ANNOVAR database folder");
        varDbFolder.setHelpMsg("Folder of the ANNOVAR databases (humandb), downloaded with annotate_variation.pl -downdb.");
        jobDesc.addVariable(varDbFolder);
    }

    @Override
    protected void createOutputs() {
        // Neither output is marked required. generateCommand fills both lists itself, appending
        // one entry per input VCF.
        VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        outputFile.setVariableName("Annotated VCF Files");
        outputFile.setHelpMsg("VCF Files with the annotations in the INFO field.");
        jobDesc.addVariable(outputFile);

        outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_ANNOTATION_TABLES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        outputFile.setVariableName("Annotation tables");
        outputFile.setHelpMsg("Tab-separated tables, one variant per line, one column per annotation.");
        jobDesc.addVariable(outputFile);
    }

    @Override
    protected void createOptions() {
        // Default index 0 selects hg38, the first value added. The chosen value also ends up in
        // the output names: picking hg19 gives paths ending .hg19_multianno.vcf.
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.isRequired = true;
        optionVarSelectionList.setVariableName("Genome build version");
        optionVarSelectionList.setHelpMsg("Genome build version of the variants and the databases.");
        optionVarSelectionList.addOptionValue("hg38");
        optionVarSelectionList.addOptionValue("hg19");
        optionVarSelectionList.addOptionValue("mm10");
        optionVarSelectionList.setDefaultIndexValue(0);
        optionVarSelectionList.setCommandParamater(BUILD_VERSION);
        jobDesc.addVariable(optionVarSelectionList);

        // Protocols and operations are separate comma lists that pair by position, one operation
        // per protocol. The defaults pair refGene with g, so adding a third database also needs a
        // third operation.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Protocols");
        optionVar.setHelpMsg("Comma-separated databases to annotate with (e.g. refGene,cytoBand,gnomad_exome).");
        optionVar.setDefaultValue("refGene");
        optionVar.setCommandParamater("-protocol");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.isRequired = true;
        optionVar.setVariableName("Operations");
        optionVar.setHelpMsg("Comma-separated operation of each protocol: g (gene-based), r (region-based), f (filter-based).");
        optionVar.setDefaultValue("g");
        optionVar.setCommandParamater("-operation");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Missing value string");
        optionVar.setHelpMsg("String written where a database has no annotation. Default is empty");
        optionVar.setDefaultValue(".");
        optionVar.setCommandParamater("-nastring");
        jobDesc.addVariable(optionVar);

        // A Checked option whose default value is "true", so it starts out set.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Remove temporary files");
        optionVar.setHelpMsg("Remove all temporary files.");
        optionVar.setDefaultValue("true");
        optionVar.setCommandParamater("-remove");
        jobDesc.addVariable(optionVar);

        // This option has no default and is not required, so the thread count is left to the user.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Threads");
        optionVar.setHelpMsg("Number of threads.");
        optionVar.setCommandParamater("-thread");
        jobDesc.addVariable(optionVar);
    }

    /**
     * This job has no rules linking its variables.
     */
    @Override
    protected void createRules() {
    }

    // table_annovar.pl writes <out>.<buildver>_multianno.vcf and .txt from each VCF
    @Override
    protected void generateCommand(StringBuilder builder) {
        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
        FilesVariable outVCFFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        FilesVariable outTablesVar = (FilesVariable) getVariable(OUTPUT_ANNOTATION_TABLES);
        // These stay as bash variables and are expanded for each input file when the batch runs.
        // The same prefix goes to -out and to both recorded output paths, so the listed outputs
        // follow the names table_annovar.pl derives from -out.
        String outPrefix = "${outputFolder}/${inputFileBaseName}";
        // Fetched by switch because the option was registered under the generic key auto. With the
        // default this returns hg38, giving paths ending .hg38_multianno.vcf and
        // .hg38_multianno.txt.
        String buildVersion = getVariableByCMDSwitch(BUILD_VERSION).$();

        // The arguments are the list to batch over, the per-file lines that append one VCF path
        // and one table path to the two output variables, the per-file command, and the label
        // ANNOVAR. -vcfinput makes table_annovar.pl read VCF input and also write an annotated
        // VCF.
        builder.append(BashHelper.BatcherParallelSingleton(
                inputVCFFilesVar,
                st(BashHelper.arrayAdd(outVCFFilesVar, outPrefix + "." + buildVersion + "_multianno.vcf"))
                        + st(BashHelper.arrayAdd(outTablesVar, outPrefix + "." + buildVersion + "_multianno.txt")),
                "table_annovar.pl ${_inputFile} " + getVariable(INPUT_DB_FOLDER).$() + getOptionParamatersStrAs$()
                        + " -vcfinput -out " + outPrefix,
                "ANNOVAR"));
    }
}
