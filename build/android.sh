#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path, links all resources with Debian's aapt
# (R.java for the app and each library, and target/resources.ap_) and points Robolectric at them.
set -euo pipefail
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-res" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" \
    "$t/test-classes/com/android/tools"

# Dependents before dependencies: aapt takes the first match, left to right.
order="material preference appcompat appcompat-resources constraintlayout viewpager2 recyclerview
    coordinatorlayout drawerlayout fragment activity transition vectordrawable
    vectordrawable-animated cardview work-runtime startup-runtime core"
aars=()
for name in $order; do
    for f in "$t"/aars/"$name"-[0-9]*.aar; do [ -e "$f" ] && aars+=("$f"); done
done
for f in "$t"/aars/*.aar; do
    case " ${aars[*]} " in *" $f "*) ;; *) aars+=("$f") ;; esac
done

resdirs=()
packages=()
for f in "${aars[@]}"; do
    name=$(basename "$f" .aar)
    dir=$t/aar/$name
    unzip -q -o "$f" -d "$dir"
    case "$name" in
        monitor-*|espresso-*) classes=$t/test-aar-classes ;;
        *) classes=$t/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ "$classes" = "$t/classes" ]; then
        cp -r "$dir/res" "$t/aar-res/$name"
        # aapt v1 wants <item type="id"> and no format on attributes of the android namespace.
        find "$t/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' {} +
        resdirs+=(-S "$t/aar-res/$name")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# aapt v1 refuses forward @id/ references: declare every @+id/ of the libraries up front.
mkdir -p "$t/aar-res/ids/values"
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$t/aar-res" --include='*.xml' | sort -u \
        | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$t/aar-res/ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -S "$t/aar-res/ids" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
EOF
