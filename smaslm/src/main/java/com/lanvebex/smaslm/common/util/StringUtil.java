package com.lanvebex.smaslm.common.util;

/**
 * String helpers: joining parts into one string, HTML encoding and capitalising.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Joins the parts in order; a null part gives "null".
     */
    public static String concat( Object... parts )
    {
        // A fresh builder per call; the other overload lets a caller reuse one.
        return concat( new StringBuilder(), parts );
    }

    /**
     * The builder is emptied first, so one builder can be reused for many calls; it holds the
     * result afterwards.
     */
    public static String concat( StringBuilder builder, Object... parts )
    {
        // Clears what a previous call left, so the result holds only these parts.
        builder.setLength( 0 );
        for( Object part : parts )
        {
            builder.append( part );
        }
        return builder.toString();
    }

    /**
     * Escapes the characters that are special in HTML text and attribute values. Null gives "".
     */
    public static String htmlEncode( String text )
    {
        if( text == null )
        {
            return "";
        }
        StringBuilder encoded = new StringBuilder( text.length() );
        for( int index = 0; index < text.length(); ++index )
        {
            char c = text.charAt( index );
            // Each character is handled once, so nothing is encoded twice: "&lt;" becomes
            // "&amp;lt;".
            switch( c )
            {
                case '&': encoded.append( "&amp;" ); break;
                case '<': encoded.append( "&lt;" ); break;
                case '>': encoded.append( "&gt;" ); break;
                case '"': encoded.append( "&quot;" ); break;
                // A numeric reference is used because "&apos;" is not defined in HTML 4.
                case '\'': encoded.append( "&#39;" ); break;
                default: encoded.append( c );
            }
        }
        return encoded.toString();
    }

    /**
     * "string" gives "String"; null and "" are returned as they are.
     */
    public static String capitaliseFirstLetter( String text )
    {
        if( text == null || text.isEmpty() )
        {
            return text;
        }
        // Only the first char changes: "xML file" gives "XML file".
        return Character.toUpperCase( text.charAt( 0 ) ) + text.substring( 1 );
    }
}
