#!/usr/bin/env bash
# Stand-in for CONTRA (no registry serves it): logs its call; writes <outFolder>/table/<sampleName>.CNATable.<minReadDepth>rd.
# <minNBases>bases.<numBin>bins.txt with one line per --target region, no copy number computed ("NA").
echo "stand-in contra.py: $*" >&2
while [ $# -gt 0 ]; do
	case $1 in --target) bed=$2 ;; --outFolder) out=$2 ;; --sampleName) name=$2 ;; --numBin) bins=$2 ;; --minReadDepth) rd=$2 ;; --minNBases) bases=$2 ;; esac
	shift
done
mkdir -p "$out/table"
awk -v OFS='\t' 'BEGIN { print "Targeted.Region.ID", "Chr", "OriStCoordinate", "OriEndCoordinate", "Adjusted.Mean.of.LogRatio", "P.Value" }
	{ print NR, $1, $2 + 1, $3, "NA", "NA" }' "$bed" > "$out/table/$name.CNATable.${rd}rd.${bases}bases.${bins}bins.txt"
