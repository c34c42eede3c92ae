package com.lanvebex.smaslm.common.util;

import com.matrixone.jdom.Element;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

/**
 * Walks one directory tree to record modification times, list files as XML, or delete unchanged
 * content. The object keeps state between calls, so one instance should not be used by several
 * threads.
 */
public class DirectoryServices {
	
	//common variables
	public static final String INTERNAL_NV_PARAMETER_FILE = "Execution_Parameters.nv";
	public static final String INTERNAL_XML_PARAMETER_FILE = "Execution_Parameters.xml";
	public static final String INTERNAL_XML_ATTRIBUTE_FILE = "Execution_Attributes.xml";
	public static final String INTERNAL_XML_JOBDESC_FILE = "SLM_EXECUTION_JOBDESC.xml";
	public static final String INTERNAL_XML_EXPORTLIST_FILE = "SLM_EXECUTION_EXPORTLIST.XML";
	public static final String INTERNAL_XML_EXISTING_FILE = "SLM_EXISTING_FILES.txt";
	public static final String INTERNAL_XML_BODATA_FILE = "BOData.xml";
	public static final char PATH_SEPARATOR_CHAR = '/';
	
	
	private File _dir;
	private String _basePath = null;
	
	private StringTokenizer _tmpPathTkz = null;
	private StringBuffer _allFiles = null;
	private String[] _fileExpressions = null;
	private boolean _checkExpression = false;
	private boolean _skipeInternalFiles = false;
	
	private Map<String, Long> _modMap = null;
	private List _notModList = null;
	private Map<String, Element> _attributeXmlMap = null;
	
	
	/**
	 * Constructor, input the directory that you want to process.
	 */
	public DirectoryServices(File dir) {
		_skipeInternalFiles = false;
		
		// A missing, unreadable or non-directory path leaves _dir null, and every later listing
		// then returns an empty result instead of failing.
		if (dir != null  &&  dir.exists()  &&  dir.isDirectory()  &&  dir.canRead()) {
			_dir = dir;
		} else {
			_dir = null;
		}
	}
	
	/**
	 * Constructor, input the directory that you want to process.
	 */
	public DirectoryServices(File dir, boolean skipe_internal_files) {
		_skipeInternalFiles = skipe_internal_files;
		
		if (dir != null  &&  dir.exists()  &&  dir.isDirectory()  &&  dir.canRead()) {
			_dir = dir;
		} else {
			_dir = null;
		}
	}
	
	/**
	 * Return a map containing files and folders canonical paths as keys (String) and their Last Modified date as value (Long)
	 */
	public Map<String, Long> getModifiedMap() {
		Map<String, Long> modMap = new HashMap<>();
		
		if (_dir != null) {
			_basePath = _dir.getPath();
			// The trailing separator is dropped so that substring(_basePath.length() + 1) in
			// getDirContent cuts exactly after the separator.
			if (_basePath.endsWith(File.separator)) {
				_basePath = _basePath.substring(0, _basePath.length() - 1);
			}
			getDirContent(_dir, modMap);
		}
		return modMap;
	}
	
	/**
	 * Return an xml string with the files details (name, size, location and whether or not have been modified)
	 */
	public String getAllFiles() {
		_allFiles = new StringBuffer("<Files>");
		
		if (_dir != null) {
			_basePath = _dir.getPath();
			if (_basePath.endsWith(File.separator)) {
				_basePath = _basePath.substring(0, _basePath.length() - 1);
			}
			
			// Returns null when the attribute file is missing or cannot be parsed; files are then
			// listed without attributes.
			_attributeXmlMap = getAttributeMap(_dir);
			getDirContent(_dir, null);
		}
		
		_allFiles.append("</Files>");
		return _allFiles.toString();
	}
	
	/**
	 * Overloaded method
	 * @param expressionKey - the filter string
	 */
	public String getAllFiles(String expressionKey) {
		setFileExpressions(expressionKey);
		return getAllFiles();
	}
	
	/**
	 * Overloaded method
	 * @param expressionKey - filter string
	 * @param modMap - a map of canonical paths to last modified dates, used to flag files that have not been modified
	 * @param notModList - list to be populated with the filenames that have NOT been modified
	 */
	public String getAllFiles (String expressionKey, Map<String, Long> modMap, List notModList) {
		setFileExpressions(expressionKey);
		// The reference map and list stay set on this instance and affect later getAllFiles()
		// calls too.
		_modMap = modMap;
		_notModList = notModList;
		return getAllFiles();
	}
	
	private void setFileExpressions(String fileST) {
		if (fileST != null  &&  fileST.length() > 0) {
			fileST = replacePathSeparators(fileST);
			_fileExpressions = fileST.split("%%");
			_checkExpression = true;
		} else {
			_fileExpressions = null;
			_checkExpression = false;
		}
	}
	
	public static String replacePathSeparators(String path) {
		if (path != null) {
			// Every backslash becomes '/', so patterns and paths are compared in one form on any
			// platform.
			return path.replaceAll(Matcher.quoteReplacement("\\"), String.valueOf(PATH_SEPARATOR_CHAR));
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void getDirContent(File dir, Map<String, Long> modMap) {
		
		if (dir != null  &&  dir.exists()  &&  dir.canRead()) {
			if (dir.isFile()) {
				boolean modified = true;
				String file_name = dir.getName();
				//#3DS extra detection to skip solution non user files
				if (_skipeInternalFiles &&
					(
						INTERNAL_NV_PARAMETER_FILE.equalsIgnoreCase(file_name) ||
						INTERNAL_XML_PARAMETER_FILE.equalsIgnoreCase(file_name) ||
						INTERNAL_XML_ATTRIBUTE_FILE.equalsIgnoreCase(file_name) ||
						INTERNAL_XML_JOBDESC_FILE.equalsIgnoreCase(file_name) ||
						INTERNAL_XML_EXPORTLIST_FILE.equalsIgnoreCase(file_name) ||
						INTERNAL_XML_EXISTING_FILE.equalsIgnoreCase(file_name)
					) ||
					INTERNAL_XML_BODATA_FILE.equalsIgnoreCase(file_name)
				) {
					return;
				}
				
				if (modMap != null) {
					try {
						// Map mode only records canonical path and time; files that cannot be
						// resolved are silently left out.
						modMap.put(dir.getCanonicalPath(), dir.lastModified());
					} catch (IOException e1) {}
				} else {
					String current_file_path;
					String extractedFileName;
					boolean checkFileSanity = true;
					
					extractedFileName = dir.getPath();
					// The path relative to the walked root, e.g. base "/a" and file "/a/b/c.txt"
					// give "b/c.txt".
					current_file_path = extractedFileName.substring(_basePath.length() + 1);
					if (_checkExpression) {
						checkFileSanity = checkST(replacePathSeparators(current_file_path));
					}
					
					if (checkFileSanity) {
						try {
							if (_modMap != null  &&  _modMap.containsKey(dir.getCanonicalPath())) {
								// Both values are unboxed to long, so this compares times by value
								// rather than Long identity.
								if (_modMap.get(dir.getCanonicalPath()) == dir.lastModified()) {
									modified = false;
									if (_notModList != null) {
										_notModList.add(dir.getCanonicalPath());
									}
								}
							}
						} catch (Exception e ) {}

						// The file name is XML escaped before it is appended as an attribute value.
						_allFiles.append("<File FileName=\"" + StringUtil.htmlEncode(file_name));
						_allFiles.append("\" FileSize=\"" + Long.toString(dir.length()) + "\">");
						
						//#3DS Add the file attributes here inside the xml node <File>
						if (_attributeXmlMap != null) {
							Element elm = _attributeXmlMap.get(replacePathSeparators(current_file_path));
							if (elm != null) {
								_allFiles.append(XMLUtil.toXML(elm));
							}
						}
						
						// Leaves only the folder part of the relative path, e.g. "b/c.txt" gives
						// "b/", which is split into one Path element per folder.
						String currentPath = current_file_path.substring(0, current_file_path.lastIndexOf(file_name));
						
						// Splits on the platform separator, so on Windows a relative path using
						// '/' would come out as a single token.
						_tmpPathTkz = new StringTokenizer(currentPath, File.separator);
						if (_tmpPathTkz.countTokens() > 0) {
							_allFiles.append("<Paths>");
							while (_tmpPathTkz.hasMoreTokens()) {
								_allFiles.append("<Path>" + StringUtil.htmlEncode(_tmpPathTkz.nextToken()) + "</Path>");
							}
							_allFiles.append("</Paths>");
						}
						if (! modified) {
							_allFiles.append("<NotModified>true</NotModified>");
						}
						_allFiles.append("</File>");
					}
				}
			}
			//it it's a folder then process it recursively.
			else if (dir.isDirectory()) {
				//#3DS - appending Folder for temp modified folder map
				if (modMap != null) {
					try {
						// Folders are recorded too, so deleteDir can keep folders that existed
						// when the map was taken.
						modMap.put(dir.getCanonicalPath(), dir.lastModified());
					} catch (IOException e2) {}
				}
				// listFiles returns null on an I/O error; such folders are skipped rather than
				// failing the whole walk.
				File[] children = dir.listFiles();
				if (children != null) {
					for(int j=0;j<children.length;j++) {
						getDirContent(children[j], modMap);
					}
				}
			}
		}
	}
	
	
	/**
	 * check if the provided path match expressions
	 * @param path
	 * @return true if the path match one of the expressions of the fileExpressions array
	 */
	private boolean checkST(String path) {
		for (String fileExp : _fileExpressions) {
			if (arePatternsMatch(path, fileExp)) {
				return true;
			}
		}
		return false;
	}

	
	public static boolean deleteDir(File dir, Map<String, Long> modMap) {
		if (dir.isDirectory()) {
			// list() may return null on an I/O error, which would throw a NullPointerException
			// here.
			String[] children = dir.list();
			for (int i = 0;  i < children.length;  i++) {
				boolean success = deleteDir(new File(dir, children[i]), modMap);
				// Stops at the first failure, so some children may already be deleted while the
				// rest stay.
				if (! success) {
					return false;
				}
			}
		}
		
		if (modMap == null) {
			return dir.delete();
		} else {
			if (dir.isDirectory()) {
				try {
					// A folder present in the reference map is kept even when empty.
					if (modMap.containsKey(dir.getCanonicalPath())) {
						return true;
					} else {
						return dir.delete();
					}
				} catch (IOException e) {
					return false;
				}

			} else {
				try {
					if (modMap.containsKey(dir.getCanonicalPath())) {
						// Only files whose time is unchanged are kept; changed files and files
						// absent from the map are deleted.
						if (modMap.get(dir.getCanonicalPath()) != dir.lastModified()) {
							return dir.delete();
						} else {
							return true;
						}
					} else {
						return dir.delete();
					}
				} catch (IOException e) {
					return false;
				}
			}
		}
	}
	
	public static String getSeparator() {
		return File.separator;
	}
	
	
	/**
	 * Checks if the given 'text' matches one of the comma separated 'patterns'.
	 * Each pattern can contain the following wildcards
	 * 		- * : matches any sequence of chars (including none).
	 * 		- ? : matches exactly one char.
	 * Other chars must match the text exactly.
	 * @param text
	 * @param patterns
	 * @return true if the text can be matched with one of the pattern, false otherwise
	 */
	public static boolean arePatternsMatch (String text, String patterns) {
		boolean out = false;
		
		if (text != null  &&  patterns != null) {
			try {
				String[] patternsArray = patterns.split(",");
				for (int idx = 0;  idx < patternsArray.length;  idx++) {
					if (isPatternMatch(text, patternsArray[idx].trim())) {
						return true;
					}
				}
			} catch (Exception e) {}
		}

		return out;
	}
	
	/**
	 * Checks if the given 'text' matches the given 'pattern'.
	 * The pattern can contain the following wildcards
	 * 		- * : matches any sequence of chars (including none).
	 * 		- ? : matches exactly one char.
	 * Other chars must match the text exactly.
	 * @param text
	 * @param pattern
	 * @return true if the text can be matched with the given pattern, false otherwise
	 */
	public static boolean isPatternMatch (String text, String pattern) {
		int t, p;
		// t walks the text, p the pattern; '?' and literal characters advance both.
		for (t = 0, p = 0;  t < text.length();  t++) {
			// If end of the pattern and pattern do not match, then no match.
			if (p >= pattern.length() ) {
				return false;
			}
			char textChar = text.charAt(t);
			char patternChar = pattern.charAt(p);

			switch (patternChar) {
			case '*' :	// '*' should consume all text.
				if (p >= pattern.length() - 1) {
					// At the end of the pattern.
					return true;
				} else {
					int i;
					for (i = t;  i < text.length();  i++) {
						// Backtracking: the rest of the pattern is tried against every suffix,
						// which can cost exponential time for patterns with many '*'.
						if (isPatternMatch(text.substring(i),
								pattern.substring(p + 1 /* skip '*' */))) {
							return true;
						}
					}
					return false;
				}
			case '?' :	// Consume single char.
				++p;
				break;
			default : // Consume and match...
				if (textChar == patternChar) {
					++p;
				} else {
					return false;
				}
				break;
			}
		}
		
		// Allow pattern to have multiple '*' characters following,
		// which would otherwise not be needed anyway.
		int i = p;
		// Trailing '*' characters match the empty rest, so "ab" matches "ab**", and an empty text
		// matches "*".
		while (i < pattern.length()  &&  (pattern.charAt(i) == '*')) {
			++i;
		}

		//if we reached the end of the pattern then return true;
		if (i == pattern.length()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * getFileBaseName
	 */
	public static String getFileBaseName(String str) {
		int point = str.lastIndexOf('.');
		if (point == -1) {
			return str;
		}
		return str.substring(0, point);
	}
	
	/**
	 * getFileExtension
	 */
	public static String getFileExtension(String str) {
		int point = str.lastIndexOf('.');
		if (point == -1) {
			// With no dot the whole name is returned as the extension, the same as getFileBaseName
			// returns it.
			return str;
		}
		return str.substring(point + 1, str.length());
	}
	
	/**
	 * getAttributeMap:
	 *  Method to get the attributes per file into a map
	 * 
	 */
	private Map<String, Element> getAttributeMap(File dir){
				
		Map<String, Element> ret = new HashMap<>();
		
		File attributeFile = new File(dir, INTERNAL_XML_ATTRIBUTE_FILE);
		
		if (attributeFile.exists()) {
			try {	
				//parse the Attribute xml files and extract the file tree results from there.
				Element xmlAttRootElm = XMLUtil.parseXML(readFileAsString(attributeFile.getPath())).getRootElement();

				addDocumentAttributes(xmlAttRootElm.getChild("SimulationDocumentAttributes"), ret);
				addDocumentAttributes(xmlAttRootElm.getChild("ActivityDocumentAttributes"), ret);

			} catch (Exception e) {
				ret = null;
			}
		} else {
			ret = null;
		}
		return ret;
	}

	
	public static String readFileAsString(InputStream stream) throws java.io.IOException{
		final int bufferSize = 1024;
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder(bufferSize);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			for (;;) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.append(buffer, 0, rsz);
			}
			// Closed here and the reference cleared so that finally closes the reader only if
			// reading failed.
			in.close();
			in = null;
			
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return out.toString();
	}

	public static String readFileAsString(String cCompleteFileName)throws java.io.IOException{
		final int bufferSize = 1024;
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder(bufferSize);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(cCompleteFileName), "UTF-8"));
			for (; ; ) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.append(buffer, 0, rsz);
			}
			in.close();
			in = null;
			
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return out.toString();
	}
	
	/**
	 * addDocumentAttributes:
	 * 
	 * Private utility method to put a copy of each document attribute element
	 * into the map, keyed by its normalized path
	 */
	private static void addDocumentAttributes(Element docAtt, Map ret) {
		
		//proceed only if the attribute is present
		if (docAtt == null) return;
			
		//Extract the path attribute that will be used as a key in the map
		Iterator<?> docIter = docAtt.getChildren().iterator();

		while (docIter.hasNext()) {
			Element currentElm = (Element) docIter.next();
			// An element without a path attribute throws a NullPointerException, which makes
			// getAttributeMap return null.
			String path = currentElm.getAttributeValue("path").trim();
			path = replacePathSeparators(path);
			//We don't need those attributes for this status report
			currentElm.removeAttribute("oid");
			currentElm.removeAttribute("contentRelation");
			currentElm.removeAttribute("name");
			currentElm.removeAttribute("path");
			
			Iterator<?> inAttIter = currentElm.getChildren().iterator();
			while (inAttIter.hasNext()) {
				Element inAtt = (Element) inAttIter.next();
				//We don't need those attributes for this status report
				inAtt.removeAttribute("type");
				inAtt.removeAttribute("mode");
				inAtt.removeAttribute("minimum");
				inAtt.removeAttribute("maximum");
			}
			
			// A clone is stored so the map entries are detached from the parsed document; a
			// repeated path keeps the last entry.
			ret.put(path, currentElm.clone());
		}
	}

}
