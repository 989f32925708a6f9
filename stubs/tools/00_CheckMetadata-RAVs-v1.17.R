#!/usr/bin/env bash
# Stand-in for the VQS metadata check (not served by any registry): fails when the run folder (-r) or the samples (-s), amplicon (-a) or primers (-p) file is missing.
. "$(dirname "$0")/standin.sh" "$@"
[ -d "$(opt -r --run-dir)" ] || { echo "run folder $(opt -r --run-dir) not found" >&2; exit 1; }
for f in "$(opt -s --samples)" "$(opt -a --amplicon)" "$(opt -p --primers)"; do
	[ -s "$f" ] || { echo "metadata file $f not found or empty" >&2; exit 1; }
done
echo "metadata OK" >&2
