exec java -cp 'target/classes:target/lib/*' edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.XATStreamGenerator 17001 > target/gui-StreamGenerator.log 2>&1
# Launcher of the CAPE configuration window (CAPEInitialGUI samples/gui), run from the repo root:
# the stream server. Start runs the first line with the chosen stream configuration file added.
