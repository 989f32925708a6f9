// Stand-in for the GPRO platform's shared job FastxtoolkitFastxBarcodeSplitterJob: FASTX-Toolkit: FASTX Barcode Splitter.
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.SharedJob;

public class FastxtoolkitFastxBarcodeSplitterJob extends SharedJob {

	public static final String JOB_ID = "fastxBarcodeSplitter";

	public FastxtoolkitFastxBarcodeSplitterJob() {
		super(JOB_ID, "FASTX-Toolkit: FASTX Barcode Splitter", ".barcodes.txt");
	}

	@Override
	protected void createOptions() {
		addOption("--bcfile", " ", "Barcodes file", "");
	}

	@Override
	protected String command(String out) {
		return "fastx_barcode_splitter.pl --bol" + getOptionParamatersStrAs$() + " --prefix \"${outputFolder}/\" --suffix .fastq < " + in(INPUT_FILE) + " > " + out;
	}
}
