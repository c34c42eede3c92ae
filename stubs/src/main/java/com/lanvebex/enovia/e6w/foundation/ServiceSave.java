// Stand-in for the host platform: e6w save helpers reading the updated fields of a data group.
package com.lanvebex.enovia.e6w.foundation;

import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;

public class ServiceSave {
	/**
	 * The first value sent for the field, or null when the group does not carry it. With
	 * displayValue false the internal (actual) value is preferred over the shown one.
	 */
	public static String getUpdatedFieldValue(Datagroup datagroup, String field, boolean displayValue) {
		Dataelement element = datagroup == null || datagroup.getDataelements() == null ? null : datagroup.getDataelements().get(field);
		if (element == null || element.getValue().isEmpty()) {
			return null;
		}
		FieldValue value = element.getValue().get(0);
		return !displayValue && value.getActualValue() != null ? value.getActualValue() : value.getValue();
	}
}
