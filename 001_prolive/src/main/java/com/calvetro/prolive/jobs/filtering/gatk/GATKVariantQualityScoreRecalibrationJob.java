/*
 * Describes a GATK Variant Quality Score Recalibration step as a workflow job and writes the bash
 * script that runs it. The create methods register inputs, internal per-input tables, outputs and
 * tool options on the job descriptor, all looked up later through the string keys declared on the
 * class. A list of resource VCF files travels with five parallel string lists (name, known,
 * training, truth, prior), one entry per file. notifyVarValueChanged keeps those lists padded to
 * the file count, and isValid checks their counts and values. generateCommand first assembles the
 * resource arguments once. It then runs VariantRecalibrator on each input VCF, and ApplyVQSR reads
 * the recal and tranches files that VariantRecalibrator produced.
 */
package com.calvetro.prolive.jobs.filtering.gatk;

import com.calvetro.prolive.jobs.GATKHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.StringsJobVariable;

/**
 * Workflow job registered under JOB_ID "VQSR" that chains VariantRecalibrator and ApplyVQSR for
 * each input VCF file.
 */
public class GATKVariantQualityScoreRecalibrationJob extends ISWFJob {
   public static final String JOB_ID = "VQSR";
   public static final String JOB_NAME = "GATK - Variant Quality Score Recalibration";
   /**
    * Internal variable holding one tranches file path per input VCF; VariantRecalibrator writes it
    * and ApplyVQSR reads it back at the same index.
    */
   static final String INTERNAL_TRANCHES_TABLE = "tranches_table";
   /**
    * Internal variable holding one recalibration (.recal) file path per input VCF, linking the two
    * tools in the same way as the tranches table.
    */
   static final String INTERNAL_RECALIBRATION_TABLE = "recalibration_table";
   public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
   /**
    * Key of the resource VCF list; every RESOURCE_* and RESOURCES_* string list below must hold
    * exactly one entry per file in this list.
    */
   public static final String INPUT_RESOURCES_FILES = "RESOURCE_FILES";
   public static final String INPUT_RESOURCES_NAMES = "RESOURCE_NAMES";
   public static final String INPUT_RESOURCES_KNOWN = "RESOURCE_KNOWN";
   public static final String INPUT_RESOURCES_ISTRAINING = "RESOURCES_ISTRAINING";
   public static final String INPUT_RESOURCES_ISTRUTH = "RESOURCES_ISTRUTH";
   public static final String INPUT_RESOURCES_PRIOR = "RESOURCES_PRIOR";
   public static final String INPUT_ANNOTATIONS = "ANNOTATIONS";
   public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
   /**
    * Tool names serve as manual page titles, as variable groups and as sub-program names, so that
    * each option is tagged with the command it belongs to.
    */
   static final String VariantRecalibrator = "VariantRecalibrator";
   static final String ApplyVQSR = "ApplyVQSR";

   public GATKVariantQualityScoreRecalibrationJob() {
      super(JOB_ID, JOB_NAME);
      GATKHelper.addToolGroup(this.jobDesc);
      this.jobDesc.setDesc(
            "Variant Quality Score Recalibration by using VariantRecalibrator to build a recalibration model to score variant quality, then use ApplyVQSR to apply a score cutoff based on the recalibration model.");
      this.jobDesc.setRef(GATKHelper.getCitation(
            GATKHelper.getManualPage(ApplyVQSR, "org_broadinstitute_hellbender_tools_walkers_vqsr_ApplyVQSR.php")
                  + "\n" + GATKHelper.getManualPage(VariantRecalibrator,
                        "org_broadinstitute_hellbender_tools_walkers_vqsr_VariantRecalibrator.php")));
   }

   /**
    * Registers the required inputs: the input VCFs, the annotation names, and the resource files
    * with their five per-resource lists. The reference is added as well but marked optional.
    */
   protected void createInputs() {
       VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
       // The shared reference descriptor is made optional here; generateCommand still hands it to
       // GATKHelper.checkPrepareReference.
       varReferenceFasta.isRequired = false;
      this.jobDesc.addVariable(varReferenceFasta);
      VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES,
            VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
      varReadInputFile.isRequired = true;
      varReadInputFile.setVariableName("Input VCF Files");
      varReadInputFile.setHelpMsg("Input VCF Files.");
      varReadInputFile.addAcceptedFileFormat("VCF");
      this.jobDesc.addVariable(varReadInputFile);
      // Group label shared by the resource file list and its five per-resource lists, so they are
      // presented together.
      String RESOURCES_GROUP = "Resources";
      StringsVariableDescriptor varInputStrings = VariableDescriptor.Strings(INPUT_ANNOTATIONS,
            VariableDescriptor.VariableRole.Input);
      varInputStrings.isRequired = true;
      varInputStrings.setVariableName("Annotations to use");
      varInputStrings.setHelpMsg(
            "The names of the annotations which should used for calculations. See the input VCF file's INFO field for a list of all available annotations.");
      // Annotations are not written through this parameter in the script; generateCommand emits
      // them itself, each value prefixed with -an.
      varInputStrings.setCommandParamater("--use-annotation");
      varInputStrings.setSubProgName("_NO_CMD_");
      varInputStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
      this.jobDesc.addVariable(varInputStrings);
      VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_FILES,
            VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
      varInput.isRequired = true;
      varInput.setVariableName("Resources VCF input files");
      varInput.setShortHelpMsg(
            "A list of sites for which to apply a prior probability of being correct but which aren't used by the algorithm (training and truth sets are required to run)");
      varInput.setHelpMsg(
            "Any set of VCF files to use as lists of training, truth, or known sites. Training - The program builds the Gaussian mixture model using input variants that overlap with these training sites. Truth - The program uses these truth sites to determine where to set the cutoff in VQSLOD sensitivity. Known - The program only uses known sites for reporting purposes (to indicate whether variants are already known or novel). They are not used in any calculations by the algorithm itself. Bad - A database of known bad variants can be used to supplement the set of worst ranked variants (compared to the Gaussian mixture model) that the program selects from the data to model \"bad\" variants.");
      varInput.addAcceptedFileFormat("VCF");
      // Like the annotations, resource files carry the _NO_CMD_ sub-program name; generateCommand
      // writes each --resource argument itself, combining the file with its name and flags.
      varInput.setCommandParamater("--resource");
      varInput.setSubProgName("_NO_CMD_");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
      // The descriptor variable is reused for each per-resource string list. Entry i of every list
      // describes resource file i, which is why isValid compares their counts with the file list.
      varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_NAMES, VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Input);
      varInput.isRequired = true;
      varInput.setVariableName("Resources Name");
      varInput.setHelpMsg("A short friendly Name for the input Resources VCF files.");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
      varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_KNOWN, VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Input);
      // Only the literal strings "true" and "false" pass isValid for this list; unlike truth and
      // training, no entry needs to be "true".
      varInput.isRequired = true;
      varInput.setVariableName("Resources is Known Sites (true/false)");
      varInput.setHelpMsg(
            "Resources is Known Sites. Known Sites are used by the program only for reporting purposes (to indicate whether variants are already known or novel).");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
      varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_ISTRAINING, VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Input);
      varInput.isRequired = true;
      varInput.setVariableName("Resources is training Sites");
      varInput.setHelpMsg(
            "Resources is training Sites. Training sites are used by the program to build the Gaussian mixture model using input variants that overlap with these training sites.");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
      varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_ISTRUTH, VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Input);
      varInput.isRequired = true;
      varInput.setVariableName("Resources is Truth Sites (true/false)");
      varInput.setHelpMsg(
            "Resources is Truth Sites. Truth Sites are used by the program to determine where to set the cutoff in VQSLOD sensitivity");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
      varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_PRIOR, VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Input);
      // Each prior must parse as a Java double in isValid; notifyVarValueChanged fills new entries
      // with "2.0".
      varInput.isRequired = true;
      varInput.setVariableName("Resources Prior");
      varInput.setHelpMsg("Resources Prior probability of being correct.");
      varInput.setVariableGroup(RESOURCES_GROUP);
      this.jobDesc.addVariable(varInput);
   }

   /**
    * Declares the two internal table lists and the recalibrated VCF output list. All three are
    * filled in generateCommand with one path per input VCF.
    */
   protected void createOutputs() {
      VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(INTERNAL_RECALIBRATION_TABLE,
            VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
      recalibratioTableOutputFiles.setVariableName("Recalibration Table report");
      recalibratioTableOutputFiles
            .setHelpMsg("recalibration table for VQSR this is the output of VariantRecalibrator tool.");
      this.jobDesc.addVariable(recalibratioTableOutputFiles);
      VariableDescriptor tranchesTableOutputFiles = VariableDescriptor.createDescriptorFor(INTERNAL_TRANCHES_TABLE,
            VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
      tranchesTableOutputFiles.setVariableName("tranches Table report");
      tranchesTableOutputFiles.setHelpMsg("tranches table for VQSR this is the output of VariantRecalibrator tool.");
      this.jobDesc.addVariable(tranchesTableOutputFiles);
      VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES,
            VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
      variantOutputFile.isRequired = true;
      variantOutputFile.setVariableName("Recalibrated VCF Files");
      variantOutputFile.setHelpMsg("Recalibrated VCF Files");
      this.jobDesc.addVariable(variantOutputFile);
   }

   /**
    * Registers the options. Those tagged with VariantRecalibrator or ApplyVQSR through
    * setSubProgName are picked up by generateCommand's per-tool option call; the rest, including
    * the shared GATK switches, are registered without a tool tag.
    */
   protected void createOptions() {
      // Every option is created with the key "auto"; isValid therefore finds the tranche list by
      // its command switch rather than by key.
      VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto",
            VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Ignore all filters");
      optionaVar.setHelpMsg(
            "If specified, the variant recalibrator will ignore all input filters. Useful to rerun the VQSR from a filtered output file.");
      optionaVar.setCommandParamater("--ignore-all-filters");
      this.jobDesc.addVariable(optionaVar);
      StringsVariableDescriptor optionaVarStrings = VariableDescriptor.Strings("auto",
            VariableDescriptor.VariableRole.Option);
      optionaVarStrings.setVariableName("Filter to ignore");
      optionaVarStrings.setHelpMsg(
            "If specified, the variant recalibrator will also use variants marked as filtered by the specified filter name in the input VCF file");
      optionaVarStrings.setCommandParamater("--ignore-filter");
      // Each filter name given here is passed with its own --ignore-filter, following the Repeat
      // merge strategy also used for annotations.
      optionaVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
      this.jobDesc.addVariable(optionaVarStrings);
      SelectionListVariableDescriptor optionaVarSelectionList = VariableDescriptor.SelectionList("auto",
            VariableDescriptor.VariableRole.Option);
      optionaVarSelectionList.setVariableName("Recalibration mode");
      optionaVarSelectionList
            .setHelpMsg("Recalibration mode to employ. This does not change the input VCF files. Default SNP");
      optionaVarSelectionList.setCommandParamater("--mode");
      // Only SNP and INDEL can be chosen; the help text names SNP as the default.
      optionaVarSelectionList.addOptionValue("SNP", "SNP", "Recalibrating only SNPs");
      optionaVarSelectionList.addOptionValue("INDEL", "INDEL", "Recalibrating only INDELs");
      this.jobDesc.addVariable(optionaVarSelectionList);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
            VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Don't emit genotype fields when writing vcf file output");
      optionaVar.setCommandParamater("--sites-only-vcf-output");
      this.jobDesc.addVariable(optionaVar);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
            VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Use allele specific annotations");
      optionaVar.setHelpMsg(
            "Recalibrator will attempt to use the allele-specific versions of the specified annotations");
      optionaVar.setCommandParamater("--use-allele-specific-annotations");
      this.jobDesc.addVariable(optionaVar);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files,
            VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Additional raw input variants");
      optionaVar.setHelpMsg(
            "Additional raw input variants to be used in building the model. These additional calls should be unfiltered and annotated with the error covariates that are intended to be used for modeling.");
      optionaVar.setCommandParamater("--aggregate");
      optionaVar.setCommandParamaterAlt("-aggregate");
      optionaVar.setVariableGroup(VariantRecalibrator);
      optionaVar.setSubProgName(VariantRecalibrator);
      this.jobDesc.addVariable(optionaVar);
      // Two arguments-file options share one switch. Each one is tagged with its tool right after
      // it is created, before the next one with the same switch exists.
      GATKHelper.createSharedOptions(this.jobDesc, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE, VariantRecalibrator);
      this.jobDesc.getVariableDescByCMDSwitch(GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE)
            .setSubProgName(VariantRecalibrator);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
            VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Expected novel Ti/Tv ratio");
      optionaVar.setHelpMsg(
            "The expected novel Ti/Tv ratio to use when calculating FDR tranches and for display on the optimization curve output figures. (approx 2.15 for whole genome experiments). ONLY USED FOR PLOTTING PURPOSES!. Default 2.15");
      optionaVar.setCommandParamater("--target-titv");
      optionaVar.setCommandParamaterAlt("-titv");
      optionaVar.setVariableGroup(VariantRecalibrator);
      optionaVar.setSubProgName(VariantRecalibrator);
      this.jobDesc.addVariable(optionaVar);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Strings,
            VariableDescriptor.VariableRole.Option);
      optionaVar.setVariableName("Truth sensitivity tranche");
      // Free-text tranche levels are kept as strings; isValid requires each to parse as a double,
      // e.g. "99.9".
      optionaVar.setHelpMsg(
            "The levels of truth sensitivity at which to slice the data. (in percent, that is 1.0 for 1 percent). Default [100.0, 99.9, 99.0, 90.0]");
      optionaVar.setCommandParamater("--truth-sensitivity-tranche");
      optionaVar.setCommandParamaterAlt("-tranche");
      optionaVar.setVariableGroup(VariantRecalibrator);
      optionaVar.setSubProgName(VariantRecalibrator);
      this.jobDesc.addVariable(optionaVar);
      // Second arguments-file option, created and tagged for ApplyVQSR in the same create-then-tag
      // order.
      GATKHelper.createSharedOptions(this.jobDesc, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE, ApplyVQSR);
      this.jobDesc.getVariableDescByCMDSwitch(GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE).setSubProgName(ApplyVQSR);
      optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,
            VariableDescriptor.VariableRole.Option);
      // Single double passed only to ApplyVQSR as the truth sensitivity level where filtering
      // starts.
      optionaVar.setVariableName("Truth sensitivity tranche");
      optionaVar.setHelpMsg("The truth sensitivity level at which to start filtering. Default null");
      optionaVar.setCommandParamater("--truth-sensitivity-filter-level");
      optionaVar.setCommandParamaterAlt("-ts-filter-level");
      optionaVar.setVariableGroup(ApplyVQSR);
      optionaVar.setSubProgName(ApplyVQSR);
      this.jobDesc.addVariable(optionaVar);
      // Common GATK switches (intervals, MD5 creation, config file, lenient mode, read validation
      // stringency) added without a tool tag.
      GATKHelper.createSharedOptions(this.jobDesc,
            new String[] { GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                  GATKHelper.GATK_OPTION_SWITCH_INTERVALS, GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
                  GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5, GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                  GATKHelper.GATK_OPTION_SWITCH_GATK_CONFIG_FILE,
                  GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
                  GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
                  GATKHelper.GATK_OPTION_SWITCH_LENIENT, GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY });
   }

   protected void createRules() {
   }

   @Override
   public boolean isValid() {
      // All five count checks use &=, so every mismatch is recorded before the value checks run.
      // The value checks instead stop at the first bad list and return false.
      boolean valid = super.isValid();
      // Each per-resource list is compared with the resource file list; e.g. three files and two
      // names make valid false.
      valid &= super.validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_ISTRAINING);
      valid &= super.validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_ISTRUTH);
      valid &= super.validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_KNOWN);
      valid &= super.validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_NAMES);
      valid &= super.validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_PRIOR);
      // The truth flags are read back as a string list and checked in two passes: each value must
      // be a flag, then at least one must be true.
      StringsJobVariable varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_ISTRUTH);
      String[] values = varList.getStringsList();
      boolean valuesIsValid = true;

      for (String value : values) {
         // Comparison is exact and case-sensitive, so "True" or " true" is rejected and its error
         // message is set on this list.
         if (!value.equals("true") && !value.equals("false")) {
            valuesIsValid = false;
            varList.setExternalErrMsg(
                  value + " is not a vaild value for this paramter. Only true or false are accepted.");
            return false;
         }
      }

      // at least one resource has to be flagged as truth set
      valuesIsValid = false;

      // Second pass requires at least one "true". An empty list also fails here, so at least one
      // resource must be marked as a truth set, e.g. ["false","true"] passes.
      for (String value : values) {
         if (value.equals("true")) {
            valuesIsValid = true;
            break;
         }
      }

      if (!valuesIsValid) {
         varList.setExternalErrMsg("At least one resource is required as Truth Sites.");
         return false;
      }

      // Training flags get the same two checks as truth flags: only true or false, with at least
      // one true.
      varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_ISTRAINING);
      values = varList.getStringsList();
      valuesIsValid = true;

      for (String value : values) {
         if (!value.equals("true") && !value.equals("false")) {
            valuesIsValid = false;
            varList.setExternalErrMsg(
                  value + " is not a vaild value for this paramter. Only true or false are accepted.");
            return false;
         }
      }

      // at least one resource has to be flagged as training set
      valuesIsValid = false;

      for (String value : values) {
         if (value.equals("true")) {
            valuesIsValid = true;
            break;
         }
      }

      if (!valuesIsValid) {
         varList.setExternalErrMsg("At least one resource is required as Training Sites.");
         return false;
      }

      // Known flags are only checked for form; all of them may be false.
      varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_KNOWN);
      values = varList.getStringsList();
      valuesIsValid = true;

      for (String value : values) {
         if (!value.equals("true") && !value.equals("false")) {
            valuesIsValid = false;
            varList.setExternalErrMsg(
                  value + " is not a vaild value for this paramter. Only true or false are accepted.");
            return false;
         }
      }

      varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_PRIOR);
      values = varList.getStringsList();
      valuesIsValid = true;

      // Double.parseDouble accepts values such as "2", "1e1", "NaN" or "Infinity", and ignores
      // surrounding whitespace. A null entry throws NullPointerException, which the catch also
      // turns into this error.
      for (String value : values) {
         try {
            Double.parseDouble(value);
         } catch (Exception e) {
            valuesIsValid = false;
            varList.setExternalErrMsg(
                  value + " is not a vaild value for this paramter. Only Decimal Numbers are accepted.");
            return false;
         }
      }

      // The lookup may return null when no such option is present; the empty array then lets the
      // loop skip, so the error call below never sees a null list.
      varList = (StringsJobVariable) this.getVariableByCMDSwitch("--truth-sensitivity-tranche");
      values = varList != null ? varList.getStringsList() : null;
      if (values == null) {
         values = new String[0];
      }
      valuesIsValid = true;

      for (String value : values) {
         try {
            Double.parseDouble(value);
         } catch (Exception e) {
            valuesIsValid = false;
            varList.setExternalErrMsg(
                  value + " is not a vaild value for this paramter. Only Decimal Numbers are accepted.");
            return false;
         }
      }

      // Reached only when every value check passed, so the result is super.isValid combined with
      // the five count checks.
      return valid;
   }

   /**
    * Returns true on every path. When the resource file list changes, it pads each per-resource
    * list up to the new file count. Lists are only ever grown, never trimmed, so removing files
    * leaves longer lists, which isValid's count checks then report.
    */
   @Override
   public boolean notifyVarValueChanged(String varKey, String value) {
      try {
         // Only resource file changes are handled; the passed value is not used, and the current
         // file list is read back from the variable.
         if (varKey.equals(INPUT_RESOURCES_FILES)) {
            FileVariable filesVar = (FileVariable) this.getVariable(INPUT_RESOURCES_FILES);
            String[] files = filesVar.getFilesList();
            StringsJobVariable varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_NAMES);
            String[] values = varList.getStringsList();
            int i;
            String newFileName;
            // fill the per-resource lists with defaults for newly added files
            if (values.length < files.length) {
               for (i = values.length; i < files.length; ++i) {
                  newFileName = FilenameUtils.getBasename(files[i]);
                  varList.addString(newFileName);
               }
            }

            varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_ISTRAINING);
            values = varList.getStringsList();
            if (values.length < files.length) {
               for (i = values.length; i < files.length; ++i) {
                  // New resources default to false for training, known and truth. Adding only
                  // files therefore fails isValid until at least one truth and one training flag
                  // are set to true.
                  varList.addString("false");
               }
            }

            varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_KNOWN);
            values = varList.getStringsList();
            if (values.length < files.length) {
               for (i = values.length; i < files.length; ++i) {
                  varList.addString("false");
               }
            }

            varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_ISTRUTH);
            values = varList.getStringsList();
            if (values.length < files.length) {
               for (i = values.length; i < files.length; ++i) {
                  varList.addString("false");
               }
            }

            varList = (StringsJobVariable) this.getVariable(INPUT_RESOURCES_PRIOR);
            values = varList.getStringsList();
            if (values.length < files.length) {
               for (i = values.length; i < files.length; ++i) {
                  // New resources get the prior "2.0", which passes isValid's double check.
                  varList.addString("2.0");
               }

               return true;
            }
         }
      } catch (Exception ex) {
         // Any exception while padding is turned into an error message on the resource file list
         // instead of propagating; the method still returns true.
         this.getVariable(INPUT_RESOURCES_FILES).setExternalErrMsg("Can not add new File" + ex.getMessage());
      }

      return true;
   }

   /**
    * Writes the bash script in a fixed order: reference preparation, the resource argument string,
    * per-input output paths, then VariantRecalibrator runs, then ApplyVQSR runs.
    */
   protected void generateCommand(StringBuilder builder) {
      // Each prefix names the GATK tool and adds the temporary-directory option, ahead of the
      // options and arguments appended below.
      String applyVQSRCmdPrefix = GATKHelper.getGATKCmdPrefix() + " ApplyVQSR " + GATKHelper.getTmpOption();
      String variantRecalibratorCmdPrefix = GATKHelper.getGATKCmdPrefix() + " VariantRecalibrator "
            + GATKHelper.getTmpOption();
      FilesVariable inputVCFFilesVar = (FilesVariable) this.getVariable(INPUT_VCF_FILES);
      FilesVariable recalibrationTableFilesVar = (FilesVariable) this.getVariable(INTERNAL_RECALIBRATION_TABLE);
      FilesVariable tranchesTableFilesVar = (FilesVariable) this.getVariable(INTERNAL_TRANCHES_TABLE);
      FilesVariable outVCFFilesVar = (FilesVariable) this.getVariable(OUTPUT_VCF_FILES);
      FilesVariable resourcesFilesVar = (FilesVariable) this.getVariable(INPUT_RESOURCES_FILES);
      JobVariable annotationsVar = this.getVariable(INPUT_ANNOTATIONS);
      JobVariable refFileVar = this.getVariable(ProliveVariableBag.INPUT_REF_FASTA);
      // Reference handling is appended first, so it comes before both tool commands in the script.
      GATKHelper.checkPrepareReference(builder, refFileVar);
      // Name of the shell variable that collects the resource arguments, not its value.
      String resourceCMDStr = "resourceCMDStr";
      JobVariable resNamesVar = this.getVariable(INPUT_RESOURCES_NAMES);
      JobVariable resiSTrainingVar = this.getVariable(INPUT_RESOURCES_ISTRAINING);
      JobVariable resiSTruthVar = this.getVariable(INPUT_RESOURCES_ISTRUTH);
      JobVariable resKnownVar = this.getVariable(INPUT_RESOURCES_KNOWN);
      JobVariable resPriorVar = this.getVariable(INPUT_RESOURCES_PRIOR);
      // Shell text ${_i}, passed to each list's $ helper so the list entry is taken at the same
      // index as the file in ${_inputFile} within the batch loop.
      String _i = "$" + "{_i}";
      // build one --resource argument per resource file into a shell variable
      builder.append(st(BashHelper.assign(resourceCMDStr, "")));
      // One pass per resource file appends its argument. E.g. names r1 and r2 with r1 truth and
      // training yield "--resource:r1,known=false,training=true,truth=true,prior=2.0 <file1>
      // --resource:r2,...".
      builder.append(BashHelper.Batcher_noLog(resourcesFilesVar, st(BashHelper.assign(resourceCMDStr,
            $(resourceCMDStr) + " --resource:" + resNamesVar.$(_i) + ",known="
                  + resKnownVar.$(_i) + ",training=" + resiSTrainingVar.$(_i) + ",truth="
                  + resiSTruthVar.$(_i) + ",prior=" + resPriorVar.$(_i) + " ${_inputFile}")),
            true));
      // Prints the assembled resource arguments into the script output before any tool runs.
      builder.append(st("echo " + $(resourceCMDStr)));
      // Before any tool runs, fills three path arrays per input VCF under ${outputFolder}, using
      // the input's base name with .recal, .tranches and .vcf. This way index i of each array
      // belongs to input i.
      builder.append(BashHelper.Batcher_noLog(inputVCFFilesVar,
            st(BashHelper.arrayAdd(recalibrationTableFilesVar,
                  "${outputFolder}/${inputFileBaseName}.recal"))
                  + st(BashHelper.arrayAdd(tranchesTableFilesVar,
                        "${outputFolder}/${inputFileBaseName}.tranches"))
                  + st(BashHelper.arrayAdd(outVCFFilesVar,
                        "${outputFolder}/${inputFileBaseName}.vcf")),
            true));
      // Runs VariantRecalibrator for each input VCF, passing the untagged options, the
      // VariantRecalibrator options, the resource arguments, an R script path and each annotation
      // after -an. It writes the recal and tranches files at index ${_i}.
      builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar, "",
            variantRecalibratorCmdPrefix + this.getOptionParamatersStrAs$()
                  + this.getOptionParamatersStrAs$(VariantRecalibrator) + " -V  ${_inputFile} "
                  + $(resourceCMDStr)
                  + " --rscript-file ${outputFolder}/${inputFileBaseName}.plots.R  "
                  + BashHelper.hlpCmdSwitchAppend(annotationsVar, "-an", " ") + " -O "
                  + recalibrationTableFilesVar.$("${_i}") + " --tranches-file "
                  + tranchesTableFilesVar.$("${_i}"),
            VariantRecalibrator));
      // Appended after the VariantRecalibrator runs, because ApplyVQSR reads the recal and
      // tranches files at the same index ${_i} and writes the recalibrated VCF to the matching
      // output path.
      builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar, "",
            applyVQSRCmdPrefix + this.getOptionParamatersStrAs$() + this.getOptionParamatersStrAs$(ApplyVQSR)
                  + " -V ${_inputFile}  -recal-file " + recalibrationTableFilesVar.$("${_i}")
                  + " --tranches-file " + tranchesTableFilesVar.$("${_i}") + " -O "
                  + outVCFFilesVar.$("${_i}"),
            ApplyVQSR));
   }
}
