/*
 * Runs Picard AddOrReplaceReadGroups on each input BAM and writes one new BAM carrying read-group
 * tags. ID, LB and SM are Strings lists that pair with the input files by position. PL, PU and the
 * optional CN are single String values with command switches. When the input BAMs change,
 * notifyVarValueChanged fills any empty ID, LB or SM list from the input base names. isValid
 * checks that these lists have as many entries as there are input files, unless the inputs are
 * mapped. generateCommand emits two batches in order: the first computes each output path, and the
 * second runs Picard using those paths.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class PicardAddReplaceReadGroupsJob extends ISWFJob {
   public static final String JOB_ID = "picardAddReplaceReadGroups";
   public static final String JOB_NAME = "Picard - AddReplaceReadGroups";

   private static final String INPUT_RG_SM = "INPUT_RG_SM";
   private static final String INPUT_RG_ID = "INPUT_RG_ID";
   private static final String INPUT_RG_LB = "INPUT_RG_LB";
   private static final String INPUT_RG_PL = "INPUT_RG_PL";
   private static final String INPUT_RG_PU = "INPUT_RG_PU";

   /**
    * Aliases of the shared bag keys, so this job reads and writes the same BAM variables other
    * jobs use.
    */
   public static final String INPUT_BAM_FILES = ProliveVariableBag.INPUT_BAM_FILES;
   public static final String OUTPUT_BAM_FILES = ProliveVariableBag.OUTPUT_BAM_FILES;

   public PicardAddReplaceReadGroupsJob() {
      super(JOB_ID, JOB_NAME);
      jobDesc.setDesc(PicardHelper.getDesc(
                     "AddOrReplaceReadGroups"
                     + " : Replace read groups in a BAM file."
                     + "This tool enables the user to replace all read groups in the INPUT file with a single new read group and assign all reads to this read group in the OUTPUT BAM file."
               )
      );
      PicardHelper.getCitation(jobDesc);
      jobDesc.addLink(PicardHelper.getManualLink("AddOrReplaceReadGroups"));

   }

   @Override
   protected void createInputs() {
      VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
      jobDesc.addVariable(varReadInputFile);
      //-------

      VariableDescriptor varInput = VariableDescriptor
            .createDescriptorFor(INPUT_RG_SM, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
      // Only SM is required among the per-file tags. Empty ID and LB fall back to the input base
      // name, either through notifyVarValueChanged or in the generated script.
      varInput.isRequired = true;
      varInput.setVariableName("Read Group sample name RGSM");
      varInput.setHelpMsg("Read Group sample name RGSM tag");
      jobDesc.addVariable(varInput);
      //-------
      varInput = VariableDescriptor
            .createDescriptorFor(INPUT_RG_ID, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
      varInput.setVariableName("Read Group ID RGID");
      varInput.setHelpMsg("Read Group ID RGID tag. By default will be the input file name.");
      jobDesc.addVariable(varInput);

      //-------
      varInput = VariableDescriptor
            .createDescriptorFor(INPUT_RG_LB, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
      varInput.setVariableName("Read Group library RGLB");
      varInput.setHelpMsg("Read Group library RGLB tag."
      );
      jobDesc.addVariable(varInput);
      //-------
      varInput = VariableDescriptor
            .createDescriptorFor(INPUT_RG_PL, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
      varInput.isRequired = true;
      varInput.setVariableName("Read Group platfrom RGPL");
      varInput.setHelpMsg("Read Group platform RGPL tag (e.g. illumina, solid)");
      varInput.setCommandParamater("PL");
      varInput.setDefaultValue("illumina");
      varInput.setCommandParamaterSep("=");

      jobDesc.addVariable(varInput);
      //-------
      varInput = VariableDescriptor
            .createDescriptorFor(INPUT_RG_PU, VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
      varInput.setVariableName("Read Group platfrom unit RGPU");
      varInput.setHelpMsg("Read Group platform RGPU tag (eg. run barcode)");

      varInput.isRequired = true;
      varInput.setCommandParamater("PU");
      varInput.setCommandParamaterSep("=");
      jobDesc.addVariable(varInput);

   }

   @Override
   protected void createOutputs() {
      VariableDescriptor bamOutputFile = VariableDescriptor
            .createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
      bamOutputFile.isRequired = true;
      bamOutputFile.setVariableName("Bam Files");
      bamOutputFile.setHelpMsg("Bam Files");
      jobDesc.addVariable(bamOutputFile);
   }

   @Override
   protected void createOptions() {
      // ---- Picard Optional
      VariableDescriptor optionalVar = VariableDescriptor
            .createDescriptorFor("auto",
                  VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
      optionalVar.setVariableName("Read Group sequencing center RGCN");
      optionalVar.setHelpMsg("Read Group sequencing center RGCN tag");
      optionalVar.setCommandParamater("CN");
      optionalVar.setCommandParamaterSep("=");

      jobDesc.addVariable(optionalVar);
      // INPUT_RG_DESC
      optionalVar = VariableDescriptor
            .createDescriptorFor("auto",
                  VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
      optionalVar.setVariableName("Read Group description RGDS");
      optionalVar.setHelpMsg("Read Group description RGDS tag");
      jobDesc.addVariable(optionalVar);
      // ----
      PicardHelper.createPicardSharedOptions(jobDesc);
      // Sets the shared CREATE_INDEX option to true. This relies on createPicardSharedOptions
      // having added a descriptor with that switch.
      jobDesc.getVariableDescByCMDSwitch("CREATE_INDEX").setDefaultValue("true");
      // output bam order
      SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor
            .SelectionList("auto", VariableDescriptor.VariableRole.Option);
      optionalVarSelectionList.setVariableName("Output Bam Sort Order");
      optionalVarSelectionList.addOptionValue("coordinate");
      optionalVarSelectionList.addOptionValue("queryname");
      optionalVarSelectionList.addOptionValue("duplicate");
      optionalVarSelectionList.setCommandParamaterSep("=");
      optionalVarSelectionList.setHelpMsg("Sort order for the output bam file . If not supplied outptut Bam files will in the same order as input Bam files");
      optionalVarSelectionList.setCommandParamater("SO");
      // Index 0 is "coordinate", so the default matches the recommended value set below.
      optionalVarSelectionList.setDefaultIndexValue(0);
      optionalVarSelectionList.setRecommendedValue("coordinate");
      optionalVarSelectionList.setRecommendedValueIndex(0);
      optionalVarSelectionList.setRecommendationDesc("Bam Files should be sorted in coordinate , for downstream analysis in GATK pipelines.");

      jobDesc.addVariable(optionalVarSelectionList);

   }

   @Override
   protected void createRules() {

   }

   @Override
   public boolean notifyVarValueChanged(String varKey, String value) {
      // The base handling runs first and its result is returned unchanged. The block below only
      // fills tag lists that are still empty, so values the user typed are never overwritten.
      boolean baseReturn = super.notifyVarValueChanged(varKey, value);
      if (varKey == ProliveVariableBag.INPUT_BAM_FILES) {

         String librarysValue = getValue(INPUT_RG_LB);
         if (librarysValue.isEmpty()) {
            assginBaseName(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_LB);
         }
         String idsValue = getValue(INPUT_RG_ID);
         if (idsValue.isEmpty()) {
            assginBaseName(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_ID);
         }
         String samplesValue = getValue(INPUT_RG_SM);
         if (samplesValue.isEmpty()) {
            assginBaseName(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_SM);
         }
      }
      return baseReturn;
   }

   @Override
   public boolean isValid() {
      boolean valid = super.isValid();
      // When the input files are mapped, the per-file lists are not checked. Otherwise LB, SM and
      // ID must each match the number of input files. Using &= lets all three checks run and keeps
      // any earlier false.
      if (!getVariable(ProliveVariableBag.INPUT_BAM_FILES).hasMapping()) {
         valid &= validateEqualNumberOfFiles(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_LB);

         valid &= validateEqualNumberOfFiles(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_SM);

         valid &= validateEqualNumberOfFiles(ProliveVariableBag.INPUT_BAM_FILES, INPUT_RG_ID);
      }
      return valid;

   }

   @Override
   protected void generateCommand(StringBuilder builder) {
      // The temp-dir option is baked into the prefix, ahead of the user option string.
      String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " AddOrReplaceReadGroups "
            + PicardHelper.getTmpOption();

      FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
      JobVariable inputIdsVar = getVariable(INPUT_RG_ID);
      JobVariable inputSamplesVar = getVariable(INPUT_RG_SM);
      JobVariable inputLibrariesVar = getVariable(INPUT_RG_LB);

      FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
      // output file names are derived from the library tag, or the input base name when empty
      builder.append(BashHelper
            .Batcher_noLog(inputBamFilesVar
                  , st("_RGLB=" + qt(inputLibrariesVar.$("${_i}")))
                        + BashHelper.If(BashConditions.emptyStr("${_RGLB}")).Then("_RGLB=${inputFileBaseName}")
                        + st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${_RGLB}.bam"))
                  , true)
      );
      // For the file at index ${_i}, this batch reads the ID, LB and SM entries, and only ID falls
      // back to the base name here. opt_str is quoted when set but expanded unquoted, so bash
      // splits it into separate ID=, LB= and SM= arguments. For example, ID empty, LB lib1, SM s1
      // for input a.bam with base name a gives " ID=a LB=lib1 SM=s1 ". O= reads the path the first
      // batch stored, so the first batch must be appended before this one.
      builder.append(
            BashHelper.BatcherParallelSingleton(inputBamFilesVar,
                  st("_RGID=" + qt(inputIdsVar.$("${_i}")))
                        + st("_RGLB=" + qt(inputLibrariesVar.$("${_i}")))
                        + st("_RGSM=" + qt(inputSamplesVar.$("${_i}")))
                        + BashHelper.If(BashConditions.emptyStr("${_RGID}")).Then("_RGID=${inputFileBaseName}")
                        + st("opt_str=" + qt(" ID=${_RGID} LB=${_RGLB} SM=${_RGSM} "))
                  ,
                  cmdPrefix
                        + getOptionParamatersStrAs$()
                        + " VALIDATION_STRINGENCY=LENIENT "
                        + "I=${_inputFile} "
                        + "${opt_str} "
                        + "O=" + outputBamFilesVar.$("${_i}"),
                  "AddReplaceReadGroups"));
   }

}
