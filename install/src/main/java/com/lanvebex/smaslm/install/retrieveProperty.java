package com.lanvebex.smaslm.install;

public class retrieveProperty {

	private static String result = "noProperty";

	/**
	 * main function of the class
	 *it is just a wrapper to the Retriever class so the class is suitable to be called from the command line
	 *the class reads the property from the file and prints the result to the System.out
	 *
	 * in case of any error a message is sent to System.err and the class calls System.exit with a non zero code
	 *
	 */
	 
	public static void main(String[] args) {
		// Exit codes: 1 for a wrong argument count, 2 for other exceptions, 3 from Retriever for
		// read errors.
		try {
			//exactly two args are required: the properties file and the key
			if (args.length != 2) {
				System.err.println("incorrect number of args - should be two\n");
				System.exit(1);
			}
			Retriever retriever = new Retriever(args[0], args[1]);
			result = retriever.retrieveValue();
			//"noProperty" on System.out means the key was not found or had no value

			System.out.print(result);
		} catch (Exception e) {
			System.err.println("exception thrown!" + e.getMessage());
			System.exit(2);
		}
	}
}
