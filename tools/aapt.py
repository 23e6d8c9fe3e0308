#!/usr/bin/env python3
"""Unpacks the AARs and compiles the app's resources and theirs with Debian's aapt (aapt 1).

Usage: aapt.py <project dir> <target dir>. Unpacks the AARs that Maven copied into <target>/aars,
puts their classes into <target>/classes (Maven puts no AAR on a class path), rewrites what aapt 1 can't read in their res/ folders (they are written for aapt2), and writes
R.java for app.sample and every library package into <target>/aapt/gen and the resource apk
<target>/aapt/resources.ap_, which Robolectric loads.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
project, target = sys.argv[1], sys.argv[2]
out = os.path.join(target, "aapt")
libres = os.path.join(out, "libres")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(os.path.join(out, "gen"))

MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
ID = re.compile(r'<id name="([^"]+)"\s*/>')
PERCENT_DIMEN = re.compile(r'<dimen name="([^"]+)">([^<]*%)</dimen>')
ANDROID_ATTR_FORMAT = re.compile(r'(<attr) format="[^"]*" (name="android:[^"]+")')
NEW_API = re.compile(r"-v(\d+)")

libs, packages, macros = [], [], {}
aar_root = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
for file in sorted(os.listdir(os.path.join(target, "aars"))):
    name = file[:-len(".aar")]
    aar = os.path.join(aar_root, name)
    if not os.path.isdir(aar):
        zipfile.ZipFile(os.path.join(target, "aars", file)).extractall(aar)
    for folder, _, jars in os.walk(aar):
        for jar in jars:
            if jar.endswith(".jar"):  # classes.jar and libs/*.jar
                zipfile.ZipFile(os.path.join(folder, jar)).extractall(classes)
    manifest = os.path.join(aar, "AndroidManifest.xml")
    if not os.path.isfile(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    if package not in packages:
        packages.append(package)
    res = os.path.join(aar, "res")
    if not os.path.isdir(res):
        continue
    dest = os.path.join(libres, name)
    for folder in os.listdir(res):
        api = NEW_API.search(folder)
        if api and int(api.group(1)) >= 30:
            continue  # API 31 names that Debian's framework (API 29) lacks
        shutil.copytree(os.path.join(res, folder), os.path.join(dest, folder))
    if os.path.isdir(dest):
        libs.append(dest)

# First pass: collect and drop the macros; then rewrite the rest.
files = [os.path.join(d, f) for lib in libs for d, _, fs in os.walk(lib) for f in fs if f.endswith(".xml")]
for path in files:
    text = open(path, encoding="utf-8").read()
    for m in MACRO.finditer(text):
        macros[m.group(1)] = m.group(2)
for path in files:
    text = original = open(path, encoding="utf-8").read()
    folder = os.path.basename(os.path.dirname(path))
    text = MACRO.sub("", text)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    if folder.startswith("values"):
        text = ID.sub(r'<item type="id" name="\1"/>', text)
        text = PERCENT_DIMEN.sub(r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
        text = ANDROID_ATTR_FORMAT.sub(r"\1 \2", text)
        # androidx.core reads R.styleable.ColorStateListItem_android_lStar, an API 31 attribute.
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    elif folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    if text != original:
        open(path, "w", encoding="utf-8").write(text)

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-J", os.path.join(out, "gen"), "-M", os.path.join(project, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(project, "src/main/res")]
for lib in libs:
    command += ["-S", lib]
assets = os.path.join(project, "src/main/assets")
if os.path.isdir(assets):
    command += ["-A", assets]
command += ["-I", FRAMEWORK, "--extra-packages", ":".join(p for p in packages if p != "app.sample"),
            "-F", os.path.join(out, "resources.ap_")]
sys.exit(subprocess.call(command))
