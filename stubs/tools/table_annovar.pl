#!/usr/bin/env bash
# Stand-in for ANNOVAR (no registry serves it), no annotation database used:
#   table_annovar.pl <in> <humandb> -buildver B -out P -protocol p1,p2 [-vcfinput]: P.B_multianno.txt, one row per variant with "." per protocol (and P.B_multianno.vcf, the input, with -vcfinput);
#   annotate_variation.pl -downdb ... <humandb>: makes the folder; annotate_variation.pl [-out P] -buildver B <in.avinput> <humandb>: P.variant_function, each variant "unknown".
. "$(dirname "$0")/standin.sh" "$@"
pos=()
for ((i = 0; i < $#; i++)); do
	if [[ "${ARGS[i]}" == -* ]]; then
		[[ "${ARGS[i]}" =~ ^-(buildver|out|protocol|operation|nastring|webfrom|thread|otherinfo|polish)$ ]] && ((i++))
	else
		pos+=("${ARGS[i]}")
	fi
done
if [ "$(basename "$0")" == "annotate_variation.pl" ]; then
	if has -downdb; then
		mkdir -p "${pos[-1]}"
	else
		out=$(opt -out)
		awk -v OFS='\t' '!/^#/ { print "unknown", "UNKNOWN", $0 }' "${pos[0]}" > "${out:-${pos[0]}}.variant_function"
	fi
	exit
fi
out=$(opt -out).$(opt -buildver)_multianno
protocols=$(opt -protocol)
vcf=$(has -vcfinput && echo 1)
awk -v OFS='\t' -v vcf="$vcf" -v p="${protocols//,/ }" '
	BEGIN { n = split(p, pr, " "); h = "Chr\tStart\tEnd\tRef\tAlt"; for (i = 1; i <= n; i++) { h = h "\t" pr[i]; dots = dots "\t." }; print h }
	/^#/ { next }
	vcf { print $1, $2, $2 + length($4) - 1, $4, $5 dots; next }
	{ print $1, $2, $3, $4, $5 dots }' "${pos[0]}" > "$out.txt"
[ -n "$vcf" ] && cp "${pos[0]}" "$out.vcf"
exit 0
