#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for on these machines (run by exec-maven-plugin).

Unpacks the classes of the aars that maven-dependency-plugin copied to target/aar (target/aar-test
for the tests' classpath), rewrites ratingdialog's old support-library references to androidx
(what Gradle's jetifier does), makes R and the resource apk with Debian's aapt, gives each
library package an R that reads the app's ids, and writes the file through which Robolectric finds
the app. Usage: android_build.py FRAMEWORK_RES_APK
"""
import os
import re
import struct
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.zenbelio.nonsensewords"
TARGET = "target"
GEN = os.path.join(TARGET, "generated-sources", "r")
JETIFIED = ("ratingdialog",)
SUPPORT_TO_ANDROIDX = [
    (b"android/support/v7/app/", b"androidx/appcompat/app/"),
    (b"android/support/v7/widget/", b"androidx/appcompat/widget/"),
    (b"android/support/v4/content/", b"androidx/core/content/"),
    (b"android/support/v4/graphics/drawable/", b"androidx/core/graphics/drawable/"),
    (b"android/support/v4/view/", b"androidx/core/view/"),
    (b"android/support/annotation/", b"androidx/annotation/"),
]
# constant pool tag -> size of its entry after the tag (Utf8, tag 1, is read apart)
CONSTANT_SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4,
                  18: 4, 19: 2, 20: 2}


def jetify(data):
    """Rewrites the class names in a class file's constant pool; nothing else refers to offsets."""
    count = struct.unpack(">H", data[8:10])[0]
    out = [data[:10]]
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_TO_ANDROIDX:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = 1 + CONSTANT_SIZES[tag]
            out.append(data[pos:pos + size])
            pos += size
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b"".join(out)


def unpack(aar, classes_dir):
    """Unzips an aar's jars into classes_dir; returns (its res folder or None, its package)."""
    name = os.path.basename(aar)[:-len(".aar")]
    with zipfile.ZipFile(aar) as archive:
        package = re.search(r'package="([^"]+)"', archive.read("AndroidManifest.xml").decode()).group(1)
        jars = [n for n in archive.namelist() if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]
        for jar in jars:
            with zipfile.ZipFile(archive.open(jar)) as classes:
                for entry in classes.infolist():
                    if entry.is_dir() or entry.filename == "META-INF/MANIFEST.MF":
                        continue
                    data = classes.read(entry)
                    if name.startswith(JETIFIED) and entry.filename.endswith(".class"):
                        data = jetify(data)
                    path = os.path.join(classes_dir, entry.filename)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(data)
        res = [n for n in archive.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return None, package
        res_dir = os.path.join(TARGET, "aar-res", name)
        archive.extractall(res_dir, res)
        return os.path.join(res_dir, "res"), package


def library_r(package, types):
    lines = ["package %s;" % package, "", "/** Reads the app's R, where aapt put every library's ids. */",
             "public final class R {"]
    lines += ["    public static class %s extends %s.R.%s {}" % (t, APP_PACKAGE, t) for t in types]
    return "\n".join(lines + ["}", ""])


def main(framework_res):
    res_dirs, packages = [], []
    for folder, classes_dir in (("aar", "classes"), ("aar-test", "test-classes")):
        folder = os.path.join(TARGET, folder)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            res, package = unpack(os.path.join(folder, aar), os.path.join(TARGET, classes_dir))
            if classes_dir == "classes":
                res_dirs += [res] if res else []
                packages.append(package)
    os.makedirs(GEN, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", framework_res, "-S", "src/main/res"]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command + ["-J", GEN, "-F", os.path.join(TARGET, "app.ap_")], check=True)

    r_path = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    with open(r_path) as f:
        r_text = f.read().replace("public static final class", "public static class")
    with open(r_path, "w") as f:
        f.write(r_text)
    types = re.findall(r"public static class (\w+)", r_text)
    for package in sorted(set(packages) - {APP_PACKAGE}):
        path = os.path.join(GEN, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            f.write(library_r(package, types))

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(TARGET, "app.ap_")))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main(sys.argv[1])
