package com.lanvebex.smaslm.matrix.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Licenses required by the REST services. Each key of licenseServiceMap names the license (or the
 * group of licenses) a service asks for; its value is the comma separated list of license names
 * handed to ServiceValidateUtil.verifyLicense, where any one of them grants the service.
 */
public class LicenseUtil {

	/**
	 * License names as handed to verifyLicense. Exp_Creation, ProComposer_Native and
	 * ProComposer_Enovia have no key of their own and appear only inside groups.
	 */
	private static final String SIM_COMPANION = "Sim_Companion";
	private static final String DIAGRAMMING = "Diagramming";
	private static final String EXP_CREATION = "Exp_Creation";
	private static final String EXP_STUDIO = "Exp_Studio";
	private static final String PERF_STUDY = "Perf_Study";
	private static final String CAE_ADAPTER_POW3DX = "CAE_Adapter_Pow3Dx";
	private static final String POWERED_BY_3DX = "Powered_by_3DX";
	private static final String RESULTS_ANALYTICS = "Results_Analytics";
	private static final String RESULTS_ANALYTICS_ENABLER = "Results_Analytics_Enabler";
	private static final String RESULTS_ANALYTICS_ESSENTIALS = "Results_Analytics_Essentials";
	private static final String PROCOMPOSER_NATIVE = "ProComposer_Native";
	private static final String PROCOMPOSER_ENOVIA = "ProComposer_Enovia";

	/**
	 * Read-only after class loading; put on it throws UnsupportedOperationException.
	 */
	public static final Map<String, String> licenseServiceMap;

	static {
		// A repeated key would replace the earlier entry without error, so each service key must
		// be unique.
		Map<String, String> map = new HashMap<String, String>();
		put(map, "Sim_Companion", SIM_COMPANION);
		put(map, "Diagramming", DIAGRAMMING);
		put(map, "Exp_Studio", EXP_STUDIO);
		put(map, "Perf_Study", PERF_STUDY);
		put(map, "CAE_Adapter_Pow3Dx", CAE_ADAPTER_POW3DX);
		put(map, "Powered_by_3DX", POWERED_BY_3DX);
		put(map, "Results_Analytics", RESULTS_ANALYTICS);
		put(map, "Results_Analytics_Enabler", RESULTS_ANALYTICS_ENABLER);
		put(map, "Results_Analytics_Essentials", RESULTS_ANALYTICS_ESSENTIALS);
		put(map, "Sim_Companion_And_Diagramming", SIM_COMPANION, DIAGRAMMING);
		// Keys and values are spelled differently: this key yields "Diagramming,Exp_Creation".
		put(map, "Diagramming_ExpCreation", DIAGRAMMING, EXP_CREATION);
		put(map, "Diagramming_Exp_Creation_Powered_by_3DX_CAE_Adapter_Pow3Dx_Perf_Study", DIAGRAMMING, EXP_CREATION, POWERED_BY_3DX, CAE_ADAPTER_POW3DX, PERF_STUDY);
		put(map, "ExpCreation_ResultsAnalytics", EXP_CREATION, RESULTS_ANALYTICS);
		put(map, "ExpStudio_PerfStudy", EXP_STUDIO, PERF_STUDY);
		put(map, "ExpStudio_PerfStudy_ExpCreation", EXP_STUDIO, PERF_STUDY, EXP_CREATION);
		put(map, "ExpStudio_SimCompanion", EXP_STUDIO, SIM_COMPANION);
		put(map, "ExpStudio_SimCompanion_PerfStudy", EXP_STUDIO, SIM_COMPANION, PERF_STUDY);
		put(map, "ExpStudio_SimCompanion_PerfStudy_CAEAdapterPow3Dx", EXP_STUDIO, SIM_COMPANION, PERF_STUDY, CAE_ADAPTER_POW3DX);
		put(map, "Poweredby3DX_PerfStudy", POWERED_BY_3DX, PERF_STUDY);
		put(map, "SimCompanion_CAEAdapterPow3Dx", SIM_COMPANION, CAE_ADAPTER_POW3DX);
		put(map, "SimCompanion_CAEAdapterPow3Dx_PerfStudy", SIM_COMPANION, CAE_ADAPTER_POW3DX, PERF_STUDY);
		put(map, "SimCompanion_Diagramming_ExpCreation_RAEnabler", SIM_COMPANION, DIAGRAMMING, EXP_CREATION, RESULTS_ANALYTICS_ENABLER);
		put(map, "SimCompanion_Diagramming_ExpCreation_RAEnabler_CAEAdapterPow3Dx", SIM_COMPANION, DIAGRAMMING, EXP_CREATION, RESULTS_ANALYTICS_ENABLER, CAE_ADAPTER_POW3DX);
		put(map, "SimCompanion_ExpCreation", SIM_COMPANION, EXP_CREATION);
		put(map, "SimCompanion_PerfStudy", SIM_COMPANION, PERF_STUDY);
		put(map, "SimCompanion_PerfStudy_Diagramming_ExpCreation", SIM_COMPANION, PERF_STUDY, DIAGRAMMING, EXP_CREATION);
		put(map, "SimCompanion_PerfStudy_ExpCreation", SIM_COMPANION, PERF_STUDY, EXP_CREATION);
		put(map, "SimCompanion_PerfStudy_Poweredby3DX_ExpCreation", SIM_COMPANION, PERF_STUDY, POWERED_BY_3DX, EXP_CREATION);
		put(map, "SimCompanion_Poweredby3DX_PerfStudy_Diagramming_ExpCreation", SIM_COMPANION, POWERED_BY_3DX, PERF_STUDY, DIAGRAMMING, EXP_CREATION);
		put(map, "CAEAdapterPow3Dx_ProComposerNative_ProComposerEnovia_PerfStudy", CAE_ADAPTER_POW3DX, PROCOMPOSER_NATIVE, PROCOMPOSER_ENOVIA, PERF_STUDY);
		licenseServiceMap = Collections.unmodifiableMap(map);
	}

	private static void put(Map<String, String> map, String service, String... licenses) {
		// Licenses are joined in the given order, and a single license gives its name with no
		// comma. Example: "ExpStudio_PerfStudy" maps to "Exp_Studio,Perf_Study".
		map.put(service, String.join(",", licenses));
	}
}
