// Stand-in for the host platform: a UI form drawing its fields as HTML.
package com.matrixone.apps.framework.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class UIForm {
	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * One table cell holding the edit element of the field (keys name, field_value, field_choices,
	 * field_display_choices; settings Input Type textbox|textarea|combobox, Rows, Cols, Field Size, Editable).
	 */
	public String drawFormEditElement(Context context, HashMap paramList, HashMap field, HashMap values, String timeZone, boolean required,
			int columns, int row, boolean isLast) {
		Map settings = field.get("settings") instanceof Map ? (Map) field.get("settings") : new HashMap();
		String name = esc(field.get("name")), value = esc(field.get("field_value"));
		String disabled = "false".equalsIgnoreCase((String) settings.get("Editable")) ? " disabled" : "";
		String input = (String) settings.get("Input Type");
		StringBuilder sb = new StringBuilder("<td class=\"inputField\" colspan=\"").append(columns).append("\">");
		if ("textarea".equalsIgnoreCase(input)) {
			sb.append("<textarea name=\"").append(name).append("\" rows=\"").append(esc(settings.get("Rows"))).append("\" cols=\"")
					.append(esc(settings.get("Cols"))).append('"').append(disabled).append('>').append(value).append("</textarea>");
		} else if ("combobox".equalsIgnoreCase(input)) {
			List choices = (List) field.get("field_choices");
			List display = field.get("field_display_choices") instanceof List ? (List) field.get("field_display_choices") : choices;
			sb.append("<select name=\"").append(name).append('"').append(disabled).append('>');
			for (int i = 0; choices != null && i < choices.size(); i++) {
				String c = esc(choices.get(i));
				sb.append("<option value=\"").append(c).append('"').append(c.equals(value) ? " selected" : "").append('>')
						.append(esc(i < display.size() ? display.get(i) : choices.get(i))).append("</option>");
			}
			sb.append("</select>");
		} else {
			sb.append("<input type=\"text\" name=\"").append(name).append("\" value=\"").append(value).append('"');
			if (settings.get("Field Size") != null) sb.append(" size=\"").append(esc(settings.get("Field Size"))).append('"');
			sb.append(disabled).append("/>");
		}
		return sb.append("</td>").toString();
	}
}
