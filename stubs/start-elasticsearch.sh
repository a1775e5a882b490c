#!/usr/bin/env bash
# Starts the real Elasticsearch 0.19.12 (its distribution from Maven Central) with the built
# plugins of this project in its lib/, and the JvmInfo agent (stubs/JvmInfoAgent.java) so that it
# runs on Java 17. Build first (see the README). The server stays in the foreground.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
work="$root/elasticsearch-home"
home="$work/elasticsearch-0.19.12"
if [ ! -d "$home" ]; then
    mvn -B -q dependency:copy -Dartifact=org.elasticsearch:elasticsearch:0.19.12:tar.gz -DoutputDirectory="$work"
    tar xzf "$work/elasticsearch-0.19.12.tar.gz" -C "$work"
fi
# 0.19 adds plugins/ jars through URLClassLoader.addURL, which Java 17 lacks: lib/ is read at start.
for jar in "$root"/00[234]_elasticsearch/target/*.jar; do
    [ -f "$jar" ] && cp "$jar" "$home/lib/"
done
# The synonym plugin's files (ansj/synonym/) go into config/ once; later runs keep their changes.
cp -rn "$root/004_elasticsearch/config/." "$home/config/"
export ES_JAVA_OPTS="-XX:+IgnoreUnrecognizedVMOptions -javaagent:$root/stubs/target/stubs.jar"
exec "$home/bin/elasticsearch" -f -Des.cluster.name=livedata -Des.network.host=127.0.0.1 \
    -Des.http.port=9200 -Des.transport.tcp.port=9300 "$@"
