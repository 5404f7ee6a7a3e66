# Run by exec-maven-plugin at generate-sources (from the project folder): unzip each AAR, put its
# classes into the build's classes folder, and link the app's res/ with every AAR's res/ into
# R.java for the app, each library package and com.utility (the code reads com.utility.R), and
# into resources.ap_, which Robolectric reads (test_config.properties).
# Needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res).
set -e
target=$(realpath -m "${1:-target}"); rm -rf $target/generated-sources/r $target/aarx; mkdir -p $target/generated-sources/r $target/classes $target/aarx
res_args=""; packages="com.utility"
for aar in $target/aar/*.aar; do
  dir=$target/aarx/$(basename $aar .aar); mkdir -p $dir; (cd $dir && unzip -qo $aar)
  [ -f $dir/classes.jar ] && (cd $target/classes && unzip -qo $dir/classes.jar -x 'META-INF/*' >/dev/null 2>&1 || true)
  [ -d $dir/res ] && res_args="$res_args -S $dir/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1); [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res_args \
  -I /usr/share/android-framework-res/framework-res.apk -J $target/generated-sources/r -F $target/resources.ap_ \
  --extra-packages $packages
