/*
 * Build helper, run by maven-antrun as a Java source-file launch.
 *   extract <aarDir> <outClasses>          copies classes.jar and libs/*.jar of each AAR into outClasses
 *   rgen <aarDir> <outSources>             writes an R class per AAR package from its R.txt
 * Maven puts no AAR on a class path; this puts their classes there, and gives the androidx
 * libraries that read their own R at run time an R class (ids made up in package 0x7e).
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Skips quietly when args[1] is not a directory, because listFiles then returns null.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[1]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        // Sorting fixes the order of the AARs. Extract never overwrites a file, so on a clash the
        // class from the alphabetically first AAR is the one kept.
        Arrays.sort(aars);
        if (args[0].equals("extract")) {
            // The output path is made absolute and normalized so that the startsWith check in
            // extract compares like with like.
            for (File aar : aars) extract(aar, Paths.get(args[2]).toAbsolutePath().normalize());
        } else {
            rgen(aars, Paths.get(args[2]));
        }
    }

    static void extract(File aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only the AAR's own classes.jar and any jars under libs/ are unpacked. Resources
                // and native files are ignored.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The inner jar is read as a stream straight out of the AAR, without writing
                    // it to disk first.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // META-INF entries are dropped so that manifests and signature files
                            // from different jars don't pile up in one class directory.
                            if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                            Path target = out.resolve(c.getName()).normalize();
                            // An entry name whose normalized path leaves the output directory (for
                            // example one starting with ../) is skipped. So is a file that already
                            // exists, which means the first copy of a class wins.
                            if (!target.startsWith(out) || Files.exists(target)) continue;
                            Files.createDirectories(target.getParent());
                            Files.copy(jar, target);
                        }
                    }
                }
            }
        }
    }

    static void rgen(File[] aars, Path out) throws IOException {
        Map<String, List<String[]>> byPackage = new TreeMap<>();
        // Takes the package name from the package="..." attribute of the manifest, read as text
        // without parsing the XML.
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml"), rtxt = zip.getEntry("R.txt");
                // An AAR without either a manifest or an R.txt adds no R class.
                if (manifest == null || rtxt == null) continue;
                Matcher m = pkg.matcher(new String(zip.getInputStream(manifest).readAllBytes(), "UTF-8"));
                if (!m.find()) continue;
                // AARs that declare the same package share one list, and so one R class.
                List<String[]> lines = byPackage.computeIfAbsent(m.group(1), k -> new ArrayList<>());
                for (String line : new String(zip.getInputStream(rtxt).readAllBytes(), "UTF-8").split("\n")) {
                    // Each R.txt line is "type kind name value". The split stops at four parts so
                    // that an array value such as "{ 0x1, 0x2 }" stays whole.
                    String[] p = line.trim().split(" ", 4);
                    // Blank or short lines give fewer than four parts and are dropped.
                    if (p.length == 4) lines.add(p);
                }
            }
        }
        Map<String, Integer> typeNumbers = new LinkedHashMap<>();
        Map<String, Integer> ids = new HashMap<>(), counts = new HashMap<>();
        for (List<String[]> lines : byPackage.values()) {
            for (String[] p : lines) {
                // Styleable ints are attribute indices, not resource ids, so they get no made-up
                // id.
                if (p[0].equals("int") && !p[1].equals("styleable")) {
                    String key = p[1] + "/" + p[2];
                    // The same kind/name in several packages gets one shared id.
                    if (ids.containsKey(key)) continue;
                    // Type numbers start at 1 in first-seen order. computeIfAbsent reads size()
                    // before inserting, so the first kind gets 1 and the next gets 2.
                    int type = typeNumbers.computeIfAbsent(p[1], t -> typeNumbers.size() + 1);
                    int index = counts.merge(p[1], 1, Integer::sum) - 1;
                    // Packs 0x7e, the type number and the index. For example, type 2 with index 5
                    // gives 0x7e020005.
                    ids.put(key, 0x7e000000 | (type << 16) | index);
                }
            }
        }
        for (Map.Entry<String, List<String[]>> e : byPackage.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            Map<String, Map<String, String>> types = new TreeMap<>();
            for (String[] p : e.getValue()) {
                String value;
                if (p[0].equals("int[]")) {
                    // Strips the braces and splits on commas. An empty array "{ }" gives one empty
                    // item, which stops the loop at once.
                    String[] items = p[3].replaceAll("[{}]", "").trim().split("\\s*,\\s*");
                    StringBuilder sb = new StringBuilder("{ ");
                    for (int i = 0; i < items.length && !items[i].isEmpty(); i++) {
                        String v = items[i];
                        // A zero entry in a styleable array is filled in with the made-up id of
                        // the matching attr, found through attrOf.
                        if (Integer.decode(v) == 0) v = attrOf(e.getValue(), p[2], i, ids);
                        sb.append(i > 0 ? ", " : "").append(v);
                    }
                    value = sb.append(" }").toString();
                } else if (p[1].equals("styleable")) {
                    value = p[3];
                } else {
                    value = String.format("0x%08x", ids.get(p[1] + "/" + p[2]));
                }
                types.computeIfAbsent(p[1], k -> new TreeMap<>()).put((p[0].equals("int[]") ? "int[] " : "int ") + p[2], value);
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> f : t.getValue().entrySet())
                    src.append("    public static ").append(f.getKey()).append(" = ").append(f.getValue()).append(";\n");
                src.append("  }\n");
            }
            // The file is written to the package's directory path, for example a/b/R.java for
            // package a.b.
            Path file = out.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    /** The made-up id of the attr at index i of a styleable, found through its Styleable_attr index entry. */
    static String attrOf(List<String[]> lines, String styleable, int index, Map<String, Integer> ids) {
        for (String[] p : lines) {
            // Finds the Styleable_attr entry whose value equals the array index. For example, "int
            // styleable Foo_bar 1" with index 1 yields attr bar.
            if (p[1].equals("styleable") && p[0].equals("int") && p[2].startsWith(styleable + "_")
                    && Integer.decode(p[3]) == index) {
                String attr = p[2].substring(styleable.length() + 1);
                // Platform attrs (android_ prefix) and names with no made-up id stay 0.
                Integer id = attr.startsWith("android_") ? null : ids.get("attr/" + attr);
                return id == null ? "0" : String.format("0x%08x", id);
            }
        }
        return "0";
    }
}
