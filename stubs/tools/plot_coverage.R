#!/usr/bin/env bash
# Stand-in for the coverage plot script (not served by any registry): run in the job's output folder, it lists each *.hist it finds into coverage_plot.txt.
. "$(dirname "$0")/standin.sh" "$@"
report coverage_plot.txt
cat ./*.hist >> coverage_plot.txt
