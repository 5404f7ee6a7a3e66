# Run by exec-maven-plugin at generate-sources (from the project folder): unzip each AAR, put its
# classes into the build's classes folder, and link the app's res/ with every AAR's res/ into
# R.java for the app, each library package and com.utility (the code reads com.utility.R), and
# into resources.ap_, which Robolectric reads (test_config.properties).
# Needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res).
set -e
T=$(realpath -m "${1:-target}"); rm -rf $T/generated-sources/r $T/aarx; mkdir -p $T/generated-sources/r $T/classes $T/aarx
S=""; P="com.utility"
for a in $T/aar/*.aar; do
  d=$T/aarx/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo $a)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar -x 'META-INF/*' >/dev/null 2>&1 || true)
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $P
