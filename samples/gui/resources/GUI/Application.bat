exec java -cp 'target/classes:target/lib/*' edu.wpi.cs.dsrg.xmldb.xat.component.application.RaindropApplication 16001 -o s > target/gui-Application.log 2>&1
# Launcher of the CAPE configuration window (CAPEInitialGUI samples/gui), run from the repo root:
# the result application, showing the results in a window.
