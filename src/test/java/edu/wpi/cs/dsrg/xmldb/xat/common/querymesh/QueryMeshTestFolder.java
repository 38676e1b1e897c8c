package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import java.io.File;
import java.nio.file.Files;

/**
 * Test support: one scratch folder per JVM for the query mesh working files, named by the
 * querymesh.dir setting before the classes that read it are loaded, with the tmp/ and stats/
 * folders the optimizer expects.
 */
public class QueryMeshTestFolder {

	public static synchronized File get() throws Exception {
		String dir = System.getProperty("querymesh.dir");
		if (dir == null) {
			dir = Files.createTempDirectory("querymesh-test").toString();
			System.setProperty("querymesh.dir", dir);
		}
		new File(dir, "tmp").mkdirs();
		new File(dir, "stats").mkdirs();
		return new File(dir);
	}
}
