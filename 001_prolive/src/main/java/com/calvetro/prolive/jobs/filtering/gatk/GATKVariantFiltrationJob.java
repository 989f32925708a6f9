/*
 * Describes the GATK VariantFiltration step to the workflow framework and turns it into a bash
 * script fragment. The constructor sets the tool group, description and manual reference. The
 * create overrides register an optional reference, a required list of input VCFs, an output VCF
 * list and the tool's options on the inherited jobDesc. generateCommand reads the runtime values
 * back under the same ids, prepares the reference and packs the option string into a bash array.
 * It then runs VariantFiltration once per input VCF and records one output path for each input.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Every id passed to getVariable in generateCommand has to match an id registered in createInputs
 * or createOutputs, because the lookup is by these string constants.
 */
public class GATKVariantFiltrationJob extends ISWFJob {
    public static final String JOB_ID = "variantFiltration";
    public static final String JOB_NAME = "GATK - VariantFiltration";
    /**
     * Same id string as the input of GATKVariantRecalibratorJob, so both jobs expose their VCF
     * input under one key.
     */
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
    /**
     * Aliased to the bag constant instead of a local literal, so the reference variable id stays
     * identical to the key ProliveVariableBag uses.
     */
    public static final String INPUT_REF_FASTA = ProliveVariableBag.INPUT_REF_FASTA;

    /**
     * The manual page name and the GATK class page both identify VariantFiltration, and
     * getCitation wraps that page before it becomes the job reference.
     */
    public GATKVariantFiltrationJob() {
        super(JOB_ID, JOB_NAME);

        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Filter variant calls based on INFO and/or FORMAT annotations");
        jobDesc.setRef(
                GATKHelper.getCitation(
                        GATKHelper.getManualPage(
                                "VariantFiltration",
                                "org_broadinstitute_hellbender_tools_walkers_filters_VariantFiltration.php"
                        )
                )
        );

    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = null;
        varReferenceFasta = GATKHelper.createReferenceVar();
        // Forced optional after createReferenceVar builds it, so a run can be configured with VCF
        // input alone. generateCommand still hands this variable to checkPrepareReference either
        // way.
        varReferenceFasta.isRequired = false;
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = null;
        // Files-typed and limited to the VCF format. generateCommand casts the looked-up variable
        // to FilesVariable, so the type must stay Files.
        varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);

    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = null;
        // No accepted format or required flag is set. Its entries come from the arrayAdd step in
        // generateCommand, one path per processed input VCF.
        variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Filtered Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

        StringsVariableDescriptor optionalVarStrings = null;

        // Filter expression
        optionalVarStrings = VariableDescriptor.Strings("auto", VariableDescriptor.VariableRole.Option);
        // The only option marked required. The merge quote is a double quote, so each expression
        // reaches the xargs split in generateCommand quoted, and a value such as QD < 2.0 stays
        // one argument instead of three.
        optionalVarStrings.isRequired = true;
        optionalVarStrings.setVariableName("Filter Expression:");
        optionalVarStrings.setHelpMsg("One or more expression used with INFO fields to filter.");
        optionalVarStrings.setCommandParamater("--filter-expression");
        optionalVarStrings.setCommandParamaterAlt("-filter");
        optionalVarStrings.setCmdListMergerQuate("\"");
        optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        jobDesc.addVariable(optionalVarStrings);


        // filter names
        optionalVarStrings = VariableDescriptor.Strings("auto", VariableDescriptor.VariableRole.Option);
        optionalVarStrings.setVariableName("Names to use for the list of filters:");
        optionalVarStrings.setHelpMsg("Names to use for the list of filters.");
        // GATK pairs filter names with filter expressions by position: the first name labels the
        // first --filter-expression, and so on. The two lists therefore need the same length.
        optionalVarStrings.setCommandParamater("--filter-name");
        optionalVarStrings.setCmdListMergerQuate("\"");
        optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        jobDesc.addVariable(optionalVarStrings);


        // genotype-filter-expression
        optionalVarStrings = VariableDescriptor.Strings("auto", VariableDescriptor.VariableRole.Option);
        optionalVarStrings.setVariableName("Genotype Filter Expression:");
        optionalVarStrings.setHelpMsg("One or more expressions used with FORMAT (sample/genotype-level) fields to filter.");
        optionalVarStrings.setCommandParamater("--genotype-filter-expression");
        optionalVarStrings.setCommandParamaterAlt("-G-filter");
        optionalVarStrings.setCmdListMergerQuate("\"");
        optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        jobDesc.addVariable(optionalVarStrings);


        // genotype filter names
        optionalVarStrings = VariableDescriptor.Strings("auto", VariableDescriptor.VariableRole.Option);
        optionalVarStrings.setVariableName("Names to use for the list of sample/genotype filters:");
        optionalVarStrings.setHelpMsg("Names to use for the list of sample/genotype filters (must be a 1-to-1 mapping); this name is put in the FILTER field for variants that get filtered");
        // Pairs with --genotype-filter-expression by position in the same way the site-level names
        // pair with --filter-expression.
        optionalVarStrings.setCommandParamater("--genotype-filter-name");
        optionalVarStrings.setCmdListMergerQuate("\"");
        optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        jobDesc.addVariable(optionalVarStrings);


        IntVariableDescriptor optionalVarInt = null;
        // cluster-size
        optionalVarInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        optionalVarInt.setVariableName("Cluster Size");
        optionalVarInt.setCommandParamater("--cluster-size");
        optionalVarInt.setCommandParamaterAlt("-cluster");
        // The lower bound of 2 matches the "at least 2" stated in the help text. Values below it
        // are rejected by the descriptor's minimum.
        optionalVarInt.setMinValue(2);
        optionalVarInt.setHelpMsg("The number of SNPs which make up a cluster. Must be at least 2. Default 3");
        jobDesc.addVariable(optionalVarInt);

        // cluster-window-size
        VariableDescriptor optionalVar = null;
        // Built through the generic createDescriptorFor with the Int type rather than the Int
        // factory used above, so no minimum value is attached to the window size.
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Cluster window size");
        optionalVar.setCommandParamater("--cluster-window-size");
        optionalVar.setCommandParamaterAlt("-window");
        optionalVar.setHelpMsg("The window size (in bases) in which to evaluate clustered SNPs. Default 0");
        jobDesc.addVariable(optionalVar);

        // filter-not-in-mask
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Filter records NOT in given input mask");
        optionalVar.setCommandParamater("--filter-not-in-mask");
        optionalVar.setHelpMsg("By default, if the --mask argument is used, any variant falling in a mask will be filtered. If this argument is used, logic is reversed, and variants falling outside a given mask will be filtered. Use case is, for example, if we have an interval list or BED file with \"good\" sites. Note that it is up to the user to adapt the name of the mask to make it clear that the reverse logic was used (e.g. if masking against Hapmap, use --mask-name=hapmap for the normal masking and --mask-name=not_hapmap for the reverse masking).");
        jobDesc.addVariable(optionalVar);

        // invalidate-previous-filters
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Remove previous filters applied to the VCF");
        optionalVar.setCommandParamater("--invalidate-previous-filters");
        optionalVar.setHelpMsg(" Invalidate previous filters applied to the VariantContext, applying only the filters here");
        jobDesc.addVariable(optionalVar);

        // invert-filter-expression
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Invert the selection criteria for --filter-expression");
        optionalVar.setCommandParamater("--invert-filter-expression");
        optionalVar.setCommandParamaterAlt("-invfilter");
        optionalVar.setHelpMsg("Invert the selection criteria for --filter-expression");
        jobDesc.addVariable(optionalVar);

        // invert-genotype-filter-expression
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Invert the selection criteria for --genotype-filter-expression");
        optionalVar.setCommandParamater("--invert-genotype-filter-expression");
        optionalVar.setCommandParamaterAlt("-invG-filter");
        optionalVar.setHelpMsg("Invert the selection criteria for --genotype-filter-expression");
        jobDesc.addVariable(optionalVar);

        // missing-values-evaluate-as-failing
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("When evaluating the JEXL expressions, missing values should be considered failing the expression");
        optionalVar.setCommandParamater("--missing-values-evaluate-as-failing");
        optionalVar.setHelpMsg("When evaluating the JEXL expressions, missing values should be considered failing the expression");
        jobDesc.addVariable(optionalVar);

        // set-filtered-genotype-to-no-call
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Set filtered genotypes to no-call");
        optionalVar.setCommandParamater("--set-filtered-genotype-to-no-call");
        optionalVar.setHelpMsg("Set filtered genotypes to no-call");
        jobDesc.addVariable(optionalVar);

        // sites-only-vcf-output
        optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);

        optionalVar.setVariableName("Don't emit genotype fields when writing vcf file output");
        optionalVar.setCommandParamater("-sites-only-vcf-output");
        optionalVar.setHelpMsg("If true, don't emit genotype fields when writing vcf file output. Default false");
        jobDesc.addVariable(optionalVar);


        // Registers the common GATK options named by these switch constants, which cover interval
        // selection, set rule and padding, MD5 creation, read filters, leniency, validation
        // stringency and an arguments file. They end up on jobDesc alongside the options above.
        GATKHelper.createSharedOptions(
                jobDesc,
                new String[]{
                        GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                        GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                        GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
                        GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
                        GATKHelper.GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS,
                        GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                        GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
                        GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
                        GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
                        GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                        GATKHelper.GATK_OPTION_SWITCH_READ_FILTER,
                        GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY,
                        GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE

                }
        );
    }

    @Override
    protected void createRules() {
    }

    /**
     * Appends to the script in order: reference preparation first, then one bash block that splits
     * the option string into an array and runs VariantFiltration for each input VCF.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // Common prefix for every per-file invocation. The option array, -V input and -O output
        // are added inside the batch command for each iteration.
        String cmdPrefix = GATKHelper.getGATKCmdPrefix()
                + " VariantFiltration "
                + GATKHelper.getTmpOption();

        // The casts rely on createInputs and createOutputs having registered Files-typed variables
        // under these ids. Any other type under the same id would throw ClassCastException here.
        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);

        // For an input whose base name is sampleA, the batch adds ${outputFolder}/sampleA.vcf to
        // this list, and that run's -O takes the output variable's entry at ${_i}.
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);

        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);


        // Appended before the batch block so reference preparation runs earlier in the script. In
        // the next block, IFS is set to a newline so each line printed by xargs -n1 becomes one
        // array element. xargs honours double quotes, so a quoted filter expression with spaces
        // survives as a single element. IFS is restored afterwards, and "${arr_oa[@]}" expands
        // each element as its own word.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // split the option string into a bash array so each option is passed as its own argument
        builder.append(
                st("OIFS=$IFS " + " IFS=$newline" + " arr_oa=( $(xargs -n1 <<<\"" + getOptionParamatersStrAs$() + "\") )" + " IFS=$OIFS")
                        + BashHelper.BatcherParallelSingleton(
                        inputVCFFilesVar,
                        st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")),
                        cmdPrefix + " \"${arr_oa[@]}\" "
                                + " -V ${_inputFile}"
                                + " -O " + outFilesVar.$("${_i}")
                        ,
                        "VariantFiltration"
                )
        );


    }
}
