#!/bin/bash
# Stand-in for the host of a generated app (the IDE and servlet container a user would open it in):
# unzips an app made with javaSource, webSource and libs, compiles it against its WEB-INF/lib,
# adds the JDBC driver, creates its tables with Hibernate's SchemaExport and serves WebContent
# with Jetty on localhost. Usage: examples/run-generated.sh ZIP [PORT] (default port 8080).
set -e
ZIP=$(readlink -f "$1")
PORT=${2:-8080}
JETTY=9.4.58.v20250814
DIR=${RUN_DIR:-/tmp/run-generated}/$(basename "$ZIP" .zip)
rm -rf "$DIR" && mkdir -p "$DIR" && cd "$DIR"
unzip -q "$ZIP"
WEB=WebContent/WEB-INF
fetch() { mvn -B -q dependency:copy -Dartifact="$1" -DoutputDirectory="$2" -Dmdep.stripVersion=true; }
fetch org.postgresql:postgresql:42.7.4 $WEB/lib
fetch javax.servlet:servlet-api:2.5 host
fetch org.eclipse.jetty:jetty-runner:$JETTY host

mkdir -p $WEB/classes
javac -nowarn -encoding UTF-8 -d $WEB/classes -cp "$WEB/lib/*:host/servlet-api.jar" $(find src -name '*.java')
(cd src && find . -name '*.xml' -exec cp --parents {} ../$WEB/classes/ \;)

# The connection and dialect that the generated beans file (named after the model's contextConfigPrefix)
# gives the session factory, or under a jpa transaction its persistence unit (src/META-INF/persistence.xml)
BEANS=$(grep -l '<beans' $WEB/*.xml | head -1)
value() { grep -o "name=\"$1\" value=\"[^\"]*\"" $BEANS | head -1 | sed 's/.*value="\(.*\)"/\1/'; }
cat > host/hibernate.properties <<PROPS
hibernate.connection.driver_class=$(value driverClassName)
hibernate.connection.url=$(value url)
hibernate.connection.username=$(value username)
hibernate.connection.password=$(value password)
hibernate.dialect=$(grep -rhoE '[a-z.]+\.dialect\.[A-Za-z0-9]+' $BEANS src | head -1)
PROPS
java -cp "$WEB/classes:$WEB/lib/*" org.hibernate.tool.hbm2ddl.SchemaExport --properties=host/hibernate.properties \
	$(find $WEB/classes -name hbm.xml) 2>&1 | grep -v '^\s*$' | tail -3

exec java -jar host/jetty-runner.jar --port "$PORT" WebContent
