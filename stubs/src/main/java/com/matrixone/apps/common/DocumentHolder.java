// Stand-in for the host platform: an object holding documents.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

public class DocumentHolder extends DomainObject {
	public DocumentHolder() { super(); }
}
