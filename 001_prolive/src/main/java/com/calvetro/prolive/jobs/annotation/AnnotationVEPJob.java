/*
 * Defines a workflow job that runs the Ensembl Variant Effect Predictor (vep) over a set of VCF
 * files and builds the option form for it. createInputs, createOutputs and createOptions register
 * descriptors on jobDesc, and the species, assembly and cell-type choices are read from
 * tab-separated job resources. createRules ties the species choice to the GRCh37 checkbox and to
 * the assembly list. assemplyMap is filled in createInputs and read by notifyVarValueChanged,
 * which rebuilds the assembly choices whenever the species changes, so createInputs must run
 * first. generateCommand emits a bash script that prepares the species database with
 * db_download_vep and then runs vep for each input file in a batch step, collecting each result
 * path in the output variable.
 */
package com.calvetro.prolive.jobs.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.ListJobVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Job definition for vep; the framework base class ISWFJob calls the create* hooks and
 * generateCommand, and this class only supplies the descriptors, rules and bash text.
 */
public class AnnotationVEPJob extends ISWFJob {


    /**
     * Identifier passed to the base constructor together with JOB_NAME; JOB_NAME is the display
     * title.
     */
    public final static String JOB_ID   = "annotationVEP";
    public final static String JOB_NAME = "VEP- Variant Effect Prediction";

    /**
     * Keys of the input descriptors. createRules, notifyVarValueChanged and generateCommand look
     * the variables up again through getVariable with these same strings, so a key must match
     * everywhere it is used.
     */
    private static final String INPUT_SPECIES       = "INPUT_SPECIES";
    private static final String INPUT_RELEASE       = "INPUT_RELEASE";
    private static final String INPUT_VERSION       = "INPUT_VERSION";
    private static final String INPUT_ASSEMPLY      = "INPUT_ASSEMPLY";

    /**
     * Maps a species value, the first column of OrganismsAssemblies.csv, to its assembly names in
     * file order. It is rebuilt in createInputs and read in notifyVarValueChanged; a species with
     * no entry, or with an empty list, gets no assembly choice.
     */
    private HashMap<String, ArrayList<String>> assemplyMap;

    /**
     * Key of the required VCF input files; generateCommand iterates over this variable, one vep
     * run per file.
     */
    public static final String INPUT_VCF_FILES          = "INPUT_VARIANTS_VCF";

    /**
     * Key of the output file list; generateCommand appends one path to it for each processed
     * input.
     */
    public static final String OUTPUT_VARIANTS_VCF      = "OUTPUT_VARIANTS_VCF";

    /**
     * Kept as a field, unlike the other descriptors, because notifyVarValueChanged clears and
     * refills its option list after creation.
     */
    SelectionListVariableDescriptor varInputAssemply;

    /** Base constructor.
     *
     */
    public AnnotationVEPJob()
    {
        // Registers the job id and display name with the base class; jobDesc, used on the next
        // lines, comes from ISWFJob.
        super(JOB_ID, JOB_NAME);

        jobDesc.setDesc("VEP determines the effect of variants (SNPs, insertions, deletions, CNVs or structural variants) on genes, transcripts, and protein sequence, as well as regulatory regions.");
        jobDesc.setRef("McLaren W, Gil L, Hunt SE, Riat HS, Ritchie GR, Thormann A, Flicek P, Cunningham F." +
                " The Ensembl Variant Effect Predictor. Genome Biology Jun 6;17(1):122. (2016) <a href=\"http://dx.doi.org/10.1186/s13059-016-0974-4\"> doi:10.1186/s13059-016-0974-4 </a>");
    }

    /** Creates job's input variables.
     *
     */
    @Override
    protected void createInputs()
    {
        // Species selection list; its options come from a resource file, and the chosen value is
        // passed to vep through --species.
        VariableDescriptor varInputGenome = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableType.SelectionList, VariableRole.Input);
        varInputGenome.isRequired = true;

        varInputGenome.setVariableName("Select Ensembl Species");
        varInputGenome.setHelpMsg("Choose species name");

        // Fills the species options before the descriptor is registered. The cast holds because
        // the descriptor was created with VariableType.SelectionList.
        loadSupportedGenomes((SelectionListVariableDescriptor) varInputGenome);

        varInputGenome.setCommandParamater("--species");
        jobDesc.addVariable(varInputGenome);


        // A new map is created on every createInputs call, so repeated calls do not pile up
        // assemblies from an earlier load.
        assemplyMap = new HashMap<>();
        loadGenemosAssembly();
        // The assembly list starts with no options and no command parameter. It reaches vep only
        // through the assemblyOption shell variable that generateCommand builds.
        varInputAssemply = (SelectionListVariableDescriptor) VariableDescriptor.createDescriptorFor(INPUT_ASSEMPLY, VariableType.SelectionList, VariableRole.Input);
        // Optional at creation; notifyVarValueChanged makes it required and visible only when the
        // chosen species has at least one assembly.
        varInputAssemply.isRequired = false;

        varInputAssemply.setVariableName("Select Ensembl Assembly");
        varInputAssemply.setHelpMsg("Choose Assembly version");

        jobDesc.addVariable(varInputAssemply);


        // Checkbox shown for human data; createRules enables it only when the species contains
        // homo_sapiens.
        VariableDescriptor  varInputVersion = VariableDescriptor.createDescriptorFor(INPUT_VERSION, VariableType.Checked, VariableRole.Input);
        varInputVersion.setVariableName("Use Assembly Version GRCh37");
        varInputVersion.setHelpMsg("Assembly Version GRCh37. By Default the used version is GRCh38, check this option to use GRCh37 instead");

        // generateCommand writes the same text into assemblyOption when the box is checked, and
        // that variable is what vep receives.
        varInputVersion.setCommandParamater("--assembly GRCh37 --port 3337");
        jobDesc.addVariable(varInputVersion);


            // Required VCF input; only files accepted as the VCF format may be bound to it.
            VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableType.Files, VariableRole.Input);
            varReadInputFile.isRequired = true;
            varReadInputFile.setVariableName("Input VCF Files");
            varReadInputFile.setHelpMsg("Input Files in VCF format.");
            varReadInputFile.addAcceptedFileFormat("VCF");

            jobDesc.addVariable(varReadInputFile);


    }

    /** Creates job's output variables.
     *
     */
    @Override
    protected void createOutputs()
    {
        // A single Files output; generateCommand fills it at run time with one .txt path per input
        // file.
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(   OUTPUT_VARIANTS_VCF
                , VariableType.Files, VariableRole.Output);
        variantOutputFile.setVariableName("Annotated Output Files");
        variantOutputFile.setHelpMsg("Annotated Output Files");

        jobDesc.addVariable(variantOutputFile);

    }

    /**
     * Adds the four option groups in a fixed order: identifiers, output fields, co-located
     * variants, then data format. The order of the addVariable calls is the order the options are
     * registered on jobDesc.
     */
    @Override
    protected void createOptions()
    {

        createIdentifiersGroup(jobDesc);

        createOutputOptions(jobDesc);

        createCoLocatedVariantsGroup(jobDesc);

        createDataFormatGroup(jobDesc);
    }


    /**
     * Group label shared by every option that createCoLocatedVariantsGroup adds.
     */
    static  String GROUP_Colocated_Variants     = "Co-located variants";
    /**
     * Registers the vep flags about known variants at the same position. Each option uses the key
     * "auto" and is never fetched by key in this class, so its flag reaches vep only through
     * getOptionParamatersStrAs$() in generateCommand.
     */
    private void createCoLocatedVariantsGroup(JobDescriptor jobDesc){
        // Checked options carry only a flag: --check_existing has no value of its own.
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Checks for the existence of known variants that are co-located with the input");
        optionaVar.setHelpMsg("Checks for the existence of known variants that are co-located with your input. " +
                "By default the alleles are compared and variants on an allele-specific basis - to compare only coordinates, use --no_check_alleles." +
                "Some databases may contain variants with unknown (null) alleles and these are included by default; to exclude them use --exclude_null_alleles."
        );
        optionaVar.setCommandParamater("--check_existing");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        // The optionaVar reference is reused for each new descriptor. Each one is registered
        // before the reference moves on, so every earlier descriptor stays in jobDesc.
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Do not include variants with unknown alleles");
        optionaVar.setHelpMsg("Do not include variants with unknown alleles when checking for co-located variants. " +
                "The human variation database contains variants from HGMD and COSMIC for which the alleles are not publically available; " +
                "by default these are included when using --check_existing, use this flag to exclude them."
        );
        // Narrows --check_existing; per its help text it is meant to be used together with that
        // flag.
        optionaVar.setCommandParamater("--exclude_null_alleles");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);

        // No Alleles checking
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("No Alleles checking - compare only based on coordinates.");
        optionaVar.setHelpMsg("Disable this Alleles checking and compare using coordinates alone. " +
                "When checking for existing variants, by default VEP only reports a co-located variant if none of the input alleles are novel. For example, if the user input has alleles A/G, and an existing co-located variant has alleles A/C, the co-located variant will not be reported. " +
                "Strand is also taken into account - in the same example, if the user input has alleles T/G but on the negative strand, then the co-located variant will be reported since its alleles match the reverse complement of user input."
        );
        // Turns off the allele comparison made by --check_existing, so matches use coordinates
        // alone.
        optionaVar.setCommandParamater("--no_check_alleles");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);


        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add the global allele frequency (AF) from 1000 Genomes Phase 3 data for any known co-located variant");
        optionaVar.setHelpMsg("Add the global allele frequency (AF) from 1000 Genomes Phase 3 data for any known co-located variant. " +
                "For this and all --af_* flags, the frequency reported is for the input allele only, not necessarily the non-reference or derived allele. " +
                "Supercedes --gmaf. Output fields [AF]"
        );
        // Frequency flags --af, --max_af, --af_1kg, --af_esp and --af_gnomad are independent
        // checkboxes; any combination may be selected, and each adds its own output fields.
        optionaVar.setCommandParamater("--af");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Report the highest allele frequency observed in any population from 1000 genomes, ESP or gnomAD");
        optionaVar.setHelpMsg("Report the highest allele frequency observed in any population from 1000 genomes, ESP or gnomAD. "+
                "Output fields [MAX_AF, MAX_AF_POPS]"
        );


        optionaVar.setCommandParamater("--max_af");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add allele frequency from continental populations (AFR,AMR,EAS,EUR,SAS) of 1000 Genomes Phase 3");
        optionaVar.setHelpMsg("Add allele frequency from continental populations (AFR,AMR,EAS,EUR,SAS) of 1000 Genomes Phase 3 to the output. " +
                "Supercedes --maf_1kg. " +
                "Output fields [AFR_AF, AMR_AF, EAS_AF, EUR_AF, SAS_AF]"
        );
        optionaVar.setCommandParamater("--af_1kg");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Include allele frequency from NHLBI-ESP populations.");
        optionaVar.setHelpMsg("Include allele frequency from NHLBI-ESP populations. Supercedes --maf_esp. "  +
                "Output fields [AA_AF, EA_AF]"
        );
        optionaVar.setCommandParamater("--af_esp");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Include allele frequency from Genome Aggregation Database (gnomAD)");
        optionaVar.setHelpMsg("Include allele frequency from Genome Aggregation Database (gnomAD) exome populations. Note only data from the gnomAD exomes are included; " +
                "to retrieve data from the additional genomes data set." +
                "Output fields [gnomAD_AF, gnomAD_AFR_AF, gnomAD_AMR_AF, gnomAD_ASJ_AF, gnomAD_EAS_AF, " +
                "gnomAD_FIN_AF, gnomAD_NFE_AF, gnomAD_OTH_AF, gnomAD_SAS_AF]"
        );

        optionaVar.setCommandParamater("--af_gnomad");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Report Pubmed IDs for publications that cite existing variant");
        optionaVar.setHelpMsg("Report Pubmed IDs for publications that cite existing variant. Output fields [PUBMED]");
        // Adds the PUBMED output field for co-located variants.
        optionaVar.setCommandParamater("--pubmed");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);

        jobDesc.addVariable(optionaVar);


        // The SelectionList factory returns the typed descriptor directly, so addOptionValue can
        // be called without the cast that createDescriptorFor needs.
        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);

        selectionListOptionaVar.setVariableName("Exclude/Inlcude Variants that have been flagged as failed");
        selectionListOptionaVar.setHelpMsg("When checking for co-located variants, by default the script will exclude variants that have been flagged as failed. Default: Exclude");

        // The second argument is the value paired with --failed: 0 excludes failed variants and 1
        // includes them, matching the Exclude and Include labels.
        selectionListOptionaVar.addOptionValue("Exclude", "0", "Exclude failed co-located variants");
        selectionListOptionaVar.addOptionValue("Include", "1", "Include failed co-located variants");

        // Per the help text, vep excludes failed variants by default, so picking Exclude matches
        // its default behaviour.
        selectionListOptionaVar.setCommandParamater("--failed");
        selectionListOptionaVar.setVariableGroup(GROUP_Colocated_Variants);


        jobDesc.addVariable(selectionListOptionaVar);

    }


    /**
     * Group label shared by the identifier options below.
     */
    static String GROUP_IDN = "Identifiers";
    /**
     * Registers the vep flags that add identifiers and nomenclature to each annotated line. All
     * are options keyed "auto", except one file option for chromosome synonyms, and each is added
     * to GROUP_IDN.
     */
    private void createIdentifiersGroup(JobDescriptor jobDesc)
    {
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add HGVS nomenclature based on Ensembl stable identifiers to the output");
        optionaVar.setVariableGroup(GROUP_IDN);
        // --hgvs annotates against Ensembl stable identifiers, while --hgvsg below uses the input
        // chromosome name.
        optionaVar.setCommandParamater("--hgvs");

        jobDesc.addVariable(optionaVar);


         optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add genomic HGVS nomenclature based on the input chromosome name");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--hgvsg");

        jobDesc.addVariable(optionaVar);


        // Selection list for --shift_hgvs, where value 1 enables 3' shifting and 0 keeps the input
        // coordinates.
        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);

        selectionListOptionaVar.setVariableName("Enable or disable 3' shifting of HGVS notations.");
        selectionListOptionaVar.setHelpMsg("Enable or disable 3' shifting of HGVS notations. When enabled, this causes ambiguous insertions or deletions (typically in repetetive sequence tracts) " +
                "to be \"shifted\" to their most 3' possible coordinates (relative to the transcript sequence and strand) before the HGVS notations are calculated; the flag HGVS_OFFSET is set " +
                "to the number of bases by which the variant has shifted, relative to the input genomic coordinates. " +
                "Disabling retains the original input coordinates of the variant. " +
                "Default shift"
        );

        selectionListOptionaVar.addOptionValue("shift", "1", "Enable shift");
        selectionListOptionaVar.addOptionValue("Do not shift", "0", "Disable shift");


        selectionListOptionaVar.setVariableGroup(GROUP_IDN);
        selectionListOptionaVar.setCommandParamater("--shift_hgvs");

        jobDesc.addVariable(selectionListOptionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add version numbers to Ensembl transcript identifiers");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--transcript_version");

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Add the Ensembl protein identifier to the output where appropriate");
        optionaVar.setHelpMsg("Add the Ensembl protein identifier to the output where appropriate. Output fields [ENSP]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--protein");

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds the gene symbol");
        optionaVar.setHelpMsg("Adds the gene symbol (e.g. HGNC) (where available) to the output. Output fields [SYMBOL, SYMBOL_SOURCE, HGNC_ID]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--symbol");

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds the CCDS transcript identifer");
        optionaVar.setHelpMsg("Adds the CCDS transcript identifer (where available) to the output. Output fields [CCDS]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--ccds");

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds best match accessions for translated protein products from UniProt");
        optionaVar.setHelpMsg("Adds best match accessions for translated protein products from three UniProt-related databases (SWISSPROT, TREMBL and UniParc) to the output. Output fields [SWISSPROT, TREMBL, UNIPARC]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--uniprot");

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds the transcript support level for this transcript to the output.");
        // The help text warns that TSL is not available for GRCh37, yet no rule here links this
        // option to the GRCh37 checkbox.
        optionaVar.setHelpMsg("Adds the transcript support level for this transcript to the output. Note : not available for GRCh37. Output fields [TSL].");

        optionaVar.setCommandParamater("--tsl");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds the APPRIS isoform annotation for this transcript to the output.");
        optionaVar.setHelpMsg("Adds the APPRIS isoform annotation for this transcript to the output. Output fields [APPRIS]");
        optionaVar.setCommandParamater("--appris");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds a flag indicating if the transcript is the canonical transcript for the gene");
        optionaVar.setHelpMsg("Adds a flag indicating if the transcript is the canonical transcript for the gene. Output fields [CANONICAL]");
        optionaVar.setCommandParamater("--canonical");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Adds the biotype of the transcript or regulatory feature");
        optionaVar.setHelpMsg("Adds the biotype of the transcript or regulatory feature. Output fields [BIOTYPE]");
        optionaVar.setCommandParamater("--biotype");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Output aligned RefSeq mRNA identifier for transcript");
        optionaVar.setHelpMsg("Output aligned RefSeq mRNA identifier for transcript. Note that theRefSeq and Ensembl transcripts aligned in this way " +
                "MAY NOT, AND FREQUENTLY WILL NOT, match exactly in sequence, exon structure and protein product. Output fields [RefSeq]");
        optionaVar.setCommandParamater("--xref_refseq");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);


        // File-typed option: the user supplies a tab-delimited synonyms file, which is passed as
        // the value of --synonyms.
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
            VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Load a file of chromosome synonyms");
        optionaVar.setHelpMsg("Load a file of chromosome synonyms. File should be tab-delimited with the primary identifier in column 1 and the synonym in column 2. " +
                "Synonyms are used bi-directionally so columns may be switched. " +
                "Synoyms allow different chromosome identifiers to be used in the input file and any annotation source (cache, database, GFF, custom file, FASTA file).");

        optionaVar.setCommandParamater("--synonyms");
        optionaVar.setVariableGroup(GROUP_IDN);

        jobDesc.addVariable(optionaVar);
    }

    /**
     * Group label shared by the output-field options below.
     */
    static String GROUP_OUTFEILDS = "Output Fields";
    /**
     * Registers options that choose which fields and formats vep writes. It mixes checkboxes,
     * fixed selection lists, free-text strings and one multi-selection list filled from a
     * resource.
     */
    private void createOutputOptions(JobDescriptor jobDesc)
    {
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Output the Sequence Ontology variant class");
        optionaVar.setHelpMsg("Output the Sequence Ontology variant class. Output fields [VARIANT_CLASS] ");
        optionaVar.setCommandParamater("--variant_class");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        // SIFT is a selection list, not a checkbox, because --sift takes a mode: p for the term, s
        // for the score, b for both.
        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("SIFT prediction");
        selectionListOptionaVar.setHelpMsg("Species limited SIFT predicts whether an amino acid substitution affects protein function based on sequence homology and the physical properties of amino acids. Output fields [SIFT]");
        selectionListOptionaVar.setCommandParamater("--sift");

        selectionListOptionaVar.addOptionValue("Prediction Term", "p", "Prediction Term");
        selectionListOptionaVar.addOptionValue("Prediction Score", "s", "Prediction Score");
        selectionListOptionaVar.addOptionValue("Both", "b", "Prediction Term and Score");


        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(selectionListOptionaVar);

        // Same three modes as SIFT, passed to --polyphen; --humdiv below switches which PolyPhen
        // score is retrieved.
        selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("PolyPhen prediction [Human only]");
        selectionListOptionaVar.setHelpMsg("[Human only] PolyPhen is a tool which predicts possible impact of an amino acid substitution on the structure and function of a human protein using straightforward physical and comparative considerations. " +
                "VEP uses the humVar score by default - use --humdiv to retrieve the humDiv score. " +
                "Output fields [PolyPhen]");

        selectionListOptionaVar.addOptionValue("Prediction Term", "p", "Prediction Term");
        selectionListOptionaVar.addOptionValue("Prediction Score", "s", "Prediction Score");
        selectionListOptionaVar.addOptionValue("Both", "b", "Prediction Term and Score");

        selectionListOptionaVar.setCommandParamater("--polyphen");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(selectionListOptionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Retrieve the humDiv PolyPhen prediction instead humVar [Human only]");
        optionaVar.setHelpMsg("Human only Retrieve the humDiv PolyPhen prediction instead of the default humVar. Output fields [PolyPhen]");
        optionaVar.setCommandParamater("--humdiv");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);


        // --nearest takes one of transcript, gene or symbol, which decides which identifier is
        // reported for the nearest TSS.
        selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("Feature tag to Retrieve with the nearest protein-coding transcription start site (TSS) to each input variant.");
        selectionListOptionaVar.setHelpMsg("Retrieve the transcript or gene with the nearest protein-coding transcription start site (TSS) to each input variant. " +
                "Note that the nearest TSS may not belong to a transcript that overlaps the input variant, and more than one may be reported in the case where two are equidistant from the input coordinates.");

        selectionListOptionaVar.addOptionValue("Transcript", "transcript", "Use Transcript to retrieve the transcript stable ID");
        selectionListOptionaVar.addOptionValue("Gene", "gene", "Use Gene to retrieve the gene stable ID");
        selectionListOptionaVar.addOptionValue("Symbol", "symbol", "Use Symbol to retrieve the gene symbol.");

        selectionListOptionaVar.setCommandParamater("--nearest");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(selectionListOptionaVar);

        // Free-text value for --distance: one number sets both sides, and two comma-separated
        // numbers such as 5000,2000 set upstream and downstream in that order, per the help text.
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Distance up and/or downstream between a variant and a transcript");
        optionaVar.setHelpMsg("Modify the distance up and/or downstream between a variant and a transcript " +
                "for which VEP will assign the upstream_gene_variant or downstream_gene_variant consequences. Giving one distance will modify both up- and downstream distances; " +
                "prodiving two separated by commas will set the up- (5') and down- (3') stream distances respectively. Default 5000");
        optionaVar.setCommandParamater("--distance");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Indicates if the overlapped gene is associated with a phenotype, disease or trait.");
        optionaVar.setHelpMsg("Indicates if the overlapped gene is associated with a phenotype, disease or trait. Output fields [GENE_PHENO]");
        optionaVar.setCommandParamater("--gene_phenotype");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Look for overlaps with regulatory regions");
        optionaVar.setHelpMsg("Look for overlaps with regulatory regions. The script can also call if a variant falls in a high information position within a transcription factor binding site. " +
                "Output lines have a Feature type of RegulatoryFeature or MotifFeature. Output fields [MOTIF_NAME, MOTIF_POS, HIGH_INF_POS, MOTIF_SCORE_CHANGE]");
        optionaVar.setCommandParamater("--regulatory");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        // Multi-selection list, because --cell_type may name several cell types at once.
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.MultiSelectionList,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Report only regulatory regions that are found in the given cell type(s)");
        optionaVar.setHelpMsg("Report only regulatory regions that are found in the given cell type(s). The functional type in each cell type is reported under CELL_TYPE in the output. Output fields [CELL_TYPE]");
        optionaVar.setCommandParamater("--cell_type");

        // loadSupportedCellTypes takes a SelectionListVariableDescriptor, so this call compiles
        // only because MultiSelectionListVariableDescriptor is a subtype of it.
        loadSupportedCellTypes((MultiSelectionListVariableDescriptor) optionaVar);

        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);


        // Free text for --individual: one id, a comma-separated list, or "all". It only has an
        // effect on VCF input with genotype columns.
        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Consider only alternate alleles present in the genotypes of the specified individual(s)");
        optionaVar.setHelpMsg("Consider only alternate alleles present in the genotypes of the specified individual(s). " +
                "May be a single individual, a comma-separated list or \"all\" to assess all individuals separately. " +
                "Individual variant combinations homozygous for the given reference allele will not be reported. " +
                "Each individual and variant combination is given on a separate line of output. " +
                "Only works with VCF files containing individual genotype data; individual IDs are taken from column headers. " +
                "Output fields [IND, ZYG]");
        optionaVar.setCommandParamater("--individual");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Force VCF genotypes to be interpreted as phased");
        optionaVar.setHelpMsg("Force VCF genotypes to be interpreted as phased. For use with plugins that depend on phased data.");
        optionaVar.setCommandParamater("--phased");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Identify allele number from VCF input");
        // Most useful with --minimal from the data-format group, since minimising alleles can
        // change the coordinates vep reports.
        optionaVar.setHelpMsg("Identify allele number from VCF input, where 1 = first ALT allele, 2 = second ALT allele etc. Useful when using --minimal. Output fields [ALLELE_NUM]");
        optionaVar.setCommandParamater("--allele_number");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Give cDNA, CDS and protein positions as Position/Length");
        optionaVar.setCommandParamater("--total_length");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Adds affected exon and intron numbering to to output");
        optionaVar.setHelpMsg("Adds affected exon and intron numbering to to output. Format is Number/Total. Output fields [EXON, INTRON]");
        optionaVar.setCommandParamater("--numbers");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Adds names of overlapping protein domains to output");
        optionaVar.setHelpMsg("Adds names of overlapping protein domains to output. Output fields [DOMAINS] ");
        optionaVar.setCommandParamater("--domains");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Don't URI escape HGVS strings.");
        optionaVar.setHelpMsg("Don't URI escape HGVS strings. Default escape");
        optionaVar.setCommandParamater("--no_escape");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Don't overwrite existing CSQ entry in VCF INFO field");
        optionaVar.setHelpMsg("Don't overwrite existing CSQ entry in VCF INFO field. Default Overwrites");
        optionaVar.setCommandParamater("--keep_csq");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.String,VariableDescriptor.VariableRole.Option);


        // Free text naming the VCF INFO key; per the help text, ANN gives compatibility with
        // snpEff and the default is CSQ.
        optionaVar.setVariableName("Change the name of the INFO key that VEP write the consequences to in its VCF output.");
        optionaVar.setHelpMsg("Change the name of the INFO key that VEP write the consequences to in its VCF output [CSQ|ANN|(other)]." +
                " Use \"ANN\" for compatibility with other tools such as snpEff. Default CSQ ");
        optionaVar.setCommandParamater("--vcf_info_field");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("Consequence Terms Type");
        selectionListOptionaVar.setHelpMsg("The type of consequence terms to output. Default SO");
        // Short form -t, with --terms registered as the alternative spelling; the two values are
        // ensembl and so.
        selectionListOptionaVar.setCommandParamater("-t");
        selectionListOptionaVar.setCommandParamaterAlt("--terms");

        selectionListOptionaVar.addOptionValue("Ensmble Terms", "ensembl", "Ensmble Terms");
        selectionListOptionaVar.addOptionValue("SO Terms", "so", " Sequence Ontology Terms");

        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);

        jobDesc.addVariable(selectionListOptionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);


        optionaVar.setVariableName("Don't write header lines in output files.");
        optionaVar.setCommandParamater("--no_headers");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);


    }

    /**
     * Group label for the data-format options below.
     */
    static String GROUP_Format = "Data format";
    /**
     * Registers options that change how vep reads input alleles and writes its output file.
     */
    private void createDataFormatGroup(JobDescriptor jobDesc){

        
        // Built through createDescriptorFor rather than the SelectionList factory, so it is held
        // as a plain VariableDescriptor.
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Output Compresssion Type");
        optionaVar.setHelpMsg("Writes output compressed using either gzip or bgzip. Default no Compresssion");
        optionaVar.setCommandParamater("--compress_output");
        optionaVar.setVariableGroup(GROUP_Format);

        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto",
                VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);

        optionaVar.setVariableName("Convert alleles to their most minimal representation before consequence calculation");
        optionaVar.setHelpMsg("Convert alleles to their most minimal representation before consequence calculation " +
                "i.e. sequence that is identical between each pair of reference and alternate alleles is trimmed off from both ends, " +
                "with coordinates adjusted accordingly. Note this may lead to discrepancies between input coordinates and coordinates " +
                "reported by VEP relative to transcript sequences; to avoid issues, use --allele_number and/or ensure that your input " +
                "variants have unique identifiers. The MINIMISED flag is set in the VEP output where relevant.");
        // Trims alleles to their minimal form before consequences are computed; --allele_number
        // helps map results back to the input.
        optionaVar.setCommandParamater("--minimal");
        optionaVar.setVariableGroup(GROUP_Format);

        jobDesc.addVariable(optionaVar);

    }

    /**
     * Builds the rules between variables; this assumes createInputs has already registered
     * INPUT_SPECIES, INPUT_VERSION and INPUT_ASSEMPLY, since getVariable looks them up by key.
     */
    @Override
    protected void createRules(){

        // When the species value contains homo_sapiens, the GRCh37 checkbox is enabled. The rule
        // object is not stored, so it must register itself through its constructor.
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.Contain,
                VariablesRule.Action.Enable, "homo_sapiens", true);

        // For the same homo_sapiens condition the assembly list is disabled, so for human data the
        // assembly is chosen through the GRCh37 checkbox instead.
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_ASSEMPLY), VariablesRule.Condition.Contain,
                VariablesRule.Action.Disable, "homo_sapiens", true);

    }

    /**
     * Reads EnsSupportedOrganisms.csv from the "veb" resource folder and adds one option per line.
     * Only the first tab-separated column is used, as both label and value; for example, a line
     * "species_a<TAB>Name" gives the value species_a with the description "species_a Species".
     */
    private void loadSupportedGenomes(SelectionListVariableDescriptor varInputGenome)
    {
        List<String> text = loadJobResource("veb", "EnsSupportedOrganisms.csv");

        for ( String line : text )
        {
            // Splitting on tab keeps any extra columns in tokens, but only tokens[0] is read.
            String[] tokens =  line.split("\t");
            String optionValue = tokens[0];

            if( tokens.length == 0 ) continue;

            String token = tokens[0];
            varInputGenome.addOptionValue(token, optionValue, optionValue+" Species");
        }
    }


    /**
     * Reads OrganismsAssemblies.csv and stores each line as species followed by assemblies. For
     * example, "species_a<TAB>A1<TAB> A2" maps species_a to [A1, A2], and A1 later becomes the
     * default choice.
     */
    private void loadGenemosAssembly( )
    {
        List<String>  text = loadJobResource("veb", "OrganismsAssemblies.csv");

        for ( String line : text )
        {
            String[]  tokens =  line.split("\t");
            // Column 0 is used untrimmed as the map key, so it must match the species option value
            // exactly for notifyVarValueChanged to find it.
            String species = tokens[0];

            ArrayList<String> assemblies = new ArrayList<>();

            // Starts at column 1 so the species column is not added as an assembly; a line with no
            // further columns stores an empty list.
            for (int i = 1; i< tokens.length; i++)
            {
                // Assembly names are trimmed, so stray spaces around a tab do not reach the option
                // values or the --assembly argument.
                String assembly = tokens[i].trim();
                assemblies.add(assembly);
            }

            // HashMap.put replaces any earlier entry, so if a species appears on two lines only
            // the later line's assemblies are kept.
            assemplyMap.put(species, assemblies);

        }
    }

    /**
     * Reads cellTypes.csv, one cell type per line, and adds it as an option. The whole line is the
     * value passed to vep, and the label swaps underscores for spaces; for example, "cell_type_x"
     * gets the label "cell type x" and the description "cell type x Cell Type".
     */
    private void loadSupportedCellTypes(SelectionListVariableDescriptor varInputList)
    {
        List<String> text = loadJobResource("veb", "cellTypes.csv");

        for ( String cellType : text )
        {
            String token =  cellType.replace("_", " ");
            String  optionValue = cellType;
            varInputList.addOptionValue(token, optionValue, token+" Cell Type");
        }
    }

    /**
     * Rebuilds the assembly choices when the species changes, then delegates every key, species or
     * not, to the base class and returns its result. It reads assemplyMap and varInputAssemply,
     * both set in createInputs, so it must not be called before createInputs.
     */
    @Override
    public boolean notifyVarValueChanged(String varKey, String value )
    {
        if(varKey.equals(INPUT_SPECIES))
        {
            // Two objects are involved: this ListJobVariable holds the current value, while
            // varInputAssemply holds the option list, and both are updated below.
            ListJobVariable varAssembly = (ListJobVariable) getVariable(INPUT_ASSEMPLY);
            // The old value is cleared first, so a species without assemblies does not keep the
            // previous species' assembly.
            varAssembly.setValue("");
            // value is the species option value, which is the key that loadGenemosAssembly stored
            // from column 0.
            ArrayList<String> assemblies = assemplyMap.get(value);

            // Options are cleared before refilling, so assemblies from the previous species never
            // mix with the new ones.
            varInputAssemply.clearOptionValues();
            if(assemblies != null && assemblies.size() >0)
            {
                // With assemblies present, the list becomes required and visible, and index 0 is
                // the default; for [A1, A2], A1 is preselected.
                varInputAssemply.setDefaultIndexValue(0);
                varInputAssemply.isRequired = true;
                varInputAssemply.setGUIVisible(true);

                for (String assembly : assemblies)
                {
                    varInputAssemply.addOptionValue(assembly, assembly, "Assembly for "+value);
                }

                // Sets the runtime value to match the default index, so generateCommand sees a
                // non-empty assembly even if the user never opens the list.
                varAssembly.setValue(assemblies.get(0));

            }
            else
            {
                // Null or empty list: the assembly input is hidden and optional, and its value
                // stays the empty string set above.
                varInputAssemply.isRequired = false;
                varInputAssemply.setGUIVisible(false);
            }

            // Refresh runs on both branches, so the changed options and value are applied in
            // either case.
            varAssembly.refresh();


        }
        return super.notifyVarValueChanged(varKey, value);
    }

    /**
     * Writes a bash script in two parts: a tracked preparation step that runs db_download_vep for
     * the chosen species, then a batch step that runs vep on each input VCF file. assemblyOption
     * is a shell variable built from the assembly and GRCh37 inputs and spliced into both
     * commands.
     */
    @Override
    protected void generateCommand(StringBuilder builder)
    {
        // The leading and trailing spaces keep the command names apart from the text concatenated
        // around them.
        String vepCmdPrefix = " vep ";
        String vepPrepareCmdPrefix = " db_download_vep ";

        // The casts rely on both variables having been created with VariableType.Files in
        // createInputs and createOutputs.
        FilesVariable inputVCFFilesVar  = (FilesVariable) getVariable(INPUT_VCF_FILES);
        FilesVariable outFilesVar    = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);

        // Make sure the VEP database for the selected species (and assembly) is available
        builder.append(
                BashHelper.If(BashConditions.notEmptyStr(getVariable(INPUT_ASSEMPLY)

                ))
                .Then( st(
                             BashHelper.assign("assemblyOption","--assembly "+getVariable(INPUT_ASSEMPLY).$())
                         )
                )
                + BashHelper.command_withTrack( getVariable(INPUT_SPECIES).$(),

                vepPrepareCmdPrefix +"$assemblyOption --species  "+getVariable(INPUT_SPECIES).$()
                , "Check VEP database"));


        // For each input file, the batch step appends ${outputFolder}/${inputFileBaseName}.txt to
        // the outputs and then sets assemblyOption. The GRCh37 assignment comes first and the
        // assembly-list assignment second, so when both apply the selected assembly wins. vep then
        // runs with every chosen option flag, tab output, the local cache directory, the current
        // input file, and an HTML stats file. For example, with the base name sample, the results
        // go to sample.txt and the stats to sample_summary.html in outputFolder.
        builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar,
                        st(BashHelper.arrayAdd(outFilesVar,"${outputFolder}/${inputFileBaseName}.txt")),
                        BashHelper.If(BashConditions.True(getVariable(INPUT_VERSION)))
                                .Then( st(
                                                BashHelper.assign("assemblyOption","--assembly GRCh37 --port 3337")
                                        )
                                ).toString()+
                                BashHelper.If(BashConditions.notEmptyStr(getVariable(INPUT_ASSEMPLY)))
                                        .Then( st(
                                                BashHelper.assign("assemblyOption","--assembly "+getVariable(INPUT_ASSEMPLY).$())
                                        ))
                                +vepCmdPrefix
                                +getOptionParamatersStrAs$()
                                +" $assemblyOption --tab  --cache --dir_cache /home/gpro/ensembl/vep_data  -i ${_inputFile}" +
                                "   --stats_file ${outputFolder}/${inputFileBaseName}_summary.html    -O "+outFilesVar.$("${_i}")

                        , "VEP")
        );


    }
}
