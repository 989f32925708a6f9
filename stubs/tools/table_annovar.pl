#!/usr/bin/env bash
# Stand-in for ANNOVAR's table_annovar.pl (no registry serves it): logs its call; for a -vcfinput VCF writes
# <out>.<buildver>_multianno.txt (the variants, "." for each protocol) and <out>.<buildver>_multianno.vcf (the VCF).
echo "stand-in table_annovar.pl: $*" >&2
in=$1
while [ $# -gt 0 ]; do
	case $1 in -buildver) build=$2 ;; -out) out=$2 ;; -protocol) protocol=$2 ;; esac
	shift
done
awk -v p="$protocol" 'BEGIN { n = split(p, a, ","); h = "Chr\tStart\tEnd\tRef\tAlt"; for (i = 1; i <= n; i++) h = h "\t" a[i]; print h }
	!/^#/ { l = $1 "\t" $2 "\t" ($2 + length($4) - 1) "\t" $4 "\t" $5; for (i = 1; i <= n; i++) l = l "\t."; print l }' "$in" > "$out.${build}_multianno.txt"
cp "$in" "$out.${build}_multianno.vcf"
