// Single-file Java program (run with `java tools/AndroidPrep.java ...`, JDK 11+ source launcher).
// Invoked by exec-maven-plugin in generate-sources. No dependencies beyond the JDK.
//
//  1. Unzips every AAR listed by dependency:build-classpath (main + test lists) into target/aars/<group>__<artifact>.
//  2. "Jetifies" AARs still built against the old support library (android.support.* -> androidx.*):
//     rewrites class-file constant pools (classes.jar, libs/*.jar) and class names in res/ XML.
//  3. Extracts classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs),
//     because Maven never puts an .aar on a classpath.
//  4. Merges library manifests' <application> components (+ meta-data, ${applicationId}) into the app manifest
//     (poor man's manifest merger; needed e.g. for Firebase's ComponentDiscoveryService registrars).
//  5. Runs Debian's aapt (v1) against framework-res.apk: app res first, then library res as overlays;
//     generates R.java for the app package and, via --extra-packages, for every library package; writes resources.ap_.
//  6. Writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

  // android.support -> androidx mapping (prefix based, longest prefix wins). Extend as needed;
  // the tool fails listing any android/support reference it cannot map.
  static final String[][] JETIFY = {
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/v4/content/res/", "androidx/core/content/res/"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
    {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
    {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
    {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
    {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
    {"android/support/v4/widget/TintableBackgroundView", "androidx/core/view/TintableBackgroundView"},
    {"android/support/v4/widget/TintableCompoundButton", "androidx/core/widget/TintableCompoundButton"},
    {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
    {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
    {"android/support/v7/widget/AppCompat", "androidx/appcompat/widget/AppCompat"},
    {"android/support/v7/appcompat/R", "androidx/appcompat/R"},
    {"android/support/v7/content/res/AppCompatResources", "androidx/appcompat/content/res/AppCompatResources"},
  };

  /**
   * main sets these before anything else runs. base is the module folder from args[1], and every
   * step reads its lists and writes its output under target, so no other method works until main
   * has set them.
   */
  static Path base, target;

  /**
   * args[0] picks the mode: "deps" needs only args[1], and any other value runs app. app reads
   * args[2] to args[6] as the app package, the src/main folder, framework-res.apk, the aapt
   * command and the aar-deps module folder, so fewer arguments throw
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws Exception {
    base = Paths.get(args[1]).toAbsolutePath();
    target = base.resolve("target");
    if (args[0].equals("deps")) deps();
    else app(args[2], Paths.get(args[3]).toAbsolutePath().normalize(), Paths.get(args[4]), args[5],
        Paths.get(args[6]).toAbsolutePath().normalize());
  }

  /** aar-deps module: unpack + jetify every AAR, classes -> target/classes, list res dirs for the app module. */
  static void deps() throws Exception {
    Path aarRoot = target.resolve("aars");
    // Clearing the unpack folder first keeps files left by an earlier unpack of the same
    // group__artifact, such as another version's resources, from mixing into this one.
    deleteTree(aarRoot);
    List<Path> aars = readList(target.resolve("aar-main.txt"));
    List<Path> dirs = unpackAll(aars, aarRoot, target.resolve("classes"));
    StringBuilder libs = new StringBuilder();
    int withRes = 0;
    // Each line reads package|res folder|manifest, with the middle field empty when the library
    // has no resource files, e.g. androidx.core|/.../res|/.../AndroidManifest.xml. An AAR without
    // a manifest gets no line, so app neither merges nor compiles anything from it.
    for (Path dir : dirs) {
      Path manifest = dir.resolve("AndroidManifest.xml");
      if (!Files.exists(manifest)) continue;
      String pkg = parse(manifest).getDocumentElement().getAttribute("package");
      Path res = dir.resolve("res");
      // A res folder holding only empty subfolders counts as none, so aapt is never handed an
      // empty -S folder.
      boolean hasRes = Files.isDirectory(res) && hasFiles(res);
      if (hasRes) withRes++;
      libs.append(pkg).append('|').append(hasRes ? res : "").append('|').append(manifest).append('\n');
    }
    Files.writeString(target.resolve("aar-libs.txt"), libs);
    System.out.println("[AndroidPrep] " + aars.size() + " AARs unpacked into target/classes, " + withRes + " with resources");
  }

  /** app module: test-only AAR classes, manifest merge, aapt (R.java + resources.ap_), test_config.properties. */
  /** main: the folder that holds AndroidManifest.xml, res/ and assets/ (the app's src/main). */
  static void app(String appPackage, Path main, Path frameworkRes, String aapt, Path depsModule) throws Exception {
    Path aarRoot = target.resolve("test-aars");
    deleteTree(aarRoot);
    List<Path> testOnly = readList(target.resolve("aar-test.txt"));
    // Dropping every AAR that is also on the main list leaves those only the tests use. The deps
    // run already unpacks the main ones, so their classes are not copied a second time into
    // target/test-classes.
    testOnly.removeAll(readList(target.resolve("aar-main.txt")));
    unpackAll(testOnly, aarRoot, target.resolve("test-classes"));

    List<Path> resDirs = new ArrayList<>();
    // Insertion order is kept and duplicates collapse, so --extra-packages names each library
    // package once, in aar-libs.txt order.
    LinkedHashSet<String> libPackages = new LinkedHashSet<>();
    List<Path> libManifests = new ArrayList<>();
    for (String line : Files.readAllLines(depsModule.resolve("target/aar-libs.txt"))) {
      // The -1 limit keeps trailing empty fields, so pkg||manifest still yields three parts. Every
      // manifest is merged, but only a library with both a package and a res folder adds an -S
      // folder and an R package.
      String[] f = line.split("\\|", -1);
      libManifests.add(Paths.get(f[2]));
      if (!f[1].isEmpty() && !f[0].isEmpty()) { resDirs.add(Paths.get(f[1])); libPackages.add(f[0]); }
    }

    Path aaptOut = target.resolve("aapt");
    Files.createDirectories(aaptOut);
    Path mergedManifest = aaptOut.resolve("AndroidManifest.xml");
    // The merged manifest must exist before aapt runs, because -M points at it and not at the
    // app's own manifest.
    mergeManifests(main.resolve("AndroidManifest.xml"), libManifests, appPackage, mergedManifest);

    Path rDir = target.resolve("generated-sources/aapt");
    deleteTree(rDir);
    Files.createDirectories(rDir);
    Path apk = aaptOut.resolve("resources.ap_");
    // -m makes package folders for R.java under -J, and -f overwrites an old resources.ap_.
    // --auto-add-overlay lets later -S folders add resources the app lacks. aapt gives the
    // leftmost -S folder precedence, so the app's res, listed first, wins over a library's
    // resource of the same name.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", mergedManifest.toString(), "-I", frameworkRes.toString(),
        "-J", rDir.toString(), "-F", apk.toString(), "-S", main.resolve("res").toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Path assets = main.resolve("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    // A library whose package equals the app's is dropped here, so the app package is never passed
    // as an extra package. The count printed at the end is taken after this removal.
    libPackages.remove(appPackage);
    // aapt takes the extra packages as one colon-joined argument, e.g.
    // androidx.core:androidx.appcompat, and writes an R.java for each.
    if (!libPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages)); }
    // The command is saved before aapt starts, so the file named in the failure message exists
    // even when aapt fails.
    Files.writeString(aaptOut.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // inheritIO sends aapt's output straight to this console, so nothing needs draining. waitFor
    // blocks until aapt exits, and a nonzero code aborts the build.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed rc=" + rc + "; command in " + aaptOut.resolve("aapt-command.txt"));

    // Robolectric reads com/android/tools/test_config.properties from the test classpath. The
    // three keys point it at the merged manifest, the compiled resources and the package whose R
    // class it uses.
    Path cfg = target.resolve("generated-test-resources/aapt/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg,
        "android_merged_manifest=" + mergedManifest + "\n"
            + "android_resource_apk=" + apk + "\n"
            + "android_custom_package=" + appPackage + "\n");
    System.out.println("[AndroidPrep] aapt: " + resDirs.size() + " library res dirs, R for " + appPackage + " + "
        + libPackages.size() + " library packages; " + testOnly.size() + " test-only AARs -> target/test-classes");
  }

  static List<Path> unpackAll(List<Path> aars, Path aarRoot, Path classesOut) throws Exception {
    Files.createDirectories(aarRoot);
    List<Path> dirs = new ArrayList<>();
    // Every AAR is unzipped and every defined support class collected before any AAR is jetified.
    // jetifyString leaves a name alone when any unpacked AAR defines it, so interleaving the steps
    // would remap classes that a later AAR defines.
    for (Path aar : aars) { Path d = aarRoot.resolve(coordName(aar)); unzip(aar, d); dirs.add(d); }
    // android/support/* classes that androidx AARs still define themselves (e.g. core's ResultReceiver AIDL stubs)
    for (Path d : dirs) collectSupportClasses(d);
    // Jars are extracted in list order with REPLACE_EXISTING, so when two AARs carry the same
    // class path, the later copy is the one left in classesOut.
    for (Path d : dirs) {
      jetifyIfNeeded(d);
      for (Path j : jarsOf(d)) unzipClasses(j, classesOut);
    }
    return dirs;
  }

  // ~/.m2/repository/<group path>/<artifact>/<version>/<file>.aar -> group__artifact
  static String coordName(Path aar) {
    // The name is built from the last two group path parts.
    // .../repository/androidx/core/core/<version>/core.aar gives androidx.core__core, and
    // .../com/afollestad/material-dialogs/core/<version>/core.aar gives
    // afollestad.material-dialogs__core.
    Path version = aar.getParent(), artifact = version.getParent();
    Path group = artifact.getParent();
    String g = group.getFileName().toString();
    // include one more path element of the group so com.afollestad.material-dialogs:core != androidx.core:core
    return group.getParent().getFileName() + "." + g + "__" + artifact.getFileName();
  }

  static List<Path> readList(Path f) throws IOException {
    // The file holds one path-separator-joined list, as dependency:build-classpath writes it. A
    // missing or blank file gives an empty list, and the result is a mutable ArrayList because app
    // calls removeAll on one.
    String s = Files.exists(f) ? Files.readString(f).trim() : "";
    if (s.isEmpty()) return new ArrayList<>();
    return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // Normalizing and then checking the prefix makes an entry whose name climbs out of dest,
        // such as ../x, throw instead of writing outside the folder.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        // Parent folders are created for each file too, because a zip need not list its directory
        // entries.
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void unzipClasses(Path jar, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        String n = e.getName();
        // && binds tighter than ||, so this skips directories and every META-INF entry except
        // META-INF/services. That keeps ServiceLoader registrations while the jar manifests and
        // signature files of many jars stay out of the shared output folder.
        if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + n);
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------------------------------------------------------------- jetifier (minimal)
  static void jetifyIfNeeded(Path aarDir) throws IOException {
    // Every jar is rewritten and saved before the unmapped check, so a thrown error leaves changed
    // jars on disk. res XML is scanned only when some jar changed, so an AAR whose classes name no
    // support classes keeps its res untouched.
    List<Path> jars = jarsOf(aarDir);
    boolean changed = false;
    Set<String> unmapped = new TreeSet<>();
    for (Path jar : jars) changed |= rewriteJar(jar, unmapped);
    if (!unmapped.isEmpty())
      throw new IllegalStateException("Jetify: unmapped support-library references in " + aarDir + ": " + unmapped);
    if (!changed) return;
    Path res = aarDir.resolve("res");
    // The set is reused for resource names, so the second error lists only names found in res XML.
    unmapped.clear();
    if (Files.isDirectory(res))
      try (Stream<Path> s = Files.walk(res)) {
        for (Path x : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
          String o = Files.readString(x, StandardCharsets.UTF_8);
          String t = jetifyString(o, unmapped);
          if (!t.equals(o)) Files.writeString(x, t, StandardCharsets.UTF_8);
        }
      }
    if (!unmapped.isEmpty())
      throw new IllegalStateException("Jetify: unmapped support-library names in " + res + ": " + unmapped);
    System.out.println("[AndroidPrep] jetified " + aarDir.getFileName());
  }

  /**
   * Holds slashed class names without .class, e.g. android/support/v4/os/ResultReceiver, from
   * every AAR unpacked in this process. It is never cleared, so in app mode it holds only the
   * test-only AARs' classes.
   */
  static final Set<String> DEFINED_SUPPORT = new HashSet<>();
  /**
   * Group 1 captures the separator and \1 demands the same one again, so android/support/v4/Foo
   * and android.support.v4.Foo match but a mixed form does not. The tail stops at any other
   * character, such as the ; that ends Landroid/support/annotation/NonNull; in a descriptor.
   */
  static final java.util.regex.Pattern SUPPORT_REF = java.util.regex.Pattern.compile("android([/.])support\\1[A-Za-z0-9_$/.]+");

  static List<Path> jarsOf(Path aarDir) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    if (Files.isDirectory(aarDir.resolve("libs")))
      try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
    return jars;
  }

  static void collectSupportClasses(Path aarDir) throws IOException {
    for (Path jar : jarsOf(aarDir))
      try (ZipFile z = new ZipFile(jar.toFile())) {
        // Cutting the six characters of .class leaves names like
        // android/support/v4/os/ResultReceiver$Stub, so inner classes are kept with their $ part.
        z.stream().map(ZipEntry::getName).filter(n -> n.startsWith("android/support/") && n.endsWith(".class"))
            .forEach(n -> DEFINED_SUPPORT.add(n.substring(0, n.length() - 6)));
      }
  }

  /** Maps support-library class names (slashed or dotted) that no AAR defines to androidx names. */
  static String jetifyString(String s, Set<String> unmapped) {
    java.util.regex.Matcher m = SUPPORT_REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    // Example: android.support.v7.widget.AppCompatButton in XML is dotted. It becomes
    // android/support/v7/widget/AppCompatButton, whose longest matching prefix is
    // android/support/v7/widget/AppCompat. That maps it to
    // androidx/appcompat/widget/AppCompatButton, which is dotted back to
    // androidx.appcompat.widget.AppCompatButton.
    while (m.find()) {
      String ref = m.group();
      boolean dotted = m.group(1).equals(".");
      String slashed = dotted ? ref.replace('.', '/') : ref;
      // Only the part before the first $ is looked up, so a nested class such as
      // ResultReceiver$Stub is left as written when an AAR defines its outer class.
      String outer = slashed.contains("$") ? slashed.substring(0, slashed.indexOf('$')) : slashed;
      String repl = ref;
      // A dotted match may be a package name rather than a class. It is also kept when any defined
      // class starts with it, e.g. android.support.v4.os when android/support/v4/os/ResultReceiver
      // is defined.
      if (!DEFINED_SUPPORT.contains(outer) && !(dotted && DEFINED_SUPPORT.stream().anyMatch(d -> d.startsWith(slashed)))) {
        String best = null;
        for (String[] e : JETIFY) if (slashed.startsWith(e[0]) && (best == null || e[0].length() > best.length())) best = e[0];
        // With no JETIFY prefix, the reference is kept as written and recorded, and the callers
        // throw once the set is non-empty.
        if (best == null) unmapped.add(ref);
        else {
          String mapped = null;
          // JETIFY prefixes are distinct, so this finds the row chosen above and appends the rest
          // of the name after the prefix.
          for (String[] e : JETIFY) if (e[0].equals(best)) mapped = e[1] + slashed.substring(best.length());
          repl = dotted ? mapped.replace('/', '.') : mapped;
        }
      }
      // quoteReplacement is needed because inner class names hold $, which appendReplacement would
      // read as a group reference.
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(repl));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static boolean rewriteJar(Path jar, Set<String> unmapped) throws IOException {
    // The new jar is built in memory and written over the old file only when some class changed.
    // Other entries keep their bytes, but each gets a fresh ZipEntry with only its name, so it is
    // recompressed with ZipOutputStream's defaults.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    boolean changed = false;
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
         ZipOutputStream out = new ZipOutputStream(bos)) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] data = in.readAllBytes();
        if (e.getName().endsWith(".class")) {
          byte[] n = rewriteClass(data, unmapped);
          // rewriteClass returns the very same array when nothing changed, so this identity test
          // detects a change.
          if (n != data) { changed = true; data = n; }
        }
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(data);
        out.closeEntry();
      }
    }
    if (changed) Files.write(jar, bos.toByteArray());
    return changed;
  }

  /** Rewrites CONSTANT_Utf8 entries of a class file's constant pool. Everything after the pool refers to
   *  the pool by index only, so entries may change length. Returns the same array if nothing changed. */
  static byte[] rewriteClass(byte[] b, Set<String> unmapped) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bos);
    // magic, minor_version and major_version are copied unchanged.
    out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
    // constant_pool_count is one more than the number of slots used, and entries are numbered from
    // 1.
    int count = in.readUnsignedShort();
    out.writeShort(count);
    boolean changed = false;
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: {
          // readUTF and writeUTF use the same u2-length modified UTF-8 as class files, so a
          // rewritten entry changes only its own length prefix and bytes.
          String s = in.readUTF(), o = s;
          if (s.contains("android/support/")) s = jetifyString(s, unmapped);
          changed |= !s.equals(o);
          out.writeUTF(s);
          break;
        }
        case 3: case 4: out.writeInt(in.readInt()); break;
        // long and double constants take two pool slots, hence the extra i++.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        // The remaining tags are copied by size. 7, 8, 16, 19 and 20 hold one u2 index; 9 to 12,
        // 17 and 18 hold two u2 indexes, read as one int; 15 holds a u1 kind plus a u2 index.
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        // An unknown tag has an unknown size, so the rest of the pool cannot be walked.
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    if (!changed) return b;
    // Everything after the pool refers to it only by index, so the remainder is copied unchanged.
    in.transferTo(out);
    out.flush();
    return bos.toByteArray();
  }

  // ---------------------------------------------------------------- manifest merge (minimal)
  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
    // Namespace awareness is what lets getAttributeNS(ANDROID_NS, ...) find android: attributes.
    f2.setNamespaceAware(true);
    return f2.newDocumentBuilder().parse(f.toFile());
  }

  static void mergeManifests(Path appManifest, List<Path> libs, String appPackage, Path out) throws Exception {
    Document app = parse(appManifest);
    Element root = app.getDocumentElement();
    // The app manifest must have an <application>, because new permissions are inserted before it
    // and library components are appended to it.
    Element appApp = firstChild(root, "application");
    Set<String> perms = new HashSet<>();
    for (Element e : children(root, "uses-permission")) perms.add(e.getAttributeNS(ANDROID_NS, "name"));
    for (Path lib : libs) {
      Document d = parse(lib);
      Element lroot = d.getDocumentElement();
      String lpkg = lroot.getAttribute("package");
      for (Element e : children(lroot, "uses-permission")) {
        String n = e.getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", appPackage);
        // perms starts with the app's permission names, so a library permission already present
        // after ${applicationId} substitution is not added twice.
        if (perms.add(n)) {
          Element c = (Element) app.importNode(e, true);
          c.setAttributeNS(ANDROID_NS, "android:name", n);
          root.insertBefore(c, appApp);
        }
      }
      Element lapp = firstChild(lroot, "application");
      if (lapp == null) continue;
      // Each element child of a library's <application> is matched to an app child with the same
      // tag and fully qualified android:name. For example, .MyService in library com.lib matches
      // com.lib.MyService in the app. A new element is copied in with its qualified name so it
      // does not resolve against the app package. A match only gains meta-data names it lacks,
      // which is how one service collects several libraries' registrars.
      for (Element comp : children(lapp, null)) {
        String tag = comp.getTagName();
        String name = qualify(comp.getAttributeNS(ANDROID_NS, "name"), lpkg);
        Element existing = null;
        // There is no break, so if several app children match, the last one gets the meta-data.
        for (Element a : children(appApp, tag))
          if (qualify(a.getAttributeNS(ANDROID_NS, "name"), appPackage).equals(name)) existing = a;
        if (existing == null) {
          Element c = (Element) app.importNode(comp, true);
          if (!name.isEmpty()) c.setAttributeNS(ANDROID_NS, "android:name", name);
          appApp.appendChild(c);
        } else {
          for (Element md : children(comp, "meta-data")) {
            String mn = md.getAttributeNS(ANDROID_NS, "name");
            boolean have = false;
            for (Element x : children(existing, "meta-data")) have |= x.getAttributeNS(ANDROID_NS, "name").equals(mn);
            if (!have) existing.appendChild(app.importNode(md, true));
          }
        }
      }
    }
    Transformer t = TransformerFactory.newInstance().newTransformer();
    StringWriter sw = new StringWriter();
    t.transform(new DOMSource(app), new StreamResult(sw));
    // Substitution runs over the whole serialized text, so ${applicationId} in any attribute, such
    // as a provider authority, becomes the app package.
    Files.writeString(out, sw.toString().replace("${applicationId}", appPackage));
  }

  /**
   * Only names starting with a dot are relative: .Foo in com.lib gives com.lib.Foo, while Foo and
   * com.x.Foo stay as written.
   */
  static String qualify(String n, String pkg) { return n.startsWith(".") ? pkg + n : n; }

  static Element firstChild(Element e, String tag) {
    List<Element> l = children(e, tag);
    return l.isEmpty() ? null : l.get(0);
  }

  /**
   * Only direct element children are returned, compared by tag name as written; a null tag takes
   * every element child.
   */
  static List<Element> children(Element e, String tag) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
    return l;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order lists a folder's contents before the folder itself, so every directory is
      // empty by the time it is deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
