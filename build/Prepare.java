// Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin), with the JDK's source launcher:
//   java build/Prepare.java <basedir> <target dir> <framework-res.apk> <aapt extra packages>
// Reads the AAR lists that maven-dependency-plugin wrote in initialize (target/aars-main.txt, aars-test.txt) and
//  1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs: target/test-classes),
//     rewriting old support-library class names to androidx in the class files (what Android's jetifier does),
//  2. copies each AAR's res/ to target/aar-res/<n>-<name> (aapt2's <id name=".."/> rewritten for aapt1),
//  3. runs aapt: R classes into target/generated-sources/r, compiled resources into target/app-res.ap_,
//  4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    /**
     * Written into the test config as android_custom_package, the package Robolectric gives to the
     * app's R class.
     */
    static final String APP_PACKAGE = "com.norvivia.newlms";

    // old support-library class (and its nested classes) -> androidx, used by pagerslidingtabstrip and uploadservice
    static final Map<String, String> JETIFY = Map.of(
            "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
            "android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter",
            "android/support/v4/app/NotificationCompat", "androidx/core/app/NotificationCompat");
    /**
     * The negative lookahead ends a match only where no word character or slash follows. In
     * "Landroid/support/v4/view/ViewPager$OnPageChangeListener;" it therefore matches
     * "android/support/v4/view/ViewPager" and leaves the "$..." part to follow the renamed outer
     * class.
     */
    static final Pattern SUPPORT_NAME = Pattern.compile("android/support/[\\w/]+(?![\\w/])"); // stops before $Nested
    /**
     * Group 1 keeps the name attribute, so `<id name="x"/>` becomes `<item type="id" name="x"/>`.
     */
    static final Pattern AAPT2_ID = Pattern.compile("<id(\\s+name=\"[^\"]*\")\\s*/>");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2], extraPackages = args[3];
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resCopies = target.resolve("aar-res"), rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("app-res.ap_");
        if (!Files.isRegularFile(manifest)) fail("missing " + manifest + " (the app's manifest is needed by aapt)");
        if (!Files.isRegularFile(Paths.get(frameworkRes))) fail("missing " + frameworkRes + ": apt-get install -y aapt android-framework-res");

        // The lists come from files written earlier in the build; a missing file makes readList
        // throw and stops the build.
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(readList(target.resolve("aars-test.txt")));
        // Drops AARs that are already on the main list, so their classes are not unpacked into
        // test-classes a second time.
        testAars.removeAll(mainAars);

        // Clears copies and R sources from earlier runs, so resources of a dependency that was
        // removed cannot reach aapt; target/classes is not cleared.
        deleteTree(resCopies);
        deleteTree(rDir);
        // -f overwrites the existing package, -m creates package folders under the -J folder, and
        // --auto-add-overlay accepts resources that appear only in later -S folders.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString()));
        // The app's own res goes first, ahead of every AAR copy, since aapt takes the first match
        // from left to right.
        if (Files.isDirectory(appRes)) aapt.addAll(List.of("-S", appRes.toString()));
        int n = 0;
        for (Path aar : mainAars) {
            // The index prefix keeps copies apart even when two AARs share a file name; the third
            // AAR, "foo-1.0.aar", lands in "02-foo-1.0".
            Path res = resCopies.resolve(String.format("%02d-%s", n++, aar.getFileName().toString().replaceAll("\\.aar$", "")));
            // Only AARs that actually had resources get a -S folder.
            if (unpack(aar, classes, res)) aapt.addAll(List.of("-S", res.toString()));
        }
        // Test-only AARs pass a null res folder, so only their classes are unpacked.
        for (Path aar : testAars) unpack(aar, testClasses, null);
        // Asks aapt for R classes in these packages as well as the manifest's own package.
        aapt.addAll(List.of("--extra-packages", extraPackages));

        // Recreated here because it was deleted above, and aapt writes its R sources into it.
        Files.createDirectories(rDir);
        // inheritIO sends aapt's output and errors straight into the build log.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) fail("aapt failed: " + String.join(" ", aapt));

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", APP_PACKAGE);
        try (Writer w = Files.newBufferedWriter(config)) { props.store(w, "written by build/Prepare.java"); }
        System.out.println("Prepare: " + mainAars.size() + " AARs (+" + testAars.size() + " test-only), R in " + rDir);
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        // Entries are split on the platform path separator and blank ones are skipped, so an empty
        // file yields an empty list.
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    /** Unpacks one AAR; copies its res/ to resDir (if not null); returns true when it had resources. */
    static boolean unpack(Path aar, Path classesDir, Path resDir) throws IOException {
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // Any jar under libs/, nested folders included, is unpacked next to classes.jar
                // into the same classes folder.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classesDir); }
                } else if (resDir != null && name.startsWith("res/")) {
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML files directly inside a values folder are rewritten;
                    // res/values-v21/ids.xml matches, but res/layout/main.xml does not.
                    if (name.matches("res/values[^/]*/[^/]+\\.xml"))
                        data = AAPT2_ID.matcher(new String(data, StandardCharsets.UTF_8))
                                .replaceAll("<item type=\"id\"$1/>").getBytes(StandardCharsets.UTF_8);
                    // Stripping the 4 characters of "res/" turns "res/values/ids.xml" into
                    // resDir/values/ids.xml.
                    write(resDir.resolve(name.substring(4)), data, e.getLastModifiedTime());
                    hasRes = true;
                }
            }
        }
        return hasRes;
    }

    static void unpackJar(InputStream jarBytes, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(jarBytes);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // The jar's manifest is skipped, so no jar writes a META-INF/MANIFEST.MF into the
            // classes folder.
            if (e.isDirectory() || name.equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
            byte[] data = jar.readAllBytes();
            // Only class files are rewritten; every other entry is copied byte for byte.
            if (name.endsWith(".class")) data = jetify(data);
            write(dir.resolve(name), data, e.getLastModifiedTime());
        }
    }

    /** Renames support-library classes in a class file's constant pool (CONSTANT_Utf8 entries). */
    static byte[] jetify(byte[] cls) throws IOException {
        // ISO-8859-1 maps each byte to one char, so contains() finds the ASCII text anywhere in
        // the file. Classes without it are returned unchanged.
        if (!new String(cls, StandardCharsets.ISO_8859_1).contains("android/support/")) return cls;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());        // magic
        out.writeInt(in.readInt());        // minor, major
        // The count is one more than the number of entries, because pool indexes start at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use a 2-byte length followed by modified UTF-8, which is
                // the CONSTANT_Utf8 layout. A renamed string may grow, which is why the buffer
                // starts with 256 extra bytes.
                case 1: out.writeUTF(rename(in.readUTF())); break;                 // Utf8
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break; // Class, String, MethodType, Module, Package
                case 15: copy(in, out, 3); break;                                    // MethodHandle
                // Integer, Float, Fieldref, Methodref, InterfaceMethodref, NameAndType, Dynamic
                // and InvokeDynamic each take 4 bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 5: case 6: copy(in, out, 8); i++; break;                        // Long, Double take two slots
                // An unknown tag has no known size, so parsing cannot continue past it.
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);                // the rest refers to the pool by index only
        return buf.toByteArray();
    }

    /**
     * Names found in JETIFY are replaced and all other support names are kept as found.
     * quoteReplacement keeps a "$" in the replacement literal.
     */
    static String rename(String s) {
        Matcher m = SUPPORT_NAME.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(JETIFY.getOrDefault(m.group(), m.group())));
        return m.appendTail(sb).toString();
    }

    /**
     * readFully throws EOFException when fewer than n bytes are left, so a truncated class file
     * fails instead of being copied short.
     */
    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }

    static void write(Path file, byte[] data, FileTime time) throws IOException {
        // Creates the parent folders, and Files.write replaces any earlier file of the same name.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
        if (time != null) Files.setLastModifiedTime(file, time);   // unchanged library classes keep their date
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    static void fail(String msg) {
        System.err.println("Prepare: " + msg);
        // The non-zero exit status is what makes the build step fail.
        System.exit(1);
    }
}
