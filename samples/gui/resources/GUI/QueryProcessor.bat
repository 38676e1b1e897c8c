exec java -cp 'target/classes:target/lib/*' edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExperimentSetup 18001 > target/gui-QueryProcessor.log 2>&1
# Launcher of the CAPE configuration window (CAPEInitialGUI samples/gui), run from the repo root:
# the query processor of samples/gui/manager-gui.xml (port 18001), which shows its query tree.
