/*
 * Serializable attachment description: a numeric id, a URL and a name, with size and type kept as
 * strings.
 */
package com.jalvitro.parent.bean;

import java.io.Serializable;

public class NormalFile implements Serializable {


	private static final long serialVersionUID = -1353731922584664240L;
	
	public int fileId;
	public String url, fileName,fileSize,fileType;

}
