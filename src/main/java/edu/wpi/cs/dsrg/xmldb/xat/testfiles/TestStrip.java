/*
 * Drops every AS alias from a fixed SELECT list. It keeps the text before the first quote and
 * joins the matched table.column references with ", ".
 */
package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

import org.apache.regexp.RE;

public class TestStrip {
	public static void main(String[] args) {
		String input = new String(
				"SELECT DISTINCT \"s117010\".EDGES AS \"$col117011\", \"$songMap\".NAME AS \"$col117016\", \"s117017\".EDGES AS \"$col117018\", \"$playMap\".NAME AS \"$col117021\", \"$playMap\".TARGET AS \"$col117014\", \"$songMap\".SOURCE AS \"$col117013\", \"$songMap\".TARGET AS \"$col116003\", \"$songMap\".POSITION AS \"$col117007\"");
		String output = new String();
		String head = input.substring(0, input
				.indexOf("\""));
		// The head is "SELECT DISTINCT " and the body starts at the first quoted reference.
		String body = input.substring(input.indexOf("\""), input
				.length());
		try {

			while (body.length() > 0) {
				RE reg = new RE(
						"(\"\\$?[$a-zA-Z0-9]*\".[a-zA-Z0-9]*) AS \"\\$[a-zA-Z0-9]*\"");
				boolean matched = reg.match(body);
				if (matched) {
					String wholeMatch = reg.getParen(0);
					String column = reg.getParen(1);
					if (body.length() - wholeMatch.length() <= 0) {
						body = "";
					} else {
						// The first match is `"s117010".EDGES AS "$col117011"`; skipping its
						// length plus 2 also removes the ", " separator, so the next reference
						// starts the body.
						body = body.substring(wholeMatch.length() + 2, body
								.length());
					}
					output += column + ", ";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!output.equals(""))
			output = output.substring(0, output.length() - 2);
		output = head + output;
		System.out.println(output);
	}
}
