package com.lanvebex.smaslm.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

class Retriever {
	private String filename;
	private String key;

	public Retriever(String filename, String key) {
		this.filename = filename;
		this.key = key;
	}

	public String retrieveValue() {
		String value = "noProperty";
		BufferedReader br = null;
		try {
			File propFile = new File(filename);
			FileReader fr = new FileReader(propFile);
			br = new BufferedReader(fr);
			String strLine = "";
			//This loop looks for a line containing the key followed by optional whitespace and an = sign; the last matching line wins
			while ((strLine = br.readLine()) != null) {
				// The key is used as a regular expression and may appear anywhere in the line, so
				// key "name" also matches "xname =v".
				if (strLine.matches(".*" + key + "\\s*=.*$")) {
					// found a line - read the value after = sign
					StringTokenizer strTokenSt = new StringTokenizer(strLine, "=");
					strTokenSt.nextToken();
					if (strTokenSt.hasMoreTokens())
						value = strLine.substring(strLine.indexOf('=') + 1).trim();
				}
			}
			fr.close();
			br.close();
		} catch (Exception e) {
			String strMsg = "Exception occured while reading the " + "properties file: " + filename + " ... " + e.getMessage();
			System.err.println(strMsg);
			// Read failures end the JVM with code 3 instead of returning.
			System.exit(3);
		}

		return value;
	}
}
