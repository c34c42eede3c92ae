/*
 * Strips error prefixes from messages for display and escapes text for use inside a JavaScript
 * string literal. massageMessage repeatedly finds the highest-priority prefix left in the text and
 * deletes it, together with any code that follows. It stops when no prefix remains, then drops one
 * trailing newline.
 */
package com.lanvebex.smaslm.common.util;

public class MessageServices
{
    public static String massageMessage(String message)
    {
        return massageMessage(message,true);
    }

    public static String massageMessage(final String message, boolean multiLine)
    {
        StringBuffer buffer = new StringBuffer(message);
        
        // Find the system error message which is in format '#XXXXXXXX:' (# followed by eight hexadecimal digits and a colon)
        int iStart, iFound;
        // Each pass tries "System Error:" first, then "Error:", then a java.lang exception name
        // ending in "Exception:". It deletes from that prefix up to the text that follows it, and
        // any text before the prefix is kept. For example, "System Error: #1234abcd: Error: bad"
        // loses "System Error: #1234abcd: " on the first pass and "Error: " on the second, leaving
        // "bad".
        while (true)
        {
            iStart = -1;
            iFound = buffer.indexOf( "System Error:" );
            if (iFound > -1)
            {
                iStart = iFound + 13; // 'System Error:'
                // Each position is checked against the length of the message before it is
                // read.
                if (iStart < buffer.length() && buffer.charAt(iStart) == ' ')
                    ++iStart;
                // The code is 10 characters with the colon last, for example "#12345678:", so 10
                // characters are skipped.
                if (iStart + 9 < buffer.length() && buffer.charAt(iStart) == '#' && buffer.charAt( iStart + 9 ) == ':') {
                    iStart += 10;
                    if (iStart < buffer.length() && buffer.charAt(iStart) == ' ')
                        ++iStart;
                }
            }
            else
            {
                iFound = buffer.indexOf( "Error:" );
                if (iFound > -1)
                {
                    iStart = iFound + 6; // 'Error:'
                    if (iStart < buffer.length() && buffer.charAt(iStart) == ' ')
                        ++iStart;
                    // Only the '#' and the colon nine places later are checked; the characters
                    // between them are not.
                    if (iStart + 9 < buffer.length() && buffer.charAt(iStart) == '#' && buffer.charAt( iStart + 9 ) == ':') {
                        iStart += 10;
                        if (iStart < buffer.length() && buffer.charAt(iStart) == ' ')
                            ++iStart;
                    }
                }
                else
                {
                    iFound = buffer.indexOf( "java.lang." );
                    if (iFound > -1)
                    {
                        // Everything between "java.lang." and "Exception:" must be identifier
                        // characters, so "java.lang.NullPointerException: x" becomes "x". A space
                        // or dot there, or no "Exception:" at all, ends the loop without deleting.
                        int iExc = buffer.indexOf( "Exception:", iFound );
                        boolean identifierExceptionName = iExc > -1;
                        for(int x=iFound+10; x<iExc; x++)
                        {
                            if(!Character.isJavaIdentifierPart(buffer.charAt(x)))
                            {
                                identifierExceptionName=false;
                                break;
                            }
                        }
                        if(identifierExceptionName)
                        {
                            iStart = iExc + 10; // 'Exception:'
                            if (iStart < buffer.length() && buffer.charAt(iStart) == ' ')
                                ++iStart;
                        }
                        else
                        {
                            iFound = -1;
                        }
                    }
                }
            }
            // A deletion happens only when the span is non-empty, so each pass shortens the buffer
            // and the loop ends; no match, or an empty span, stops it.
            if (iFound > -1 && iFound < iStart)
            {
                buffer.delete( iFound, iStart );
            }
            else
                break;
        }
        
        // Remove a trailing newline, if any.
        int length = buffer.length();
        if (length > 0 && buffer.charAt(length - 1) == '\n')
            buffer.deleteCharAt(length - 1);
        
        String str = buffer.toString();

        return str;
    }

    // For use with JavaScript alert() statements:
    public static String fixMessageForAlert( final String message )
    {
        if ( message == null ) return null;
        
        String fixedMessage = null;

        fixedMessage = message.replace( "\\", "\\\\" ); // Backslash.
        fixedMessage = fixedMessage.replace( "'", "\\'" ); // Single-quote.
        fixedMessage = fixedMessage.replace( "\"", "\\\"" ); // Double-quote.
        fixedMessage = fixedMessage.replace( "\n", "\\n" ); // Newline.
        fixedMessage = fixedMessage.replace( "\r", "\\r" ); // Carriage return.
        
        return fixedMessage;
    }
    
}
