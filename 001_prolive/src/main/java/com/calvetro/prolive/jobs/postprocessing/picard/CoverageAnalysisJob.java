/*
 * Builds a bedtools coverage job over a set of BAM files and one BED file of target intervals.
 * createInputs and createOutputs register the variables, and generateCommand reads them back by
 * key to write a bash script. For each input BAM, the script writes a coverage histogram limited
 * to its summary rows. It also writes a list of the targets that overlap regions with zero read
 * depth. After the per-file batch, one step runs a plotting script inside the output folder.
 */
package com.calvetro.prolive.jobs.postprocessing.picard;

import com.calvetro.prolive.jobs.PicardHelper;
import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class CoverageAnalysisJob extends ISWFJob {
   public static final String JOB_ID = "coverage";
   public static final String JOB_NAME = "Coverage Analysis";

   /**
    * Public so that other code can bind the target intervals file by key, while the two output
    * keys stay private to this job.
    */
   public static final String INPUT_BED_FILE = "INPUT_BED_FILE";
   private static final String OUTPUT_HIST_FILES = "OUTPUT_HIST_FILES";
   private static final String OUTPUT_UNSEQ_TARGETS_FILES = "OUTPUT_UNSEQ_TARGETS_FILES";

   public CoverageAnalysisJob() {
      super(JOB_ID, JOB_NAME);
      jobDesc.setDesc("Coverage Analysis using Bedtools");
      jobDesc.addLink(new JobLink()
          .setTitle("Bedtools")
          .setUrl("https://bedtools.readthedocs.io/en/latest/")
          .setType(JobLink.LinkType.Manual));
   }

   @Override
   protected void createInputs() {
      // generateCommand later looks this variable up under ProliveVariableBag.INPUT_BAM_FILES.
      VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
      jobDesc.addVariable(varReadInputFile);

        // INPUT_BED_FILE
        VariableDescriptor inputVar = VariableDescriptor
                .createDescriptorFor(INPUT_BED_FILE, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Input intervals bed file");
      inputVar.setHelpMsg("Input intervals in bed format");
      jobDesc.addVariable(inputVar);

   }

   @Override
   protected void createOutputs() {
      // OUTPUT_UNSEQ_TARGETS_FILES
      VariableDescriptor unseqTargetsOutputFile = VariableDescriptor
              .createDescriptorFor(OUTPUT_UNSEQ_TARGETS_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
      // Both output lists are required. They are filled one path per input file inside
      // generateCommand.
      unseqTargetsOutputFile.isRequired = true;
      unseqTargetsOutputFile.setVariableName("unsequenced targets list Files");
      unseqTargetsOutputFile.setHelpMsg("unsequenced targets list Files");
      jobDesc.addVariable(unseqTargetsOutputFile);
        VariableDescriptor histOutputFile = VariableDescriptor
                .createDescriptorFor(OUTPUT_HIST_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        histOutputFile.isRequired = true;
        histOutputFile.setVariableName("hist Files");
        histOutputFile.setHelpMsg("hist Files");
      jobDesc.addVariable(histOutputFile);
   }

   @Override
   protected void createOptions() {
   }

   @Override
   protected void createRules() {
   }

   @Override
   protected void generateCommand(StringBuilder builder) {
      String cmdPrefix = "bedtools ";
      // Each cast relies on the declared variable type: Files yields a FilesVariable and File
      // yields a FileVariable, so changing a declared type would throw ClassCastException here.
      FilesVariable inputBamFilesVar = (FilesVariable) getVariable(ProliveVariableBag.INPUT_BAM_FILES);
      FileVariable inputBedFile = (FileVariable) getVariable(INPUT_BED_FILE);
        FilesVariable outputHISTFilesVar = (FilesVariable) getVariable(OUTPUT_HIST_FILES);
      FilesVariable outpuUNSEQFilesVar = (FilesVariable) getVariable(OUTPUT_UNSEQ_TARGETS_FILES);

        // Main command: per-input coverage histogram and unsequenced targets

      builder.append(
            BashHelper.BatcherParallelSingleton(inputBamFilesVar,
           st(BashHelper.arrayAdd(outputHISTFilesVar, "${outputFolder}/${inputFileBaseName}.hist"))
           +st(BashHelper.arrayAdd(outpuUNSEQFilesVar, "${outputFolder}/${inputFileBaseName}.unsequenced.targets.list"))
            ,
                st(cmdPrefix
                        + " coverage -hist "
                        + getOptionParamatersStrAs$()
                        + "  -b ${_inputFile} "
                        + " -a " + inputBedFile.$() + " > " + "${outputFolder}/${inputFileBaseName}_coverage.txt")
               + st("grep ^all  ${outputFolder}/${inputFileBaseName}_coverage.txt  > " + outputHISTFilesVar.$("${_i}"))

               + st(cmdPrefix
                     + " genomecov  "
                     + getOptionParamatersStrAs$()
                     + "  -ibam ${_inputFile}  -bga | awk '$4==0'   > ${outputFolder}/${inputFileBaseName}.uncoverage.txt")

               + st(cmdPrefix
                     + " intersect  "
                     + getOptionParamatersStrAs$()
                     + "  -b " + "${outputFolder}/${inputFileBaseName}.uncoverage.txt"
                     + " -a " + inputBedFile.$() + " > " + outpuUNSEQFilesVar.$("${_i}"))
                        ,"Bedtools Coverage"));
      // Runs after the per-file batch. The script is called with no arguments from inside the
      // output folder, so it must find the .hist files there on its own.
      builder.append(BashHelper.command_withTrack("${outputFolder}",
              st("cd ${outputFolder}")+
                      st("plot_coverage.R "),"Plot Coverage")

      );
   }

}
