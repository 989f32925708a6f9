/*
 * Builds the GATK pieces that workflow jobs share: shell command prefixes, bash fragments that
 * prepare reference and known-sites indexes or repair base qualities, citation and manual-link
 * metadata, and VariableDescriptor factories for inputs and common options. Common option switches
 * such as -L or -RF are registered in a static map from switch string to a callback, which is
 * filled once during class initialization. A job descriptor asks for options by switch through
 * createSharedOptions, which calls each callback's createOption and adds the result. Once a
 * WorkflowJob exists, addRules walks the same map and lets each option the job has attach its
 * VariablesRule links. Everything is static, so the map and the switch fields are shared by all
 * callers.
 */
package com.calvetro.prolive.jobs;

import com.calvetro.prolive.workflow.manager.ProliveVariableBag;
import com.calvetro.utils.Constants;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.FilesVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.HashMap;
import java.util.List;

/**
 * Static-only helper with no instance state; job classes call its methods while building
 * descriptors and bash scripts.
 */
public class GATKHelper {

    /**
     * Version folder put into manual URLs when the caller asks for version 4 or any number other
     * than 3; it does not choose the executable. It is public and not final, so a reassignment
     * changes every URL built afterwards.
     */
    public static String GATK_V4_Latest = "4.1.2.0";

    /**
     * Version folder put into manual URLs only when the caller passes exactly 3; the version-3
     * command prefix names its jar file directly and does not read this field.
     */
    public static String GATK_V3_Latest = "3.0.8.0";

    /**
     * Shorthand for the version-4 wrapper with a subtool; same result as getGATKCmdPrefix(4,
     * subTool).
     */
    public static String getGATKCmdPrefix(String subTool) {
        return getGATKCmdPrefix(4, subTool);
    }

    /**
     * Returns the start of a GATK command with a 4 GB Java heap, ending in a space so arguments
     * can be appended directly. Only version 3 selects the jar run with java -jar; every other
     * number, including 0 or 5, gets the gatk wrapper script. Example: (4, "IndexFeatureFile")
     * gives PIPELINE_BASE_PATH + "gatk  --java-options \"-Xmx4g\"  IndexFeatureFile ".
     */
    public static String getGATKCmdPrefix(int version, String subTool) {
        if (version == 3) {
            return "java -jar -Xmx4g " + Constants.PIPELINE_BASE_PATH + "GenomeAnalysisTK.3.8.1.0.jar  " + subTool + " ";
        }
        return Constants.PIPELINE_BASE_PATH + "gatk  --java-options \"-Xmx4g\"  " + subTool + " ";
    }

    /**
     * The dollar sign is left for bash, so tmpFolder is expanded when the generated script runs,
     * not here; the script must set that variable before this fragment executes. The surrounding
     * spaces let it sit between other fragments without extra padding.
     */
    public static String getTmpOption() {
        return " --tmp-dir $tmpFolder ";
    }

    /**
     * Shorthand for the version-4 prefix without a subtool.
     */
    public static String getGATKCmdPrefix() {
        return getGATKCmdPrefix(4);
    }

    /**
     * Same choice as the subtool overload, but the caller appends the tool name itself, as
     * checkFixMisencodedBaseQualities does with " FixMisencodedBaseQualityReads ".
     */
    public static String getGATKCmdPrefix(int version) {
        if (version == 3) {
            return "java -jar -Xmx4g " + Constants.PIPELINE_BASE_PATH + "GenomeAnalysisTK.3.8.1.0.jar ";
        }
        return Constants.PIPELINE_BASE_PATH + "gatk  --java-options \"-Xmx4g\" ";
    }

    /**
     * Default variable group for every option factory below; createSharedOptions overwrites it
     * with the group its caller passes.
     */
    public static final String GATK_COMMON_OPTIONAL = "Common Optional";

    /**
     * HTML citation text for the two core GATK papers, each with a DOI anchor, separated by a
     * blank line.
     */
    public static String getCitation() {
        return "* The Genome Analysis Toolkit: a MapReduce framework for analyzing next-generation DNA sequencing data McKenna A, Hanna M, Banks E, Sivachenko A, Cibulskis K, Kernytsky A, Garimella K, Altshuler D, Gabriel S, Daly M, DePristo MA, 2010 GENOME RESEARCH 20:1297-303. <a href=\"http://dx.doi.org/10.1101/gr.107524.110\">DOI: 10.1101/gr.107524.110</a>\n\n" +
                "* A framework for variation discovery and genotyping using next-generation DNA sequencing data DePristo M, Banks E, Poplin R, Garimella K, Maguire J, Hartl C, Philippakis A, del Angel G, Rivas MA, Hanna M, McKenna A, Fennell T, Kernytsky A, Sivachenko A, Cibulskis K, Gabriel S, Altshuler D, Daly M, 2011 NATURE GENETICS 43:491-498. <a href=\"http://dx.doi.org/10.1038/ng.806\">DOI: 10.1038/ng.806</a>";
    }

    /**
     * Returns nothing despite its name: it attaches the same two core papers to the descriptor as
     * structured Publication entries, calling addPublication once per paper on every call.
     */
    public static void getCitation(JobDescriptor jobDesc) {
        jobDesc.addPublication(new Publication()
                .setAuthors("McKenna, A., Hanna, M., Banks, E., Sivachenko, A., Cibulskis, K., Kernytsky, A., Garimella, K., Altshuler, D., Gabriel, S., Daly, M. and DePristo, M.A.")
                .setTitle("The Genome Analysis Toolkit: a MapReduce framework for analyzing next-generation DNA sequencing data")
                .setJournal("Genome research")
                .setVolume(20)
                .setIssue(9)
                .setYear(2010)
                .setPages("1297-1303")
                .setDOI("10.1101/gr.107524.110")
                .setPubmed("20644199"));

        jobDesc.addPublication(new Publication()
                .setAuthors("DePristo, M.A., Banks, E., Poplin, R., Garimella, K.V., Maguire, J.R., Hartl, C., Philippakis, A.A., Del Angel, G., Rivas, M.A., Hanna, M. and McKenna, A.")
                .setTitle("A framework for variation discovery and genotyping using next-generation DNA sequencing data")
                .setJournal("Nature genetics")
                .setVolume(43)
                .setIssue(5)
                .setYear(2011)
                .setPages("491-498")
                .setDOI("10.1038/ng.806")
                .setPubmed("21478889"));

    }

    /**
     * Builds the Publication for the somatic point-mutation paper but does not attach it; the
     * caller passes it to addPublication itself.
     */
    public static Publication getCitationNBT2514() {
        return new Publication()
                .setAuthors("Cibulskis, K., Lawrence, M.S., Carter, S.L., Sivachenko, A., Jaffe, D., Sougnez, C., Gabriel, S., Meyerson, M., Lander, E.S. and Getz, G.")
                .setTitle("Sensitive detection of somatic point mutations in impure and heterogeneous cancer samples")
                .setJournal("Nature biotechnology")
                .setVolume(31)
                .setIssue(3)
                .setYear(2013)
                .setPages("213-219")
                .setDOI("10.1038/nbt.2514")
                .setPubmed("23396013");
    }

    /**
     * Core citation text, a blank line, then the caller's extra text unchanged.
     */
    public static String getCitation(String extCite) {
        return getCitation() + "\n\n" + extCite;
    }

    /**
     * Manual anchor for the GATK 4 documentation set.
     */
    public static String getManualPage(String toolName, String page) {
        return getManualPage(toolName, page, 4);
    }

    /**
     * Builds an HTML anchor whose text is toolName and whose URL is the tooldocs base, a version
     * folder and the page. Version 3 selects GATK_V3_Latest; any other number falls back to
     * GATK_V4_Latest. Example: ("HaplotypeCaller", "p.php", 3) yields a link to tooldocs/ +
     * GATK_V3_Latest + "/p.php".
     */
    public static String getManualPage(String toolName, String page, int gatkVersion) {
        String vStr = GATK_V4_Latest;
        if (gatkVersion == 3) {
            vStr = GATK_V3_Latest;
        }
        return "Manual : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/" + vStr + "/" + page + "\">" + toolName + "</a>";
    }

    /**
     * JobLink form of the version-4 manual page.
     */
    public static JobLink getManualLink(String toolName, String page) {
        return getManualLink(toolName, page, 4);
    }

    /**
     * Same version choice and URL as getManualPage, returned as a JobLink of type Manual instead
     * of HTML, so the job descriptor can list it with its other links.
     */
    public static JobLink getManualLink(String toolName, String page, int gatkVersion) {
        String vStr = GATK_V4_Latest;
        if (gatkVersion == 3) {
            vStr = GATK_V3_Latest;
        }
        return new JobLink()
                .setTitle(toolName)
                .setUrl("https://software.broadinstitute.org/gatk/documentation/tooldocs/" + vStr + "/" + page)
                .setType(JobLink.LinkType.Manual);
    }

    /**
     * Fixed tool group key "gatk", the same folder name given to loadJobResource for the
     * read-filter and annotation lists below.
     */
    public static void addToolGroup(JobDescriptor jobDesc) {
        jobDesc.setToolGroup("gatk");
    }

    /**
     * Appends bash that, only when the reference path is not empty, builds any missing .fai index
     * with samtools faidx and any missing sequence dictionary with Picard
     * CreateSequenceDictionary, logging a warning before each build. Existing files are left
     * alone, so running the fragment again is cheap.
     */
    public static void checkPrepareReference(StringBuilder builder, JobVariable refFileVar) {
        // The dictionary name strips the last extension with bash ${var%.*} and adds .dict:
        // /data/hg38.fa gives /data/hg38.dict, while ref.fa.gz gives ref.fa.dict. That expansion
        // is written inside ${...}, so it needs the bare name from getBashVarName rather than the
        // $() form. Both checks sit inside the outer not-empty test, so an empty reference skips
        // them.
        builder.append(BashHelper.If(BashConditions.notEmptyStr(refFileVar))
                .Then(BashHelper.If(BashConditions.fileNotExist(refFileVar.$() + ".fai"))
                        .Then(Tracking.trackLogWarning("Index file " + refFileVar.$() + ".fai for the reference fasta file does not exit. Will create one") + "\n"
                                + BashHelper.command_withTrack(refFileVar.$(), Constants.PIPELINE_BASE_PATH + "samtools faidx " + refFileVar.$(), "Building fasta index"))

                        + BashHelper.assign("refDictFileName", "${" + refFileVar.getBashVarName() + "%.*}.dict")
                        + BashHelper.If(BashConditions.fileNotExist("${refDictFileName}"))
                        .Then(Tracking.trackLogWarning("Sequence Dictionary file ${refDictFileName} for the reference fasta file does not exit. Will create one") + "\n"
                                + BashHelper.command_withTrack(refFileVar.$(), Constants.PIPELINE_PICARD_EXE + "  CreateSequenceDictionary R=" + refFileVar.$(), "Picard  CreateSequenceDictionary"))));

    }

    // Phred64 inputs are converted to Phred33 by FixMisencodedBaseQualityReads when asked, and the job goes on with the fixed BAMs
    public static void checkFixMisencodedBaseQualities(StringBuilder builder, JobVariable applyFixVar, FilesVariable inputBamFilesVar) {
        // Nothing runs unless applyFixVar is true. The first batch converts each input in parallel
        // to ${outputFolder}/<base>_FixBQ.bam; the second loop then overwrites each entry of the
        // input files variable, by index _i, with that new path. The overwrite must come after the
        // conversion, so later steps in the same script read the fixed files. The fragment relies
        // on _inputFile, inputFileBaseName, _i and outputFolder being set in the script.
        builder.append(BashHelper.If(BashConditions.True(applyFixVar)).Then(
                BashHelper.BatcherParallelSingleton(inputBamFilesVar, "", BashHelper.st(getGATKCmdPrefix() + " FixMisencodedBaseQualityReads "
                        + getTmpOption() + "-I ${_inputFile}  -O ${outputFolder}/${inputFileBaseName}_FixBQ.bam"), "FixMisencodedBaseQualityReads")
                        + BashHelper.Batcher_noLog(inputBamFilesVar, BashHelper.st(BashHelper.assign(inputBamFilesVar, "${_i}", "${outputFolder}/${inputFileBaseName}_FixBQ.bam")), true)));
    }

    /**
     * Appends a loop over the known-sites files that builds a missing feature index with gatk
     * IndexFeatureFile, so tools given --known-sites find one next to each VCF.
     */
    public static void checkPrepareKnownSitesIndex(StringBuilder builder, FilesVariable knownSitesVar) {
        builder.append(BashHelper.Batcher_noLog(knownSitesVar,
                "vcfIndexFile=\"${_inputFile}.idx\"\n" +
                        //support vcf.gz file
                        "[ \"${_inputFile: -3}\" == \".gz\" ] &&  vcfIndexFile=\"${_inputFile}.tbi\"\n" +
                        BashHelper.If(BashConditions.fileNotExist("${vcfIndexFile}"))
                                .Then(Tracking.trackLogWarning("Index file for the VCF file ${_inputFile}.tbi, does not exit. Will create one") + "\n"
                                + BashHelper.command_withTrack("${_inputFile}", getGATKCmdPrefix("IndexFeatureFile") + getTmpOption()
                                        + " -F ${_inputFile}", "gatk IndexFeatureFile"))
                                .toString(), true
        ));
    }

    /**
     * Required single-file input passed to GATK after -R; checkPrepareReference is what makes sure
     * its .fai and .dict exist.
     */
    public static VariableDescriptor createReferenceVar() {
        VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_REF_FASTA, VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
        varReferenceFasta.isRequired = true;
        varReferenceFasta.setVariableName("Input Reference fasta file");
        varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
        varReferenceFasta.setHelpMsg("Reference fasta file.");
        varReferenceFasta.setCommandParamater("-R");
        return varReferenceFasta;
    }

    /**
     * Required multi-file BAM input keyed by ProliveVariableBag.INPUT_BAM_FILES; it is the kind of
     * FilesVariable checkFixMisencodedBaseQualities rewrites in place.
     */
    public static VariableDescriptor createInputBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(ProliveVariableBag.INPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Bam Files");
        varReadInputFile.setHelpMsg("Input Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Same shape as the plain BAM input but under the literal key TUMOR_BAM, and required.
     */
    public static VariableDescriptor createInputTumorBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("TUMOR_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Tumor Bam Files");
        varReadInputFile.setHelpMsg("Input Tumor Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Matching normal input under NORMAL_BAM; unlike the tumor descriptor it is not marked
     * required, so a job can run with tumor BAMs alone.
     */
    public static VariableDescriptor createInputNormalBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("NORMAL_BAM", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.setVariableName("Input Normal Bam Files");
        varReadInputFile.setHelpMsg("Input Normal Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }


    /**
     * Multi-file VCF or VCF.GZ input sent with --known-sites and the Repeat merge strategy, as for
     * the other multi-value GATK options here; checkPrepareKnownSitesIndex handles its indexes.
     */
    public static VariableDescriptor createKnownSitesVar() {
        FilesVariableDescriptor varKnownSites;
        varKnownSites = VariableDescriptor.Files("INPUT_KNOWN_SITES", VariableDescriptor.VariableRole.Input);
        varKnownSites.isRequired = true;
        varKnownSites.setVariableName("Known sites files");
        varKnownSites.setHelpMsg("An optional known sites vcf files");
        varKnownSites.setCommandParamater("--known-sites");
        varKnownSites.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        varKnownSites.addAcceptedFileFormat("VCF");
        varKnownSites.addAcceptedFileFormat("VCF.GZ");

        return varKnownSites;
    }

    /**
     * Used only by the single-argument createSharedOptions; it is never put in optionToAction, so
     * asking for it by key adds nothing.
     */
    public static final String GATK_OPTION_SWITCH_OQ = "-OQ";

    /**
     * The only map switch that gets its text at declaration; the rest are assigned inside the
     * static block. Field initializers and the static block run in source order during class
     * initialization, so this value is ready before its put.
     */
    public static String GATK_OPTION_SWITCH_CREATE_BAM_INDEX = "-OBI";
    /**
     * Null until the static block assigns it, and each assignment comes just before its put so the
     * map key is the switch text and not null. These fields are public and not final: changing one
     * later leaves the old map key in place while its factory writes the new text as the command
     * parameter.
     */
    public static String GATK_OPTION_SWITCH_CREATE_BAM_MD5;
    public static String GATK_OPTION_SWITCH_CREATE_VCF_INDEX;
    public static String GATK_OPTION_SWITCH_CREATE_VCF_MD5;
    public static String GATK_OPTION_SWITCH_INTERVALS;
    public static String GATK_OPTION_SWITCH_INTERVALS_PADDING;
    public static String GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE;
    public static String GATK_OPTION_SWITCH_INTERVALS_SET_RULE;
    public static String GATK_OPTION_SWITCH_EXCLUDE_INTERVALS;
    public static String GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING;
    public static String GATK_OPTION_SWITCH_LENIENT;
    public static String GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS;
    public static String GATK_OPTION_SWITCH_GATK_CONFIG_FILE;
    public static String GATK_OPTION_SWITCH_ARGUMENTS_FILE;
    public static String GATK_OPTION_SWITCH_READ_FILTER;
    public static String GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY;
    public static String GATK_OPTION_SWITCH_ANNOTATION;

    /**
     * Base for options with no dependencies on other variables, so addRules on them does nothing.
     */
    abstract static class NoRulesCreateOptionCallBack implements CreateOptionCallBack {
        @Override
        public void addRules(WorkflowJob job) {
        }
    }

    /**
     * Pairs the factory for one switch with the hook that links it to other job variables once a
     * WorkflowJob exists. Every factory used here returns a new descriptor per call, which matters
     * because createSharedOptions changes the group of what it receives.
     */
    interface CreateOptionCallBack {
        VariableDescriptor createOption();

        void addRules(WorkflowJob job);
    }

    /**
     * Keys are switch strings. HashMap iteration order is unspecified, which addRules does not
     * depend on today, since only the -RF entry adds rules.
     */
    private static HashMap<String, CreateOptionCallBack> optionToAction = new HashMap<>();

    static {
        // Registered before any other switch because its key comes from the field initializer
        // rather than from this block.
        optionToAction.put(GATK_OPTION_SWITCH_CREATE_BAM_INDEX, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionCreateBamIndex();
            }
        });

        // Assign the switch text first, then register it, so the map key is not null.
        GATK_OPTION_SWITCH_CREATE_BAM_MD5 = "-OBM";
        optionToAction.put(GATK_OPTION_SWITCH_CREATE_BAM_MD5, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionCreateBAMMD5();
            }
        });



        GATK_OPTION_SWITCH_CREATE_VCF_INDEX = "-OVI";
        optionToAction.put(GATK_OPTION_SWITCH_CREATE_VCF_INDEX, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionCreateVCFIndex();
            }
        });

        GATK_OPTION_SWITCH_CREATE_VCF_MD5 = "-OVM";
        optionToAction.put(GATK_OPTION_SWITCH_CREATE_VCF_MD5, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionCreateVCFMD5();
            }
        });

        GATK_OPTION_SWITCH_INTERVALS = "-L";
        optionToAction.put(GATK_OPTION_SWITCH_INTERVALS, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionInterval();
            }
        });

        GATK_OPTION_SWITCH_INTERVALS_PADDING = "-ip";
        optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_PADDING, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionIntervalPadding();
            }
        });
        GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE = "-imr";
        optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionIntervalMergingRule();
            }
        });
        GATK_OPTION_SWITCH_INTERVALS_SET_RULE = "-isr";
        optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_SET_RULE, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionIntervalSetRule();
            }
        });

        GATK_OPTION_SWITCH_EXCLUDE_INTERVALS = "-XL";
        optionToAction.put(GATK_OPTION_SWITCH_EXCLUDE_INTERVALS, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionExcludeIntervals();
            }
        });

        GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING = "-ixp";
        optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionIntervalExclusionPadding();
            }
        });
        GATK_OPTION_SWITCH_LENIENT = "-LE";
        optionToAction.put(GATK_OPTION_SWITCH_LENIENT, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionLenient();
            }
        });
        GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS = "--disable-tool-default-read-filters";
        optionToAction.put(GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionDisableToolDefaultReadFilters();
            }
        });
        GATK_OPTION_SWITCH_GATK_CONFIG_FILE = "--gatk-config-file";
        optionToAction.put(GATK_OPTION_SWITCH_GATK_CONFIG_FILE, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionGatkConfigFile();
            }
        });
        GATK_OPTION_SWITCH_ARGUMENTS_FILE = "--arguments_file";
        optionToAction.put(GATK_OPTION_SWITCH_ARGUMENTS_FILE, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionArgumentsFile();
            }
        });

        GATK_OPTION_SWITCH_READ_FILTER = "-RF";
        // The one full CreateOptionCallBack: read filters have parameters that depend on the
        // chosen filter.
        optionToAction.put(GATK_OPTION_SWITCH_READ_FILTER, new CreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionReadFilters();
            }

            @Override
            public void addRules(WorkflowJob job) {
                // Filter value the -RF selection is compared with; it has to match a value loaded
                // from the readFiltersList resource for the conditions to hold.
                String READ_FILTER_AmbiguousBaseReadFilter = "AmbiguousBaseReadFilter";
                // Four VariablesRule objects are created and not kept, so any effect comes from
                // their constructor. The first two link -RF to each ambiguity threshold with
                // EqualTo, Enable and AmbiguousBaseReadFilter. The last two pair the thresholds
                // with each other using NotEqualTo, Reset and an empty string, in line with the
                // help text saying the two cannot be used together. All four look variables up by
                // switch, so the job must contain --ambig-filter-bases and --ambig-filter-frac,
                // which createSharedOptions adds together with -RF.
                new VariablesRule(job.getVariableByCMDSwitch(GATK_OPTION_SWITCH_READ_FILTER),
                        job.getVariableByCMDSwitch("--ambig-filter-bases"),
                        VariablesRule.Condition.EqualTo,
                        VariablesRule.Action.Enable, READ_FILTER_AmbiguousBaseReadFilter, true);

                new VariablesRule(job.getVariableByCMDSwitch(GATK_OPTION_SWITCH_READ_FILTER),
                        job.getVariableByCMDSwitch("--ambig-filter-frac"),
                        VariablesRule.Condition.EqualTo,
                        VariablesRule.Action.Enable, READ_FILTER_AmbiguousBaseReadFilter, true);
                new VariablesRule(job.getVariableByCMDSwitch("--ambig-filter-bases"),
                        job.getVariableByCMDSwitch("--ambig-filter-frac"),
                        VariablesRule.Condition.NotEqualTo,
                        VariablesRule.Action.Reset, "");
                new VariablesRule(job.getVariableByCMDSwitch("--ambig-filter-frac"),
                        job.getVariableByCMDSwitch("--ambig-filter-bases"),
                        VariablesRule.Condition.NotEqualTo,
                        VariablesRule.Action.Reset, "");
            }
        });

        GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY = "-VS";
        optionToAction.put(GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionReadValidationStringency();
            }
        });

        GATK_OPTION_SWITCH_ANNOTATION = "-A";
        optionToAction.put(GATK_OPTION_SWITCH_ANNOTATION, new NoRulesCreateOptionCallBack() {
            @Override
            public VariableDescriptor createOption() {
                return createOptionAnnotation();
            }
        });
    }

    /**
     * Checked flag sent as -OBI, with --create-output-bam-index as the long form; the other
     * Checked factories below follow the same pattern with their own switches.
     */
    public static VariableDescriptor createOptionCreateBamIndex() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Create a BAM/CRAM index when writing a coordinate-sorted BAM/CRAM file");
        optionalVar.setHelpMsg("Create a BAM/CRAM index when writing a coordinate-sorted BAM/CRAM file");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_BAM_INDEX);
        optionalVar.setCommandParamaterAlt("--create-output-bam-index");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    public static VariableDescriptor createOptionCreateBAMMD5() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Create a MD5 digest for any BAM/SAM/CRAM file created");
        optionalVar.setHelpMsg("Create a MD5 digest for any BAM/SAM/CRAM file created");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_BAM_MD5);
        optionalVar.setCommandParamaterAlt("--create-output-bam-md5");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    public static VariableDescriptor createOptionCreateVCFIndex() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("If true, create a VCF index when writing a coordinate-sorted VCF file");
        optionalVar.setHelpMsg("If true, create a VCF index when writing a coordinate-sorted VCF file");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_VCF_INDEX);
        optionalVar.setCommandParamaterAlt("--create-output-variant-index");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    public static VariableDescriptor createOptionCreateVCFMD5() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("If true, create a a MD5 digest any VCF file created");
        optionalVar.setHelpMsg("If true, create a a MD5 digest any VCF file created");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_VCF_MD5);
        optionalVar.setCommandParamaterAlt("--create-output-variant-md5");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Multi-file interval list, with each file repeated under -L. The cast needs the Files
     * descriptor to implement IListVariableDescriptor, or it throws ClassCastException.
     */
    public static VariableDescriptor createOptionInterval() {
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Intervals");
        optionVar.setHelpMsg("One or more genomic intervals over which to operate");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS);
        optionVar.setCommandParamaterAlt("--intervals");
        ((IListVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    /**
     * Integer padding in base pairs applied to -L intervals; it only has an effect alongside
     * createOptionInterval.
     */
    public static VariableDescriptor createOptionIntervalPadding() {
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Interval Padding");
        optionVar.setHelpMsg("Amount of padding (in bp) to add to each interval you are includingUse this to add padding to the intervals specified using -L. For example, '-L 1:100' with a padding value of 20 would turn into '-L 1:80-120'. This is typically used to add padding around targets when analyzing exomes.");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_PADDING);
        optionVar.setCommandParamaterAlt("--interval-padding");
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    /**
     * Single choice limited to ALL and OVERLAPPING_ONLY, sent with -imr.
     */
    public static VariableDescriptor createOptionIntervalMergingRule() {
        SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Interval Merging Rule");
        optionVar.setShortHelpMsg("Interval merging rule for abutting intervals");
        optionVar.setHelpMsg("Interval merging rule for abutting intervalsBy default, the program merges abutting intervals (i.e. intervals that are directly side-by-side but do not actually overlap) into a single continuous interval. However you can change this behavior if you want them to be treated as separate intervals instead. ");
        optionVar.addOptionValue("ALL");
        optionVar.addOptionValue("OVERLAPPING_ONLY");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE);
        optionVar.setCommandParamaterAlt("--interval-merging-rule");
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    /**
     * Single choice of UNION or INTERSECTION for combining -L inputs, sent with -isr.
     */
    public static VariableDescriptor createOptionIntervalSetRule() {
        SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Interval Set Rule");
        optionVar.setShortHelpMsg("Set merging approach to use for combining interval inputs");
        optionVar.setHelpMsg("Set merging approach to use for combining interval inputs By default, the program will take the UNION of all intervals specified using -L and/or -XL. However, you can change this setting for -L, for example if you want to take the INTERSECTION of the sets instead. E.g. to perform the analysis only on chromosome 1 exomes, you could specify -L exomes.intervals -L 1 --interval-set-rule INTERSECTION. However, it is not possible to modify the merging approach for intervals passed using -XL (they will always be merged using UNION). Note that if you specify both -L and -XL, the -XL interval set will be subtracted from the -L interval set.");
        optionVar.addOptionValue("UNION");
        optionVar.addOptionValue("INTERSECTION");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_SET_RULE);
        optionVar.setCommandParamaterAlt("--interval-set-rule");
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    /**
     * Exclusion counterpart of createOptionInterval, with the same cast precondition and Repeat
     * strategy under -XL.
     */
    public static VariableDescriptor createOptionExcludeIntervals() {
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Exclude Intervals");
        optionVar.setHelpMsg("One or more genomic intervals to exclude from processing");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_EXCLUDE_INTERVALS);
        optionVar.setCommandParamaterAlt("--exclude-intervals");
        ((IListVariableDescriptor) optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    /**
     * Integer padding for -XL intervals, paired with createOptionExcludeIntervals as -ip is with
     * -L.
     */
    public static VariableDescriptor createOptionIntervalExclusionPadding() {
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Interval Exclusion Padding");
        optionVar.setHelpMsg("Amount of padding (in bp) to add to each interval you are excluding.");
        optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING);
        optionVar.setCommandParamaterAlt("--interval-exclusion-padding");
        optionVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionVar;
    }

    public static VariableDescriptor createOptionLenient() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Lenient processing of VCF files");
        optionalVar.setHelpMsg("Lenient processing of VCF files");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_LENIENT);
        optionalVar.setCommandParamaterAlt("--lenient");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Checked flag with only the long switch; no alternate form is set.
     */
    public static VariableDescriptor createOptionDisableToolDefaultReadFilters() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Disable all tool default read filters");
        optionalVar.setHelpMsg("Disable all tool default read filters (WARNING: many tools will not function correctly without their default read filters on)");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS);
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Single file option; its short and alternate switches are the same text.
     */
    public static VariableDescriptor createOptionGatkConfigFile() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("A configuration file to use with the GATK");
        optionalVar.setHelpMsg("A configuration file to use with the GATK");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_GATK_CONFIG_FILE);
        optionalVar.setCommandParamaterAlt("--gatk-config-file");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Single file option whose short and alternate switches are both --arguments_file.
     */
    public static VariableDescriptor createOptionArgumentsFile() {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Arguments file to add to the command line");
        optionalVar.setHelpMsg("Arguments file to add to the command line");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_ARGUMENTS_FILE);
        optionalVar.setCommandParamaterAlt("--arguments_file");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Multi-selection of read filters whose choices come from the gatk/readFiltersList resource at
     * call time, so editing that resource changes the list with no code change.
     */
    public static VariableDescriptor createOptionReadFilters() {
        MultiSelectionListVariableDescriptor optionalVar = VariableDescriptor.MultiSelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Read filters to be applied before analysis");
        optionalVar.setHelpMsg("Read filters to be applied before analysis");
        List<String> lines = WorkflowJob.loadJobResource("gatk", "readFiltersList", GATKHelper.class.getClassLoader());

        // each line is either "value<TAB>label<TAB>description" or a plain value
        for (String line : lines) {
            if (line.isEmpty())
                continue;
            // Fields after the third are ignored. A line with exactly two tab fields falls to the
            // else branch and becomes one value that still holds the inner tab, since trim only
            // strips the ends.
            String[] tokens = line.split("\t");
            if (tokens.length >= 3)
                optionalVar.addOptionValue(tokens[0], tokens[1], tokens[2]);
            else
                optionalVar.addOptionValue(line.trim());
        }

        // Repeat so each chosen filter gets its own -RF.
        optionalVar.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_READ_FILTER);
        optionalVar.setCommandParamaterAlt("--read-filter");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Package-private; in this file it is called only from createSharedOptions when -RF is
     * requested, so both thresholds always land in the same group as the filter list.
     */
    static void addAllReadFilterParameters(JobDescriptor jobDesc, String sharedVarsGroup) {
        VariableDescriptor varOptions = null;

        // One local is reused for both descriptors; each is handed to addVariable before the next
        // replaces it.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Threshold number of ambiguous bases [AmbiguousBaseReadFilter parameter]");
        varOptions.setHelpMsg("Threshold number of ambiguous bases [AmbiguousBaseReadFilter parameter]. If null, uses threshold fraction; otherwise, overrides threshold fraction. This argument cannot be used at the same time as ambig-filter-frac. Default null");
        varOptions.setVariableGroup(sharedVarsGroup);
        varOptions.setCommandParamater("--ambig-filter-bases");
        jobDesc.addVariable(varOptions);

        // Double for the fraction, unlike the integer base count above, so the form can accept
        // values such as 0.05.
        varOptions = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        varOptions.setVariableName("Threshold fraction of ambiguous bases [AmbiguousBaseReadFilter]");
        varOptions.setHelpMsg("Threshold fraction of ambiguous bases [AmbiguousBaseReadFilter parameter]. This argument cannot be used at the same time as ambig-filter-bases. Default 0.05");
        varOptions.setVariableGroup(sharedVarsGroup);
        varOptions.setCommandParamater("--ambig-filter-frac");
        jobDesc.addVariable(varOptions);
    }

    /**
     * Single choice of STRICT, LENIENT or SILENT for -VS.
     */
    public static VariableDescriptor createOptionReadValidationStringency() {
        SelectionListVariableDescriptor optionalVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Validation stringency for all SAM/BAM/CRAM/SRA files");
        optionalVar.setHelpMsg("Validation stringency for all SAM/BAM/CRAM/SRA files read by this program. The default stringency value SILENT can improve performance when processing a BAM file in which variable-length data (read, qualities, tags) do not otherwise need to be decoded.");
        optionalVar.addOptionValue("STRICT");
        optionalVar.addOptionValue("LENIENT");
        optionalVar.addOptionValue("SILENT");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY);
        optionalVar.setCommandParamaterAlt("--read-validation-stringency");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Multi-selection of annotations loaded from gatk/annotationList, parsed like the read
     * filters: three or more tab fields give value, label and description, otherwise the trimmed
     * line is the value.
     */
    public static VariableDescriptor createOptionAnnotation() {
        MultiSelectionListVariableDescriptor optionalVar = VariableDescriptor.MultiSelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("One or more specific annotations to add to variant calls");
        optionalVar.setHelpMsg("Which annotations to include in variant calls in the output. These supplement annotations provided by annotation groups");
        List<String> lines = WorkflowJob.loadJobResource("gatk", "annotationList", GATKHelper.class.getClassLoader());
        for (String line : lines) {
            String[] tokens = line.split("\t");
            if (tokens.length >= 3)
                optionalVar.addOptionValue(tokens[0], tokens[1], tokens[2]);
            else
                optionalVar.addOptionValue(line.trim());
        }

        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_ANNOTATION);
        optionalVar.setCommandParamaterAlt("--annotation");
        // Repeat so each chosen annotation is sent with its own -A.
        optionalVar.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        return optionalVar;
    }

    /**
     * Adds only the -OQ flag to the common group; it is the only way to get that option, since -OQ
     * has no map entry.
     */
    public static void createSharedOptions(JobDescriptor jobDesc) {
        VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionalVar.setVariableName("Use the base quality scores from the OQ tag");
        optionalVar.setHelpMsg("Use the base quality scores from the OQ tag");
        optionalVar.setCommandParamater(GATK_OPTION_SWITCH_OQ);
        optionalVar.setCommandParamaterAlt("--use-original-qualities");
        optionalVar.setVariableGroup(GATK_COMMON_OPTIONAL);
        jobDesc.addVariable(optionalVar);
    }

    /**
     * Single-key form with a caller-chosen group.
     */
    public static void createSharedOptions(JobDescriptor jobDesc, String key, String sharedVarGroup) {
        createSharedOptions(jobDesc, new String[]{key}, sharedVarGroup);
    }

    /**
     * Single-key form in GATK_COMMON_OPTIONAL.
     */
    public static void createSharedOptions(JobDescriptor jobDesc, String key) {
        createSharedOptions(jobDesc, new String[]{key}, GATK_COMMON_OPTIONAL);
    }

    /**
     * Several keys, all in GATK_COMMON_OPTIONAL.
     */
    public static void createSharedOptions(JobDescriptor jobDesc, String[] keys) {
        createSharedOptions(jobDesc, keys, GATK_COMMON_OPTIONAL);
    }

    /**
     * For each key with a registered factory, builds the descriptor, moves it into sharedVarGroup
     * and adds it; keys not in the map are skipped with no error, and a null array throws
     * NullPointerException. Example: {"-L", "-RF", "--x"} adds Intervals, the read-filter list and
     * both ambiguity thresholds, and ignores --x. A repeated key makes addVariable run once per
     * occurrence.
     */
    public static void createSharedOptions(JobDescriptor jobDesc, String[] keys, String sharedVarGroup) {
        VariableDescriptor optionalVar = null;

        for (String key : keys) {
            // Reset on each pass so an unknown key does not add the previous key's descriptor
            // again.
            optionalVar = null;

            if (optionToAction.containsKey(key)) {
                optionalVar = optionToAction.get(key).createOption();
                // Overrides the group each factory sets, so the caller decides where the option
                // appears.
                optionalVar.setVariableGroup(sharedVarGroup);
            }

            if (optionalVar != null) {
                jobDesc.addVariable(optionalVar);

                // Read filters also need their threshold parameters, added in the same group,
                // because the -RF rules look them up by switch.
                if (key.equals(GATK_OPTION_SWITCH_READ_FILTER))
                    addAllReadFilterParameters(jobDesc, sharedVarGroup);
            }
        }
    }

    /**
     * Call after the job's variables exist: each registered switch the job has gets its rules
     * attached, and absent switches are skipped. Only -RF currently adds rules; every other
     * callback's addRules is empty.
     */
    public static void addRules(WorkflowJob job) {
        for (String key : optionToAction.keySet()) {
            if (job.getVariableByCMDSwitch(key) != null)
                optionToAction.get(key).addRules(job);
        }
    }

}
