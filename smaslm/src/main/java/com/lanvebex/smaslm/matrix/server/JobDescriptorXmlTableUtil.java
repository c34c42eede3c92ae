/*
 * Builds MapList tables, one map per XML element, from job descriptor XML, and joins Path elements
 * and file names into slash-separated file strings. The import table is read from the first job
 * file whose name contains interactiveUpload.xml. The files table adds a computed FilePath
 * attribute to each File element before building rows, and it fills a missing id from path and
 * name. The string helpers share a caller-supplied StringBuilder, and each one clears it before
 * writing.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.XMLUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;
import com.matrixone.jdom.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.File;
import matrix.db.FileList;

/**
 * Util class for the job descriptor job migration xml to be used as source for JPO tables.
 */
public class JobDescriptorXmlTableUtil extends XmlTableUtil {

    /**
     * Get import files table info
     */
	public static MapList getImportStepWaitingInfoTable(Context context, String objectId) throws Exception {
		SimulationJob SimJob = new SimulationJob(objectId);
		FileList fList = new FileList();
		// Scans the job's files in order and returns from inside the loop on the first name match,
		// so later matching files are ignored; when nothing matches, an empty MapList is returned.
		Iterator it = SimJob.getFiles(context).iterator();
	    while (it.hasNext()) {
	    	File jobFile = (File)it.next();
	    	if (jobFile.getName().contains("interactiveUpload.xml")){
	    		Element root = XMLUtil.parseXML(fileContent(context, jobFile, SimJob)).getRootElement();
		    	Iterator filesIt = root.getChildren("File").iterator();
		    	MapList mapList = new MapList();
		    	while(filesIt.hasNext()){
		    		Map m = new HashMap();
		    		Element file = (Element)filesIt.next();
		    		List fileAttributes = file.getAttributes();
		    		// Every attribute of the File element becomes a map entry. An attribute named
		    		// name, in any letter case, is also stored under id, so name="a.dat" size="3"
		    		// gives {name=a.dat, size=3, id=a.dat}.
		    		for (Iterator iterator = fileAttributes.iterator(); iterator.hasNext();) {
						Attribute attr = (Attribute) iterator.next();
						m.put(attr.getName(), attr.getValue());
						if (attr.getName().equalsIgnoreCase("name")){
							m.put("id", attr.getValue());
						}
					}		    		
		    	mapList.add(m);
		    	}
		    return mapList;
	    	}
	    }
	    //can't find a file string!!!
	    return new MapList();
	}
	
	
	/**
     * Return table for files list.
     */
    private static MapList getFilesTable(Element el, String idName) {
    	// Writes a FilePath attribute onto each File child before the table is built, so that the
    	// rows can carry the joined path.
    	copyPathToFileElements(el.getChildren("File"));
    				
    	MapList ml = getTable(el, idName);

		StringBuilder sB = new StringBuilder();
		for (Iterator iter = ml.iterator(); iter.hasNext();) {
			Map row = (Map)iter.next();
			// Rows that already have an id keep it; the others get FilePath and FileName joined
			// into one string.
			if (!row.containsKey("id")) {
				row.put("id", getFilePathAndNameString((String)row.get("FilePath"), (String)row.get("FileName"), sB));
			}
		}
    	return ml;
    }
    
    
    //~ Private
    private static void copyPathToFileElements(List l) {
    	StringBuilder sB = new StringBuilder();
    	for (Iterator iter = l.iterator(); iter.hasNext();) {
			Element el = (Element) iter.next();
			copyPathToFileElement(el, sB);
		}
	}
    
    /**
     * Appended after every path segment and between the path and the file name.
     */
    private static char PATH_SEPARATOR = '/';

    private static void copyPathToFileElement(Element el, StringBuilder sB) {
    	el.setAttribute("FilePath", getPathFromFileElement(el, sB));
	}

    //~ Public

    /** 
     * Return file path retorned (string separated by path separator)
     * from the array of X:"Path" from XML parent "Paths"
     */ 
    public static String getPathFromFileElement(Element el) throws NullPointerException {
		return getPathFromFileElement(el, new StringBuilder());
	}

	public static String getPathFromFileElement(Element el, StringBuilder sB) throws NullPointerException {
		// Clears the shared builder so that a reused one does not carry text from an earlier call.
		sB.delete(0, sB.length());
		Element paths = el.getChild("Paths");
		if (paths != null) {
			// Each Path child's text is followed by the separator, so segments a and b give "a/b/"
			// with a trailing slash. Without a Paths child the result is an empty string.
			for (Iterator iter = paths.getChildren("Path").iterator(); iter
					.hasNext();) {
				Element path = (Element) iter.next();
				sB.append(path.getText());
				sB.append(PATH_SEPARATOR);
			}
		}
		return sB.toString();
	}

    /**  
     * Return file string from the path retorned from XML elements X:Path, XML parent Paths next to attribute FileName.
     */ 
    public static String getFilePathAndNameStringFromFileElement(Element el) {
		return getFilePathAndNameStringFromFileElement(el, new StringBuilder());
	}

	public static String getFilePathAndNameStringFromFileElement(Element el,
			StringBuilder sB) {
		// The same builder serves both steps: the path becomes a String before
		// getFilePathAndNameString clears the builder and reuses it.
		return getFilePathAndNameString(getPathFromFileElement(el, sB), el
				.getAttributeValue("FileName"), sB);
	}
	
	public static String getFilePathAndNameString(String path, String fileName) {
		return getFilePathAndNameString(path, fileName, new StringBuilder());
	}

	public static String getFilePathAndNameString(String path, String fileName,
			StringBuilder sB) {
		sB.delete(0, sB.length());
		// A null path yields just the file name; otherwise path and name are joined by the
		// separator, so "a/b" and "x.dat" give "a/b/x.dat".
		if (path != null) {
			sB.append(path);
			sB.append(PATH_SEPARATOR);
		}
		sB.append(fileName);
		return sB.toString();
	}
	
}
