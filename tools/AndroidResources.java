/*
 * Prepares Android libraries for a JDK-only build. In the main mode each AAR under
 * target/aars/main is unzipped once into target/aar, with its resources patched, and its classes
 * are copied into target/classes. The app manifest and the library manifests are then merged and
 * given, with every resource folder, to one aapt run. readSymbols and writeR turn aapt's R.txt
 * into an R class for the app package and for each library package, all taking their ids from the
 * app's symbol table. The test mode only copies classes of AARs that are not also in aars/main.
 */
import java.io.*;
import java.nio.channels.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Build step for the Android part (run by exec-maven-plugin, JDK only).
 * "main": unpacks each AAR of target/aars/main (classes into target/classes, res patched for aapt v1),
 * merges the library manifests into the app's, runs Debian's aapt once, and writes the R classes.
 * "test": unpacks the classes of the test-only AARs into target/test-classes.
 */
public class AndroidResources {
	static final String APP_PACKAGE = "com.bralador.configapp";
	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	static final String TOOLS_NS = "http://schemas.android.com/tools";
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	/**
	 * The output folder from args[1]; every path this step writes is resolved against it.
	 */
	static Path target;
	/**
	 * Held for the rest of the process and never released explicitly.
	 */
	static FileLock lock;

	public static void main(String[] args) throws Exception {
		// args[0] is the mode ("test", or anything else for main) and args[1] the target folder.
		target = Paths.get(args[1]);
		// Builds that run at once in one tree take turns here (the lock goes with the process); what a
		// running app reads (classes, manifest, resources.ap_) is made aside and moved in whole.
		lock = FileChannel.open(Files.createDirectories(target).resolve("android.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		if (args[0].equals("test")) {
			// Test AARs are matched to main ones by file name only, and a match is skipped because
			// its classes already went into target/classes.
			Set<String> main = names(target.resolve("aars/main"));
			for (Path aar : list(target.resolve("aars/test"))) {
				if (!main.contains(aar.getFileName().toString())) {
					unpackClasses(aar, target.resolve("test-classes"));
				}
			}
			return;
		}
		Path unpacked = target.resolve("aar");
		List<Path> libs = new ArrayList<>();
		for (Path aar : list(target.resolve("aars/main"))) {
			// For example, "foo.aar" is unpacked into target/aar/foo.
			String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
			Path dir = unpacked.resolve(name);
			// The ".done" marker is created only after unzip and patchRes succeed, so an
			// interrupted unpack is redone on the next run, while a finished one is reused as it
			// is.
			if (!Files.exists(dir.resolve(".done"))) {
				unzip(aar, dir);
				patchRes(dir.resolve("res"));
				Files.createFile(dir.resolve(".done"));
			}
			// Classes are copied on every run, even when the unpacked folder is reused.
			unpackClasses(aar, target.resolve("classes"));
			libs.add(dir);
		}
		Path android = target.resolve("android");
		Files.createDirectories(android);
		// The manifest and resources.ap_ are built in a fresh temporary folder and moved in
		// afterwards, so readers never see a half-written one.
		Path next = Files.createTempDirectory(android, "next");
		Path manifest = next.resolve("AndroidManifest.xml");
		mergeManifests(Paths.get("src/main/AndroidManifest.xml"), libs, manifest);

		// R.txt goes straight into the android folder, not into next, which is why it is read from
		// there below.
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK,
				"-F", next.resolve("resources.ap_").toString(),
				"--output-text-symbols", android.toString()));
		// Each -S and -A folder is passed only when it exists. Libraries follow in the sorted
		// order that list returns.
		if (Files.isDirectory(Paths.get("src/main/res"))) {
			cmd.addAll(List.of("-S", "src/main/res"));
		}
		for (Path lib : libs) {
			if (Files.isDirectory(lib.resolve("res"))) {
				cmd.addAll(List.of("-S", lib.resolve("res").toString()));
			}
		}
		if (Files.isDirectory(Paths.get("src/main/assets"))) {
			cmd.addAll(List.of("-A", "src/main/assets"));
		}
		// aapt's Java output lands in this scratch folder; the R sources of this step are written
		// from R.txt by writeR instead.
		Path scratch = android.resolve("gen");
		Files.createDirectories(scratch);
		cmd.addAll(List.of("-J", scratch.toString()));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// A failing aapt stops the build with the whole command in the message, and the temporary
		// folder is left behind.
		if (p.waitFor() != 0) {
			throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
		}
		// ATOMIC_MOVE needs source and target on one file store, which holds because next was
		// created inside android.
		for (String made : List.of("AndroidManifest.xml", "resources.ap_")) {
			Files.move(next.resolve(made), android.resolve(made), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		Files.delete(next);

		// Keys are "type name" and values are the text after them, for example "string app_name" →
		// "0x7f0b0001".
		Map<String, String> values = new LinkedHashMap<>();
		List<String[]> symbols = readSymbols(android.resolve("R.txt"), values);
		Path out = target.resolve("generated-sources/r");
		writeR(out, APP_PACKAGE, symbols, values);
		for (Path lib : libs) {
			Path rtxt = lib.resolve("R.txt");
			String pkg = libraryPackage(lib.resolve("AndroidManifest.xml"));
			// A library is skipped when it has no manifest or an empty or absent R.txt, or when
			// the app's sources already hold an R.java in its package.
			if (pkg == null || !Files.exists(rtxt) || Files.size(rtxt) == 0
					|| Files.exists(Paths.get("src/main/java", pkg.replace('.', '/'), "R.java"))) {
				continue;
			}
			// The library's R.txt only lists its symbols. Their values come from the app's table,
			// so each library R carries the ids of this aapt run, and symbols missing there are
			// dropped.
			writeR(out, pkg, readSymbols(rtxt, new HashMap<>()), values);
		}
	}

	/**
	 * Returns the AAR files of a folder, sorted, or an empty list when the folder does not exist.
	 */
	static List<Path> list(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			return List.of();
		}
		try (var s = Files.list(dir)) {
			return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
		}
	}

	static Set<String> names(Path dir) throws IOException {
		Set<String> names = new HashSet<>();
		for (Path p : list(dir)) {
			names.add(p.getFileName().toString());
		}
		return names;
	}

	/**
	 * Directory entries are skipped, and so is any entry whose normalized path falls outside dir.
	 * Parent folders are made from the file paths.
	 */
	static void unzip(Path zip, Path dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				Path f = dir.resolve(e.getName()).normalize();
				if (!f.startsWith(dir) || e.isDirectory()) {
					continue;
				}
				Files.createDirectories(f.getParent());
				Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Puts classes.jar and libs/*.jar of an AAR into a classes folder. */
	static void unpackClasses(Path aar, Path classes) throws IOException {
		try (ZipFile zip = new ZipFile(aar.toFile())) {
			for (ZipEntry e : Collections.list(zip.entries())) {
				if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
					try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
						for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
							String n = c.getName();
							// Module descriptors and META-INF signature and manifest files are
							// left out. All jars go into one folder, where a later file replaces
							// an earlier one of the same path.
							if (c.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA|MF)")) {
								continue;
							}
							Path f = classes.resolve(n).normalize();
							Files.createDirectories(f.getParent());
							// Written beside the target and moved in atomically, so a reader never
							// loads a half-written class.
							Path part = Files.createTempFile(f.getParent(), ".part", null);
							Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
							Files.move(part, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
						}
					}
				}
			}
		}
	}

	/** What aapt v1 can't read in newer library resources. */
	static void patchRes(Path res) throws IOException {
		if (!Files.isDirectory(res)) {
			return;
		}
		List<Path> files;
		try (var s = Files.walk(res)) {
			files = s.filter(f -> f.toString().endsWith(".xml")).toList();
		}
		for (Path f : files) {
			String dir = f.getParent().getFileName().toString();
			String text = Files.readString(f);
			String patched = text;
			if (dir.startsWith("layout")) {
				// For example, "@id/title" becomes "@+id/title", which declares the id wherever it
				// is referenced.
				patched = patched.replace("\"@id/", "\"@+id/");
			}
			if (dir.startsWith("values")) {
				// For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
				patched = patched.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>");
				// Drops the format of attrs in the android: namespace, in either attribute order;
				// <attr name="android:text" format="string"/> becomes <attr name="android:text"/>.
				patched = patched.replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
						.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
			}
			// Only files that changed are rewritten.
			if (!patched.equals(text)) {
				Files.writeString(f, patched);
			}
		}
	}

	static String libraryPackage(Path manifest) throws Exception {
		if (!Files.exists(manifest)) {
			return null;
		}
		// A manifest without a package attribute gives "" here, not null.
		return parse(manifest).getDocumentElement().getAttribute("package");
	}

	static Document parse(Path f) throws Exception {
		DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
		f2.setNamespaceAware(true);
		return f2.newDocumentBuilder().parse(f.toFile());
	}

	/** The app's manifest with each library's permissions and components added, as Gradle's merger would. */
	static void mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
		Document app;
		if (Files.exists(appManifest)) {
			app = parse(appManifest);
		} else {
			app = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element m = app.createElement("manifest");
			m.setAttribute("xmlns:android", ANDROID_NS);
			m.setAttribute("package", APP_PACKAGE);
			app.appendChild(m);
		}
		Element root = app.getDocumentElement();
		Element application = first(root, "application");
		if (application == null) {
			application = app.createElement("application");
			root.appendChild(application);
		}
		// Keys look like "activity:com.example.Main". The app's own entries are recorded first, so
		// a library never adds one the app already declares.
		Set<String> seen = new HashSet<>();
		for (Element e : children(root)) {
			seen.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"));
		}
		for (Element e : children(application)) {
			seen.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"));
		}
		for (Path lib : libs) {
			Path m = lib.resolve("AndroidManifest.xml");
			if (!Files.exists(m)) {
				continue;
			}
			Element libRoot = parse(m).getDocumentElement();
			String pkg = libRoot.getAttribute("package");
			for (Element e : children(libRoot)) {
				// startsWith also takes in uses-permission-sdk-23. Permissions are inserted before
				// application, so they stay ahead of it.
				if (e.getTagName().startsWith("uses-permission") && seen.add(e.getTagName() + ":" + e.getAttributeNS(ANDROID_NS, "name"))) {
					root.insertBefore(adopt(app, e, pkg), application);
				}
			}
			Element libApp = first(libRoot, "application");
			if (libApp != null) {
				for (Element e : children(libApp)) {
					// Qualified before the duplicate check, so ".Receiver" in package a.b is
					// matched as a.b.Receiver.
					String name = qualify(e.getAttributeNS(ANDROID_NS, "name"), pkg);
					if (seen.add(e.getTagName() + ":" + name)) {
						application.appendChild(adopt(app, e, pkg));
					} else {
						// The same component in several libraries: its children (such as the meta-data
						// that lists Firebase's registrars) are merged, as Gradle's merger does.
						mergeChildren(app, named(application, e.getTagName(), name), e, pkg);
					}
				}
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.transform(new DOMSource(app), new StreamResult(out.toFile()));
	}

	static Element named(Element parent, String tag, String name) {
		for (Element e : children(parent)) {
			if (e.getTagName().equals(tag) && e.getAttributeNS(ANDROID_NS, "name").equals(name)) {
				return e;
			}
		}
		return null;
	}

	static void mergeChildren(Document app, Element into, Element from, String pkg) {
		if (into == null) {
			return;
		}
		for (Element c : children(from)) {
			String name = c.getAttributeNS(ANDROID_NS, "name");
			// Children without android:name, such as intent-filter, are always appended; named
			// ones only when into has none with the same tag and name.
			if (name.isEmpty() || named(into, c.getTagName(), name) == null) {
				into.appendChild(adopt(app, c, pkg));
			}
		}
	}

	static Node adopt(Document app, Element e, String pkg) {
		Element copy = (Element) app.importNode(e, true);
		fix(copy, pkg);
		return copy;
	}

	static void fix(Element e, String pkg) {
		NamedNodeMap attrs = e.getAttributes();
		// Walks backwards because removing a tools: attribute shifts the indexes of the live
		// attribute map. android:name is qualified on every tag except meta-data, and
		// ${applicationId} becomes the app package everywhere.
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			Attr a = (Attr) attrs.item(i);
			if (TOOLS_NS.equals(a.getNamespaceURI())) {
				e.removeAttributeNode(a);
				continue;
			}
			String v = a.getValue().replace("${applicationId}", APP_PACKAGE);
			if (ANDROID_NS.equals(a.getNamespaceURI()) && a.getLocalName().equals("name") && !e.getTagName().equals("meta-data")) {
				v = qualify(v, pkg);
			}
			a.setValue(v);
		}
		for (Element c : children(e)) {
			fix(c, pkg);
		}
	}

	static String qualify(String name, String pkg) {
		return name.startsWith(".") ? pkg + name : name;
	}

	static Element first(Element parent, String tag) {
		for (Element e : children(parent)) {
			if (e.getTagName().equals(tag)) {
				return e;
			}
		}
		return null;
	}

	static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/**
	 * Matches, for example, "int[] styleable Foo { 0x7f010001, 0x7f010002 }" as kind, type, name
	 * and value.
	 */
	static final Pattern SYMBOL = Pattern.compile("(int\\[\\]|int) (\\w+) (\\w+) (.*)");

	/** Reads R.txt lines "int type name value" into [type, name, kind] and their values into the map. */
	static List<String[]> readSymbols(Path rtxt, Map<String, String> values) throws IOException {
		List<String[]> symbols = new ArrayList<>();
		for (String line : Files.readAllLines(rtxt)) {
			Matcher m = SYMBOL.matcher(line.trim());
			if (m.matches()) {
				symbols.add(new String[] {m.group(2), m.group(3), m.group(1)});
				values.put(m.group(2) + " " + m.group(3), m.group(4).trim());
			}
		}
		return symbols;
	}

	static void writeR(Path out, String pkg, List<String[]> symbols, Map<String, String> values) throws IOException {
		// A TreeMap, so the nested classes come out sorted by type name.
		Map<String, StringBuilder> types = new TreeMap<>();
		for (String[] s : symbols) {
			String value = values.get(s[0] + " " + s[1]);
			if (value == null) {
				continue;
			}
			StringBuilder b = types.computeIfAbsent(s[0], k -> new StringBuilder());
			if (s[2].equals("int[]")) {
				// Arrays are read from a string, so that the class initializer stays small.
				String items = value.replaceAll("[{}\\s]", "");
				b.append("\t\tpublic static final int[] ").append(s[1]).append(" = R.decode(\"").append(items).append("\");\n");
			} else {
				b.append("\t\tpublic static final int ").append(s[1]).append(" = ").append(value).append(";\n");
			}
		}
		StringBuilder src = new StringBuilder("// Generated by tools/AndroidResources.java from aapt's R.txt.\npackage ")
				.append(pkg).append(";\n\npublic final class R {\n");
		src.append("\tstatic int[] decode(String items) {\n\t\tif (items.isEmpty()) return new int[0];\n")
				.append("\t\tString[] s = items.split(\",\");\n\t\tint[] a = new int[s.length];\n")
				.append("\t\tfor (int i = 0; i < s.length; i++) a[i] = Integer.decode(s[i]);\n\t\treturn a;\n\t}\n");
		for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
			src.append("\tpublic static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("\t}\n");
		}
		src.append("}\n");
		Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
		Files.createDirectories(f.getParent());
		// Written only when the content differs, so an unchanged R.java keeps its modification
		// time.
		if (!Files.exists(f) || !Files.readString(f).contentEquals(src)) {
			Files.writeString(f, src);
		}
	}
}
