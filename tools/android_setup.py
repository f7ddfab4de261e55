#!/usr/bin/env python3
"""Setup step run before Maven (README's build command, .ci/run).

Maven can't use Android libraries as they are served: their POMs name AAR dependencies without a type, use
hard version ranges and conflict with each other. This script
1. installs Debian's aapt and android-framework-res when missing;
2. resolves the closure of tools/deps.txt with maven-dependency-plugin 3.8.1 (POMs only), pinning every
   group:artifact to the highest version seen (X, X-android, X-jvm and the androidx groups below together)
   until the graph is stable;
3. downloads the closure, puts each AAR's classes.jar (with its libs/*.jar) into the local repository as the
   plain jar of the same coordinates, and unpacks its AndroidManifest.xml, R.txt and res/ under .android/aars;
4. installs two flat POMs, powtv.build:android-main and android-test, listing the closure without transitive
   resolution; the modules depend on them.
A second run with the same deps.txt changes nothing.
"""
import glob
import hashlib
import json
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
WORK = os.path.join(ROOT, ".android")
REPO = os.path.expanduser(os.environ.get("MAVEN_REPO", "~/.m2/repository"))
DEPENDENCY_PLUGIN = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"
UNIFIED_GROUPS = ("androidx.lifecycle", "androidx.navigation", "androidx.savedstate",
                  "androidx.compose.ui", "androidx.compose.runtime", "androidx.compose.foundation",
                  "androidx.compose.animation", "androidx.navigationevent")
# Compose Multiplatform's roots (haze, reorderable) redirect to the androidx artifacts on Android
SKIPPED_GROUPS = ("org.jetbrains.compose", "org.jetbrains.androidx")
FORCED = set()  # group:artifact pinned with "!" in deps.txt: kept at that version
NS = "{http://maven.apache.org/POM/4.0.0}"


def run(cmd, **kw):
    return subprocess.run(cmd, text=True, capture_output=True, **kw)


def install_debian_tools():
    if shutil.which("aapt") and os.path.exists(framework_res()):
        return
    env = dict(os.environ, DEBIAN_FRONTEND="noninteractive")
    subprocess.run(["apt-get", "update", "-qq"], check=True, env=env)
    subprocess.run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"], check=True, env=env)


def framework_res():
    return "/usr/share/android-framework-res/framework-res.apk"


def read_deps():
    sections, current = {"main": [], "test": []}, None
    for line in open(os.path.join(ROOT, "tools", "deps.txt")):
        line = line.split("#", 1)[0].strip()
        if not line:
            continue
        if line.startswith("["):
            current = line.strip("[]")
        else:
            if line.endswith("!"):
                line = line[:-1]
                FORCED.add(tuple(line.split(":")[:2]))
            sections[current].append(line.split(":"))
    return sections


def version_key(v):
    parts = re.split(r"[.\-]", v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ""))
        else:
            rank = {"alpha": 0, "beta": 0, "rc": 0}.get(re.sub(r"\d+", "", p.lower()), 1)
            key.append((rank, 0, p))
    # a plain release sorts after its pre-releases
    return key + [(1.5, 0, "")]


def base_name(artifact):
    return re.sub(r"-(android|jvm)$", "", artifact)


def dep_xml(g, a, v=None, t=None, scope=None, exclude_all=False):
    out = f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>"
    if v:
        out += f"<version>{v}</version>"
    if t:
        out += f"<type>{t}</type>"
    if scope:
        out += f"<scope>{scope}</scope>"
    if exclude_all:
        out += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
    return out + "</dependency>\n"


def pom(artifact, managed, deps):
    return (f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>\n'
            f"<groupId>powtv.build</groupId><artifactId>{artifact}</artifactId><version>1</version>"
            f"<packaging>pom</packaging>\n<dependencyManagement><dependencies>\n{managed}</dependencies>"
            f"</dependencyManagement>\n<dependencies>\n{deps}</dependencies></project>\n")


def managed_xml(pins, boms):
    out = "".join(dep_xml(g, a, v, "pom", "import") for g, a, v in boms)
    for (g, a), v in sorted(pins.items()):
        out += dep_xml(g, a, v) + dep_xml(g, a, v, "aar")
    return out


def roots_xml(roots, pins):
    out = ""
    for r in roots:
        if len(r) == 4 and r[3] == "pom":
            continue
        g, a = r[0], r[1]
        out += dep_xml(g, a, pins.get((g, a)) or (r[2] if len(r) > 2 else None))
    return out


TREE_LINE = re.compile(r"([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle):(?:[\w.\-]+:)?([\w.\-]+):(compile|runtime|provided|test|system)")
MANAGED = re.compile(r"([\w.\-]+):([\w.\-]+):(?:jar|aar|pom|bundle):[\w.\-]+:\w+ ?[(-][^)]*?managed from \[?([\w.\-]+)")
CONFLICT = re.compile(r"([\w.\-]+):([\w.\-]+):(?:jar|aar|pom|bundle):\[?([\w.\-]+)")


def seen_in(text):
    seen = {}
    for pattern in (TREE_LINE, CONFLICT, MANAGED):
        for m in pattern.finditer(text):
            g, a, v = m.group(1), m.group(2), m.group(4) if pattern is TREE_LINE else m.group(3)
            if re.match(r"^\d", v):
                seen.setdefault((g, a), set()).add(v)
    return seen


def unify(pins, seen):
    """Gradle's rule: the highest version seen wins; a few families move together."""
    changed = False
    for ga, versions in seen.items():
        if ga in FORCED:
            continue
        best = max(versions | ({pins[ga]} if ga in pins else set()), key=version_key)
        if pins.get(ga) != best:
            pins[ga], changed = best, True
    families = {}
    for (g, a), v in pins.items():
        family = g if g in UNIFIED_GROUPS else (g, base_name(a))
        families.setdefault(family, []).append(((g, a), v))
    for members in families.values():
        best = max((v for _, v in members), key=version_key)
        for ga, v in members:
            if v != best and ga not in FORCED:
                pins[ga], changed = best, True
    return changed


def resolve(name, roots, boms, pins):
    folder = os.path.join(WORK, "resolve", name)
    os.makedirs(folder, exist_ok=True)
    for _ in range(60):
        with open(os.path.join(folder, "pom.xml"), "w") as f:
            f.write(pom(name, managed_xml(pins, boms), roots_xml(roots, pins)))
        out_file = os.path.join(folder, "tree.txt")
        if os.path.exists(out_file):
            os.remove(out_file)
        res = run(["mvn", "-B", "-f", os.path.join(folder, "pom.xml"), f"{DEPENDENCY_PLUGIN}:tree",
                   "-Dverbose", f"-DoutputFile={out_file}"])
        text = res.stdout + (open(out_file).read() if os.path.exists(out_file) else "")
        changed = unify(pins, seen_in(text))
        if res.returncode == 0 and not changed:
            return open(out_file).read()
        if res.returncode != 0 and not changed:
            sys.exit("dependency tree failed:\n" + "\n".join(l for l in res.stdout.splitlines() if "ERROR" in l))
    sys.exit("versions did not settle")


def closure(tree, pins):
    found = {}
    for line in tree.splitlines():
        if "omitted for" in line and "conflict" not in line and "duplicate" not in line:
            continue
        m = TREE_LINE.search(line)
        if m and m.group(5) != "system" and not m.group(1).startswith(SKIPPED_GROUPS):
            g, a = m.group(1), m.group(2)
            found[(g, a)] = pins.get((g, a), m.group(4))
    return found


def packaging(g, a, v):
    path = os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")
    try:
        el = ET.parse(path).getroot().find(NS + "packaging")
    except (OSError, ET.ParseError):
        return "jar"
    return el.text.strip() if el is not None and el.text else "jar"


def download(found, types):
    folder = os.path.join(WORK, "resolve", "download")
    os.makedirs(folder, exist_ok=True)
    deps = "".join(dep_xml(g, a, v, types[(g, a)], exclude_all=True) for (g, a), v in sorted(found.items())
                   if types[(g, a)] in ("jar", "aar") and not os.path.exists(artifact_path(g, a, v, types[(g, a)])))
    if not deps:
        return
    with open(os.path.join(folder, "pom.xml"), "w") as f:
        f.write(pom("download", "", deps))
    res = run(["mvn", "-B", "-f", os.path.join(folder, "pom.xml"), f"{DEPENDENCY_PLUGIN}:resolve"])
    if res.returncode != 0:
        sys.exit("download failed:\n" + "\n".join(l for l in res.stdout.splitlines() if "ERROR" in l))


def artifact_path(g, a, v, ext):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")


def convert_aar(g, a, v):
    """AAR -> plain jar beside it in the local repository, and its Android parts under .android/aars."""
    aar = artifact_path(g, a, v, "aar")
    jar = artifact_path(g, a, v, "jar")
    target = os.path.join(WORK, "aars", f"{g}_{a}")
    stamp = os.path.join(target, "version")
    if os.path.exists(jar) and os.path.exists(stamp) and open(stamp).read() == v:
        return
    shutil.rmtree(target, ignore_errors=True)
    os.makedirs(target)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        seen = set()
        with zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
            for inner in ["classes.jar"] + sorted(n for n in names if n.startswith("libs/") and n.endswith(".jar")):
                if inner not in names:
                    continue
                with zipfile.ZipFile(z.open(inner)) as part:
                    for entry in part.infolist():
                        if entry.filename not in seen and not entry.is_dir():
                            seen.add(entry.filename)
                            out.writestr(entry, part.read(entry))
        for n in names:
            if n in ("AndroidManifest.xml", "R.txt") or (n.startswith("res/") and not n.endswith("/")):
                z.extract(n, target)
    fix_values(target)
    os.replace(jar + ".tmp", jar)
    with open(os.path.join(os.path.dirname(jar), "_remote.repositories"), "a") as f:
        f.write(f"{a}-{v}.jar>central=\n")
    with open(stamp, "w") as f:
        f.write(v)


def fix_values(target):
    """Rewrites that let Debian's aapt (API 29) compile current library resources: folders for API 30 and
    later (their framework attributes are unknown to it) are dropped."""
    for folder in glob.glob(os.path.join(target, "res", "*-v3[0-9]*")):
        shutil.rmtree(folder)
    values = os.path.join(target, "res", "values", "values.xml")
    if not os.path.exists(values):
        return
    text = open(values, encoding="utf-8").read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    fixed = re.sub(r'<attr name="android:lStar"\s*/>', "", fixed)
    if fixed != text:
        open(values, "w", encoding="utf-8").write(fixed)


def install_flat(name, version, found, types, scope_note):
    folder = os.path.join(REPO, "powtv", "build", name, version)
    os.makedirs(folder, exist_ok=True)
    deps = "".join(dep_xml(g, a, v, exclude_all=True) for (g, a), v in sorted(found.items())
                   if types[(g, a)] in ("jar", "aar"))
    with open(os.path.join(folder, f"{name}-{version}.pom"), "w") as f:
        f.write(f"<!-- {scope_note} -->\n" + pom(name, "", deps).replace("<version>1</version>", f"<version>{version}</version>", 1))


def main():
    install_debian_tools()
    deps = read_deps()
    digest = hashlib.sha256(open(os.path.join(ROOT, "tools", "deps.txt"), "rb").read()
                            + open(__file__, "rb").read()).hexdigest()
    # The flat POMs' version names this deps.txt, so checkouts with other libraries don't clash in ~/.m2;
    # .mvn/maven.config hands it to Maven as ${android.deps}.
    version = "d" + digest[:12]
    config = os.path.join(ROOT, ".mvn", "maven.config")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"-Dandroid.deps={version}\n")
    stamp = os.path.join(WORK, "setup.done")
    flat = os.path.join(REPO, "powtv", "build", "android-test", version, f"android-test-{version}.pom")
    if os.path.exists(stamp) and open(stamp).read() == digest and os.path.exists(flat):
        return
    boms = [tuple(r[:3]) for r in deps["main"] + deps["test"] if len(r) == 4 and r[3] == "pom"]
    pins = {}
    for section in deps.values():
        for r in section:
            if len(r) >= 3 and not (len(r) == 4 and r[3] == "pom"):
                pins[(r[0], r[1])] = r[2]
    main_found = closure(resolve("main", deps["main"], boms, pins), pins)
    all_found = closure(resolve("all", deps["main"] + deps["test"], boms, pins), pins)
    main_found = {ga: all_found.get(ga, v) for ga, v in main_found.items()}
    types = {(g, a): packaging(g, a, v) for (g, a), v in all_found.items()}
    types = {ga: ("jar" if t in ("bundle", "maven-plugin") else t) for ga, t in types.items()}
    download(all_found, types)
    for (g, a), v in sorted(all_found.items()):
        if types[(g, a)] == "aar":
            convert_aar(g, a, v)
    install_flat("android-main", version, main_found, types, "closure of tools/deps.txt [main]")
    install_flat("android-test", version, {ga: v for ga, v in all_found.items() if ga not in main_found}, types,
                 "closure of tools/deps.txt [test], less [main]")
    with open(os.path.join(WORK, "aars.json"), "w") as f:
        json.dump(sorted(f"{g}_{a}" for (g, a), v in main_found.items() if types[(g, a)] == "aar"), f, indent=0)
    with open(stamp, "w") as f:
        f.write(digest)


if __name__ == "__main__":
    main()
