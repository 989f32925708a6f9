/*
 * Declares a workflow job that runs the R script named by SCRIPT_NAME to build haplotypes from
 * earlier quality-analysis output. The constructor registers the job id, display name, description
 * and citation. The createInputs and createOptions hooks add variable descriptors to jobDesc, and
 * each descriptor carries its command-line flag and default. generateCommand looks one of those
 * inputs up again by its key and appends a single tracked shell command that runs the script with
 * the option string and an output folder placeholder.
 */
package com.calvetro.prolive.jobs.vqshaplotyper;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;

public class VQSHaplotyperJob extends ISWFJob {

    /**
     * Passed with JOB_NAME to the superclass constructor; JOB_NAME is the human-readable label.
     */
    public static final String JOB_ID = "VQSHaplotyper";
    public static final String JOB_NAME = "VQS Haplotyper";

    // Inputs names
    public static final String INPUT_FLASH_FLIT_FOlDER_NAME = "INPUT_FLASH_FLIT_FOlDER_NAME";

    public static final String Parameters = "Parameters";

    /**
     * Lookup key shared by createInputs, which registers the samples CSV under it, and
     * generateCommand, which fetches that variable back; both use this constant, so changing the
     * string keeps them in step.
     */
    public static final String INPUT_SAMPLES_NAME = "INPUT_AMPLES_NAME";
    /**
     * Key under which createInputs registers the .fna input bound to -a/--amplicon.
     */
    public static final String INPUT_PRIMERS_NAME = "INPUT_PRIMERS_NAME";
    /**
     * Key under which createInputs registers the CSV input bound to -p/--primers.
     */
    public static final String INPUT_AMPLICONREFSEQS_NAME = "INPUT_AMPLICONREFSEQS_NAME";
    /**
     * Placed first in the command string built by generateCommand, followed by a space.
     */
    public static final String SCRIPT_NAME = "02_VQS-haplotyper-v1.06.R";


    public VQSHaplotyperJob() {
        super(JOB_ID, JOB_NAME);

        //jobDesc definition
        jobDesc.setDesc("VQS Haplotyper Overview: pipeline to obtain quasispecies present in samples after applying quality, similarity and abundance filters.");

        // Citation text shown with the job; it is not used when building the command.
        jobDesc.setRef("Guerrero-Murillo M, Gregori i Font J (2022). QSutils: Quasispecies Diversity. R package version 1.16.0.");

    }

    /**
     * Adds four required inputs: one folder and three files. Each has a short and a long flag, and
     * each file input also gets an accepted format and a bundled sample resource.
     */
    protected void createInputs() {
        // Input folder from the quality analysis pipeline
        VariableDescriptor varReadInputFolder = VariableDescriptor.createDescriptorFor(INPUT_FLASH_FLIT_FOlDER_NAME,
                VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
        // isRequired is a public field set directly rather than through a setter.
        varReadInputFolder.isRequired = true;
        varReadInputFolder.setVariableName("Quality analysis pipeline folder");
        varReadInputFolder.setHelpMsg("Quality analysis pipeline foldere folder");

        varReadInputFolder.addAcceptedFileFormat("FASTQ");
        // The short flag is set here and the long form through the Alt setter; the CSV inputs
        // below follow the same pairing.
        varReadInputFolder.setCommandParamater("-qa_out");
        varReadInputFolder.setCommandParamaterAlt("--prevoius-qa-out");
        jobDesc.addVariable(varReadInputFolder);


        // Input samples file

        VariableDescriptor varReadInputCsvFile = VariableDescriptor.createDescriptorFor(INPUT_SAMPLES_NAME,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varReadInputCsvFile.isRequired = true;
        varReadInputCsvFile.setVariableName("Input samples file");
        varReadInputCsvFile.setHelpMsg("samples.csv");
        varReadInputCsvFile.addAcceptedFileFormat("CSV");
        varReadInputCsvFile.setCommandParamater("-s");
        varReadInputCsvFile.setCommandParamaterAlt("--samples");
        // Registers a sample file, passing the same name as both arguments.
        varReadInputCsvFile.addSampleResources("samples.csv", "samples.csv");
        jobDesc.addVariable(varReadInputCsvFile);



        // Input amplicon reference sequences file
        VariableDescriptor varReadInputCsvPrimersFile = VariableDescriptor.createDescriptorFor(INPUT_PRIMERS_NAME,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varReadInputCsvPrimersFile.isRequired = true;
        varReadInputCsvPrimersFile.setVariableName("Input Amplicon Reference Sequences file");
        varReadInputCsvPrimersFile.setHelpMsg("Amplicon Reference Sequences.fna");
        varReadInputCsvPrimersFile.addAcceptedFileFormat("FNA");
        varReadInputCsvPrimersFile.setCommandParamater("-a");
        varReadInputCsvPrimersFile.setCommandParamaterAlt("--amplicon");
        varReadInputCsvPrimersFile.addSampleResources("AmpliconRefSeqs.fna", "AmpliconRefSeqs.fna");


        // Must be added before the variable name is reused for the next descriptor, otherwise this
        // descriptor is never registered.
        jobDesc.addVariable(varReadInputCsvPrimersFile);


        // Input primers file

        VariableDescriptor varReadInputFnaFile = VariableDescriptor.createDescriptorFor(INPUT_AMPLICONREFSEQS_NAME,
                VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varReadInputFnaFile.isRequired = true;
        varReadInputFnaFile.setVariableName("Input primers file");
        varReadInputFnaFile.setHelpMsg("primers.csv");
        varReadInputFnaFile.addAcceptedFileFormat("CSV");
        varReadInputFnaFile.setCommandParamater("-p");
        varReadInputFnaFile.setCommandParamaterAlt("--primers");
        varReadInputFnaFile.addSampleResources("primers.csv", "primers.csv");


        jobDesc.addVariable(varReadInputFnaFile);


    }

    /**
     * Declares no output descriptors; the output location reaches the script only through the
     * ${outputFolder} text in generateCommand.
     */
    protected void createOutputs() {


    }


    /**
     * Adds thirteen option descriptors, all created with the id "auto". The variables optionalVar
     * and optionalVarMultiSelectionList are reassigned for each option, so every block must call
     * jobDesc.addVariable before the next createDescriptorFor or SelectionList call replaces the
     * reference.
     */
    protected void createOptions() {

        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionalVar.isRequired = true;
        optionalVar.setVariableName("Maximum number of mismatches");
        optionalVar.setHelpMsg("Maximum number of mismatches in the specific primer. Default: 3.");
        // Defaults are given as strings, even for Int and Double descriptors.
        optionalVar.setDefaultValue("3");
        optionalVar.setCommandParamater("--pmm_mx");
        jobDesc.addVariable(optionalVar);


        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Minimum number of reads");
        optionalVar.setHelpMsg("Minimum number of reads by sequences after repair. Default: 1.");
        optionalVar.setDefaultValue("1");
        optionalVar.setCommandParamater("--min_reads");

        jobDesc.addVariable(optionalVar);

        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Maximum numbers of admissible Ns ");
        optionalVar.setHelpMsg("Maximum numbers of admissible Ns. Default: 2.");
        optionalVar.setDefaultValue("2");
        optionalVar.setCommandParamater("--max_ns");
        jobDesc.addVariable(optionalVar);


        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Maximum number of tolerated differences between a sequence and its reference");
        optionalVar.setHelpMsg("Maximum number of tolerated differences between a sequence and its reference. Default: 99..");
        optionalVar.setDefaultValue("99");
        optionalVar.setCommandParamater("--max_diffs");
        jobDesc.addVariable(optionalVar);


        // Created as a Double descriptor although the default "50" is written as a whole number.
        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Maximum number of admissible gaps");
        optionalVar.setHelpMsg("Maximum number of admissible gaps. Default: 50.");
        optionalVar.setDefaultValue("50");
        optionalVar.setCommandParamater("--max_gaps");

        jobDesc.addVariable(optionalVar);


        // Unlike the numeric options, isRequired is not set on either selection list, so these
        // lists keep whatever the descriptor defaults to.
        SelectionListVariableDescriptor optionalVarMultiSelectionList = VariableDescriptor.SelectionList("auto",
                VariableDescriptor.VariableRole.Option);
        optionalVarMultiSelectionList.setVariableName("Reference type to filter reads");
        optionalVarMultiSelectionList.setHelpMsg("Reference type to filter reads. Choose between generic or consensus. Default: generic.");
        optionalVarMultiSelectionList.addOptionValue("generic");
        optionalVarMultiSelectionList.addOptionValue("consensus");
        optionalVarMultiSelectionList.setCommandParamater("--ref_type");
        // The default "generic" matches one of the two option values added above.
        optionalVarMultiSelectionList.setDefaultValue("generic");
        jobDesc.addVariable(optionalVarMultiSelectionList);


        optionalVarMultiSelectionList = VariableDescriptor.SelectionList("auto",
                VariableDescriptor.VariableRole.Option);
        optionalVarMultiSelectionList.setVariableName("Sum or Intersect");
        optionalVarMultiSelectionList.setHelpMsg("Sum or Intersect. Sum takes the sum of the common haplotypes reads as a distribution, while Intersect takes the intersection as a distribution. Default: Sum.");

        // Uses the three-argument addOptionValue form, which attaches extra text to each choice;
        // the reference-type list above uses the one-argument form.
        optionalVarMultiSelectionList.addOptionValue("Sum" ,"Sum","Sum takes the sum of the common haplotypes reads as a distribution");
        optionalVarMultiSelectionList.addOptionValue("Intersect","Intersect","Intersect takes the intersection as a distribution. ");
        optionalVarMultiSelectionList.setCommandParamater("--method");
        // The default "Sum" must match one of the values added above, here the first.
        optionalVarMultiSelectionList.setDefaultValue("Sum");
        jobDesc.addVariable(optionalVarMultiSelectionList);

        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Filter haplotypes by a minimum number of reads before intersection step");
        optionalVar.setHelpMsg("Filter haplotypes by a minimum number of reads before intersection step. Default: 1.");
        optionalVar.setDefaultValue("1");
        optionalVar.setCommandParamater("--min_rd");

        jobDesc.addVariable(optionalVar);



        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Filter haplotypes by abundance before intersection step (in percentage)");
        optionalVar.setHelpMsg("Filter haplotypes by abundance before intersection step (in percentage). Default: 0.0.");
        // A default of 0.0 percent means this abundance cut removes nothing unless the user raises
        // it.
        optionalVar.setDefaultValue("0.0");
        optionalVar.setCommandParamater("--a_cut");
        jobDesc.addVariable(optionalVar);


        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Save haplotypes with a specific abundance or below (in percentage)");
        optionalVar.setHelpMsg("Save haplotypes with a specific abundance or below (in percentage). Default 2.");
        optionalVar.setDefaultValue("2");
        optionalVar.setCommandParamater("--ni_thr");
        jobDesc.addVariable(optionalVar);



        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("Accept variant with an abundance above this value");
        optionalVar.setHelpMsg("Accept variant with an abundance above this value. Default: 0.5.");
        optionalVar.setDefaultValue("0.5");
        optionalVar.setCommandParamater("--var_thr");
        jobDesc.addVariable(optionalVar);


        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        optionalVar.setVariableName("FSecond abundance filter for haplotypes");
        optionalVar.setHelpMsg("FSecond abundance filter for haplotypes. Default: 0.1.");
        optionalVar.setDefaultValue("0.1");
        optionalVar.setCommandParamater("--ab_thr");

        jobDesc.addVariable(optionalVar);


        optionalVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);

        optionalVar.isRequired = true;
        // Per its help text, the value is a fraction multiplied by sequence length; for example,
        // 0.8 on a 250-base sequence gives a minimum of 200.
        optionalVar.setVariableName("select minimum length of sequences after trimming adapters");
        optionalVar.setHelpMsg("Value between 0 and 1, which multiplies sequence length, to select minimum length of sequences after trimming adapters. Default: 1.");
        optionalVar.setDefaultValue("1");
        // The two casts below rely on createDescriptorFor returning a DoubleVariableDescriptor for
        // VariableType.Double; any other runtime type would throw ClassCastException. The limits
        // bound the value to the range 0 to 1, and the default 1 sits at the upper limit.
        optionalVar.setCommandParamater("--min_size");
        ((DoubleVariableDescriptor) optionalVar).setMinValue(0);
        ((DoubleVariableDescriptor) optionalVar).setMaxValue(1);

        jobDesc.addVariable(optionalVar);


    }

    /**
     * Adds no rules between variables.
     */
    protected void createRules() {


    }

    /**
     * Appends to the builder rather than replacing its contents, so any text already in it stays
     * ahead of this command.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // The trailing space separates the script name from the option string that
        // getOptionParamatersStrAs$() returns.
        String progName = SCRIPT_NAME + " ";
        // Fetches the samples CSV registered in createInputs under the same key; a variable of
        // another type there would make this cast throw ClassCastException.
        FileVariable inputVar = (FileVariable) getVariable(INPUT_SAMPLES_NAME);


        // The first argument is the result of inputVar.$(), the second is the command line, and
        // the third is the label "VQS-haplotype". With the defaults, the command line is
        // "02_VQS-haplotyper-v1.06.R " followed by the option string and " -out ${outputFolder} ".
        // ${outputFolder} is literal Java text and is not expanded here.
        builder.append(BashHelper.command_withTrack(inputVar.$(), progName + getOptionParamatersStrAs$()  +" -out ${outputFolder} ",
                "VQS-haplotype"));


    }

}
