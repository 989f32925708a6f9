#!/usr/bin/env bash
# Stand-in for UMIc.R (not served by any registry): UMIc.R <inputFolder> <outputFolder> <paired> <umiLoc> <umiLen> <seqLen> <countCutoff> <umiDist> <seqDist>;
# copies each FASTQ of the input folder into the output folder as <name>_corrected.fastq(.gz), no UMI collapsing.
. "$(dirname "$0")/standin.sh" "$@"
[ $# -eq 9 ] || { echo "UMIc.R: 9 arguments expected, $# given" >&2; exit 2; }
mkdir -p "$2"
for f in "$1"/*.f*q*; do
	[ -f "$f" ] || continue
	name=$(basename "$f")
	cp "$f" "$2/${name%%.f*q*}_corrected.${name#*.}"
done
report "$2/UMIc_args.txt"
