package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams;

import java.util.ArrayList;

/**
 * An ordered list of streams, as the greedy orderings and the reverse heuristic walk it.
 */
public class Streams extends ArrayList<Stream> {

	/**
	 * Position of the given stream in the list, or -1 when it is not in it.
	 */
	public int getIndexOf(Stream _stream) {
		return indexOf(_stream);
	}
}
