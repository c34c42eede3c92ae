/*
 * Deprecated forwarding methods that read objectId from the program map and return FileUtil's UI
 * file lists and column actions unchanged.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.Map;

import matrix.db.Context;

@Deprecated
public final class FileJPOUtil {

    @Deprecated
    public static MapList getFiles(Context context, Map programMap) throws Throwable {        
        // The objectId entry is cast to String, so a value of another type fails here with a
        // ClassCastException.
        return FileUtil.getVersionedFilesWithIdsForUI(context, (String)programMap.get("objectId"));
    }

    @Deprecated
    public static MapList getNonVersionableFiles(Context context, Map programMap) throws Throwable {
        return FileUtil.getNonVersionedDocFilesForUI(context, (String)programMap.get("objectId"));
    }
    
    @Deprecated
    public static Object getColumnActions(Context context, Map args, Map methodMap) throws Throwable {
        return FileUtil.getColumnActions(context, args, methodMap);
    }

}
