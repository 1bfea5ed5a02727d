#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), makes R with Debian's aapt
# and the resource package that Robolectric loads. Called by Maven at generate-sources: $1 = build dir.
set -euo pipefail
cd "$(dirname "$0")/.."
BUILD="$1"
APP_PKG=com.obnoria.zyeducation
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/classes" "$BUILD/aar-unpacked" "$BUILD/generated-sources/r" "$BUILD/objectbox-models" "$BUILD/generated-sources/objectbox"

res_args=()
lib_pkgs=(com.netease.nim.uikit)
for aar in "$BUILD"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$BUILD/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$BUILD/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$BUILD/classes" -x 'META-INF/*' 2>/dev/null || true; done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects some newer syntax in library resources
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && lib_pkgs+=("$pkg")
  fi
done

out="$BUILD/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I "$FRAMEWORK" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -J "$out" -F "$BUILD/resources.ap_"

# Library code reads its own R: each library R extends the app's (static fields resolve through it)
app_r="$out/${APP_PKG//.//}/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${lib_pkgs[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  d="$out/${pkg//.//}"; mkdir -p "$d"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static class $t extends $APP_PKG.R.$t {}"; done
    echo "}"
  } > "$d/R.java"
done

# Robolectric reads the manifest and the resource package from here
mkdir -p "$BUILD/classes/com/android/tools"
cat > "$BUILD/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PKG
EOF
