#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (aapt1) and prepares AAR dependencies.
# Called by exec-maven-plugin in generate-sources (see pom.xml), after
# maven-dependency-plugin:build-classpath wrote the ordered list of AAR files.
#
#   $1  project base directory
#   $2  build directory (target)
#   $3  file with the AARs of the main code, ':'-separated (dependency:build-classpath, includeScope=runtime)
#   $4  file with all AARs incl. test scope, ':'-separated (dependency:build-classpath, includeScope=test)
#   $5  app package (the manifest's package)
#   $6  extra app packages that get an R class too, separated by ':'
#
# Produces:
#   target/android/classes/                classes.jar (+ libs/*.jar) of every main AAR, extracted
#                                          (kotlinc's class path, see pom.xml)
#   target/classes/                        the same classes again, for javac and surefire
#   target/android/test-classes/           the same for test-only AARs (e.g. androidx.test:monitor),
#                                          on surefire's additionalClasspathElements
#   target/generated-sources/r/            R.java for the app, the extra packages and every AAR package
#   target/android/resources.ap_           compiled resources + binary manifest + assets (for Robolectric)
#   target/android/R.txt                   text symbols
#   target/android/kapt-classes/           classes of the support-library AARs in target/android/kapt-aars,
#                                          which ARouter's compiler looks up (kapt's class path only)
set -euo pipefail

BASEDIR=$1
TARGET=$2
AAR_LIST_FILE=$3
TEST_AAR_LIST_FILE=$4
APP_PACKAGE=$5
EXTRA_APP_PACKAGES=${6:-}

FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

ANDROID_OUT=$TARGET/android
AAR_DIR=$ANDROID_OUT/aars
GEN_DIR=$TARGET/generated-sources/r
CLASSES_DIR=$TARGET/classes
AAR_CLASSES_DIR=$ANDROID_OUT/classes
AAR_TEST_CLASSES_DIR=$ANDROID_OUT/test-classes

rm -rf "$AAR_DIR" "$GEN_DIR" "$ANDROID_OUT/aapt-java" "$AAR_CLASSES_DIR" "$AAR_TEST_CLASSES_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$ANDROID_OUT/aapt-java" "$CLASSES_DIR" "$AAR_CLASSES_DIR" "$AAR_TEST_CLASSES_DIR"

# extract_jars AAR_DIR DEST: classes.jar and libs/*.jar of an unpacked AAR into DEST
extract_jars() {
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -q -o "$j" -d "$2"
    fi
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}

# AARs are built with aapt2; forms that only aapt2 accepts are rewritten for aapt1:
#  - <id name="x"/>                        -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
#  - <attr format="..." name="android:x"/>  -> <attr name="android:x"/>     (constraintlayout 2.1)
#  - "@id/x" used before its "@+id/x" in a layout -> "@+id/x"           (material 1.4)
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    {} +
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

res_args=()
lib_packages=()
app_packages=("$APP_PACKAGE")
if [ -n "$EXTRA_APP_PACKAGES" ]; then
  IFS=: read -ra extra_app <<<"$EXTRA_APP_PACKAGES"
  app_packages+=("${extra_app[@]}")
fi
rm -rf "$ANDROID_OUT/lib-symbols"

aars=()
if [ -s "$AAR_LIST_FILE" ]; then
  IFS=: read -ra aars <"$AAR_LIST_FILE" || true
fi
main_aars=" ${aars[*]} "   # as listed, before jetification
test_aars=()
if [ -s "$TEST_AAR_LIST_FILE" ]; then
  IFS=: read -ra test_aars <"$TEST_AAR_LIST_FILE" || true
fi

# Jetifier: AARs built against the old support library (android.support.*, e.g.
# io.github.scwang90:refresh-layout-kernel) are rewritten to AndroidX first, as Gradle does with
# android.enableJetifier=true. AndroidX and Material AARs are left alone (androidx.core itself
# ships android.support.v4.* AIDL classes).
JETIFIED_DIR=$ANDROID_OUT/jetified
rm -rf "$JETIFIED_DIR"
jetify_args=()
for i in "${!aars[@]}"; do
  aar=${aars[$i]}
  case "$aar" in *.aar) ;; *) continue ;; esac
  pkg=$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -n1)
  case "$pkg" in androidx.* | com.google.android.material*) continue ;; esac
  rm -f "$ANDROID_OUT/probe.jar"
  unzip -p "$aar" classes.jar >"$ANDROID_OUT/probe.jar" 2>/dev/null || true
  # (grep -c, not -q: with pipefail an early exit of grep would fail the pipe)
  if [ -s "$ANDROID_OUT/probe.jar" ] && [ "$(unzip -p "$ANDROID_OUT/probe.jar" | grep -a -c 'android/support/')" -gt 0 ]; then
    mkdir -p "$JETIFIED_DIR"
    out=$JETIFIED_DIR/$(basename "$aar")
    jetify_args+=("$aar" "$out")
    aars[$i]=$out
  fi
done
rm -f "$ANDROID_OUT/probe.jar"
if [ ${#jetify_args[@]} -gt 0 ]; then
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$(cat "$ANDROID_OUT/jetifier.classpath")" "$BASEDIR/build/tools/Jetify.java" "${jetify_args[@]}"
fi

for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  case "$aar" in *.aar) ;; *) continue ;; esac
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/$name
  unzip -q -o "$aar" -d "$dir"
  # classes of the AAR (and its bundled jars)
  extract_jars "$dir" "$AAR_CLASSES_DIR"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    patch_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then
    # the library's own symbols decide which fields its R class gets (as the Android Gradle plugin does)
    if [ -f "$dir/R.txt" ]; then
      mkdir -p "$ANDROID_OUT/lib-symbols"
      cat "$dir/R.txt" >>"$ANDROID_OUT/lib-symbols/$pkg.txt"
    fi
    lib_packages+=("$pkg")
  fi
done

# javac and surefire find the AAR classes in target/classes. kotlinc must not: Kotlin 1.9 fails to
# resolve nested classes (RecyclerView.Adapter, ...) that lie in its own -d directory, so the pom
# gives kotlinc target/android/classes instead.
cp -r "$AAR_CLASSES_DIR"/. "$CLASSES_DIR"/

# support-library AARs for ARouter's compiler: classes only, seen by kapt alone
KAPT_CLASSES_DIR=$ANDROID_OUT/kapt-classes
rm -rf "$KAPT_CLASSES_DIR"
mkdir -p "$KAPT_CLASSES_DIR"
for aar in "$ANDROID_OUT"/kapt-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir=$AAR_DIR/kapt/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  extract_jars "$dir" "$KAPT_CLASSES_DIR"
done

# test-only AARs: classes only, into target/android/test-classes
for aar in "${test_aars[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  case "$main_aars" in *" $aar "*) continue ;; esac
  dir=$AAR_DIR/test/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  extract_jars "$dir" "$AAR_TEST_CLASSES_DIR"
done

# the app's own resources, patched in a copy the same way
app_res=()
if [ -d "$BASEDIR/src/main/res" ]; then
  rm -rf "$ANDROID_OUT/res"
  cp -r "$BASEDIR/src/main/res" "$ANDROID_OUT/res"
  patch_res "$ANDROID_OUT/res"
  app_res=(-S "$ANDROID_OUT/res")
fi
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

"$AAPT" package -f \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${app_res[@]}" \
  "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -m -J "$ANDROID_OUT/aapt-java" \
  --output-text-symbols "$ANDROID_OUT" \
  -F "$ANDROID_OUT/resources.ap_"

# R.java: every symbol for the app packages, the library's own symbols for each AAR package
write_r() { # package [library-symbols]
  local out=$GEN_DIR/${1//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$1" -f "$BASEDIR/build/gen-r.awk" ${2:+"$2"} "$ANDROID_OUT/R.txt" >"$out"
}
for pkg in $(printf '%s\n' "${app_packages[@]}" | sort -u); do
  write_r "$pkg"
done
for pkg in $(printf '%s\n' "${lib_packages[@]}" | sort -u); do
  case " ${app_packages[*]} " in *" $pkg "*) continue ;; esac
  if [ -f "$ANDROID_OUT/lib-symbols/$pkg.txt" ]; then
    write_r "$pkg" "$ANDROID_OUT/lib-symbols/$pkg.txt"
  else
    write_r "$pkg"
  fi
done
echo "R.java written for $(find "$GEN_DIR" -name R.java | wc -l) packages"
