#!/usr/bin/env bash
# Stand-in for CONTRA (no registry serves it): contra.py -t targets.bed -s sample.bam -c control.bam -f ref.fa -o outdir [--sampleName N];
# writes outdir/table/N.CNATable.<--minReadDepth 10>rd.<--minNBases 10>bases.<--numBin 20>bins.txt: per target the summed depth of both BAMs (samtools bedcov) and their log2 ratio, no statistics.
. "$(dirname "$0")/standin.sh" "$@"
out=$(opt -o --outFolder)
name=$(opt --sampleName)
name=${name:-$(basename "$out")}
rd=$(opt --minReadDepth) bases=$(opt --minNBases) bins=$(opt --numBin)
mkdir -p "$out/table"
{
	echo -e "Targeted.Region.ID\tChr\tOriStCoordinate\tOriEndCoordinate\ttumour.rd\tnormal.rd\tMean.of.LogRatio"
	/usr/bin/samtools bedcov "$(opt -t --target)" "$(opt -s --test)" "$(opt -c --control)" |
		awk -v OFS='\t' '{ t = $(NF - 1); n = $NF; print NR, $1, $2 + 1, $3, t, n, (t > 0 && n > 0 ? log(t / n) / log(2) : "NA") }'
} > "$out/table/$name.CNATable.${rd:-10}rd.${bases:-10}bases.${bins:-20}bins.txt"
