// Stand-in for the GPRO platform's SharedCatalog: the jobs and citations shared by all GPRO modules.
package com.calvetro.shared.jobs;

import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.manager.JobsCatalog;

public class SharedCatalog {

	/** Registers the platform's shared jobs in catalog. */
	public static void initCatalog(JobsCatalog catalog) {
		catalog.addSharedItem("Mapping - BWA", MappingBwaJob.JOB_ID, MappingBwaJob.class.getName());
		catalog.addSharedItem("Mapping - Bowtie2", MappingBowtie2Job.JOB_ID, MappingBowtie2Job.class.getName());
		catalog.addSharedItem("Mapping - HISAT2", MappingHisat2Job.JOB_ID, MappingHisat2Job.class.getName());
		catalog.addSharedItem("Mapping - TopHat2", MappingTophatJob.JOB_ID, MappingTophatJob.class.getName());
		catalog.addSharedItem("CUTADAPT", PreProcessingCUTADAPTJob.JOB_ID, PreProcessingCUTADAPTJob.class.getName());
		catalog.addSharedItem("FASTQC", PreProcessingFASTAQCJob.JOB_ID, PreProcessingFASTAQCJob.class.getName());
		catalog.addSharedItem("FastqCollapser", PreProcessingFastqCollapserJob.JOB_ID, PreProcessingFastqCollapserJob.class.getName());
		catalog.addSharedItem("FastqIntersect", PreProcessingFastqIntersectJob.JOB_ID, PreProcessingFastqIntersectJob.class.getName());
		catalog.addSharedItem("FastqMidCleaner", PreProcessingFastqMidCleanerJob.JOB_ID, PreProcessingFastqMidCleanerJob.class.getName());
		catalog.addSharedItem("PRINSEQ", PreProcessingPRINSEQJob.JOB_ID, PreProcessingPRINSEQJob.class.getName());
		catalog.addSharedItem("Trimmomatic", PreProcessingTrimmomaticJob.JOB_ID, PreProcessingTrimmomaticJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTA Clipping Histogram", FastxtoolkitFastaClippingHistogramJob.JOB_ID, FastxtoolkitFastaClippingHistogramJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTA Formatter", FastxtoolkitFastaFormatterJob.JOB_ID, FastxtoolkitFastaFormatterJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTA Nucleotides Changer", FastxtoolkitFastaNucleotidesChangerJob.JOB_ID, FastxtoolkitFastaNucleotidesChangerJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTQ Quality Chart", FastxtoolkitFastqQualityChartJob.JOB_ID, FastxtoolkitFastqQualityChartJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTQ Quality Filter", FastxtoolkitFastqQualityFilterJob.JOB_ID, FastxtoolkitFastqQualityFilterJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTQ to FASTA", FastxtoolkitFastqToFastaJob.JOB_ID, FastxtoolkitFastqToFastaJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Artifacts Filter", FastxtoolkitFastxArtifactsFilterJob.JOB_ID, FastxtoolkitFastxArtifactsFilterJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Barcode Splitter", FastxtoolkitFastxBarcodeSplitterJob.JOB_ID, FastxtoolkitFastxBarcodeSplitterJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Clipper", FastxtoolkitFastxClipperJob.JOB_ID, FastxtoolkitFastxClipperJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Collapser", FastxtoolkitFastxCollapserJob.JOB_ID, FastxtoolkitFastxCollapserJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Nucleotide Distribution", FastxtoolkitFastxNucleotideDistJob.JOB_ID, FastxtoolkitFastxNucleotideDistJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Renamer", FastxtoolkitFastxRenamerJob.JOB_ID, FastxtoolkitFastxRenamerJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Reverse Complement", FastxtoolkitFastxReverseComplementjOB.JOB_ID, FastxtoolkitFastxReverseComplementjOB.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Statistics", FastxtoolkitFastxStatisticsJob.JOB_ID, FastxtoolkitFastxStatisticsJob.class.getName());
		catalog.addSharedItem("FASTX-Toolkit: FASTX Trimmer", FastxtoolkitFastxTrimmerJob.JOB_ID, FastxtoolkitFastxTrimmerJob.class.getName());
	}

	public static Publication getSamtoolsCitation() {
		return new Publication()
				.setAuthors("Li, H., Handsaker, B., Wysoker, A., Fennell, T., Ruan, J., Homer, N., Marth, G., Abecasis, G., Durbin, R. and 1000 Genome Project Data Processing Subgroup")
				.setTitle("The Sequence Alignment/Map format and SAMtools")
				.setJournal("Bioinformatics").setVolume(25).setIssue(16).setYear(2009).setPages("2078-2079")
				.setDOI("10.1093/bioinformatics/btp352").setPubmed("19505943");
	}
}
