/*
 * Binds one File element: a FileName and a FileSize attribute, plus a Paths wrapper whose Path
 * children each carry one path as text. XmlImportFiles keeps a list of these. The class sets no
 * access type, so JAXB binds through the annotated getters.
 */
package com.lanvebex.smaslm.restWS.service.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlValue;

/**
 * One file entry of the Files section in the input stream
 */
public final class XmlImportFile
{
	/**
	 * Starts as an empty string, so a File with no FileName attribute leaves "" here rather than
	 * null.
	 */
	private String FileName = "";
	private String FileSize = "";
	private List<path> paths = new ArrayList<path>();
	
	@XmlAttribute(name = "FileName")
	public String getFileName()
	{
		return FileName;
	}
	public void setFileName(String m_FileName)
	{
		this.FileName = m_FileName;
	}
	
	@XmlAttribute(name = "FileSize")
	public String getFileSize()
	{
		return FileSize;
	}
	public void setFileSize(String m_FileSize)
	{
		this.FileSize = m_FileSize;
	}
	
	@XmlElementWrapper(name="Paths") 
	@XmlElement(name="Path")
	public List<path> getPaths() {
		return paths;
	}
	public void setPaths(List<path> paths) {
		this.paths = paths;
	}
	
	/**
	 * Single path entry of a file
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	private static class path {
		
		/**
		 * The Path element's text content becomes fpath.
		 */
		@XmlValue
		private String fpath;
		
		public String getFpath() {
			return fpath;
		}
		public void setFpath(String fpath) {
			this.fpath = fpath;
		}
		
	}
	
}
