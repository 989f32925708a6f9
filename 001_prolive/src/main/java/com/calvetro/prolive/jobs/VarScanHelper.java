/*
 * Static builders for the pieces that VarScan-based jobs share. They give the command prefix that
 * starts VarScan2 under the pipeline base path, one factory per input or output
 * VariableDescriptor, and the citation and manual link for a job description. Each factory creates
 * a new descriptor on every call and returns it without registering it, so a job adds the result
 * to its own jobDesc. CallingVarScanJob does this for the reference, the BAM input and the SNP and
 * indel outputs. Each factory fixes a variable key that a job's generateCommand later looks up
 * with getVariable, so these key strings must stay equal to the constants the jobs read.
 */
package com.calvetro.prolive.jobs;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class VarScanHelper {

    public static String getVarscanCmdPrefix() {
        // PIPELINE_BASE_PATH is joined to VarScan2 with no separator, so it must end with one for
        // the jar to be found inside that folder. The trailing space lets callers append a
        // subcommand directly, as CallingVarScanJob does with " mpileup2snp ".
        return "java -jar " + Constants.PIPELINE_BASE_PATH + "VarScan2 ";
    }

    /**
     * This is the only single-File descriptor here and the only one with a command switch. It
     * carries -f with the sub-program name Mpileup, the same name CallingVarScanJob passes to
     * getOptionParamatersStrAs$ when it builds the samtools mpileup step.
     */
    public static VariableDescriptor createReferenceVar() {
        VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varReferenceFasta.isRequired = true;
        varReferenceFasta.setVariableName("Input Reference fasta file");
        varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
        varReferenceFasta.setHelpMsg("Reference fasta file.");
        varReferenceFasta.setCommandParamater("-f");
        varReferenceFasta.setSubProgName("Mpileup");
        return varReferenceFasta;
    }

    /**
     * Keyed by ProliveVariableBag.INPUT_BAM_FILES, the key CallingVarScanJob reads back through
     * its INPUT_BAM_FILES constant. As a Files variable it accepts several files, all of BAM
     * format.
     */
    public static VariableDescriptor createInputBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Bam Files");
        varReadInputFile.setHelpMsg("Input Bam Files");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * The role is Output here, while the tumor and normal mpileup factories below declare the same
     * MPILEUP format as Input. A job that adds this descriptor is therefore describing mpileup
     * files it produces, not ones it reads.
     */
    public static VariableDescriptor createMpileupFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("MPILEUP_FILES", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("mpileup Files");
        varReadInputFile.setHelpMsg("mpileup Files.");
        varReadInputFile.addAcceptedFileFormat("MPILEUP");
        return varReadInputFile;
    }

    /**
     * Key OUTPUT_VARIANTS_VCF is the same string as AnnotationANNOVARJob.OUTPUT_VARIANTS_VCF, so
     * both descriptors answer to the same variable name.
     */
    public static VariableDescriptor createOutputVCFFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("OUTPUT_VARIANTS_VCF", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("VCF Files");
        varReadInputFile.setHelpMsg("VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        return varReadInputFile;
    }

    /**
     * Key OUTPUT_SNP_VCF equals CallingVarScanJob.OUTPUT_VARIANTS_SNP_VCF. Renaming either side
     * makes that job's getVariable lookup miss this descriptor.
     */
    public static VariableDescriptor createOutputSNPVCFFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("OUTPUT_SNP_VCF", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("SNP VCF Files");
        varReadInputFile.setHelpMsg("SNP VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        return varReadInputFile;
    }

    /**
     * Key OUTPUT_INDEL_VCF pairs with CallingVarScanJob.OUTPUT_VARIANTS_INDEL_VCF in the same way
     * as the SNP key above.
     */
    public static VariableDescriptor createOutputIndelVCFFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("OUTPUT_INDEL_VCF", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("INDEL VCF Files");
        varReadInputFile.setHelpMsg("INDEL VCF Files.");
        varReadInputFile.addAcceptedFileFormat("VCF");
        return varReadInputFile;
    }

    /**
     * Tumor and normal mpileup inputs use separate keys, TUMOR_MPILEUP and NORMAL_MPILEUP, so a
     * job holds the two sample sets as two distinct required lists.
     */
    public static VariableDescriptor createInputTumorMpileupFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("TUMOR_MPILEUP", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Tumor mpileup Files");
        varReadInputFile.setHelpMsg("Tumor mpileup Files.");
        varReadInputFile.addAcceptedFileFormat("MPILEUP");
        return varReadInputFile;
    }

    public static VariableDescriptor createInputNormalMpileupFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("NORMAL_MPILEUP", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Normal mpileup Files");
        varReadInputFile.setHelpMsg("Normal mpileup Files.");
        varReadInputFile.addAcceptedFileFormat("MPILEUP");
        return varReadInputFile;
    }

    /**
     * The tumor and normal BAM inputs follow the same pattern, with keys TUMOR_BAM and NORMAL_BAM
     * and the BAM format only.
     */
    public static VariableDescriptor createInputTumorBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("TUMOR_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Tumor Bam Files");
        varReadInputFile.setHelpMsg("Input Tumor Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    public static VariableDescriptor createInputNormalBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("NORMAL_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Normal Bam Files");
        varReadInputFile.setHelpMsg("Input Normal Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Father, mother and child BAM inputs each get their own key. A job using all three therefore
     * holds three separate required lists rather than one shared BAM list.
     */
    public static VariableDescriptor createFatherBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("FATHER_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Father Bam Files");
        varReadInputFile.setHelpMsg("Input Father Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    public static VariableDescriptor createMotherBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("MOTHER_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Mother Bam Files");
        varReadInputFile.setHelpMsg("Input Mother Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    public static VariableDescriptor createChildBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("CHILD_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Child Bam Files");
        varReadInputFile.setHelpMsg("Input Child Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * A new Publication is built on each call, so a job that edits the one it receives does not
     * change another job's copy.
     */
    public static Publication getCitation() {
        return new Publication()
                .setAuthors("Koboldt, D.C., Zhang, Q., Larson, D.E., Shen, D., McLellan, M.D., Lin, L., Miller, C.A., Mardis, E.R., Ding, L. and Wilson, R.K.")
                .setTitle("VarScan 2: Somatic mutation and copy number alteration discovery in cancer by exome sequencing")
                .setJournal("Genome research").setVolume(22).setIssue(3).setYear(2012)
                .setPages("568-576").setDOI("10.1101/gr.129684.111").setPubmed("22300766");
    }

    /**
     * Builds a new JobLink of type Manual titled VarScan2 on each call, which jobs add to their
     * jobDesc as in CallingVarScanJob's constructor.
     */
    public static JobLink getManualLink(String toolName) {
        return new JobLink()
                .setTitle("VarScan2")
                .setUrl("http://varscan.sourceforge.net/using-varscan.html")
                .setType(JobLink.LinkType.Manual);
    }

}
