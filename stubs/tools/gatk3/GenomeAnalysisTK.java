// Stand-in for GATK 3.8's GenomeAnalysisTK.3.8.1.0.jar (no registry serves it); stubs/install-tools.sh builds the jar from this file.
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * -T RealignerTargetCreator -R ref.fa -I in.bam -o out.intervals: one interval per contig of ref.fa.fai.
 * -T IndelRealigner -I in.bam -targetIntervals t.intervals -o out.bam: copies in.bam (and its index) to out.bam, no realignment.
 */
public class GenomeAnalysisTK {

	public static void main(String[] args) throws Exception {
		System.err.println("stand-in GenomeAnalysisTK.3.8.1.0.jar: " + String.join(" ", args));
		String tool = opt(args, "-T"), in = opt(args, "-I"), out = opt(args, "-o");
		if ("RealignerTargetCreator".equals(tool)) {
			List<String> intervals = new ArrayList<>();
			for (String line : Files.readAllLines(Path.of(opt(args, "-R") + ".fai")))
				intervals.add(line.split("\t")[0] + ":1-" + line.split("\t")[1]);
			Files.write(Path.of(out), intervals);
		} else if ("IndelRealigner".equals(tool)) {
			Files.copy(Path.of(in), Path.of(out), StandardCopyOption.REPLACE_EXISTING);
			Path bai = Path.of(in + ".bai");
			if (Files.exists(bai))
				Files.copy(bai, Path.of(out.replaceFirst("\\.bam$", "") + ".bai"), StandardCopyOption.REPLACE_EXISTING);
		} else {
			System.err.println("stand-in: no such tool " + tool);
			System.exit(1);
		}
	}

	private static String opt(String[] args, String name) {
		for (int i = 0; i < args.length - 1; i++)
			if (args[i].equals(name))
				return args[i + 1];
		return null;
	}
}
