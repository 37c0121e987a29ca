/*
 * Builds target/resources.ap_ with aapt from the app's resources and the AARs' res folders, then
 * rewrites that package so its ids match the committed R.java. main runs the steps in a fixed
 * order: unpack classes, write a swapped copy of public.xml, run aapt package, swapPackage, check,
 * then writeLibraryRs. Each later step reads files that earlier steps left under target.
 * swapPackage, swapTable, swapXml and swapEntries edit binary resource data in place through one
 * little-endian ByteBuffer, and each of them maps ids through swap. The ids that check reads back
 * from aapt's dump feed the generated library R classes, and every failing step ends the process
 * through fail.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build step, run from the project folder after copy-dependencies: unpacks the AARs' classes into target/classes,
 * packages src/main/res and src/main/assets with aapt into target/resources.ap_ keeping the ids of the committed
 * R.java, checks them, and compiles an R class for each AAR package. aapt v1 wants attr as type 0x01 while R.java
 * has anim 0x01 and attr 0x03: aapt gets a public.xml with the two swapped, and the package is swapped back after.
 */
public class ResTool {
    /**
     * aapt is looked up on the PATH. The framework package goes in with -I, so android: attributes
     * and styles resolve against it without being packaged.
     */
    static final String AAPT = "aapt", FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APK = "target/resources.ap_", CLASSES = "target/classes";
    /**
     * check compares every id of this committed R class with the package, and an AAR whose package
     * is the app's own gets no generated R.
     */
    static final String R_JAVA = "src/main/java/com/teltario/zhenaudi/R.java";

    public static void main(String[] args) throws Exception {
        List<File> aars = new ArrayList<>(), all = new ArrayList<>();
        // Both folders are listed in sorted order so that unpacking and the -S list come out the
        // same on each run, and a missing folder gives null and is skipped. Classes come from both
        // folders, but only target/aar supplies resources and library R classes.
        for (String dir : new String[] {"target/aar", "target/aar-test"}) {
            File[] files = new File(dir).listFiles();
            if (files == null) continue;
            Arrays.sort(files);
            for (File f : files) {
                all.add(f);
                if (dir.equals("target/aar")) aars.add(f);
            }
        }
        // Later AARs overwrite classes of the same name, so the sorted order, with target/aar
        // before target/aar-test, decides which copy remains.
        for (File aar : all) unpackClasses(aar);

        // aapt: a copy of public.xml with the anim/attr type ids swapped (the file itself is ignored), the app's res,
        // then each AAR's res as overlay
        Path pub = Paths.get("target/res-public/values/public_swapped.xml");
        Files.createDirectories(pub.getParent());
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // The swap goes through the placeholder 0x7fXX because a direct 01-to-03 replace followed
        // by 03-to-01 would turn every value back to 01. Example: "0x7f010004 becomes "0x7f030004
        // and "0x7f030002 becomes "0x7f010002; only values right after a quote are touched.
        Files.write(pub, xml.replace("\"0x7f01", "\"0x7fXX").replace("\"0x7f03", "\"0x7f01").replace("\"0x7fXX", "\"0x7f03").getBytes("UTF-8"));
        // The folder holding only the swapped public.xml comes first, then the app's res. -f
        // overwrites an older package, and --auto-add-overlay lets overlays add resources the app
        // lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList(AAPT, "package", "-f", "--auto-add-overlay",
                "--ignore-assets", "!public.xml:!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "target/res-public", "-S", "src/main/res"));
        for (File aar : aars) {
            File res = new File("target/aar-res/" + aar.getName());
            // Only AARs that have files under res/ become -S folders.
            if (unpackDir(aar, "res/", res)) {
                cmd.add("-S");
                cmd.add(res.getPath());
            }
        }
        if (new File("src/main/assets").isDirectory()) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        cmd.add("-F");
        cmd.add(APK);
        // A failed aapt ends the build here, since swapPackage would otherwise rewrite a stale or
        // missing package.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) fail("aapt failed");
        // This has to run after aapt and before check, because the dump that check reads must
        // already show the ids with R.java's type numbers.
        swapPackage();

        // check exits the process on any mismatch, so writeLibraryRs only runs with ids that agree
        // with R.java.
        Map<String, Integer> ids = check();
        writeLibraryRs(aars, ids);
    }

    /**
     * Exits with status 1, so nothing after a call runs and the calling build sees the failure.
     */
    static void fail(String msg) {
        System.err.println("ResTool: " + msg);
        System.exit(1);
    }

    static void unpackClasses(File aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                ZipInputStream jar = new ZipInputStream(zip.getInputStream(e));
                for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                    if (c.isDirectory() || c.getName().startsWith("META-INF/") || c.getName().endsWith("module-info.class")) continue;
                    // a class that stubs/java stands in for (README: Stand-ins) is not unpacked over it
                    if (new File("stubs/java/" + c.getName().replaceAll("(\\$.*)?\\.class$", ".java")).exists()) continue;
                    Path out = Paths.get(CLASSES, c.getName());
                    Files.createDirectories(out.getParent());
                    // Copies only up to the end of the current jar entry, since ZipInputStream
                    // reports end of stream there.
                    Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Unpacks the entries under prefix into dir; false when there are none. */
    static boolean unpackDir(File aar, String prefix, File dir) throws IOException {
        boolean any = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory() || !e.getName().startsWith(prefix)) continue;
                // Entry names lose the prefix, so res/values/values.xml goes to
                // dir/values/values.xml.
                Path out = new File(dir, e.getName().substring(prefix.length())).toPath();
                Files.createDirectories(out.getParent());
                Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                any = true;
            }
        }
        return any;
    }

    static String readEntry(File aar, String name) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            ZipEntry e = zip.getEntry(name);
            // A missing entry gives empty text, which writeLibraryRs treats as no package or no
            // R.txt and so skips the AAR.
            if (e == null) return "";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = zip.getInputStream(e);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    // ---- swapping the type ids 0x01 and 0x03 back inside the package ----

    static int swap(int id) {
        // Only ids of package 0x7f with type byte 1 or 3 change. 4 - type turns 1 into 3 and 3
        // into 1, and the mask clears the old type byte. Example: 0x7f010005 becomes 0x7f030005,
        // while 0x7f020001 comes back unchanged.
        int type = (id >> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != 1 && type != 3)) return id;
        return (id & 0xff00ffff) | ((4 - type) << 16);
    }

    /** Swaps the data of a Res_value at pos when it is a reference or an attribute. */
    static void swapValue(ByteBuffer b, int pos) {
        // The data type is the fourth byte of the Res_value. Types 1 and 2 are reference and
        // attribute, and 7 and 8 are their dynamic forms; only these hold an id in the data word
        // at pos + 4.
        int type = b.get(pos + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(pos + 4, swap(b.getInt(pos + 4)));
    }

    /**
     * Rewrites target/resources.ap_ in place. Every entry is read into memory first, because the
     * FileOutputStream opened next truncates the same file, and the LinkedHashMap keeps the
     * entries' order.
     */
    static void swapPackage() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        Set<String> stored = new HashSet<>();
        try (ZipFile zip = new ZipFile(APK)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = zip.getInputStream(e);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                entries.put(e.getName(), out.toByteArray());
                // Records which entries were stored uncompressed so that they are written back
                // stored.
                if (e.getMethod() == ZipEntry.STORED) stored.add(e.getName());
            }
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(APK))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] data = e.getValue();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getKey().equals("resources.arsc")) data = swapTable(b);
                else if (data.length > 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry ze = new ZipEntry(e.getKey());
                // ZipOutputStream needs the size and CRC before putNextEntry for a stored entry.
                // resources.arsc is always written stored; every other entry not recorded as
                // stored gets the default deflate.
                if (e.getKey().equals("resources.arsc") || stored.contains(e.getKey())) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ze.setMethod(ZipEntry.STORED);
                    ze.setSize(data.length);
                    ze.setCrc(crc.getValue());
                }
                zip.putNextEntry(ze);
                zip.write(data);
            }
        }
    }

    /**
     * Walks the chunks after the XML header, using each chunk's size at +4 to reach the next one.
     * It swaps every id in the resource map and the typed values of attributes and CDATA in place.
     */
    static void swapXml(ByteBuffer b) {
        for (int pos = b.getShort(2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2);
            if (type == 0x0180) { // resource map
                for (int p = pos + 8; p < pos + b.getInt(pos + 4); p += 4) b.putInt(p, swap(b.getInt(p)));
            } else if (type == 0x0102) { // start element: typed attribute values
                // The attribute extension follows the node header. Its ushorts at +8, +10 and +12
                // give the first attribute's offset, each attribute's size and the attribute
                // count. Each attribute's Res_value starts 12 bytes in, after its namespace, name
                // and raw value.
                int ext = pos + header, start = b.getShort(ext + 8), size = b.getShort(ext + 10), count = b.getShort(ext + 12);
                for (int i = 0; i < count; i++) swapValue(b, ext + start + i * size + 12);
            } else if (type == 0x0104) { // CDATA
                // The CDATA extension holds a 4-byte string reference before its Res_value.
                swapValue(b, pos + header + 4);
            }
        }
    }

    /**
     * Copies the table header and every non-package chunk unchanged. Each package chunk is rebuilt
     * from three parts: its header and string pools, its type and type spec chunks with ids
     * swapped, and its other chunks.
     */
    static byte[] swapTable(ByteBuffer b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int tableHeader = b.getShort(2);
        out.write(b.array(), 0, tableHeader);
        for (int pos = tableHeader; pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            if (b.getShort(pos) != 0x0200) {
                out.write(b.array(), pos, b.getInt(pos + 4));
                continue;
            }
            // package: swap the type names "attr" and "anim" (same length: swap their offsets), then the chunks
            int typeStrings = pos + b.getInt(pos + 268), keyStrings = pos + b.getInt(pos + 276);
            // The string offsets start after the pool header. Entries 0 and 2 are the names of
            // type ids 1 and 3, so swapping the two offsets swaps the names without moving any
            // string data.
            int offsets = typeStrings + b.getShort(typeStrings + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 8));
            b.putInt(offsets + 8, first);
            // Type and spec chunks begin after the key string pool, whose size is at +4.
            int end = pos + b.getInt(pos + 4), chunks = keyStrings + b.getInt(keyStrings + 4);
            TreeMap<Integer, ByteArrayOutputStream> types = new TreeMap<>();
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            for (int c = chunks; c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c), size = b.getInt(c + 4);
                if (type == 0x0202 || type == 0x0201) {
                    int id = b.get(c + 8) & 0xff;
                    // Spec and type chunks both keep the type id byte at +8.
                    if (id == 1 || id == 3) b.put(c + 8, (byte) (4 - id));
                    if (type == 0x0201) swapEntries(b, c);
                    // Chunks are grouped by their new type id, and the TreeMap writes the groups
                    // in ascending order. Chunks that were type 3 now come first, and each group
                    // keeps its chunks' order.
                    types.computeIfAbsent(b.get(c + 8) & 0xff, k -> new ByteArrayOutputStream()).write(b.array(), c, size);
                } else {
                    rest.write(b.array(), c, size);
                }
            }
            // Writes the header and both string pools, which already carry the offset swap made in
            // b itself.
            out.write(b.array(), pos, chunks - pos);
            for (ByteArrayOutputStream t : types.values()) t.writeTo(out);
            rest.writeTo(out);
        }
        return out.toByteArray();
    }

    /**
     * The entry offsets follow the type chunk header and count from entriesStart at +16; -1 marks
     * an absent entry. A simple entry holds one Res_value right after its header, whose size is
     * its first ushort. An entry with flag 1 is a bag: its parent at +8 is swapped, and so is each
     * 12-byte map (a key id, then a Res_value), with the map count at +12.
     */
    static void swapEntries(ByteBuffer b, int chunk) {
        int header = b.getShort(chunk + 2), count = b.getInt(chunk + 12), entries = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(chunk + header + i * 4);
            if (off == -1) continue;
            int e = entries + off, size = b.getShort(e), flags = b.getShort(e + 2);
            if ((flags & 1) == 0) {
                swapValue(b, e + size);
                continue;
            }
            b.putInt(e + 8, swap(b.getInt(e + 8))); // bag parent
            int n = b.getInt(e + 12);
            for (int m = e + size; m < e + size + n * 12; m += 12) {
                b.putInt(m, swap(b.getInt(m))); // bag key
                swapValue(b, m + 4);
            }
        }
    }

    // ---- checking the package against R.java, and the AARs' R classes ----

    /** Compares the ids in the package with R.java's and returns the package's ids by "type/name" (dots as _). */
    static Map<String, Integer> check() throws Exception {
        // All of aapt's output, with errors merged in, is read before waitFor so a full pipe
        // cannot stall aapt. Dots in names become underscores as in R.java's fields. Each hex id
        // is parsed as a long and narrowed, so ids of 0x80000000 and above still fit.
        Process p = new ProcessBuilder(AAPT, "dump", "resources", APK).redirectErrorStream(true).start();
        Map<String, Integer> ids = new HashMap<>();
        Matcher m = Pattern.compile("spec resource 0x(\\w+) [\\w.]+:(\\w+)/(\\S+):").matcher(readAll(p.getInputStream()));
        while (m.find()) ids.put(m.group(2) + "/" + m.group(3).replace('.', '_'), (int) Long.parseLong(m.group(1), 16));
        if (p.waitFor() != 0 || ids.isEmpty()) fail("aapt dump resources failed");
        int errors = 0, count = 0;
        String type = null;
        // The last class header seen gives the type of the fields below it. Styleable fields are
        // skipped because they hold indices, and int[] lines never match the int pattern.
        Pattern cls = Pattern.compile("static final class (\\w+) \\{"), field = Pattern.compile("static final int (\\w+) = 0x(\\w+);");
        for (String line : Files.readAllLines(Paths.get(R_JAVA))) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find() && !type.equals("styleable")) {
                count++;
                Integer got = ids.get(type + "/" + f.group(1));
                // Every field that is missing from the package or has another id is printed, so
                // all of them are listed before fail stops the build.
                if (got == null || got != (int) Long.parseLong(f.group(2), 16)) {
                    System.err.println("ResTool: R." + type + "." + f.group(1) + " is 0x" + f.group(2) + ", package has "
                            + (got == null ? "none" : String.format("0x%08x", got)));
                    errors++;
                }
            }
        }
        if (errors > 0) fail(errors + " of R.java's " + count + " ids differ in " + APK);
        System.out.println("ResTool: " + APK + " carries R.java's " + count + " ids");
        // The map also holds the AARs' resources, which writeLibraryRs looks up by type and name.
        return ids;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** Writes and compiles R for each AAR package: R.txt's names with the package's ids. */
    static void writeLibraryRs(List<File> aars, Map<String, Integer> ids) throws IOException {
        List<File> sources = new ArrayList<>();
        for (File aar : aars) {
            Matcher pm = Pattern.compile("package=\"([\\w.]+)\"").matcher(readEntry(aar, "AndroidManifest.xml"));
            String txt = readEntry(aar, "R.txt");
            // An AAR needs a manifest package and a non-empty R.txt. An AAR whose package is the
            // app's own would replace the app's R, so it is skipped.
            if (!pm.find() || txt.trim().isEmpty() || pm.group(1).equals("com.teltario.zhenaudi")) continue;
            // Nested classes are keyed by type name and written in sorted order.
            Map<String, StringBuilder> classes = new TreeMap<>();
            String styleable = null;
            String[] values = {}, names = {};
            // Each R.txt line splits into kind, type, name and value, with the value kept whole so
            // an int[]'s braces stay together. The appended end line has fewer than four words, so
            // it closes a styleable array still open at the end of the file.
            for (String line : (txt + "\nend").split("\n")) {
                String[] w = line.trim().split(" ", 4);
                // An array stays open while the following lines are styleable ints named with its
                // name and an underscore; the first other line writes it out.
                if (styleable != null && !(w.length == 4 && w[1].equals("styleable") && w[0].equals("int") && w[2].startsWith(styleable + "_"))) {
                    // the styleable's array: framework attrs keep their ids, ours are looked up by the index constants' names
                    StringBuilder a = new StringBuilder();
                    for (int i = 0; i < values.length; i++) {
                        String v = values[i], n = names[i].substring(styleable.length() + 1);
                        // Example: styleable Foo with index constant Foo_color = 0 sets names[0]
                        // to Foo_color, so slot 0 gets the package's attr/color id, or 0 when the
                        // package has none.
                        Integer id = v.startsWith("0x1") && v.length() == 9 ? Integer.decode(v) : ids.get("attr/" + n);
                        a.append(i > 0 ? ", " : "").append(id == null ? "0" : String.format("0x%08x", id));
                    }
                    classes.get("styleable").append("        public static final int[] " + styleable + " = {" + a + "};\n");
                    styleable = null;
                }
                if (w.length < 4) continue;
                StringBuilder c = classes.computeIfAbsent(w[1], k -> new StringBuilder());
                if (w[0].equals("int[]")) {
                    styleable = w[2];
                    String list = w[3].replaceAll("[{} ]", "");
                    values = list.isEmpty() ? new String[0] : list.split(",");
                    names = new String[values.length];
                } else if (w[1].equals("styleable")) {
                    c.append("        public static final int " + w[2] + " = " + w[3] + ";\n");
                    // The value of an index constant is the array slot whose attr it names.
                    if (styleable != null) names[Integer.decode(w[3])] = w[2];
                } else if (ids.containsKey(w[1] + "/" + w[2])) {
                    c.append(String.format("        public static final int %s = 0x%08x;\n", w[2], ids.get(w[1] + "/" + w[2])));
                }
            }
            StringBuilder src = new StringBuilder("package " + pm.group(1) + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                src.append("    public static final class " + c.getKey() + " {\n" + c.getValue() + "    }\n");
            // Goes under target/generated-r in the package's folders; package a.b goes to
            // a/b/R.java.
            File f = new File("target/generated-r/" + pm.group(1).replace('.', '/') + "/R.java");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), src.append("}\n").toString().getBytes("UTF-8"));
            sources.add(f);
        }
        // All generated classes compile in one javac run into target/classes for release 8, and
        // -Xlint:-options silences the warnings about options.
        List<String> javac = new ArrayList<>(Arrays.asList("-d", CLASSES, "--release", "8", "-nowarn", "-Xlint:-options"));
        for (File f : sources) javac.add(f.getPath());
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) fail("javac of the AARs' R classes failed");
    }
}
