sleep 3; exec java -cp 'target/classes:target/lib/*' edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExperimentSetup > target/gui-TestRun.log 2>&1
# Launcher of the CAPE configuration window (CAPEInitialGUI samples/gui), run from the repo root:
# the distribution manager, given the chosen system configuration file, once the others listen.
