// Stand-in for the host platform: e6w v2 object edit (description and attributes of one object).
package com.lanvebex.enovia.e6wv2.foundation.db;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.matrixone.apps.domain.DomainObject;

import java.util.Map;

import matrix.db.Context;

public class ObjectEditUtil {
	/** Writes each entry: "description" to the description, any other key to the attribute of that name. Null values are skipped. */
	public static void modify(Context context, String objectId, Map<String, String> values, boolean checkAccess) throws FoundationException {
		try {
			DomainObject object = DomainObject.newInstance(context, objectId);
			for (Map.Entry<String, String> entry : values.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if ("description".equals(entry.getKey())) {
					object.setDescription(context, entry.getValue());
				} else {
					object.setAttributeValue(context, entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			throw new FoundationException(e);
		}
	}
}
