#!/usr/bin/env python3
"""Generate-sources step of each app module: `android_build.py <module dir> <app package> <source part>`.

1. Stages the sources of that module from src/main/java into target/staged (the Kotlin plugin can't leave
   single files out): `all-but-tv` for the shared code and the phone app, `tv` for the TV app; the files
   listed in tools/not-built.txt stay out.
2. Merges the module's AndroidManifest.xml with the libraries' manifests, and runs Debian's aapt over the
   module's res/ and the libraries' res/ (unpacked by tools/android_setup.py) -> R.java of the app (and the
   extra packages named in the manifest's powtv:extraPackages, non-final so that another app can bring its
   own ids), one non-final R per library package, target/app.ap_, and Robolectric's test_config.properties.
"""
import fnmatch
import glob
import json
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = os.path.join(ROOT, "src", "main", "java")
AARS = os.path.join(ROOT, ".android", "aars")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
TV_DIR = "com/jalranor/powtv_mobile/tv/"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def not_built():
    out = []
    for line in open(os.path.join(ROOT, "tools", "not-built.txt"), encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            out.append(line)
    return out


def left_out_of_build(rel, rules):
    """A path ending in / is a folder, one with * a glob; a rule starting with ! takes files back in."""
    out = False
    for rule in rules:
        back = rule.startswith("!")
        pattern = rule[1:] if back else rule
        if rel == pattern or (pattern.endswith("/") and rel.startswith(pattern)) or \
                ("*" in pattern and fnmatch.fnmatch(rel, pattern)):
            out = not back
    return out


def stage(module, part):
    target = os.path.join(module, "target", "staged")
    shutil.rmtree(target, ignore_errors=True)
    rules = not_built()
    for path in glob.glob(os.path.join(SOURCES, "**", "*.*"), recursive=True):
        rel = os.path.relpath(path, SOURCES).replace(os.sep, "/")
        if (part == "tv") != rel.startswith(TV_DIR):
            continue
        if left_out_of_build(rel, rules):
            continue
        dest = os.path.join(target, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.link(path, dest)


def attr(el, name, ns=ANDROID):
    return el.get(f"{{{ns}}}{name}")


def merge_manifest(module, package, libraries):
    tree = ET.parse(os.path.join(module, "src", "main", "AndroidManifest.xml"))
    app_root = tree.getroot()
    application = app_root.find("application")
    removed = {attr(el, "name") for el in app_root.iter() if el.get(f"{{{TOOLS}}}node") == "remove"}
    present = {(el.tag, attr(el, "name")) for el in app_root.iter()}
    for lib in libraries:
        path = os.path.join(AARS, lib, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        lib_root = ET.parse(path).getroot()
        lib_package = lib_root.get("package")
        for el in list(lib_root):
            children = list(el) if el.tag == "application" else [el]
            parent = application if el.tag == "application" else app_root
            for child in children:
                if child.tag not in ("uses-permission", "permission", "provider", "activity", "service",
                                     "receiver", "meta-data", "uses-library"):
                    continue
                name = attr(child, "name") or ""
                if name.startswith("."):
                    child.set(f"{{{ANDROID}}}name", lib_package + name)
                    name = lib_package + name
                if name in removed:
                    continue
                if (child.tag, name) in present:
                    # One provider shared by several libraries (androidx.startup's InitializationProvider):
                    # each library adds its own meta-data (its initializers) to it, as Android's merger does.
                    merge_meta_data(application, child, removed)
                    continue
                present.add((child.tag, name))
                parent.insert(0, child) if parent is app_root else parent.append(child)
    text = ET.tostring(app_root, encoding="unicode").replace("${applicationId}", package)
    text = re.sub(r'\s(tools:\w+|xmlns:powtv|powtv:\w+)="[^"]*"', "", text)
    out = os.path.join(module, "target", "android", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n' + text)
    return out


def merge_meta_data(application, child, removed):
    own = next((el for el in application if el.tag == child.tag and attr(el, "name") == attr(child, "name")), None)
    if own is None:
        return
    names = {attr(el, "name") for el in own if el.tag == "meta-data"}
    for meta in child:
        if meta.tag == "meta-data" and attr(meta, "name") not in names and attr(meta, "name") not in removed:
            names.add(attr(meta, "name"))
            own.append(meta)


def library_package(lib):
    path = os.path.join(AARS, lib, "AndroidManifest.xml")
    return ET.parse(path).getroot().get("package") if os.path.exists(path) else None


def read_symbols(path):
    """R.txt -> {(type, name): (java type, value)}"""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_r(gen, package, symbols, final):
    by_type = {}
    for (kind, name), value in sorted(symbols.items()):
        by_type.setdefault(kind, []).append((name, value))
    modifier = "public static final" if final else "public static"
    lines = [f"package {package};", "", "public final class R {"]
    for kind, entries in sorted(by_type.items()):
        lines.append(f"    public static final class {kind} {{")
        for name, (java_type, value) in entries:
            lines.append(f"        {modifier} {java_type} {name} = {value};")
        lines.append("    }")
    lines.append("}")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def resources(module, package):
    libraries = json.load(open(os.path.join(ROOT, ".android", "aars.json")))
    libraries = [lib for lib in dict.fromkeys(libraries) if os.path.isdir(os.path.join(AARS, lib))]
    manifest = merge_manifest(module, package, libraries)
    out = os.path.join(module, "target", "android")
    aapt_gen = os.path.join(out, "aapt-gen")
    shutil.rmtree(aapt_gen, ignore_errors=True)
    os.makedirs(aapt_gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", FRAMEWORK, "-J", aapt_gen, "-F", os.path.join(out, "app.ap_"), "--output-text-symbols", out]
    res_dirs = [os.path.join(module, "src", "main", "res"), os.path.join(ROOT, "src", "main", "res")]
    res_dirs += [os.path.join(AARS, lib, "res") for lib in libraries if os.path.isdir(os.path.join(AARS, lib, "res"))]
    for res in res_dirs:
        cmd += ["-S", res]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("aapt failed:\n" + result.stderr)
    merged = read_symbols(os.path.join(out, "R.txt"))
    gen = os.path.join(module, "target", "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    shutil.copytree(aapt_gen, gen)
    manifest_root = ET.parse(os.path.join(module, "src", "main", "AndroidManifest.xml")).getroot()
    extra = [p for p in (manifest_root.get("{urn:powtv}extraPackages") or "").split(",") if p]
    for extra_package in extra:
        write_r(gen, extra_package, merged, final=False)
    done = {package, *extra}
    for lib in libraries:
        lib_package, r_txt = library_package(lib), os.path.join(AARS, lib, "R.txt")
        if not lib_package or lib_package in done or not os.path.exists(r_txt):
            continue
        own = read_symbols(r_txt)
        if not own:
            continue
        done.add(lib_package)
        write_r(gen, lib_package, {k: library_value(k, v, merged) for k, v in own.items()}, final=False)
    config = os.path.join(module, "target", "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath(manifest)}\n"
                f"android_resource_apk={os.path.abspath(os.path.join(out, 'app.ap_'))}\n"
                f"android_custom_package={package}\n")


def library_value(key, own, merged):
    """A library's R keeps its own styleable indexes; arrays and ids come from the merged R.txt."""
    if key[0] == "styleable" and own[0] == "int":
        return own
    value = merged.get(key, (own[0], "0" if own[0] == "int" else "{ }"))
    if key == ("styleable", "ColorStateListItem"):
        # android:lStar was dropped from the styleable for aapt; its framework id comes back here
        ids = sorted([int(x, 16) for x in re.findall(r"0x[0-9a-f]+", value[1])] + [0x01010647])
        value = (value[0], "{ " + ", ".join(f"0x{x:08x}" for x in ids) + " }")
    return value


def main():
    module, package, part = sys.argv[1:4]
    stage(module, part)
    resources(module, package)


if __name__ == "__main__":
    main()
