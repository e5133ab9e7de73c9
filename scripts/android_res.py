#!/usr/bin/env python3
"""The build's Android resource step (run by the pom in generate-sources).
Args: basedir builddir classesdir testclassesdir. Puts the AARs' classes on the class path,
rewrites their res/ for Debian's aapt v1, makes R.java for the app and every AAR package and
writes Robolectric's com/android/tools/test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

base, build, classes, test_classes = map(os.path.abspath, sys.argv[1:5])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
gen = os.path.join(build, "generated-sources/r")
work = os.path.join(build, "aar/res")
apk = os.path.join(build, "resources.ap_")


def unpack_classes(aar, z, dest):
    os.makedirs(dest, exist_ok=True)
    for name in z.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(z.open(name)) as jar:
                jar.extractall(dest)


main = {os.path.basename(p) for p in glob.glob(os.path.join(build, "aar/main/*.aar"))}
libs = []  # (R.txt length, package, rewritten res dir)
shutil.rmtree(work, ignore_errors=True)
for aar in sorted(glob.glob(os.path.join(build, "aar/test/*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        unpack_classes(aar, z, classes if name + ".aar" in main else test_classes)
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        rtxt = len(z.read("R.txt")) if "R.txt" in z.namelist() else 0
        out = os.path.join(work, name)
        for n in res:
            folder = n.split("/")[1]
            v = re.search(r"-v(\d+)(-|$)", folder)
            if v and int(v.group(1)) > 29:
                continue
            target = os.path.join(out, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(z.read(n))
    libs.append((rtxt, package, os.path.join(out, "res")))

# Rewrite the copied res/ for aapt v1.
xmls = [p for _, _, r in libs for p in glob.glob(os.path.join(r, "*/*.xml"))]
texts = {p: open(p, encoding="utf-8").read() for p in xmls}
macros = {}
MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
for p, t in texts.items():
    for m in MACRO.finditer(t):
        macros[m.group(1)] = m.group(2).strip()
for k in macros:
    for _ in range(5):
        macros[k] = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], macros[k])


def dedupe_styleable(m):
    seen, lines = set(), []
    for line in m.group(0).split("\n"):
        a = re.match(r'\s*<attr name="([^"]+)"\s*/>', line)
        if a:
            if a.group(1) in seen:
                continue
            seen.add(a.group(1))
        lines.append(line)
    return "\n".join(lines)


for p, t in texts.items():
    values = os.path.basename(os.path.dirname(p)).startswith("values")
    t = MACRO.sub("", t)
    t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    if not values:
        t = t.replace('"@id/', '"@+id/')
    t = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe_styleable, t, flags=re.S)
    t = re.sub(r'<attr ([^>]*)name="android:', lambda m: "<attr " + re.sub(r'format="[^"]*"\s*', "", m.group(1)) + 'name="android:', t)
    t = re.sub(r'<attr name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", t)
    with open(p, "w", encoding="utf-8") as f:
        f.write(t)

# One aapt call: the app's res first, then the libraries, those with a longer R.txt first.
libs.sort(key=lambda l: -l[0])
packages = list(dict.fromkeys(l[1] for l in libs if l[0]))  # an empty R.txt: the code uses no R
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
       "-J", gen, "-F", apk, "--extra-packages", ":".join(packages), "-S", os.path.join(base, "src/main/res")]
for _, _, r in libs:
    if os.path.isdir(r):
        cmd += ["-S", r]
subprocess.run(cmd, check=True)

# androidx.core reads ColorStateListItem_android_lStar (dropped above: API 31).
for r in glob.glob(os.path.join(gen, "**/R.java"), recursive=True):
    t = open(r, encoding="utf-8").read()
    m = re.search(r"(\s*public static (final )?int ColorStateListItem_)lStar(\s*=\s*\d+;)", t)
    if m and "ColorStateListItem_android_lStar" not in t:
        t = t[:m.start()] + m.group(1) + "android_lStar" + m.group(3) + t[m.start():]
        open(r, "w", encoding="utf-8").write(t)

config = os.path.join(test_classes, "com/android/tools/test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
            "android_custom_package=de.lorsatec.vargamesh\n")
