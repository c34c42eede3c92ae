package com.lanvebex.smaslm.common.util;

/**
 * Base64 text of binary content (icons, images), handed on to java.util.Base64.
 */
public class Base64
{
    /**
     * Uses the standard alphabet with padding and no line breaks.
     */
    public static String encode( byte[] bytes )
    {
        return java.util.Base64.getEncoder().encodeToString( bytes );
    }
}
