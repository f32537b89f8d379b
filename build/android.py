#!/usr/bin/env python3
"""Android steps Maven has no plugin for, run in the initialize phase.

1. React Native 0.48.4 ships only inside its npm package: `npm pack` it once and
   take the AAR out of the tarball.
2. Every AAR (copied by maven-dependency-plugin) is taken apart: its classes.jar
   and libs/*.jar go into target/classes (test-only AARs into target/test-classes),
   its res/ is kept for aapt.
3. Debian's aapt makes R for the app and for every package that reads its R, and
   the resource apk Robolectric reads (target/resources.ap_)."""
import glob, os, re, shutil, subprocess, sys, tarfile, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.priberix.wm.os"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R the project's own files read (besides the app package).
OWN_R_PACKAGES = [
    "com.priberix.partner.framework", "com.priberix.outergopos", "com.priberix.media.picker",
    "com.priberix.gaappudapte", "com.priberix.i18n", "com.priberix.share", "com.bradato.ui",
    "com.priberix.audio", "com.priberix.apmlog", "com.priberix.gaauthentication",
    "com.priberix.appframework", "com.priberix.gaimagepicker", "com.priberix.galleon.env",
    "com.priberix.gamap",
]
# R classes kept in src/main/java; res/values/public.xml pins their ids.
TRACKED_R_PACKAGES = {
    "androidx.cardview", "androidx.lifecycle.viewmodel.ktx", "androidx.lifecycle.viewmodel.savedstate",
    "androidx.savedstate.ktx", "com.alipay.android.phone.scan.scansdk",
}
# aapt v1 rejects the old support library's res beside androidx appcompat's; their classes stay.
SKIP_RES = ("appcompat-v7-", "support-v4-")
RN_VERSION = "0.48.4"
# RNFetchBlobPackage: the npm package ships Java sources only; they are built as a generated source root.
FETCH_BLOB = "rn-fetch-blob@0.10.15"
FETCH_BLOB_SRC = "package/android/src/main/java/"


def fetch_react_native(aar_dir):
    name = "react-native-%s.aar" % RN_VERSION
    dest = os.path.join(aar_dir, name)
    if os.path.exists(dest):
        return
    npm_dir = os.path.join(TARGET, "npm")
    os.makedirs(npm_dir, exist_ok=True)
    tgz = os.path.join(npm_dir, "react-native-%s.tgz" % RN_VERSION)
    if not os.path.exists(tgz):
        subprocess.run(["npm", "pack", "react-native@" + RN_VERSION, "--silent"], cwd=npm_dir, check=True,
                       stdout=subprocess.DEVNULL)
    member = "package/android/com/facebook/react/react-native/%s/%s" % (RN_VERSION, name)
    with tarfile.open(tgz) as tar, open(dest, "wb") as out:
        shutil.copyfileobj(tar.extractfile(member), out)


def fetch_rn_fetch_blob():
    out = os.path.join(TARGET, "generated-sources", "rnfetchblob")
    if os.path.exists(os.path.join(out, "com", "RNFetchBlob", "RNFetchBlobPackage.java")):
        return
    npm_dir = os.path.join(TARGET, "npm")
    os.makedirs(npm_dir, exist_ok=True)
    tgz = os.path.join(npm_dir, FETCH_BLOB.replace("@", "-") + ".tgz")
    if not os.path.exists(tgz):
        subprocess.run(["npm", "pack", FETCH_BLOB, "--silent"], cwd=npm_dir, check=True,
                       stdout=subprocess.DEVNULL)
    with tarfile.open(tgz) as tar:
        for member in tar.getmembers():
            if member.isfile() and member.name.startswith(FETCH_BLOB_SRC) and member.name.endswith(".java"):
                dest = os.path.join(out, member.name[len(FETCH_BLOB_SRC):])
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as f:
                    shutil.copyfileobj(tar.extractfile(member), f)


def fix_values(res_dir):
    """Rewrites the constructs aapt v1 rejects in library res: <id/> items, formats given again for
    android: attributes, and layouts that name an id (@id/) before the line that makes it (@+id/)."""
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        else:
            new = text.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def explode(aar, classes_dir, exploded_root):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(exploded_root, name)
    marker = os.path.join(out, ".done")
    if not os.path.exists(marker):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_values(os.path.join(out, "res"))
        open(marker, "w").close()
    jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
    os.makedirs(classes_dir, exist_ok=True)
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for info in z.infolist():
                if info.is_dir() or info.filename == "META-INF/MANIFEST.MF":
                    continue
                dest = os.path.join(classes_dir, info.filename)
                if not os.path.exists(dest):
                    z.extract(info, classes_dir)
    return out


def manifest_package(exploded):
    path = os.path.join(exploded, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def main():
    aar_main = os.path.join(TARGET, "aars-main")
    aar_test = os.path.join(TARGET, "aars-test")
    os.makedirs(aar_main, exist_ok=True)
    fetch_react_native(aar_main)
    fetch_rn_fetch_blob()
    exploded_root = os.path.join(TARGET, "aars")
    res_dirs, packages = [], set(OWN_R_PACKAGES)
    main_names = set()
    for aar in sorted(glob.glob(os.path.join(aar_main, "*.aar"))):
        main_names.add(os.path.basename(aar))
        out = explode(aar, os.path.join(TARGET, "classes"), exploded_root)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res) and not os.path.basename(aar).startswith(SKIP_RES):
            res_dirs.append(res)
        rtxt = os.path.join(out, "R.txt")
        pkg = manifest_package(out)
        if pkg and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.add(pkg)
    for aar in sorted(glob.glob(os.path.join(aar_test, "*.aar"))):
        if os.path.basename(aar) not in main_names:
            explode(aar, os.path.join(TARGET, "test-classes"), exploded_root)
    packages -= TRACKED_R_PACKAGES
    packages.discard(APP_PACKAGE)

    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK_RES, "-S", os.path.join(BASE, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--custom-package", APP_PACKAGE, "--extra-packages", ":".join(sorted(packages)),
            "-J", r_dir, "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)


if __name__ == "__main__":
    main()
