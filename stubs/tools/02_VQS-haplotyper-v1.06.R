#!/usr/bin/env bash
# Stand-in for the VQS haplotyper (not served by any registry): writes <out>/haplotypes.txt with the call and the samples file (-s) lines.
. "$(dirname "$0")/standin.sh" "$@"
out=$(opt -out)
report "$out/haplotypes.txt"
cat "$(opt -s --samples)" >> "$out/haplotypes.txt"
