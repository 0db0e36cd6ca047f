#!/usr/bin/env bash
# Links src/main/res with the AARs' res against Debian's framework-res.apk, writes R for the app and the
# packages that read their own R, puts the AARs' classes into the build and points Robolectric at the result.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")" && pwd)
aar=$build/aar
mkdir -p "$build/aar" "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"

extra=velvinia.lordelorAdmin:velvinia.lordelor.giftinglib:velvinia.lordelor.facefeaturelib
res=()
for file in "$build"/aars/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "$aar/$name" ] || unzip -qo "$file" -d "$aar/$name"
done
for dir in "$aar"/*/; do
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$build/classes"
  for lib in "$dir"libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -x 'META-INF/*' -d "$build/classes"; done
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads no <id name=".."/> tags and no format on android: attributes: rewrite them.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview keeps its committed R.java.
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && extra="$extra:$pkg"
done

# Ids that a layout uses before the line that declares them: declare them all up front.
mkdir -p "$build/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$aar"/*/res "$root/src/main/res" | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$build/ids/values/ids.xml"
res+=(-S "$build/ids")

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "$extra"

# The photo filters' native library that FeatureFaceView loads; its work is done in Java (stubs/com/zomato).
mkdir -p "$build/native"
gcc -shared -fPIC -o "$build/native/libNativeImageProcessor.so" "$root/stubs/native/NativeImageProcessor.c"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=velvinia.cityConn
PROPS
