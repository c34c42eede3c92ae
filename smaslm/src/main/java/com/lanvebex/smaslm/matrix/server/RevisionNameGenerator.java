/*
 * Derives the next revision label from the last revision of an object. A trailing number is
 * incremented, a label made of one repeated letter is advanced, and any other label gets " - Rev
 * 2" appended.
 */
package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public final class RevisionNameGenerator {

	private RevisionNameGenerator() {}

	public static String getRevision(Context context, String objectId)
	    throws MatrixException
	{
		DomainObject struct = DomainObject.newInstance(context);
		struct.setId(objectId);
		BusinessObject curRevObj = struct.getLastRevision(context);
		String nextRevision      = curRevObj.getNextSequence(context);
		nextRevision             = null;
		String revision          = curRevObj.getRevision();
		int length               = revision.length();

		if (length > 0)
		{
			char c = revision.charAt(length - 1);
			if (Character.isDigit(c))
			{
				// Walks left over the trailing digits; e.g. A09 gives prefix A and suffix 09, so
				// the result is A10, and 999 becomes 1000.
				int i = length - 2;
				while (i >= 0 && Character.isDigit(revision.charAt(i)))
					--i;
				++i; // the index where the numeric suffix starts
				String suffix = revision.substring(i);
				try
				{
					// A suffix too long for a long throws NumberFormatException, which leaves
					// nextRevision null so the fallback below applies.
					long next = Long.parseLong(suffix);
					++next;
					String prefix = "";
					if (i > 0)
						prefix = revision.substring(0, i);
					nextRevision = prefix + Long.toString(next);
				}
				// If there was a problem, there may be no way for the user to know!
				catch (NumberFormatException e)
				{
				}
			}
			else if (Character.isLetter(c))
			{
				if (length == 1)
				{
					c = revision.charAt(0);
					// Letters A to Y and a to y advance by one; Z, z and other letters get the
					// fallback.
					if (c < (int)'Z' || (c >= (int)'a' && c < (int)'z'))
						nextRevision = Character.toString((char)((int)c + 1));
				}
				else
				{
					char r = revision.charAt(length - 1);
					if (r < (int)'Z' || (r >= (int)'a' && r < (int)'z'))
					{
						// Only a label of one repeated letter advances, with every position moving
						// together: BB gives CC, while AB gets the fallback "AB - Rev 2".
						int i = 0;
						while (i < length - 1 && revision.charAt(i) == r) ++i;
						if (i == length - 1)
						{
							char next = (char)((int)r + 1);
							nextRevision = "";
							for (int j=0; j<length; ++j)
								nextRevision += next;
						}
					}
				}
			}
		}

		if (nextRevision == null)
			nextRevision = revision + " - Rev 2";

		return nextRevision;
	}
}
