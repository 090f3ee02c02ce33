#!/bin/bash
# Called by exec-maven-plugin at generate-sources (adapted from the shared Maven + aapt recipe).
# $1 = project.basedir, $2 = project.build.directory, $3 = framework-res.apk
# Expects target/aar-files/{main,test}/*.aar, copied there by maven-dependency-plugin:copy-dependencies.
set -euo pipefail
BASE=$1; TGT=$2; FW=$3
AARS=$TGT/aars
GEN=$TGT/generated-sources/aapt
rm -rf "$AARS" "$GEN" "$TGT/aapt-r"; mkdir -p "$TGT/classes" "$TGT/test-classes" "$GEN" "$TGT/aapt-r"   # aapt -J does not create its dir

xjar() { # extract jar $1 into dir $2 (skip META-INF signatures/manifest; keep Kotlin's *.kotlin_module)
  (cd "$2" && unzip -qo "$1" -x 'META-INF/*' 'module-info.class' 2>/dev/null) || true
  (cd "$2" && unzip -qo "$1" 'META-INF/*.kotlin_module' 2>/dev/null) || true
}
for kind in main test; do
  out=$TGT/classes; [ $kind = test ] && out=$TGT/test-classes
  for f in "$TGT/aar-files/$kind"/*.aar; do   # copied there by maven-dependency-plugin copy-dependencies
    [ -f "$f" ] || continue
    d=$AARS/$kind/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  done
  for d in "$AARS/$kind"/*/; do
    [ -d "$d" ] || continue
    [ -f "$d/classes.jar" ] && xjar "$d/classes.jar" "$out"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && xjar "$j" "$out"; done
  done
done

# classes-only AARs (target/aar-files/classesonly: the old support library that uCrop and SmartRefreshLayout 2.x are
# built on): classes into target/classes, never over a class already there (androidx core/media carry a few
# android.support.v4 AIDL classes of their own); their res stay out of aapt (they clash with androidx appcompat's)
for f in "$TGT/aar-files/classesonly"/*.aar; do
  [ -f "$f" ] || continue
  d=$AARS/classesonly/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { (cd "$TGT/classes" && unzip -qn "$j" -x 'META-INF/*' 'module-info.class' 2>/dev/null) || true; }
  done
done

# Make AAR res digestible by aapt v1 + API-29 framework (AARs are built by aapt2 against API 31+):
#  1. <id name="x"/> (aapt2 short form)           -> <item type="id" name="x"/>
#  2. <attr name="android:foo" format="..."/>      -> format dropped (v1: "already defined")
#  3. android:lStar (API 31 attr, not in API 29)   -> removed; R field aliased after aapt (see below)
#  4. res/*-v30.. res/*-v99 dirs (API 30+ only, use android:color/system_* etc.) -> dropped
#  5. <dimen name="x">30%</dimen> (fraction in <dimen>) -> <item type="dimen" name="x">30%</item>
for r in "$AARS"/main/*/res; do
  [ -d "$r" ] || continue
  find "$r" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$r" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
    -e 's# android:lStar="[^"]*"##g' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
done

# 6. aapt v1 cannot resolve forward @id/x references to an @+id/x declared later/elsewhere: pre-declare every @+id
mkdir -p "$BASE/src/main/res"
IDS=$TGT/aapt-ids/res/values; rm -rf "$TGT/aapt-ids"; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$AARS"/main/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/aapt1_ids.xml"

# aapt: app res first (highest priority), then library res (alphabetical; left-most -S wins on duplicates)
RES=(-S "$BASE/src/main/res" -S "$TGT/aapt-ids/res")
PKGS=(com.welteren.module cn.jiguang.jgssp.adapter.baidu)   # own R classes the code imports
while read -r name; do
  d=$AARS/main/$name
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1 || true)
  [ -n "$p" ] && PKGS+=("$p")   # every AAR package gets an R class, even without res/
done < <(ls "$AARS/main")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$TGT/aapt-r" -F "$TGT/resources.ap_"
set +x
# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar: alias it to app-level lStar
find "$TGT/aapt-r" -name R.java -print0 | xargs -0 -r sed -i -E \
  's#(public static (final )?int ColorStateListItem_lStar *= *([0-9]+);)#\1\n    public static final int ColorStateListItem_android_lStar = \3;#'
# App R.java -> generated-sources (seen by kotlinc + javac); the ~40 library R.java (2.5 MB each) are compiled
# here once, straight into target/classes, so kotlinc never has to parse them.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
APP_DIR=${APP_PKG//.//}
mkdir -p "$GEN/$APP_DIR"; mv "$TGT/aapt-r/$APP_DIR/R.java" "$GEN/$APP_DIR/R.java"
JAVAC=javac; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javac" ] && JAVAC=$JAVA_HOME/bin/javac
# the R.java files of the first commit keep their values: no second class for their packages
for own in $(cd "$BASE/src/main/java" && find . -name R.java); do rm -f "$TGT/aapt-r/$own"; done
find "$TGT/aapt-r" -name R.java > "$TGT/aapt-r/sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 --release 17 -d "$TGT/classes" @"$TGT/aapt-r/sources.txt"

