#!/bin/bash
# Runs the app in its host, Robolectric, against the catalog stand-in, as a user would:
#   ./start.sh QUERY [CITY [ROW]]
# It prints the texts of each screen shown and saves a screenshot of each in target/screens/.
cd "$(dirname "$0")"
mvn -B -q test -Dtest=Start -Drobolectric.logging=stdout -Dquery="$1" -Dcity="$2" -Drow="$3"
