#!/usr/bin/env bash
# Starts the program against the Microsoft Graph stand-in: the stand-in on a free port, then sqlline (from Maven
# Central) with the driver on its class path, connected as the stand-in's seeded admin. Quit sqlline with !quit.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
mvn -B -q dependency:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" MiraRio.GraphStandIn 0 > target/standin.log 2>&1 &
standin=$!
trap 'kill $standin 2>/dev/null' EXIT
until grep -q "OAuthAccessToken" target/standin.log; do sleep 0.2; done
url=$(grep -o "http://[^ ]*/" target/standin.log | head -1)
token=$(sed -n 's/^OAuthAccessToken of the seeded admin: //p' target/standin.log)
echo "Microsoft Graph stand-in at $url; try: SELECT Id, DisplayName FROM Users; or EXEC AddGroupOwner GroupId='g1', OwnerId='u4';"
java -Dazuread.graphurl="$url" -Dazuread.loginurl="$url" -cp "target/sqlline-1.12.0-jar-with-dependencies.jar:$cp" \
  sqlline.SqlLine -d MiraRio.AzureAdDriver -u "jdbc:azuread:OAuthAccessToken=$token;" -n "" -p "" "$@"
