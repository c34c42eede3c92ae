// Stand-in for the host platform: the factory of the modeler dictionary, answered from the store's schema.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Schema;

/**
 * A type is known when the schema lists it (type_X=Name); its core type is its topmost ancestor
 * and its modeler is named after that core type. An extension type is a schema interface
 * (interface_X=Name), its own modeler.
 */
public class VPLMCoreDictionaryFactory {
	public static VPLMCoreDictionaryFactory createInstance() {
		return new VPLMCoreDictionaryFactory();
	}

	public IVPLMCoreDictionaryModeler getDictionary() {
		return new Modeler("");
	}

	private static String core(String type) {
		String t = type;
		while (Schema.parent(t) != null) t = Schema.parent(t);
		return t;
	}

	private static final class Modeler implements IVPLMCoreDictionaryModeler {
		private final String name;

		Modeler(String name) { this.name = name; }

		public String getName() { return name; }

		public IVPLMCoreDictionaryType getType(final String type) {
			if (type == null || Schema.symbolic("type", type) == null) return null;
			return new IVPLMCoreDictionaryType() {
				public String getName() { return type; }
				public String getCoreType() { return core(type); }
				public IVPLMCoreDictionaryModeler getModeler() { return new Modeler(core(type)); }
			};
		}

		public IVPLMCoreDictionaryExtensionType getExtensionType(final String ext) {
			if (ext == null || Schema.symbolic("interface", ext) == null) return null;
			return new IVPLMCoreDictionaryExtensionType() {
				public String getName() { return ext; }
				public IVPLMCoreDictionaryModeler getModeler() { return new Modeler(ext); }
			};
		}
	}
}
