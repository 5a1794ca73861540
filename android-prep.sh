# Unpacks the AAR and apklib dependencies and makes R with aapt (see README).
# $1: the compile-scope aar/apklib files, $2: the test-scope ones (colon-separated).
set -eu
T=target L=target/libs G=target/generated-sources/android
rm -rf $L $G; mkdir -p $L $G $T/classes $T/test-classes
S= P= A= i=0
for f in $(echo "$1" | tr ':' ' '); do
  i=$((i+1)); d=$L/$i-$(basename "$f"); unzip -qo "$f" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  # stubs/ holds the PullToRefreshListView the app's callers need, so the apklib's copy stays out
  [ ! -d $d/src ] || { cp -r $d/src/. $G/; rm -f $G/com/handmark/pulltorefresh/library/PullToRefreshListView.java; }
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
for f in $(echo "${2:-}" | tr ':' ' '); do
  unzip -qo "$f" classes.jar -d $T/tmp && unzip -qo $T/tmp/classes.jar -d $T/test-classes
done
rm -rf $T/tmp $T/classes/META-INF $T/test-classes/META-INF
[ ! -d src/main/assets ] || A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/app.ap_
