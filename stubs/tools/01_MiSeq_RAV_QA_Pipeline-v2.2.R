#!/usr/bin/env bash
# Stand-in for the VQS MiSeq QA pipeline (not served by any registry): writes <out>/QA_report.txt with the call and the reads per FASTQ of the run folder (-r).
. "$(dirname "$0")/standin.sh" "$@"
out=$(opt -out)
report "$out/QA_report.txt"
for f in "$(opt -r --run-dir)"/*.f*q*; do
	[ -f "$f" ] && echo -e "$(basename "$f")\t$(( $(zcat -f "$f" | wc -l) / 4 ))" >> "$out/QA_report.txt"
done
