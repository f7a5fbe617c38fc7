#!/bin/bash
# Starts the Eclipse 4.34 IDE workbench, assembled from the bundles of workbench/pom.xml (Maven Central), with the
# project's plug-ins. Build them first: mvn -B package -DskipTests
# Usage: workbench/start.sh [WORKSPACE] [more eclipse args]   (default workspace: workbench/target/workspace)
# Without a DISPLAY it runs under xvfb-run. JVM_ARGS adds JVM options.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HERE")
IDE=$HERE/target/ide
WS=$(mkdir -p "${1:-$HERE/target/workspace}" && cd "${1:-$HERE/target/workspace}" && pwd)
shift || true

if [ ! -f "$IDE/assembled" ]; then
  rm -rf "$IDE"; mkdir -p "$IDE/raw"
  (cd "$HERE" && mvn -q -B dependency:copy-dependencies -DoutputDirectory="$IDE/plugins")
  # jars without an OSGi manifest go to raw/; those that a bundle requires are wrapped into bundles with bnd
  for j in "$IDE"/plugins/*.jar; do
    unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' || mv "$j" "$IDE/raw/"
  done
  BND=$IDE/raw/biz.aQute.bnd-7.1.0.jar
  mvn -q -B dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$IDE/raw"
  BV=$(ls "$IDE"/raw/batik-css-*.jar | sed 's/.*batik-css-\(.*\)\.jar/\1/')
  sed -e "s#\.\./ide/raw#$IDE/raw#g" -e "s#1\.19#$BV#g" "$HERE/batik.bnd" > "$IDE/raw/batik.bnd"
  (cd "$IDE/raw" && java -jar "$BND" do -o "$IDE/plugins/org.apache.batik.css-$BV.0.jar" batik.bnd)
  wrap() { # wrap JAR BSN
    local jar=$1 bsn=$2 ver; ver=$(basename "$jar" .jar | sed 's/.*-\([0-9][0-9.]*\)$/\1/')
    printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\n-includeresource: @%s!/!META-INF/MANIFEST.MF\n-exportcontents: *;version=%s\nImport-Package: *;resolution:=optional\n-noimportjava: true\n-nouses: true\n-noextraheaders: true\n' "$bsn" "$ver" "$jar" "$ver" > "$IDE/raw/$bsn.bnd"
    (cd "$IDE/raw" && java -jar "$BND" do -o "$IDE/plugins/$bsn-$ver.jar" "$bsn.bnd")
  }
  # commons-jxpath 1.3 has mandatory imports no bundle offers: re-wrapped with optional imports
  for j in "$IDE"/plugins/commons-jxpath-*.jar; do mv "$j" "$IDE/raw/" && wrap "$IDE/raw/$(basename "$j")" org.apache.commons.jxpath; done
  for j in "$IDE"/raw/commonmark-ext-gfm-tables-*.jar; do wrap "$j" org.commonmark-gfm-tables; done
  for j in "$IDE"/raw/commonmark-[0-9]*.jar; do wrap "$j" org.commonmark; done
  touch "$IDE/assembled"
fi

# the launcher ends the process when the workbench ends (the framework jar's own main keeps it running)
LAUNCHER=$IDE/raw/org.eclipse.equinox.launcher-1.6.900.jar
[ -f "$LAUNCHER" ] || mvn -q -B dependency:copy -Dartifact=org.eclipse.platform:org.eclipse.equinox.launcher:1.6.900 -DoutputDirectory="$IDE/raw"

# the project's bundles
rm -rf "$IDE/dropins"; mkdir -p "$IDE/dropins"
cp "$ROOT"/stubs/wga/target/wga-*.jar "$ROOT"/00[23]_*/target/de.taldanix.eclipse.plugins.*-SNAPSHOT.jar "$IDE/dropins/"
cp -r "$ROOT"/004_wgadesigner/target/bundle/* "$IDE/dropins/"
python3 "$HERE/gen-config.py" "$IDE" "$IDE/dropins" >/dev/null

# the internal web browser for the plug-ins' browser actions
mkdir -p "$WS/.metadata/.plugins/org.eclipse.core.runtime/.settings"
echo "browser-choice=0" > "$WS/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.ui.browser.prefs"

RUN=()
[ -n "$DISPLAY" ] || RUN=(xvfb-run -a -s "-screen 0 1600x1000x24")
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec "${RUN[@]}" java -Xms256m -Xmx2g \
  -Dosgi.install.area="file:$IDE/" \
  -Dosgi.configuration.area="file:$IDE/configuration/" \
  -Dosgi.instance.area="file:$WS/" \
  -Dosgi.clean=true \
  -Dosgi.framework="file:$(ls "$IDE"/plugins/org.eclipse.osgi-*.jar | head -1)" \
  --add-opens=java.base/java.lang=ALL-UNNAMED \
  -Djava.awt.headless=true $JVM_ARGS \
  -jar "$LAUNCHER" -consoleLog "$@"
