#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aars, and makes R and the resource table with one aapt call.

- classes.jar and libs/*.jar of each AAR go into target/classes (this module's jar);
- res/ of each AAR is copied with the three rewrites Debian's aapt (v1) needs;
- aapt builds the R classes of the app, of the library (com.quadetra.artemis) and of each AAR package into
  target/generated-sources/r, and the resource table target/resources.ap_;
- com/android/tools/test_config.properties tells Robolectric where the resource table and the manifest are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LIBRARY_PACKAGE = "com.quadetra.artemis"
APP_PACKAGE = "phosphorus.appusage"

module = os.path.dirname(os.path.abspath(__file__))
root = os.path.dirname(module)
target = os.path.join(module, "target")
classes = os.path.join(target, "classes")
generated = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(root, "src", "main", "res")
app_assets = os.path.join(root, "src", "main", "assets")
table = os.path.join(target, "resources.ap_")


def unpack_classes(aar, into):
    for name in aar.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(aar.open(name)) as jar:
                for entry in jar.namelist():
                    if (entry.endswith(".class") and not entry.endswith("module-info.class")) or entry.endswith(".kotlin_module"):
                        jar.extract(entry, into)


def rewrite(text, in_values, in_layout):
    if in_values:
        text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", text)
        text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    if in_layout:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


def copy_res(aar, name, into):
    dest = os.path.join(into, name, "res")
    for entry in aar.namelist():
        if not entry.startswith("res/") or entry.endswith("/"):
            continue
        path = os.path.join(dest, entry[4:])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        data = aar.read(entry)
        folder = entry.split("/")[1]
        if entry.endswith(".xml"):
            text = data.decode("utf-8")
            data = rewrite(text, folder.startswith("values"), folder.startswith("layout")).encode("utf-8")
        with open(path, "wb") as out:
            out.write(data)
    return dest if os.path.isdir(dest) else None


def main():
    aars_dir = os.path.join(target, "aars")
    res_root = os.path.join(target, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(generated, exist_ok=True)
    res_dirs, packages = [], [LIBRARY_PACKAGE]
    for file in sorted(os.listdir(aars_dir)):
        if not file.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aars_dir, file)) as aar:
            unpack_classes(aar, classes)
            res = copy_res(aar, file[:-4], res_root)
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode("utf-8")).group(1)
            if res:
                res_dirs.append(res)
                packages.append(package)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", app_res]
    for res in res_dirs:
        command += ["-S", res]
    if os.path.isdir(app_assets):
        command += ["-A", app_assets]
    command += ["-I", FRAMEWORK, "-J", generated, "-F", table, "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    config = os.path.join(classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write(f"android_resource_apk={table}\nandroid_merged_manifest={manifest}\n"
                  f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    sys.exit(main())
