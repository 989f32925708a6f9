#!/usr/bin/env bash
# Installs the programs that stubs/tools/ hands on to (run as root; used by the README and .ci/run). Idempotent.
# Debian packages (varscan from non-free), GATK 4's jars from Maven Central into tools/gatk-lib/, the GATK 3.8 stand-in jar.
set -euo pipefail
cd "$(dirname "$0")/tools"

# non-free for varscan, in the Debian sources of either format
for f in /etc/apt/sources.list.d/debian.sources; do
	[ -f "$f" ] && sed -i -E '/^Components:/{/ non-free( |$)/!s/$/ non-free/}' "$f"
done
[ -f /etc/apt/sources.list ] && sed -i -E '/^deb .*debian/{/ non-free( |$)/!s/$/ non-free/}' /etc/apt/sources.list

packages="samtools bcftools tabix bwa picard-tools bedtools mummer mmseqs2 dwgsim trimmomatic fastqc cutadapt prinseq-lite bowtie2 hisat2 prodigal r-base-core r-cran-ggplot2"
# varscan and megahit are built for amd64 only: elsewhere varscan's package (a jar that depends on nothing) comes from amd64,
# and tools/megahit assembles with velvet
if [ "$(dpkg --print-architecture)" = amd64 ]; then
	packages="$packages varscan megahit"
else
	dpkg --add-architecture amd64
	packages="$packages varscan:amd64 velvet"
fi
if ! dpkg -s $packages > /dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends $packages > /dev/null
fi

if ! ls gatk-lib/gatk-4*.jar > /dev/null 2>&1; then
	mvn -B -q -f gatk-jars/pom.xml dependency:copy-dependencies
fi

if [ ! -f GenomeAnalysisTK.3.8.1.0.jar ] || [ gatk3/GenomeAnalysisTK.java -nt GenomeAnalysisTK.3.8.1.0.jar ]; then
	javac -d gatk3/classes gatk3/GenomeAnalysisTK.java
	jar cfe GenomeAnalysisTK.3.8.1.0.jar GenomeAnalysisTK -C gatk3/classes .
fi
echo "install-tools: tools in $(pwd)"
