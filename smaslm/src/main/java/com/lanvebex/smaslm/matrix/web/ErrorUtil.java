/*
 * Turns an exception into a display message and passes it through MessageServices.massageMessage.
 * A MatrixException uses toString(). Other exceptions use their message, or toString() when that
 * is null.
 */
package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.common.util.MessageServices;

import matrix.util.MatrixException;

public class ErrorUtil
{
    public static String getMessage(Exception exception)
    {
        // Keeps the reason header by default.
        return getMessage(exception, true);
    }
    
    public static String getMessage(Exception exception, boolean keepReasonHeader)
    {
        String message;
        
        if (exception instanceof MatrixException) {
            message = exception.toString();
        } else {
            message = exception.getMessage();
            if (message == null) {
                message = exception.toString();
            }
        }
        
        return MessageServices.massageMessage(message, keepReasonHeader);
    }
}
