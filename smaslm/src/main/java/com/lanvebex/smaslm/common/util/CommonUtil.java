/*
 * Declares a utility class that has no members and no behavior.
 */
package com.lanvebex.smaslm.common.util;

public class CommonUtil
{
}
