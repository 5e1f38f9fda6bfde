#!/usr/bin/env bash
# Turns the Android libraries that Maven fetched (AARs and the PullToRefresh apklib) into what the
# Java build can use: their classes on the class path, their sources as a source root, and R.java
# plus resources.ap_ made by aapt from the app's and the libraries' resources.
set -e
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
libs=$out/libs
rm -rf "$libs/x" "$out/generated-sources/r" "$out/generated-sources/pulltorefresh" "$out/r-staging"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/generated-sources/pulltorefresh" "$out/r-staging" "$libs/x"

res_dirs=() packages=()
unpack() { # $1 the AAR, $2 where its classes go
  local dir=$libs/x/$(basename "$1" .aar)
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }; done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_dirs+=(-S "$dir/res")
  fi
  return 0
}
for a in "$libs"/main/*.aar; do unpack "$a" "$out/classes"; done
for a in "$libs"/all/*.aar; do
  [ -f "$libs/main/$(basename "$a")" ] || unpack "$a" "$out/test-classes"
done

# The apklib: its sources, less the parts that need FloatMath (gone from the Android that tests run on).
for a in "$libs"/main/*.apklib; do
  dir=$libs/x/$(basename "$a" .apklib)
  mkdir -p "$dir" && unzip -qo "$a" -d "$dir"
  cp -r "$dir/src/." "$out/generated-sources/pulltorefresh/"
  rm -rf "$out/generated-sources/pulltorefresh/com/handmark/pulltorefresh/library/extras" \
         "$out/generated-sources/pulltorefresh/com/handmark/pulltorefresh/library/PullToRefreshWebView.java"
  res_dirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r-staging" -F "$out/resources.ap_"
# aapt also writes Manifest.java where the manifest declares a permission; the app has its own.
(cd "$out/r-staging" && find . -name R.java -exec cp --parents {} "$out/generated-sources/r" \;)
