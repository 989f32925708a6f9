/*
 * Runs Picard CreateSequenceDictionary once on a single reference FASTA and writes a .dict file
 * next to it. The output path is derived in bash from the input path, not chosen by the user.
 * generateCommand first assigns the output variable and then emits the tracked Picard command that
 * reads it back.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

public class PicardCreateSequenceDictionaryJob extends ISWFJob {
   public static final String JOB_ID = "picardCreateSequenceDictionary";
   public static final String JOB_NAME = "Picard - CreateSequenceDictionary";

   //INPUT_REF_FASTA
   public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";
   /**
    * Public keys, so other jobs can bind the reference FASTA and the dictionary it produces.
    */
   public static final String OUTPUT_REF_DICT = "OUTPUT_REF_DICT";
   public PicardCreateSequenceDictionaryJob() {

      super(JOB_ID, JOB_NAME, true);
      jobDesc.setDesc(PicardHelper.getDesc(
                     "This tool of Picard creates a sequence dictionary file (with the extension \".dict\") from a reference fasta file. The sequence dictionary is required by several steps and tools of the PROlive tool."
               )
      );
      PicardHelper.getCitation(jobDesc);
      jobDesc.addLink(PicardHelper.getManualLink("CreateSequenceDictionary"));

   }

   @Override
   protected void createInputs() {
      //INPUT_REF_FASTA
      VariableDescriptor inputVar = VariableDescriptor
            .createDescriptorFor(INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
      inputVar.setVariableName("Input reference fasta or fasta.gz");
      jobDesc.addVariable(inputVar);
   }

   @Override
   protected void createOutputs() {
      VariableDescriptor outputVar = VariableDescriptor
            .createDescriptorFor(OUTPUT_REF_DICT, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
      outputVar.setVariableName("Ref Dict");
      // The output is required, and its value is always derived from the input path in
      // generateCommand.
      outputVar.isRequired = true;
      jobDesc.addVariable(outputVar);

   }

   @Override
   protected void createOptions() {

   }

   @Override
   protected void createRules() {

   }

   @Override
   protected void generateCommand(StringBuilder builder) {
      String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " CreateSequenceDictionary "
           + PicardHelper.getTmpOption();

      JobVariable inputRef = getVariable(INPUT_REF_FASTA);
      // The bash ${var%.*} form strips only the last extension. For example, ref.fa becomes
      // ref.dict and ref.fa.gz becomes ref.fa.dict. This assignment must come before the command,
      // which expands the output variable as O=.
      builder.append(st(BashHelper.assign(getVariable(OUTPUT_REF_DICT), "${" + inputRef.getBashVarName() + "%.*}.dict")));

      // The input reference path is passed as the tracking argument, and
      // "CreateSequenceDictionary" is the step label.
      builder.append(
                  BashHelper.command_withTrack(inputRef.$(),
                        cmdPrefix
                              + getOptionParamatersStrAs$()
                              + "R=" + inputRef.$() + " O=" + getVariable(OUTPUT_REF_DICT).$()
                        ,"CreateSequenceDictionary"));


   }
}
