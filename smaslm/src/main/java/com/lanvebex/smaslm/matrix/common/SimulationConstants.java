/*
 * Gathers the simulation module's shared names in one place: symbolic schema keys, the schema
 * names resolved from them, query select expressions built from those names, and the element,
 * attribute, property and JSON keys used to read and write the module's XML and JSON payloads.
 * Symbolic keys are plain literals, while the resolved names come from
 * SimulationUtil.getSchemaProperty calls that run once, in textual order, when the interface is
 * first initialized. The selects and constant lists are then built from the resolved values, and
 * each local field they read is declared above them. Because the interface extends
 * DomainConstants, an implementing class sees both sets of names, and several selects and lists
 * here mix inherited names with local ones.
 */
package com.lanvebex.smaslm.matrix.common;

import com.matrixone.apps.domain.DomainConstants;

import matrix.util.StringList;

/**
 * Holds only constants, all implicitly public, static and final. Implementing or extending it
 * brings every name declared here, plus everything inherited from DomainConstants, into the
 * implementer's scope. Literal fields are inlined by Java into the classes that use them. Reading
 * any field whose value comes from a method call triggers the one-time initialization that
 * evaluates all such fields in textual order.
 */
public interface SimulationConstants extends DomainConstants{

	// symbolic names of the Objects, Policies, Interfaces, Roles
	public static final String SYMBOLIC_type_VPMReference						= "type_VPMReference";
	public static final String SYMBOLIC_type_PLMEntity							= "type_PLMEntity";
	public static final String SYMBOLIC_type_PLMReference						= "type_PLMReference";
	public static final String SYMBOLIC_type_PLMDMTDocument						= "type_PLMDMTDocument";
	public static final String SYMBOLIC_type_PLMCoreRepReference                = "type_PLMCoreRepReference";
    public static final String SYMBOLIC_type_PlmParameter                       = "type_PlmParameter";
    public static final String SYMBOLIC_type_PARParameter                       = "type_PARParameter";

	public static final String SYMBOLIC_type_AnalyticsCase 						= "type_AnalyticsCase";
	public static final String SYMBOLIC_type_Approximation 						= "type_Approximation";
	public static final String SYMBOLIC_type_DesignSight 						= "type_DesignSight";
	public static final String SYMBOLIC_type_Requirement 						= "type_Requirement";
	public static final String SYMBOLIC_type_TestCase 							= "type_TestCase";
	public static final String SYMBOLIC_type_UseCase 							= "type_UseCase";
	public static final String SYMBOLIC_type_Chapter 							= "type_Chapter";
	/**
	 * The quoted key, not the field name, decides what gets resolved. This field holds
	 * type_SoftwareRequirementSpecification, and the two workspace fields below hold
	 * type_ProjectVault and type_Project. Renaming a Java field is harmless, but editing the
	 * quoted text changes which schema entry every caller resolves.
	 */
	public static final String SYMBOLIC_type_RequirementSpecification 			= "type_SoftwareRequirementSpecification";
	public static final String SYMBOLIC_type_WorkspaceVault 					= "type_ProjectVault";
	public static final String SYMBOLIC_type_Workspace 							= "type_Project";
	public static final String SYMBOLIC_type_SimflowResult 						= "type_SimflowResult";
	public static final String SYMBOLIC_type_MCADModel 							= "type_MCADModel";
	public static final String SYMBOLIC_type_MCADDrawing 						= "type_MCADDrawing";
	public static final String SYMBOLIC_type_Part 								= "type_Part";

	public static final String SYMBOLIC_type_SIMULATIONS						= "type_SIMULATIONS";
	public static final String SYMBOLIC_type_Simulation							= "type_Simulation";
	public static final String SYMBOLIC_type_SimulationActivity					= "type_SimulationActivity";
	public static final String SYMBOLIC_type_SimulationConnector				= "type_SimulationConnector";
	/**
	 * The key text differs from the field name here as well. It resolves into TYPE_VPM_SIMULATION
	 * further down, so editing it changes that resolved type for every caller.
	 */
	public static final String SYMBOLIC_type_VPMSimulation				        = "type_SIMObjSimulationObjectGeneric";
	public static final String SYMBOLIC_type_SimulationFolders					= "type_SimulationFolders";
	public static final String SYMBOLIC_type_SimulationFolder					= "type_SimulationFolder";
	public static final String SYMBOLIC_type_SimulationCategory					= "type_SimulationCategory";
	public static final String SYMBOLIC_type_SimulationHost						= "type_SimulationHost";
	public static final String SYMBOLIC_type_SimulationHostGroup				= "type_SimulationHostGroup";
	public static final String SYMBOLIC_type_SimulationJob						= "type_SimulationJob";
	public static final String SYMBOLIC_type_SimulationTemplate					= "type_SimulationTemplate";
	public static final String SYMBOLIC_type_SimulationAttributeGroup			= "type_SimulationAttributeGroup";
	public static final String SYMBOLIC_type_SimulationDocument					= "type_SimulationDocument";
	/**
	 * Both the versioned and the non-versioned document keys are resolved below. Those two
	 * resolved types, together with the inherited TYPE_DOCUMENT, make up TYPE_LIST_DOCUMENT at the
	 * end of the interface. Their kindof selects are also built below.
	 */
	public static final String SYMBOLIC_type_SimulationDocument_NonVersioned	= "type_SimulationDocument_NonVersioned";
	public static final String SYMBOLIC_type_SimulationDocument_Versioned		= "type_SimulationDocument_Versioned";
	public static final String SYMBOLIC_type_SimulationPreviewHolder			= "type_SimulationPreviewHolder";
	public static final String SYMBOLIC_type_DOCUMENTS							= "type_DOCUMENTS";
	public static final String SYMBOLIC_type_Document							= "type_Document";
	/**
	 * The key uses an underscore before InternalData, unlike the field name. It is resolved into
	 * TYPE_SIMULATION_CATEGORY_INTERNAL_DATA. It is unrelated to CATEGORY_INTERNAL_DATA further
	 * down, which is a literal display text and is not resolved.
	 */
	public static final String SYMBOLIC_type_SimulationCategoryInternalData			= "type_SimulationCategory_InternalData";
	public static final String SYMBOLIC_type_SimulationTemplateView             = "type_SimulationTemplateView";
	public static final String SYMBOLIC_type_FormulationProcess                 = "type_FormulationProcess";

	/**
	 * These keys name VaultedDocuments and SubVaults even though the fields say VaultedObjects and
	 * WorkspaceSubFolder. Neither key, nor the linked-folders key, is resolved here.
	 * REL_LIST_CONTENT uses the inherited RELATIONSHIP_VAULTED_OBJECTS, RELATIONSHIP_SUB_VAULTS
	 * and RELATIONSHIP_LINKED_FOLDERS from DomainConstants instead.
	 */
	public static final String SYMBOLIC_relationship_VaultedObjects				= "relationship_VaultedDocuments";
	public static final String SYMBOLIC_relationship_LinkedFolders				= "relationship_LinkedFolders";
	public static final String SYMBOLIC_relationship_ReferencedSimulations		= "relationship_ReferencedSimulations";
	public static final String SYMBOLIC_relationship_ActiveVersion				= "relationship_ActiveVersion";
	public static final String SYMBOLIC_relationship_WorkspaceSubFolder			= "relationship_SubVaults";
	public static final String SYMBOLIC_relationship_LatestVersion				= "relationship_LatestVersion";
	public static final String SYMBOLIC_relationship_SimulationData				= "relationship_SimulationData";
	public static final String SYMBOLIC_relationship_SimulationAttributeGroup	= "relationship_SimulationAttributeGroup";
	public static final String SYMBOLIC_relationship_SimulationActivity			= "relationship_SimulationActivity";
	public static final String SYMBOLIC_relationship_SimulationConnector			= "relationship_SimulationConnector";
	public static final String SYMBOLIC_relationship_SimulationConnectorHost	= "relationship_SimulationConnectorHost";
	public static final String SYMBOLIC_relationship_SimulationJob				= "relationship_SimulationJob";
	public static final String SYMBOLIC_relationship_SimulationCategory			= "relationship_SimulationCategory";
	public static final String SYMBOLIC_relationship_SimulationSubFolder		= "relationship_SimulationSubFolder";
	/**
	 * The owned and referenced content keys are both resolved below. They feed REL_LIST_CONTENT
	 * and the two bare to[...] selects that test which side of a connection an object sits on. The
	 * input and output keys two lines down are resolved as well and make up REL_LIST_IO.
	 */
	public static final String SYMBOLIC_relationship_SimulationContent_Owned	= "relationship_SimulationContent_Owned";
	public static final String SYMBOLIC_relationship_SimulationContent_Referenced	= "relationship_SimulationContent_Referenced";
	public static final String SYMBOLIC_relationship_SimulationInput			= "relationship_SimulationInput";
	public static final String SYMBOLIC_relationship_SimulationOutput			= "relationship_SimulationOutput";
	public static final String SYMBOLIC_relationship_SimulationPreviewHolder	= "relationship_SimulationPreviewHolder";
	public static final String SYMBOLIC_relationship_SimulationTemplate			= "relationship_SimulationTemplate";
	public static final String SYMBOLIC_relationship_SimulationTemplateTransition			= "relationship_SimulationTemplateTransition";
	public static final String SYMBOLIC_relationship_SimulationTemplateContent	= "relationship_SimulationTemplateContent";
	public static final String SYMBOLIC_relationship_SimulationTemplateInstructions	= "relationship_SimulationTemplateInstructions";
	public static final String SYMBOLIC_relationship_SimulationActivityData		= "relationship_SimulationActivityData";
	public static final String SYMBOLIC_relationship_SimulationHostGroup		= "relationship_SimulationHostGroup";
	public static final String SYMBOLIC_relationship_SimulationTemplateView = "relationship_SimulationTemplateView";

	// Analytics Relationships
	public static final String SYMBOLIC_relationship_AnalyticsData				= "relationship_AnalyticsData";
	/**
	 * None of the analytics relationship keys in this group has a resolved RELATIONSHIP_ field or
	 * a select in this interface. Callers only get the symbolic key.
	 */
	public static final String SYMBOLIC_relationship_AnalyticsRequirement		= "relationship_AnalyticsRequirement";
	public static final String SYMBOLIC_relationship_AnalyticsCase_CreatedFrom	= "relationship_AnalyticsCase_CreatedFrom";
	public static final String SYMBOLIC_relationship_AnalyticsApproximation		= "relationship_AnalyticsApproximation";
	public static final String SYMBOLIC_relationship_AnalyticsRecommended		= "relationship_AnalyticsRecommended";

	// Specific connection attribute names
	public static final String SYMBOLIC_attribute_Sequence						= "attribute_Sequence";
	public static final String SYMBOLIC_attribute_Definition					= "attribute_Definition";
	public static final String SYMBOLIC_attribute_UpToDate						= "attribute_UpToDate";
	public static final String SYMBOLIC_attribute_UpToDateRelationship					= "attribute_UpToDateRelationship";
	public static final String SYMBOLIC_attribute_Purpose						= "attribute_Purpose";
	public static final String SYMBOLIC_attribute_UpdateStamp					= "attribute_UpdateStamp";
	public static final String SYMBOLIC_attribute_mxsysInterface				= "attribute_mxsysInterface";
	public static final String SYMBOLIC_attribute_ApplicationName				= "attribute_ApplicationName";
	public static final String SYMBOLIC_attribute_ApplicationVersion			= "attribute_ApplicationVersion";
	public static final String SYMBOLIC_attribute_ConnectorKind					= "attribute_ConnectorKind";
	public static final String SYMBOLIC_attribute_WorkingDirectory				= "attribute_WorkingDirectory";
	public static final String SYMBOLIC_attribute_ExecutablePath				= "attribute_ExecutablePath";
	public static final String SYMBOLIC_attribute_AssociatedTypes				= "attribute_AssociatedTypes";
	public static final String SYMBOLIC_attribute_ExecutionLog					= "attribute_ExecutionLog";
	public static final String SYMBOLIC_attribute_Parameters					= "attribute_Parameters";
	public static final String SYMBOLIC_attribute_RunStatus						= "attribute_RunStatus";
	public static final String SYMBOLIC_attribute_HostOperatingSystem			= "attribute_HostOperatingSystem";
	public static final String SYMBOLIC_attribute_HostPlatform					= "attribute_HostPlatform";
	public static final String SYMBOLIC_attribute_InputOutputStatus				= "attribute_InputOutputStatus";

	// Attribute names of VPM objects
	public static final String SYMBOLIC_attribute_VPM_EXTERNAL_NAME				= "attribute_PLMEntity.PLM_ExternalID";
	public static final String SYMBOLIC_attribute_VPM_NAME						= "attribute_PLMEntity.V_Name";
	public static final String SYMBOLIC_attribute_VPM_DESCRIPTION				= "attribute_PLMEntity.V_description";
	public static final String SYMBOLIC_attribute_VPM_USAGE						= "attribute_PLMEntity.V_usage";
	public static final String SYMBOLIC_attribute_VPM_DISCIPLINE				= "attribute_PLMEntity.V_discipline";
	public static final String SYMBOLIC_attribute_VPM_FILE_NAME                 = "attribute_PLMDMTDocument.V_PrimaryFileName";
	public static final String SYMBOLIC_attribute_FXMLDefinition				= "attribute_FXMLDefinition";
	 
	/**
	 * The relationship UUID, simulation study and simulation kind keys are resolved below, and
	 * each gets an attribute[...] select. The two date keys stay unresolved here.
	 */
	public static final String SYMBOLIC_attribute_RelationshipUUID				= "attribute_RelationshipUUID";
	public static final String SYMBOLIC_attribute_SimulationStudy				= "attribute_SimulationStudy";
	public static final String SYMBOLIC_attribute_SimulationKind				= "attribute_SimulationKind";
	public static final String SYMBOLIC_attribute_StartDateSCE					= "attribute_StartDateSCE";
	public static final String SYMBOLIC_attribute_EndDateSCE					= "attribute_EndDateSCE";

	// Custom Attribute names
	public static final String SYMBOLIC_attribute_SourceFileId						= "attribute_SimulationPreviewHolder.SourceFileId";
	public static final String SYMBOLIC_attribute_RevisionComments						= "attribute_RevisionComments";
	public static final String SYMBOLIC_attribute_CADType						= "attribute_CADType";
	
	// Symbolic names of policies
	public static final String SYMBOLIC_policy_AnalyticsCase					= "policy_AnalyticsCase";
	public static final String SYMBOLIC_policy_Approximation					= "policy_Approximation";
	public static final String SYMBOLIC_policy_SimulationDocument				= "policy_SimulationDocument";
	public static final String SYMBOLIC_policy_SimulationHost					= "policy_SimulationHost";
	public static final String SYMBOLIC_policy_SimulationHostGroup				= "policy_SimulationHostGroup";
	public static final String SYMBOLIC_policy_SimulationJob					= "policy_SimulationJob";
	public static final String SYMBOLIC_policy_SimulationTemplate				= "policy_SimulationTemplate";
	public static final String SYMBOLIC_policy_SimulationTemplateContent		= "policy_SimulationTemplateContent";
	public static final String SYMBOLIC_policy_Simulation						= "policy_Simulation";
	public static final String SYMBOLIC_policy_Simulation_Controlled			= "policy_Simulation_Controlled";
	public static final String SYMBOLIC_policy_SimulationActivity				= "policy_SimulationActivity";
	public static final String SYMBOLIC_policy_SimulationActivity_Controlled	= "policy_SimulationActivity_Controlled";
	public static final String SYMBOLIC_policy_SimulationDocumentOwned			= "policy_SimulationDocumentOwned";
	public static final String SYMBOLIC_policy_SimulationTemplate_Controlled	= "policy_SimulationTemplate_Controlled";
	public static final String SYMBOLIC_policy_SimulationAttributeGroup			= "policy_SimulationAttributeGroup";
	public static final String SYMBOLIC_policy_SimulationAttributeGroup_Controlled			= "policy_SimulationAttributeGroup_Controlled";
	public static final String SYMBOLIC_policy_SimulationFolder					= "policy_SimulationFolder";
	public static final String SYMBOLIC_policy_SimulationPreviewHolder			= "policy_SimulationPreviewHolder";
	public static final String SYMBOLIC_policy_SimulationTemplateView			= "policy_SimulationTemplateView";

	// Symbolic name of interfaces
	public static final String SYMBOLIC_interface_SimulationAttributes			= "interface_SimulationAttributes";
	public static final String SYMBOLIC_interface_SimulationAttributeGroupAttributes	= "interface_SimulationAttributeGroupAttributes";

	// Symbolic name of roles
	public static final String SYMBOLIC_role_SimulationAccessManager			= "role_SimulationAccessManager";
	public static final String SYMBOLIC_role_SimulationAnalyst					= "role_SimulationAnalyst";
	public static final String SYMBOLIC_role_SimulationHostAdministrator		= "role_SimulationHostAdministrator";
	public static final String SYMBOLIC_role_SimulationMethodsDeveloper			= "role_SimulationMethodsDeveloper";
	public static final String SYMBOLIC_role_SimulationReviewer					= "role_SimulationReviewer";
	public static final String SYMBOLIC_role_SimulationAttributesAdministrator	= "role_SimulationAttributesAdministrator";
	public static final String SYMBOLIC_role_SimulationAttributeGroupAdministrator	= "role_SimulationAttributeGroupAdministrator";
	/**
	 * A path-type key, grouped with the roles but of a different kind. It resolves into
	 * PATHTYPE_SIMULATION_TRACE.
	 */
	public static final String SYMBOLIC_pathtype_SimulationTrace                = "pathtype_SimulationTrace";
	// schema names resolved from the symbolic names
	String TYPE_PLM_ENTITY							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_PLMEntity);
	String TYPE_PLMDMT_DOCUMENT						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_PLMDMTDocument);
	String TYPE_PLM_REFERENCE						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_PLMReference);
	String TYPE_PLM_CORE_REP_REFERENCE  			= SimulationUtil.getSchemaProperty(SYMBOLIC_type_PLMCoreRepReference);
	String TYPE_VPM_REFERENCE						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_VPMReference);
	String TYPE_VPM_SIMULATION						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_VPMSimulation);
	String TYPE_REQUIREMENT							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_Requirement);
	String TYPE_TEST_CASE							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_TestCase);
	String TYPE_USE_CASE							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_UseCase);
	String TYPE_CHAPTER								= SimulationUtil.getSchemaProperty(SYMBOLIC_type_Chapter);
	String TYPE_MCAD_MODEL							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_MCADModel);
	String TYPE_MCAD_DRAWING						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_MCADDrawing);
	String TYPE_APPROXIMATION						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_Approximation);
	String TYPE_DOCUMENTS							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_DOCUMENTS);
	String TYPE_SIMULATION							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_Simulation);
	String TYPE_SIMULATIONS							= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SIMULATIONS);
	String TYPE_SIMULATION_ACTIVITY					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationActivity);
	String TYPE_SIMULATION_DOCUMENT					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationDocument);
	String TYPE_SIMULATION_DOC_VERSIONED			= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationDocument_Versioned);
	String TYPE_SIMULATION_DOC_NON_VERSIONED		= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationDocument_NonVersioned);
	String TYPE_SIMULATION_TEMPLATE					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationTemplate);
	String TYPE_SIMULATION_CATEGORY					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationCategory);
	String TYPE_SIMULATION_CATEGORY_INTERNAL_DATA	= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationCategoryInternalData);
	String TYPE_SIMULATION_FOLDERS					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationFolders);
	String TYPE_SIMULATION_FOLDER					= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationFolder);
	String TYPE_SIMULATION_PREVIEW_HOLDER			= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationPreviewHolder);
	String TYPE_SIMULATION_CONNECTOR				= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationConnector);
	String TYPE_SIMULATION_HOST						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationHost);
	String TYPE_SIMULATION_JOB						= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationJob);
	String TYPE_SIMULATION_ATTRIBUTE_GROUP			= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationAttributeGroup);
	String TYPE_SIMULATION_TEMPLATE_VIEW			= SimulationUtil.getSchemaProperty(SYMBOLIC_type_SimulationTemplateView);
	String TYPE_FORMULATION_PROCESS                 = SimulationUtil.getSchemaProperty(SYMBOLIC_type_FormulationProcess);
	
	/**
	 * Both version relationships are read by the document-container path selects further down. The
	 * content, category and sub-folder relationships make up REL_LIST_CONTENT, and the input and
	 * output ones make up REL_LIST_IO. A select declared above the field it reads by simple name
	 * would be an illegal forward reference and would not compile, so keep these fields above
	 * their users.
	 */
	String RELATIONSHIP_LATEST_VERSION				= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_LatestVersion);
	String RELATIONSHIP_ACTIVE_VERSION				= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_ActiveVersion);
	String RELATIONSHIP_SIMULATION_ACTIVITY			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationActivity);
	String RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT	= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationTemplateContent);
	String RELATIONSHIP_SIMULATION_TEMPLATE_VIEW	= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationTemplateView);
    String RELATIONSHIP_SIMULATION_INPUT			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationInput);
	String RELATIONSHIP_SIMULATION_OUTPUT			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationOutput);
	String RELATIONSHIP_SIMULATION_PREVIEW_HOLDER	= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationPreviewHolder);
	String RELATIONSHIP_SIMULATION_CONTENT_OWNED			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationContent_Owned);
	String RELATIONSHIP_SIMULATION_CONTENT_REFERENCED		= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationContent_Referenced);
	String RELATIONSHIP_SIMULATION_CATEGORY			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationCategory);
	String RELATIONSHIP_SIMULATION_SUB_FOLDER		= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationSubFolder);
	String RELATIONSHIP_SIMULATION_TEMPLATE			= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationTemplate);
	String RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationTemplateInstructions);
	String RELATIONSHIP_SIMULATION_DATA				= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationData);
	String RELATIONSHIP_SIMULATION_CONNECTOR		= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationConnector);
	String RELATIONSHIP_SIMULATION_ATTRIBUTE_GROUP	= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationAttributeGroup);
	String RELATIONSHIP_SIMULATION_ACTIVITY_DATA	= SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationActivityData);
	String RELATIONSHIP_SIMULATION_TEMPLATE_TRANSITION	        = SimulationUtil.getSchemaProperty(SYMBOLIC_relationship_SimulationTemplateTransition);

	/**
	 * The resolved attribute names are wrapped as attribute[...] selects further down. The CAD
	 * type field resolves SYMBOLIC_attribute_CADType, declared with the custom attributes above.
	 */
	String ATTRIBUTE_VPM_EXTERNAL_NAME				= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_VPM_EXTERNAL_NAME);
	String ATTRIBUTE_VPM_NAME						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_VPM_NAME);
	String ATTRIBUTE_VPM_USAGE						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_VPM_USAGE);
	String ATTRIBUTE_VPM_DISCIPLINE					= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_VPM_DISCIPLINE);
	String ATTRIBUTE_VPM_FILE_NAME                  = SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_VPM_FILE_NAME);
	String ATTRIBUTE_CAD_TYPE                       = SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_CADType);
	String ATTRIBUTE_DEFINITION						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_Definition);
	String ATTRIBUTE_PURPOSE						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_Purpose);
    String ATTRIBUTE_UPDATE_STAMP					= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_UpdateStamp);
	String ATTRIBUTE_INPUT_OUTPUT_STATUS			= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_InputOutputStatus);
	String ATTRIBUTE_RELATIONSHIP_UUID				= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_RelationshipUUID);
	String ATTRIBUTE_SEQUENCE						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_Sequence);
	String ATTRIBUTE_PARAMETERS						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_Parameters);
	String ATTRIBUTE_UP_TO_DATE						= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_UpToDate);
	String ATTRIBUTE_SIMULATION_KIND				= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_SimulationKind);
	String ATTRIBUTE_SIMULATION_STUDY				= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_SimulationStudy);
	String ATTRIBUTE_SOURCE_FILE_ID                 = SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_SourceFileId);
	String ATTRIBUTE_APPLICATION_NAME				= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_ApplicationName);
	String ATTRIBUTE_APPLICATION_VERSION			= SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_ApplicationVersion);
	String ATTRIBUTE_REVISION_COMMENTS           = SimulationUtil.getSchemaProperty(SYMBOLIC_attribute_RevisionComments);
	/**
	 * Resolved policy names. Unlike the type and attribute names, none of them is wrapped into a
	 * select string in this interface.
	 */
	String POLICY_SIMULATION_TEMPLATE_CONTENT		= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationTemplateContent);
	String POLICY_SIMULATION_TEMPLATE				= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationTemplate);
	String POLICY_SIMULATION_DOCUMENT				= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationDocument);
	String POLICY_SIMULATION_JOB					= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationJob);
	String POLICY_SIMULATION_PREVIEW_HOLDER			= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationPreviewHolder);
	String POLICY_SIMULATION_ACTIVITY				= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationActivity);
	String POLICY_SIMULATION						= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_Simulation);
	String POLICY_SIMULATION_DOCUMENT_OWNED			= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationDocumentOwned);
	String POLICY_SIMULATION_TEMPLATE_VIEW			= SimulationUtil.getSchemaProperty(SYMBOLIC_policy_SimulationTemplateView);

	/**
	 * The interface names for simulation attributes and for attribute-group attributes, resolved
	 * from their two symbolic keys.
	 */
	String INTERFACE_SIMULATION_ATTRIBUTES			= SimulationUtil.getSchemaProperty(SYMBOLIC_interface_SimulationAttributes);
	String INTERFACE_SIMULATION_ATTR_GR_ATTRIBUTES  = SimulationUtil.getSchemaProperty(SYMBOLIC_interface_SimulationAttributeGroupAttributes);

	/**
	 * The three resolved role names and the resolved path type.
	 */
	String ROLE_SIMULATION_ATTRIBUTES_ADMINISTRATOR			= SimulationUtil.getSchemaProperty(SYMBOLIC_role_SimulationAttributesAdministrator);
	String ROLE_SIMULATION_ATTRIBUTE_GROUP_ADMINISTRATOR	= SimulationUtil.getSchemaProperty(SYMBOLIC_role_SimulationAttributeGroupAdministrator);
	String ROLE_SIMULATION_ANALYST                                     = SimulationUtil.getSchemaProperty(SYMBOLIC_role_SimulationAnalyst);
	String PATHTYPE_SIMULATION_TRACE                                     = SimulationUtil.getSchemaProperty(SYMBOLIC_pathtype_SimulationTrace);
	// Object selects
	String SELECT_IS_KIND_OF_SIMULATIONS            = "type.kindof[" + TYPE_SIMULATIONS + "]";
	String SELECT_IS_KIND_OF_SIMULATION				= "type.kindof[" + TYPE_SIMULATION + "]";
	String SELECT_IS_KIND_OF_SIMULATION_ACTIVITY 		= "type.kindof[" + TYPE_SIMULATION_ACTIVITY + "]";
	String SELECT_IS_KIND_OF_SIMULATION_JOB 		= "type.kindof[" + TYPE_SIMULATION_JOB + "]";
	String SELECT_IS_KIND_OF_SIMULATION_FOLDERS		= "type.kindof[" + TYPE_SIMULATION_FOLDERS + "]";
	String SELECT_IS_KIND_OF_DOCUMENTS              = "type.kindof[" + TYPE_DOCUMENTS + "]";
	String SELECT_IS_KIND_OF_SIMULATION_DOC_VERSIONED	= "type.kindof[" + TYPE_SIMULATION_DOC_VERSIONED + "]";
	String SELECT_IS_KIND_OF_SIMULATION_DOC_NON_VERSIONED = "type.kindof[" + TYPE_SIMULATION_DOC_NON_VERSIONED + "]";
	String SELECT_IS_KIND_OF_SIMULATION_FOLDER		= "type.kindof[" + TYPE_SIMULATION_FOLDER + "]";
	String SELECT_IS_KIND_OF_VPM      		      	 	 = "type.kindof[" + TYPE_PLM_ENTITY + "]";
	String SELECT_IS_KIND_OF_PLMDMT_DOCUMENT      	 	 = "type.kindof[" + TYPE_PLMDMT_DOCUMENT + "]";
	String SELECT_IS_KIND_OF_MCAD_MODEL				= "type.kindof[" + TYPE_MCAD_MODEL + "]";
	String SELECT_IS_KIND_OF_MCAD_DRAWING			= "type.kindof[" + TYPE_MCAD_DRAWING + "]";
	/**
	 * These two wrap type names inherited from DomainConstants, qualified explicitly, rather than
	 * names resolved in this interface.
	 */
	String SELECT_IS_KIND_OF_TEST_EXECUTION			= "type.kindof[" + DomainConstants.TYPE_TEST_EXECUTION + "]";
	String SELECT_IS_KIND_OF_WORKSPACE_VAULT		= "type.kindof[" + DomainConstants.TYPE_WORKSPACE_VAULT + "]";

	/**
	 * Attribute selects follow the attribute[name] form. If ATTRIBUTE_PURPOSE resolved to P, the
	 * next select would read attribute[P]. The mxsysInterface and checkin-reason selects wrap
	 * names inherited from DomainConstants.
	 */
	String SELECT_ATTRIBUTE_DEFINITION				= "attribute[" + ATTRIBUTE_DEFINITION + "]";
	String SELECT_ATTRIBUTE_PURPOSE					= "attribute[" + ATTRIBUTE_PURPOSE + "]";
	String SELECT_ATTRIBUTE_MXSYS_INTERFACE			= "attribute[" + DomainConstants.ATTRIBUTE_MXSYSINTERFACE + "]";
	String SELECT_ATTRIBUTE_SEQUENCE				= "attribute[" + ATTRIBUTE_SEQUENCE + "]";
	String SELECT_ATTRIBUTE_IO_STATUS				= "attribute[" + ATTRIBUTE_INPUT_OUTPUT_STATUS + "]";
	String SELECT_ATTRIBUTE_RELATIONSHIP_UUID		= "attribute[" + ATTRIBUTE_RELATIONSHIP_UUID + "]";
	String SELECT_ATTRIBUTE_PARAMETERS				= "attribute[" + ATTRIBUTE_PARAMETERS + "]";
	String SELECT_ATTRIBUTE_UP_TO_DATE				= "attribute[" + ATTRIBUTE_UP_TO_DATE + "]";
	String SELECT_ATTRIBUTE_SIMULATION_KIND			= "attribute[" + ATTRIBUTE_SIMULATION_KIND + "]";
	String SELECT_ATTRIBUTE_SIMULATION_STUDY		= "attribute[" + ATTRIBUTE_SIMULATION_STUDY + "]";
	String SELECT_ATTRIBUTE_CHECKIN_REASON			= "attribute[" + DomainConstants.ATTRIBUTE_CHECKIN_REASON + "]";
	String SELECT_ATTRIBUTE_APPLICATION_NAME        = "attribute[" + ATTRIBUTE_APPLICATION_NAME + "]";
	String SELECT_ATTRIBUTE_APPLICATION_VERSION     = "attribute[" + ATTRIBUTE_APPLICATION_VERSION + "]";
	String SELECT_ATTRIBUTE_REVISION_COMMENTS     = "attribute[" + ATTRIBUTE_REVISION_COMMENTS + "]";
	String SELECT_ATTRIBUTE_CAD_TYPE            = "attribute[" + ATTRIBUTE_CAD_TYPE + "]";
	
	/**
	 * These four wrap the dotted VPM attribute names resolved above. No select is built for
	 * ATTRIBUTE_VPM_EXTERNAL_NAME, so code that needs it composes the attribute[...] text itself.
	 */
	String SELECT_ATTRIBUTE_VPM_NAME				= "attribute[" + ATTRIBUTE_VPM_NAME + "]";
	String SELECT_ATTRIBUTE_VPM_USAGE				= "attribute[" + ATTRIBUTE_VPM_USAGE + "]";
	String SELECT_ATTRIBUTE_VPM_DISCIPLINE			= "attribute[" + ATTRIBUTE_VPM_DISCIPLINE + "]";
	String SELECT_ATTRIBUTE_VPM_FILE_NAME			= "attribute[" + ATTRIBUTE_VPM_FILE_NAME + "]";

	/**
	 * These selects are plain literals and therefore compile-time constants. Java inlines them
	 * into the classes that use them, so changing a value here reaches a caller only after that
	 * caller is rebuilt. Reading one of them does not initialize the interface or run the schema
	 * lookups.
	 */
	String SELECT_CE_STAMP							= "cestamp";
	String SELECT_MAJOR_ID							= "majorid";
	String SELECT_PHYSICAL_ID						= "physicalid";
	String SELECT_LOGICAL_ID						= "logicalid";
	String SELECT_UPDATE_STAMP						= "updatestamp";
	String SELECT_PREVIOUS_REV_ID					= "previous.id";
	String SELECT_PATH_OWNER_PHYSICALID = "owner.physicalid";
	
				
	/**
	 * This path select goes out along the latest-version relationship from the current object to
	 * the object at its far end. It reads that object's title through the inherited
	 * SELECT_ATTRIBUTE_TITLE; the next select does the same but reads physicalid. With
	 * relationship name R and title select T, the text is from[R].to.T.
	 */
	String SELECT_TITLES_OF_DOC_CNTNR_LATEST_REV  	= "from[" 	+ RELATIONSHIP_LATEST_VERSION + "].to." 	+ SELECT_ATTRIBUTE_TITLE;
	String SELECT_PHY_IDS_OF_DOC_CNTNR_LATEST_REV  	= "from[" 	+ RELATIONSHIP_LATEST_VERSION + "].to." 	+ SELECT_PHYSICAL_ID;

	/**
	 * This select walks the active-version relationship in the opposite direction. It treats the
	 * current object as the target end and reads the inherited id select of the object on the from
	 * side, giving the text to[R].from.id.
	 */
	String SELECT_MSTR_DOC_ID_FROM_ACTIVE_VER_REL	= "to[" 	+ RELATIONSHIP_ACTIVE_VERSION + "].from." 	+ SELECT_ID;


	/**
	 * to.physicalid starts from a connection's target end rather than from an object's own fields,
	 * so it is read when selecting on relationships.
	 */
	String SELECT_FILE_ID						    = "format.file.fileid";
	String SELECT_TO_PHYSICAL_ID					= "to.physicalid";

	// Relationship selects

	String SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_OWNED	= "to[" + RELATIONSHIP_SIMULATION_CONTENT_OWNED + "]";
	String SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_ACTIVITY		= "to[" + RELATIONSHIP_SIMULATION_ACTIVITY + "]";
	String SELECT_IS_TO_SIDE_OF_RELATIONSHIP_SIMULATION_CONTENT_REFERENCED	= "to["	+ RELATIONSHIP_SIMULATION_CONTENT_REFERENCED + "]";

	/**
	 * The first select lists the types of objects reached through the template-content
	 * relationship from the current object. The bare from[...] select only tests whether the
	 * object is on the from side of such a connection, despite the field name.
	 */
	String SELECT_TEMPLATE_CONTENT_TYPE				= "from["	+ RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "].to." + SELECT_TYPE;
	String SELECT_IS_TEMPLATE_CONTENT				= "from["	+ RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "]";

	/**
	 * Padding text made of repeated non-breaking-space entity references. It is meant for HTML
	 * output, where a browser would collapse ordinary spaces into one.
	 */
	String SpacesToPadInJobLog						= "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp";

	/**
	 * These are property keys, not settings. Code looks each one up to get the configured value,
	 * and the trailing comments say what that value controls. All share the smaSimulationCentral.
	 * prefix.
	 */
	String EXECUTION_WEBSERVICE_USEPROXY			= "smaSimulationCentral.Execution.UseProxy"; // property to determine if proxy should be used or not
	String EXECUTION_WEBSERVICE_PROXYHOST			= "smaSimulationCentral.Execution.ProxyHost"; // proxy server
	String EXECUTION_WEBSERVICE_PROXYPORT			= "smaSimulationCentral.Execution.ProxyPort"; // port of proxy
	String PROPERTY_SIMULATION_CATEGORY_TYPES		= "smaSimulationCentral.SimulationCategory.Types"; // property for simulation category types
	/**
	 * Both prefixes end with a dot so that a caller can append a suffix. For example,
	 * PROPERTY_NAME_PREFIX plus Simulation gives smaSimulationCentral.Name.Simulation. Dropping
	 * the dot would silently change every derived key.
	 */
	String PROPERTY_NAME_PREFIX						= "smaSimulationCentral.Name.";
	String PROPERTY_DEFAULT_CATEGORIES_PREFIX		= "smaSimulationCentral.DefaultCategories.";
	String EXECUTION_DEBUG_LEVEL                    = "smaSimulationCentral.Execution.debugLevel"; // property for the debug level
	String EXECUTION_DEBUG_CREATE                   = "smaSimulationCentral.Execution.debugCreate"; // property for the debug create
	String EXECUTION_LOG_DIRECTORY                  = "smaSimulationCentral.Execution.logDirectory"; //property for Log file directory
	String EXECUTION_IMPORT_BATCHSIZE				= "smaSimulationCentral.Execution.ImportBatchSize"; // number of documents per batch during import
	String EXECUTION_WEBSERVICE_TIMEOUT				= "smaSimulationCentral.Execution.WebServiceTimeout"; // the web service timeout for contacting the execution service
	String EXECUTION_DUMP_JOBDESCRIPTOR				= "smaSimulationCentral.Execution.dumpJobDescriptor"; // property to dump the job descriptor to the sim log file (true/false)
	String EXECUTION_WRAPPER_SLEEP_TIME				= "smaSimulationCentral.Execution.wrapperSleepTime"; // sleep time before executing the wrapper
	String EXECUTION_RETRY_COUNT					= "smaSimulationCentral.Execution.retryCount"; // default retry count while interacting with the EES
	String EXECUTION_RETRY_SLEEP_TIME				= "smaSimulationCentral.Execution.retrySleepTime"; // retry sleep time (in case of multiple retries) while interacting with the EES
	

	/**
	 * Parameter-data element names. The same four strings appear again as XML_PARAMETER_ROOT,
	 * XML_PARAMETER_LIST, XML_PARAMETER and XML_PARAMETER_VALUE, and ParameterData and
	 * ParameterList recur as the XML_JOB_ and XML_ELEMENT_ variants. Because these copies hold
	 * equal text, a document written with one set is read by the other. Editing one copy alone
	 * would split readers from writers.
	 */
	String XML_PAR_ELE_PARAM_DATA					= "ParameterData";
	String XML_PAR_ELE_PARAM_DATA_LIST				= "ParameterList";
	String XML_PAR_ELE_PARAM_DATA_LIST_PARAM		= "Parameter";
	String XML_PAR_ELE_PARAM_DATA_LIST_PARAM_VAL	= "Value";
	String XML_PAR_ATTR_PARAM_NAME 					= "name";
	/**
	 * Workflow XML Parser related constants- for reading the predefined application name for the step configuration of a step
	 * <FlowItem id="CreateOp1::CustomOffValueBatch@SMA_Test1.3.4">
    <StepConfig extensionName="com.lanvebex.sma.adapter.ToscaExec" bypass="false" locked="none">
        <Descriptions>
            <Description locale="en">ToscaExec adapter</Description>
        </Descriptions>
        <Properties>
            <Property name="rules">
                <Value><![CDATA[<Rules></Rules>]]></Value>
            </Property>
            <Property name="commandline">
                <Value><![CDATA[]]></Value>
            </Property>
            <Property name="executionLog">
                <Value></Value>
            </Property>
            <Property name="prevent">
                <Value><![CDATA[false]]></Value>
            </Property>
            <Property name="environment">
                <Value></Value>
            </Property>
            <Property name="cleanup">
                <Value><![CDATA[No]]></Value>
            </Property>
            <Property name="importUnchanged">
                <Value><![CDATA[false]]></Value>
            </Property>
        </Properties>
        <ConnectorBindings></ConnectorBindings>

	 */
	String XML_ACT_DEF_ELE_STEP						= "FlowItem";
	/**
	 * These names follow the sample above as a path. A FlowItem, identified by its id attribute,
	 * holds a StepConfig whose extensionName attribute names the adapter. That holds Properties,
	 * then Property elements keyed by their name attribute, each wrapping a Value. Reading the
	 * rules means going from FlowItem to StepConfig to Properties, picking the Property whose name
	 * is rules, and taking its Value, whose CDATA carries a Rules fragment as in the sample.
	 */
	String XML_ACT_DEF_ELE_STEP_CONFIG				= "StepConfig";
	String XML_ACT_DEF_ELE_STEP_CONFIG_PROPERTIES	= "Properties";
	String XML_ACT_DEF_ELE_STEP_CONFIG_PROPERTIES_PROP	= "Property";
	String XML_ACT_DEF_ELE_STEP_CONFIG_PROPERTIES_PROP_VALUE = "Value";
	String XML_ACT_DEF_ATTR_STEP_ID 					= "id"; //attribute of the FlowItem element
	String XML_ACT_DEF_ATTR_STEP_CONFIG_PROPERTIES_PROP_NAME = "name"; //attribute of the Property element which specifies the property whose value is required
	String XML_ACT_DEF_ATTR_VALUE_STEP_CONFIG_PROPERTIES_PROP_NAME = "rules"; //value of the attribute, for which the property's value is required
	String XML_ACT_DEF_ATTR_STEP_CONFIG_EXT_NAME	= "extensionName"; //attribute of the StepConfig element containing the extension name

	/**
	 * Attribute names on a Rule element. Go by the quoted text, not the field name: the reference
	 * UUID field holds referenceId, the connector UUID field holds dataHandler, and the object
	 * parameter field holds parameterName. XML attribute names are case-sensitive, so the
	 * capitalised Method here does not match a lower-case method.
	 */
	String XML_ELE_RULE					= "Rule";
	String XML_ATTR_RULE_ID				= "id";
	String XML_ATTR_RULE_NAME			= "name";
	String XML_ATTR_RULE_ENABLED		= "enabled";
	String XML_ATTR_RULE_REFERENCE_UUID	= "referenceId";
	String XML_ATTR_RULE_FOLDER_TITLE	= "folderTitle";
	String XML_ATTR_RULE_FOLDER_TYPE	= "folderType";
	String XML_ATTR_RULE_CONNECTOR_UUID	= "dataHandler";
	String XML_ATTR_RULE_OBJ_PARAM		= "parameterName";
	String XML_ATTR_RULE_METHOD			= "Method";
	String XML_ATTR_RULE_FILTER_FILE_NAME	= "sourceFileName";
	String XML_ATTR_RULE_FILTER_FILE_VERSION= "sourceFileVersion";
	/**
	 * Download-rule attributes. Several differ from their field names: the category filter is
	 * exportSource and the document-type filter is exportDocType. sourceDocTitle, contentRel and
	 * impactRel equal the delete-rule keys RULE_DELETE_SOURCEDOCTITLE, RULE_DELETE_CONTENT_REL and
	 * RULE_DELETE_IMPACTREL further down.
	 */
	String XML_ATTR_RULE_DWNLD_PATH							= "exportPath";
	String XML_ATTR_RULE_DWNLD_METHOD						= "exportMethod";
	String XML_ATTR_RULE_DWNLD_EMPTY_FOLDER					= "exportEmptyFolders";
	String XML_ATTR_RULE_DWNLD_FILTER_CONTENT_REL			= "contentRel";
	String XML_ATTR_RULE_DWNLD_FILTER_IO_REL				= "impactRel";
	String XML_ATTR_RULE_DWNLD_FILTER_CAT					= "exportSource";
	String XML_ATTR_RULE_DWNLD_FILTER_DOC_TITLE				= "sourceDocTitle";
	String XML_ATTR_RULE_DWNLD_FILTER_DOC_TYPE				= "exportDocType";

	/**
	 * Candidate values whose prefix matches XML_ATTR_RULE_DWNLD_PATH. They are compared as exact
	 * strings, so their lower camel spelling must be kept.
	 */
	String DWNLD_PATH_EXCLUDE_CAT				= "excludeCategoryFolder";
	String DWNLD_PATH_INCLUDE_CAT				= "includeCategoryFolder";
	String DWNLD_PATH_EXCLUDE_FOLDER_HIERARCHY	= "excludeFolderHierarchy";

	/**
	 * Candidate values whose prefix matches XML_ATTR_RULE_DWNLD_METHOD. The read-write download
	 * value is download, and the read-only one is downloadReadOnly.
	 */
	String DWNLD_METHOD_DEC_EXPORT			= "decExport";
	String DWNLD_METHOD_EXPORTER			= "exporter";
	String DWNLD_METHOD_DOWNLOAD_RW			= "download";
	String DWNLD_METHOD_DOWNLOAD_RO			= "downloadReadOnly";
	String DWNLD_METHOD_CHECKOUT			= "checkout";

	/**
	 * Content-relationship values. RULE_CONTENT_REL_ALL is capitalised All while the other two are
	 * lower-case, so a case-sensitive comparison must use the constants rather than retyped text.
	 */
	String RULE_CONTENT_REL_REFERENCED			= "referenced";
	String RULE_CONTENT_REL_OWNED				= "owned";
	String RULE_CONTENT_REL_ALL					= "All";

	String RULE_MAP_CONN_CMD_LINE				= "CommandLineForConnector";

	/**
	 * Connector option XML. A rule's chosen options sit in a Values element holding Value children
	 * with a value attribute, while the available options sit in Options and Option with id,
	 * optionType and name. Values and Value also serve as the activity keys XML_ACTIVITY_VALUES
	 * and XML_ACTIVITY_VALUE further down.
	 */
	String XML_ELE_RULE_CONN_OPTIONS			= "Values";
	String XML_ELE_RULE_CONN_OPTION				= "Value";
	String XML_ATTR_CONN_OPT_VALUE				= "value";

	String XML_ELE_CONN_OPTIONS					= "Options";
	String XML_ELE_CONN_OPTION					= "Option";
	String XML_ATTR_CONN_OPT_ID					= "id";
	String XML_ATTR_CONN_OPT_TYPE				= "optionType";
	String XML_ATTR_CONN_OPT_NAME				= "name";

	/**
	 * Option-type values. Each CONNECTOR_OPTIONTYPE_ resource key further down is
	 * smaSimulationCentral.Range.ConnectorOption.OptionType. followed by one of these strings. For
	 * example, that prefix plus Standalone-Value equals CONNECTOR_OPTIONTYPE_STANDALONE_VALUE, so
	 * changing a value here breaks its label lookup.
	 */
	String CONN_OPT_TYPE_OPT_VAL				= "Option-Value";
	String CONN_OPT_TYPE_STANDALONE				= "Standalone";
	String CONN_OPT_TYPE_STANDALONE_VAL			= "Standalone-Value";
	

	/**
	 * Root and flow names for the activity XML. The XML_XPATH_ROOT_ paths at the end of the
	 * interface are built from XML_ACTIVITY_ROOT_2_0 and SEQ_FLOWS. Being literal concatenations,
	 * those paths are compile-time constants too.
	 */
	String XML_ACTIVITY_ROOT_2_0			= "FlowItem";
	String STEP_CONFIG 		= "StepConfig";

	String SEQ_FLOW 		= "SequenceFlow";
	String SEQ_FLOWS 		= "SequenceFlows";

	String XML_CONNECTOR_ROOT_2_0			= "ConnectorConfig";
	/**
	 * These step-type values include the wfcmm: prefix as literal text. A comparison against them
	 * only matches text that carries the same prefix, not a namespace-resolved name.
	 */
	String XML_FUNCTION_STEP_TYPE		= "wfcmm:functionStepType";
	String XML_PROCESS_STEP_TYPE		= "wfcmm:processStepType";
	String XML_RUNSUBFLOW_STEP_TYPE		= "wfcmm:runSubFlowStepType";
	String XML_Isight_STEP			= "IsightSteps";
	String XML_RULE 				= "Rule";
	/**
	 * These hold the same text as EXML_ATTR_FROM_FLOW_ITEM_ID, EXML_ATTR_TO_FLOW_ITEM_ID,
	 * EXML_PROCESS_FIRST_CHILD_ID and EXML_ATTR_EXECUTION_MODE in the model-XML group. Code using
	 * either set reads the same attributes.
	 */
	String SEQ_FROM_ID 		= "fromFlowItemID";
	String SEQ_TO_ID		= "toFlowItemID";
	String XML_ATT_FIRSTCHILD_ID = "firstChildID";
	String XML_ATT_EXEC_MODE = "executionMode";
	String XML_ID_ATT_FUNCTIONSTEP = "FunctionStep";
	String XML_ID_ATT_WORKFLOW = "Workflow";
	String XML_ID_ATT_IMPLID = "activeImplementationID";
	String XML_ID_ATT_GATEID = "Gateway";

	String XML_ELEMENT_PARAMDATA  = "ParameterData";
	String XML_ELEMENT_PARAMLIST = "ParameterList";
	
	
	/**
	 * Predefined functional step names of FunctionalStep element
	 */
	String PREDEFSTEP_DELETEDATAPROCESSOR		= "Delete Content-1";
	String PREDEFSTEP_DOWNLOADDATAPROCESSOR		= "Download-1";
	String PREDEFSTEP_OS_COMMAND				= "OS Command-1";
	String PREDEFSTEP_UPLOADDATAPROCESSOR		= "Upload-1";
	
	/**
	 * XPATHs for XML in case of pre defined Adapters
	 */
	String XML_XPATH_PREBUILD_EXPORTPARAMETER	= "Implementations/Workflow/Children/FlowItem[@name='Export Parameter']";
	String XML_XPATH_PREBUILD_DOWNLOAD          = "Implementations/Workflow/Children/FlowItem[@name='Download']";
	String XML_XPATH_PREBUILD_UPLOAD	        = "Implementations/Workflow/Children/FlowItem[@name='Upload']";
	String XML_XPATH_PREBUILD_OSCOMMAND         = "Implementations/Workflow/Children/FlowItem[@name='OS Command']";
	String XML_XPATH_PREBUILD_DELETE	        = "Implementations/Workflow/Children/FlowItem[@name='Delete Content']";

	/**
	 * These are also relative to the root FlowItem element. Prefixing FlowItem/ gives
	 * XML_XPATH_ROOT_SEQ_FLOWS at the end of the interface, which works from the document node.
	 */
	String XML_XPATH_SEQ_FLOWS                = "Implementations/Workflow/SequenceFlows";
	String XML_XPATH_SEQ_FLOW                = "Implementations/Workflow/SequenceFlows/SequenceFlow";
	/**
	 * EXT names for Extension Versions of FunctionalStep element for predefined adapters
	 */
	String EXT_NAME_DELETE = "com.lanvebex.sma.adapter.DeleteContent";
	String EXT_NAME_DOWNLOAD = "com.lanvebex.sma.adapter.Download";
	String EXT_NAME_EXEC_OPTION = "SMAWflExecutionConfig";
	String EXT_NAME_PROCESS_EXEC_OPTION = "SMAWflModelConfig";
	String EXT_NAME_OSCOMMAND = "com.lanvebex.sma.adapter.OSCommand";
	String EXT_NAME_TOSCAEXEC = "com.lanvebex.sma.adapter.ToscaExec";
	String EXT_NAME_TOSCAINPUT = "com.lanvebex.sma.adapter.ToscaInput";
	String EXT_NAME_UPLOAD = "com.lanvebex.sma.adapter.Upload";
	String EXT_NAME_V6UTILITY = "com.lanvebex.sma.adapter.V6Utility";
	String EXT_NAME_V6UTIL_PLUGINRESULTSGEN = "com.lanvebex.sma.plugin.V6UtilPIPhyResGenerate";
	String EXT_NAME_V6UTIL_PLUGINSIMIMPORT = "com.lanvebex.sma.plugin.V6UtilPIsimImport";
	String EXT_NAME_ISIGHT_V5_ADAPTER = "com.lanvebex.sma.adapter.IsightV5Adapter";
	String EXT_NAME_CALCULATOR = "com.lanvebex.sma.adapter.Calculator";

	/**
	 *  XML tags for the pre defined commands
	 */
	String XML_PREDEFINED_PROPERTY_VALUE_TEXTCONTENT = "PredefinedCommand";
	String XML_PREDEFINED_PROPERTY_VALUE_PREDEFINEDCOMMANDOPTIONS = "PredefinedCommandOptions";
	String XML_PREDEFINED_PROPERTY_VALUE_INTPNAME = "Predefined Applications";

	/**
	 * The second constant is the percent-encoded form of the tilde. It is for text that has passed
	 * through URL encoding, where a literal ~ may appear as %7E.
	 */
	String XML_TABLE_EXPAND_SEPERATOR = "~";
	String XML_TABLE_EXPAND_SEPERATOR_UNICODE = "%7E";
	// activity XML keys
	String XML_ACTIVITY_ROOT						= "Activity";
	String XML_ACTIVITY_VALUES						= "Values";
	String XML_ACTIVITY_VALUE						= "Value";
	String XML_ACTIVITY_SPECIFY_DIR   		        = "SpecifyExecDir";
	String XML_ACTIVITY_RUN							= "Run";
	String XML_ACTIVITY_HOST						= "Host";
	String XML_ATTR_ACTIVITY_HOSTNAME				= "HostName";
	String XML_ACTIVITY_CLEANUP						= "CleanUp";
	String XML_ACTIVITY_DISPLAYLOCALLY				= "DisplayLocally";
	String XML_ACTIVITY_EXPORT						= "Export";
	String XML_ACTIVITY_DELETE						= "Delete";
	String XML_ACTIVITY_IMPORT						= "Import";
	String XML_ACTIVITY_IMPORTUNCHANGED				= "ImportUnchanged";
	String XML_ACTIVITY_EXECUTE						= "Execute";
	String XML_ACTIVITY_COMMANDLINE					= "CommandLine";
	String XML_ACTIVITY_CUSTOMCOMMAND               = "CustomCommand";
	String XML_ACTIVITY_EXECDIR						= "ExecutionDirectory";
	String XML_ACTIVITY_MAXTIME						= "MaxTime";
	String XML_ACTIVITY_AFFINITIES					= "Affinities";
	String XML_ACTIVITY_LOGSTDOUT					= "LogStdOut";
	String XML_ACTIVITY_LOGSTDERR					= "LogStdErr";
	String XML_ACTIVITY_RETURNCODES					= "ReturnCodes";
	String XML_ACTIVITY_LOGLEVEL					= "LogLevel";
	// activity process keys
	String XML_ACTIVITY_STATION						= "Station";
	String XML_ATTR_ACTIVITY_OPTION					= "Option";
	String XML_ATTR_ACTIVITY_STEPOPTION				= "StepOption";
	String XML_ACTIVITY_PARTOFSIMULATION			= "PartOfSimulation";
	String XML_ATTR_ACTIVITY_ISPARTOFSIMULATION		= "IsPartOfSimulation";
	// component options
	String XML_ATTR_STEPS_EXEOPT_PAUSEBEFORE        = "pauseBefore";
	String XML_ATTR_STEPS_EXEOPT_PAUSEAFTER         = "pauseAfter";
	String XML_ATTR_STEPS_EXEOPT_MaximumRunTime     = "timeout";
	String XML_ATTR_STEPS_EXEOPT_IsExecutable       = "isExecutable";

	String ATTR_STEPS_EXEOPT_PAUSEBEFORE			= "Pause Before";
	String ATTR_STEPS_EXEOPT_PAUSEAFTER			    = "Pause After";
	String ATTR_STEPS_EXEOPT_MaximumRunTime         = "Maximum Run-Time";


	// root simulation keys
	String XML_SIMULATION_ROOT						= "Simulation";
	String XML_SIMULATION_LASTID					= "LastId";
	String XML_ATTR_SIMULATION_LASTID				= "lastId";
	String XML_SIMULATION_RUN						= "Run";
	// root parameter data keys
	String XML_PARAMETER_ROOT						= "ParameterData";
	String XML_PARAMETER_LIST						= "ParameterList";
	String XML_PARAMETER							= "Parameter";
	String XML_PARAMETER_NAME						= "name";
	String XML_PARAMETER_CHOICES					= "Limit";
	String XML_PARAMETER_VALUE						= "Value";
	String XML_PARAMETER_VALUETYPE					= "valuetype";
	String XML_PARAMETER_VALUETYPE_ARRAY	        = "array";
	String XML_PARAMETER_DIMENSION	        	   	= "Dimension";
	String XML_PARAMETER_SIZEOFARRAY                = "arraydim";
	String XML_PARAMETER_Expression					= "Expression";
	String XML_PARAMETER_RESULT						= "Result";
	String XML_PARAMETER_APPDATA					= "AppData";
	String XML_PARAMETER_RESULT_ERROR				= "error";
	String XML_PARAMETER_DESCRIPTION				= "Description";
	String XML_PARAMETER_TYPE						= "type";
	String XML_PARAMETER_SUBTYPE					= "subtype";
	String XML_PARAMETER_MODE						= "mode";
	String XML_PARAMETER_ROW_ID	        			= "id";
	String XML_PARAMETER_COUNT	        			= "count";
	String XML_PARAMETER_CREATE_INFO		        = "CreationInfo";
	String XML_PARAMETER_DATE	        		    = "date";
	String XML_PARAMETER_USER	        	   		= "user";
	String XML_PARAMETER_LOCALE	            		= "locale";
	String XML_PARAMETER_Valuetype                      = "valuetype";
	String XML_PARAMETER_Transient                      = "transient";
	String XML_PARAMETER_ComposeId                      = "composeId";
	String XML_PARAMETER_COMPOSEID						= "composeId";
	String XML_PARAMETER_COMPOSE_STRUCTURE				= "composeStructure";
	String XML_PARAMETER_COMPOSE_TYPE					= "composeType";
	String XML_PARAMETER_ARRAYDIM						= "arraydim";
	String XML_PARAMETER_SIZABLE						= "sizable";
	/**
	 * Joining array dimension sizes 3 and 4 with this separator gives 3X4. It is an upper-case X,
	 * so splitting on a lower-case x would leave that text whole.
	 */
	String PARAMETER_UI_SIZEOFARRAY_SEP             = "X";
	// Sub element inside composite paramter
	String XML_PARAMETER_FORMULATION_KEY			    = "key";
	String XML_PARAMETER_FORMULATION_INDEX			    = "index";
	String XML_PARAMETER_FORMULATION_BOUNDSCALE 		= "Formulation.BoundScale";
	String XML_PARAMETER_FORMULATION_BOUNDWEIGHT 		= "Formulation.BoundWeight";
	String XML_PARAMETER_FORMULATION_LOWER_BOUND		= "Formulation.LowerBound";
	String XML_PARAMETER_FORMULATION_UPPER_BOUND 		= "Formulation.UpperBound";
	String XML_PARAMETER_FORMULATION_OBJECTIVE 		    = "Formulation.Objective";
	String XML_PARAMETER_FORMULATION_OBJECTIVE_WEIGHT 	= "Formulation.ObjectiveWeight";
	String XML_PARAMETER_FORMULATION_OBJECTIVE_SCALE     = "Formulation.ObjectiveScale";

	/**
	 * These must stay in step with the base keys above. Renaming a base key without its _INDEX
	 * partner would break the pattern described there.
	 */
	String XML_PARAMETER_FORMULATION_BOUNDSCALE_INDEX 		= "Formulation.BoundScale.index";
	String XML_PARAMETER_FORMULATION_BOUNDWEIGHT_INDEX 		= "Formulation.BoundWeight.index";
	String XML_PARAMETER_FORMULATION_LOWER_BOUND_INDEX		= "Formulation.LowerBound.index";
	String XML_PARAMETER_FORMULATION_UPPER_BOUND_INDEX 		= "Formulation.UpperBound.index";
	String XML_PARAMETER_FORMULATION_OBJECTIVE_INDEX 		    = "Formulation.Objective.index";
	String XML_PARAMETER_FORMULATION_OBJECTIVE_WEIGHT_INDEX 	= "Formulation.ObjectiveWeight.index";
	String XML_PARAMETER_FORMULATION_OBJECTIVE_SCALE_INDEX     = "Formulation.ObjectiveScale.index";

	// attribute xml keys
	String XML_ATTRIBUTE_ROOT					= "AttributeData";
	String XML_SIM_ATTRIBUTE_ROOT					= "SimulationAttributes";
	String XML_ACT_ATTRIBUTE_ROOT					= "ActivityAttributes";
	String XML_PLMPARAMETER_ROOT					= "PLMParamterData";
	String XML_ATTRIBUTE							= "Attribute";
	String XML_PLM_PARAM							= "PlmParameter";
	String XML_ATTRIBUTE_NAME						= "name";
	String XML_ATTRIBUTE_CHOICES					= "Choices";
	String XML_ATTRIBUTE_TYPE						= "type";
	String XML_ATTRIBUTE_VALUETYPE					= "ValueType";
	String XML_ATTRIBUTE_MODE						= "mode";
	String XML_ATTRIBUTE_MINIMUM					= "minimum";
	String XML_ATTRIBUTE_MAXIMUM					= "maximum";
	String XML_ATTRIBUTE_VALUE						= "Value";
	String XML_ATTRIBUTE_SIMULATIONDOC				= "SimulationDocumentAttributes";
	String XML_ATTRIBUTE_ACTIVITYDOC				= "ActivityDocumentAttributes";
	String XML_ATTRIBUTE_DOCUMENTS					= "DocumentAttributes";
	/**
	 * Attributes of a document entry. contentRelation differs from the rule attribute contentRel,
	 * and path and name here are lower-case while XML_ATTRIBUTE_PATH is the element name Path.
	 */
	String XML_ATTRIBUTE_DOCUMENT_OID	    		= "oid";
	String XML_ATTRIBUTE_DOCUMENT_REL	    		= "contentRelation";
	String XML_ATTRIBUTE_DOCUMENT_PATH  			= "path";
	String XML_ATTRIBUTE_DOCUMENT_NAME   			= "name";
	String XML_ATTRIBUTE_OBJECT						= "Object";
	String XML_ATTRIBUTE_PATH						= "Path";
	String XML_PARAMETER_TYPE_FILE					= "file";
	String XML_ATTRIBUTE_REFERENCE_SECTION			= "ReferenceData";
	String XML_ATTRIBUTE_ATTRIBUTE_GROUP_TITLE		= "Title";

	// Connector XML
	String XML_CONNECTOR_OPTION_ATTR_REQUIRED		= "required";
	String XML_CONNECTOR_OPTION_ATTR_DEFAULTVALUE	= "defaultValue";
	String XML_CONNECTOR_OPTION_ATTR_SEPARATORVALUE	= "separatorValue";
	String XML_CONNECTOR_OPTION_CHOICES             = "Choices";
	String CONNECTOR_UI_SEPARTATOR_SPACE            = "space";
	String CONNECTOR_UI_SEPARTATOR_NOSPACE          = "nospace";
	String XML_CONNECTOR_OPTION_ATTR_CONTENT		= "content";

	// root job keys
	String XML_JOB_ROOT							  = "Job";
	String XML_EXEJOB_ROOT						  = "JobInfo";
	String XML_JOB_ACTIVITIES					  = "Activities";
	String XML_JOB_SIMULATIONACTIVITY			  = "SimulationActivity";
	String XML_JOB_NAME							  = "Name";
	String XML_JOB_TITLE						  = "Title";
	String XML_JOB_STARTTIME					  = "StartTime";
	String XML_JOB_ENDTIME						  = "EndTime";
	String XML_JOB_HOST							  = "Host";
	String XML_JOB_HOSTID						  = "HostId";
	String XML_JOB_HOSTNAME						  = "HostName";
	String XML_JOB_EXECUTABLEPATH				  = "ExecutablePath";
	String XML_JOB_WORKINGDIRECTORY			      = "WorkingDirectory";
	String XML_JOB_STARTCOMMAND				      = "StartCommand";
	String XML_JOB_SSHCOMMAND					  = "SSHCommand";
	String XML_JOB_SSHFROMHOST					  = "SSHFromHost";
	String XML_JOB_BASEDIRECTORY				  = "BaseDirectory";
	String XML_JOB_STAGEDIRECTORY				  = "StagingDirectory";
	String XML_JOB_FIPERSERVICE_URL				  = "ServiceUrl";
	String XML_JOB_MCS_URL						  = "McsUrl";
	String XML_JOB_appName                        = "appName";
	String XML_JOB_FIPERMODEL_NAME				  = "ModelName";
	String XML_JOB_FIPERMODEL_VERSION			  = "ModelVersion";
	String XML_JOB_STEPS						  = "Steps";
	String XML_JOB_STEP							  = "Step";
	String XML_JOB_STEPNAME						  = "StepName";
	String XML_JOB_STEPOPTION					  = "StepOption";
	String XML_JOB_STATUS						  = "Status";
	String XML_JOB_COMMANDOPTIONS				  = "CommandOptions";
	String XML_JOB_DISPLAYLOCALLY				  = "DisplayLocally";
	String XML_JOB_IMPORTUNCHANGED				  = "ImportUnchanged";
	String XML_JOB_EXECDIR						  = "ExecutionDirectory";
	String XML_JOB_CLEANUP						  = "CleanUp";
	String XML_JOB_CONNECTOR					  = "Connector";
	String XML_JOB_CONNECTORNAME				  = "ConnectorName";
	String XML_JOB_CONNECTORAPPNAME				  = "ConnectorAppName";
	String XML_JOB_CONNECTORAPPVER				  = "ConnectorAppVersion";
	String XML_JOB_CONNECTORID					  = "ConnectorId";
	String XML_JOB_CONNECTORDESC				  = "ConnectorDesc";
	String XML_JOB_CURRENTSTEP					  = "CurrentStep";
	String XML_JOB_LASTMODIFIED					  = "LastModified";
	String XML_JOB_EXISTINGFILES  			      = "ExistingFiles";
    /**
     * Run-time job fields. The job name exists twice, as Name (XML_JOB_NAME) and as JobName
     * (XML_JOB_JOBNAME), and the two are distinct elements.
     */
    String XML_JOB_RUNDATA						  = "RunData";
    String XML_JOB_COS_SERVER				      = "CosServer";
    String XML_JOB_JOBID						  = "JobId";
    String XML_JOB_JOBLOCALE				      = "JobLocale";
    String XML_JOB_JOBNAME						  = "JobName";
    String XML_JOB_JOBSTARTTIME					  = "JobStartTime";
    String XML_JOB_JOBENDTIME					  = "JobEndTime";
    String XML_JOB_JOBSTATUS					  = "JobStatus";
    String XML_JOB_PROCESSID					  = "ProcessId";
    String XML_JOB_CURRENTACTIVITYID			  = "CurrentActivityId";
    String XML_JOB_DISPLAY_IP_ADDR				  = "DisplayIpAddr";
    String XML_JOB_ABORTFLAG					  = "AbortFlag";
    String XML_JOB_CURRENTFIPERID				  = "CurrentServerJobId";
    String XML_JOB_FIPERID						  = "ServerJobId";
    String XML_JOB_LOCALIPADDRESS				  = "LocalIpAddress";
    /**
     * Attributes of a SimulationData entry. PLMID, Name, Role and Provider equal the XML_VPM_ATTR_
     * keys further down, so VPM reference data and job simulation data share attribute names.
     * Option children carry lower-case name and value attributes.
     */
    String XML_JOB_SIMULATIONDATA				  = "SimulationData";
    String XML_JOB_SIMULATIONDATA_ATTR_ID		  = "id";
    String XML_JOB_SIMULATIONDATA_ATTR_NAME		  = "Name";
    String XML_JOB_SIMULATIONDATA_ATTR_PLMID	  = "PLMID";
    String XML_JOB_SIMULATIONDATA_ATTR_ROLE		  = "Role";
    String XML_JOB_SIMULATIONDATA_ATTR_PROVIDER	  = "Provider";
    String XML_JOB_SIMULATIONDATA_OPTION		  = "Option";
    String XML_JOB_SIMULATIONDATA_OPTION_ATTR_NAME	  = "name";
    String XML_JOB_SIMULATIONDATA_OPTION_ATTR_VALUE	  = "value";
    String XML_JOB_SIMULATIONDATA_ATTR_FILENAME	  = "filename";
    String XML_JOB_SIMULATIONDATA_ATTR_FILEFORMAT = "fileformat";
    String XML_JOB_SIMULATIONDATA_ATTR_TYPE	  = "type";
    // V6Adapter usage specific changes
	String XML_JOB_WAITING_INFO                   = "WaitingInfo";
	String XML_JOB_WAITING_INFO_FILES             = "Files";
	String XML_JOB_WAITING_INFO_FILE              = "File";
	String XML_JOB_WAITING_INFO_FILE_NAME         = "FileName";
	String XML_JOB_WAITING_INFO_FILE_PATH         = "FilePath";
	String XML_JOB_WAITING_INFO_PATHS             = "Paths";
	String XML_JOB_WAITING_INFO_PATH              = "Path";
	// Job document keys
	String XML_JOB_DOC_ROOT						  = "JobDoc";
	String XML_JOB_SIMULATION					  = "Process";
	String XML_JOB_DOC_INPUT					  = "Input";
	String XML_JOB_DOC_OUTPUT					  = "Output";
	String XML_JOB_DOCUMENTS					  = "Documents";
	String XML_JOB_DOC_LIST						  = "Document";
	String XML_JOB_DOC_VERSION					  = "DocumentVersion";
	// Job command options keys
	String JOB_SIMULATIONDATA_CMD_USERID		  = "UserID";
	String JOB_SIMULATIONDATA_CMD_ENCRYPTUSER	  = "EncryptUser";
	String JOB_SIMULATIONDATA_CMD_USERPWD		  = "UserPwd";
	String JOB_SIMULATIONDATA_CMD_ENCRYPTPWD	  = "EncryptPwd";
	String JOB_SIMULATIONDATA_CMD_SERVER		  = "Server";
	/**
	 * Default SSH invocation. Under OpenSSH, -n redirects standard input from the null device, and
	 * BatchMode=yes stops password prompting, so a host without key-based login fails instead of
	 * waiting for input.
	 */
	String JOB_DEFAULT_SSH_CMD                    = "ssh -n -o BatchMode=yes";


	/**
	 * Parameter containers for a job. ParameterData and ParameterList equal the parameter-data
	 * names at the top of the XML section.
	 */
	String XML_JOB_PARAMETERS					  = "Parameters";
	String XML_JOB_INPUT_PARAMETERS				  = "InputParameters";
	String XML_JOB_OUTPUT_PARAMETERS			  = "OutputParameters";
	String XML_JOB_PARAMETER_DATA				  = "ParameterData";
	String XML_JOB_PARAMETER_LIST				  = "ParameterList";
	String XML_JOB_PARAMETER_DATA_COLLECTION	  = "ParameterDataCollection";

	/**
	 * Names that label a job's process, its activity and the attribute XML attached to it.
	 */
	String XML_JOB_PROCESS_NAME                   = "ProcessName";
	String XML_JOB_ACTIVITY_NAME                  = "ActivityName";
	String XML_JOB_ATTRIBUTE_XML                  = "AttributeXML";

	// server data keys of a job
	String XML_JOB_FIPERDATA = "ServerData";
	String XML_JOB_FIPERDATA_ATTR_HOST = "station";
	String XML_JOB_FIPERDATA_ATTR_OS = "os";
	String XML_JOB_FIPERDATA_ATTR_OSNAME = "osName";
	String XML_JOB_FIPERDATA_ATTR_OSARCH = "osArch";
	String XML_JOB_FIPERDATA_ATTR_OSVER = "osVer";
	String XML_JOB_FIPERDATA_ATTR_OTHERS = "others";
	String XML_JOB_FIPERDATA_ATTR_MAXTIME = "maxTime";
	String XML_JOB_FIPERDATA_ATTR_LOGSTDOUT = "logStdOut";
	String XML_JOB_FIPERDATA_ATTR_LOGSTDERR = "logStdErr";
	String XML_JOB_FIPERDATA_ATTR_LOGLEVEL = "logLevel";
	String XML_JOB_FIPERDATA_ATTR_RETURNCODES = "returnCodes";

	// station XML keys
	String XML_HOST_ROOT					= "Station";
	String XML_HOST_LIST					= "StationList";

	/**
	 * Add and Delete name application-list changes. The same Delete text also serves
	 * XML_ACTIVITY_DELETE.
	 */
	String XML_HOST_APPLICATION_ADD			= "Add";
	String XML_HOST_APPLICATION_DEL			= "Delete";
	String XML_HOST_APPLICATIONLIST			= "ApplicationList";
	String XML_HOST_APPLICATION				= "Application";
	String XML_HOST_PROPERTYLIST			= "PropertyList";
	String XML_HOST_PROPERTIES              = "properties";
	String XML_HOST_PROPERTY                = "Property";
	String XML_HOST_PROPERTY_NAME           = "name";
	String XML_HOST_PROPERTY_VALUE          = "value";
	/**
	 * General-info names for a host. Property entries use lower-case name and value attributes,
	 * and the property container appears both as PropertyList and as properties.
	 */
	String XML_HOST_GENERALINFO				= "GeneralInfo";
	String XML_HOST_INFO_MACHINENAME		= "MachineName";
	String XML_HOST_INFO_EXECDIRECTORY    	= "ExecutionEngineDirectory";
	String XML_HOST_INFO_FIPERSERVICE_URL	= "ServiceUrl";
	String XML_HOST_INFO_MCS_URL			= "McsUrl";
	String XML_HOST_INFO_FIPERMODEL_NAME	= "ModelName";
	String XML_HOST_INFO_FIPERMODEL_VERSION	= "ModelVersion";
	String XML_HOST_INFO_VAULT				= "Vault";
	String XML_HOST_INFO_STARTCOMMAND		= "ExecutionStartCmd";
	String XML_HOST_INFO_BASEDIRECTORY		= "BaseDirectory";
	String XML_HOST_INFO_STAGEDIRECTORY		= "StagingDirectory";

	/**
	 * Kept for existing data. The annotation marks any reference to it as use of a deprecated
	 * member.
	 */
	@Deprecated
	String XML_HOST_INFO_GIVEDIRECTORY		= "GiveOwnership";

	String XML_HOST_INFO_SSHCOMMAND			= "SSHCommand";
	String XML_HOST_INFO_PLATFORM			= "platform";
	String XML_HOST_INFO_DESCRIPTION		= "description";
	String XML_HOST_INFO_OPERATINGSYSTEM	= "operatingSystem";
	// application specific keys
	String XML_HOST_APP_NAME				= "Name";
	String XML_HOST_APP_VERSION				= "Version";
	String XML_HOST_APP_EXECPATH			= "ExecPath";
	String XML_HOST_APP_WORKINGDIR			= "WorkingDirectory";
	String XML_HOST_APP_FIPERDATA			= "ServerData";
	String XML_HOST_APP_AFFINITY_HOST		= "Station";
	String XML_HOST_APP_AFFINITY_OS			= "OS";
	String XML_HOST_APP_AFFINITY_OSNAME		= "OSName";
	String XML_HOST_APP_AFFINITY_OSARCH		= "OSArch";
	String XML_HOST_APP_AFFINITY_OSVER		= "OSVer";
	String XML_HOST_APP_AFFINITY_OTHERS		= "Others";
	String XML_HOST_APP_LOGSTDOUT			= "LogStdOut";
	String XML_HOST_APP_LOGSTDERR			= "LogStdErr";
	String XML_HOST_APP_LOGLEVEL			= "LogLevel";
	String XML_HOST_APP_MAXTIME				= "MaxTime";
	String XML_HOST_APP_RETURNCODES			= "ReturnCodes";
	//station group information keys
	String XML_HOST_GROUP_ROOT				= "Station";
    //shared drive keys
	String XML_HOST_SHAREDDRIVES			= "SharedFSList";
	String XML_HOST_DRIVE					= "SharedFS";
	String XML_HOST_SHAREDDRIVES_LABEL		= "Name";
	String XML_HOST_SHAREDDRIVES_PATH		= "Path";
	String XML_HOST_SHAREDDRIVES_DESCRIPTION = "description";
	// script command keys
	String XML_SCRIPTCOMMAND_ROOT		    = "CommandData";
	String XML_SCRIPTCOMMAND_EXPORTCMDS  	= "ExportCommands";
	String XML_SCRIPTCOMMAND_PRECMDS	 	= "PreCommands";
	String XML_SCRIPTCOMMAND_POSTCMDS	 	= "PostCommands";
	String XML_SCRIPTCOMMAND_IMPORTCMDS  	= "ImportCommands";
	String XML_SCRIPTCOMMAND_ERRORS		 	= "Errors";
	String XML_SCRIPTCOMMAND_ERROR		 	= "Error";
	String XML_SCRIPTCOMMAND_COMMAND	 	= "Command";
	// pre/post process command keys
	String XML_PREPROCESS_CMD               = "preProcessCmd";
    String XML_POSTPROCESS_CMD              = "postProcessCmd";
	// Keys for job state and attributes
	String ATTR_VALUE_JOB_JOBSTARTDATE	    = "JobStartDate";
	String ATTR_VALUE_JOB_JOBENDDATE		= "JobEndDate";
	String JOB_STATUS_NOTSTARTED			= "NotStarted";
	String JOB_STATUS_RUNNING				= "Running";
	String JOB_STATUS_COMPLETED				= "Completed";
	String JOB_STATUS_PAUSED				= "Paused";
	String JOB_STATUS_FAILED				= "Failed";
	String JOB_STATUS_ABORTED				= "Aborted";
	String JOB_STATUS_SKIPPED				= "Skipped";
    String JOB_STATUS_NOJOB                 = "NoJob";
    String JOB_STATUS_WILLNOTSTART          = "WillNotStart";
    String JOB_STATUS_WAITING               = "Waiting";
    // ISight job Status
    String PROPERTY_ISIGHT_JOB_STATUS_OK        = "ExecEng.JobStatus.JOB_CC_OK";
    String PROPERTY_ISIGHT_JOB_STATUS_CANCELLED = "ExecEng.JobStatus.JOB_CC_CANCELLED";
    String PROPERTY_ISIGHT_JOB_STATUS_FAILED    = "ExecEng.JobStatus.JOB_CC_FAILED";
    String PROPERTY_ISIGHT_JOB_STATUS_SYSFAILED = "ExecEng.JobStatus.JOB_CC_SYSFAILED";
	// XML Parameter keys IModel (For NextGen)
    String FIPER_MODEL_PARAM_AFFINHOST      = "affinHost";
    String FIPER_MODEL_PARAM_AFFINOS        = "affinOS";
    String FIPER_MODEL_PARAM_AFFINOSNAME    = "affinOSName";
    String FIPER_MODEL_PARAM_AFFINOSVER     = "affinOSVer";
    String FIPER_MODEL_PARAM_AFFINOSARCH    = "affinOSArch";
    String FIPER_MODEL_PARAM_AFFINOTHERS    = "affinOthers";
    String FIPER_MODEL_PARAM_TIMEOUT        = "timeout";
    String FIPER_MODEL_PARAM_CMD            = "cmd";
    String FIPER_MODEL_PARAM_ARGS           = "args";
    String FIPER_MODEL_PARAM_XDISPLAYHOST   = "xDisplayHost";
    String FIPER_MODEL_PARAM_LOGSTDOUT      = "logStdOut";
    String FIPER_MODEL_PARAM_LOGLEVEL       = "logLevel";
    String FIPER_MODEL_PARAM_LOGSTDERR      = "logStdErr";
    String FIPER_MODEL_PARAM_SUCCESSCODES   = "successCodes";
    String FIPER_MODEL_PARAM_SLMJOBID       = "slmJobId";
    String FIPER_MODEL_PARAM_EXECDIR        = "executionDirectory";
    String FIPER_MODEL_PARAM_SLMACTID       = "slmActId";
    String FIPER_MODEL_PARAM_SLMURL         = "slmURL";
    String FIPER_MODEL_PARAM_PARMXML        = "parmXML";
    String FIPER_MODEL_PARAM_DOCLISTXML     = "docListXML";
    String FIPER_MODEL_PARAM_SLMID          = "SLMID";
    String FIPER_MODEL_PARAM_USERPASS       = "slmPassword";
    String FIPER_MODEL_PARAM_USERNAME       = "slmUserName";
    String FIPER_MODEL_PARAM_DOIMPORT       = "doImport";
    String FIPER_MODEL_PARAM_DOEXPORT       = "doExport";
    String FIPER_MODEL_PARAM_DOEXECUTE      = "doExecute";
    String FIPER_MODEL_PARAM_DOCLEAN        = "doCleanup";
    String FIPER_MODEL_PARAM_DODELETE       = "doDelete";
    String FIPER_MODEL_PARAM_SLMJOBNAME     = "slmJobName ";
	/**
	 * Key under which a job summary filter is stored.
	 */
	String JOB_FILTER_KEY					= "JobSummaryFilter";
	// job log keys
	String XML_JOBLOG_ROOT					= "JobLog";
	String XML_JOBLOG_VERSION				= "LogVersion";
	String XML_JOBLOG_HEADER				= "Header";
	String XML_JOBLOG_ACTIVITIES			= "Activities";
	String XML_JOBLOG_SIMULATIONACTIVITY	= "Act";
	String XML_JOBLOG_ACTIVITYLOG			= "Log";
	String XML_JOBLOG_ERROR					= "Error";
	String XML_JOBLOG_WARNING				= "Warning";
	String XML_JOBLOG_INFORMATION			= "Information";
	// other constants
	String JOB_NODATE						= "~~";
	String JobPageRefreshRate				= "60000";

	// Activity Additional Settings
    String SA_STEP_EXPORTSTEP               = "ExportStep";
    String SA_STEP_EXECUTESTEP              = "ExecuteStep";
    String SA_STEP_DELETESTEP               = "DeleteStep";
    String SA_STEP_IMPORTSTEP               = "ImportStep";
    String SA_STEP_CLEANUPSTEP              = "CleanupStep";
    String SA_STEP_IMPORT_UNCHANGED         = "ImportUnchanged";
    String SA_STEP_EXECUTION_DIRECTORY      = "ExecutionDirectory";
    String SA_STEP_GENERAL                  = "General";
    String SA_STEP_DONE                     = "Done";
    String SA_STEP_NONE                     = "None";
    String SA_STEP_NA                       = "N/A";
    String SA_FIPER_MAXTIME                 = "MaxTime";
    String SA_FIPER_AFFINITIES              = "Affinities";
    String SA_FIPER_STATION                 = "Station";
    String SA_FIPER_LOGSTDOUT               = "LogStdOut";
    String SA_FIPER_LOGSTDERR               = "LogStdErr";
    String SA_FIPER_LOGLEVEL                = "LogLevel";
    String SA_FIPER_RETURNCODES             = "ReturnCodes";
	String SA_EXECUTECOMMAND				= "ExecuteCommand";
    String SA_COMMANDLINECUSTOMOPTION       = "CommandLineOption";


	/**
	 * Step option and display values, all lower-case except the log levels. The log levels are
	 * capitalised, and SysError has no counterpart among the job log keys.
	 */
	String SA_STEPOPTION_PAUSE				= "pause";
	String SA_STEPOPTION_INTERACTIVE		= "interactive";
	String SA_STEPOPTION_SKIP				= "skip";
	String SA_STEPOPTION_CONTINUE			= "continue";
	String SA_STEPOPTION_DELETEWDIR			= "delete";
	String SA_DISPLAYLOCALLY_LOCALLY		= "locally";
	String SA_DISPLAYLOCALLY_ONHOST			= "onHost";
	String SA_COMMANDOPTION_CUSTOM			= "custom";
	String SA_COMMANDOPTION_DEFAULT			= "default";
	String SA_RUNACTVITY_YES				= "yes";
	String SA_RUNACTVITY_NO					= "no";
	String SA_LOGLEVEL_ERROR				= "Error";
	String SA_LOGLEVEL_DEBUG				= "Debug";
	String SA_LOGLEVEL_INFO					= "Info";
	String SA_LOGLEVEL_WARNING				= "Warning";
	String SA_LOGLEVEL_SYSERROR             = "SysError";


    // JOB UI context constants
	String JOB_UI_COMMANDOPTIONS			= "commandOptions";
	String JOB_UI_DISPLAYLOCALLY			= "DisplayLocally";
	String JOB_UI_EXPORT_STEPOPTION         = "exportStepOption";
	String JOB_UI_EXECUTE_STEPOPTION        = "executeStepOption";
	String JOB_UI_DELETE_STEPOPTION         = "deleteStepOption";
	String JOB_UI_IMPORT_STEPOPTION         = "importStepOption";
	String JOB_UI_IMPORT_UNCHANGED          = "importUnchanged";
	String JOB_UI_EXECUTION_DIRECTORY       = "executionDirectory";
	String JOB_UI_CLEANUP_STEPOPTION        = "cleanupStepOption";
	String JOB_UI_SSH_SERVER                = "SSH Server";
	String JOB_UI_CUSTOM_COMMAND_OPTION     = "customCommandOption";

	String JOB_UI_FIPER_MAXTIME				= "MaxTime";
	String JOB_UI_FIPER_AFFINITIES			= "Affinities";
	String JOB_UI_FIPER_LOGSTDOUT			= "LogStdOut";
	String JOB_UI_FIPER_LOGSTDERR			= "LogStdErr";
	String JOB_UI_FIPER_RETURNCODES			= "ReturnCodes";
	String JOB_UI_FIPER_LOGLEVEL			= "LogLevel";
	String JOB_UI_FIPER_STATION				= "Station";

	// Execution options UI context constants
	String EXECUTION_OPTIONS_UI_CLEANUP                            = "Cleanup";
	String EXECUTION_OPTIONS_UI_SKIPACTIVITY                       = "SkipActivity";
	String EXECUTION_OPTIONS_UI_OPERATING_SYSTEM                   = "OperatingSystem";
	String EXECUTION_OPTIONS_UI_STATION_NAME                       = "StationName";
	String EXECUTION_OPTIONS_UI_CUSTOM                             = "Custom";
	String EXECUTION_OPTIONS_UI_GROUP                              = "Group";
	String EXECUTION_OPTIONS_UI_COSIMGROUP                         = "CosimGroup";
	String EXECUTION_OPTIONS_UI_MONITORFILES                       = "MonitorFiles";
	String EXECUTION_OPTIONS_UI_FASTFLOW                           = "FastFlow";
	String EXECUTION_OPTIONS_UI_SAVEITERATIONHISTORY               = "saveIterationHistory";
    String EXECUTION_OPTIONS_UI_LEGACY_IMPORT_EXPORT               = "legacyImportExport";
	String EXECUTION_OPTIONS_UI_MAXBATCHSIZE                       = "maxbatchsize";
	String EXECUTION_OPTIONS_UI_DRMMODE                            = "drmMode";
	String EXECUTION_OPTIONS_UI_JOBNAME                            = "JobName";
	String EXECUTION_OPTIONS_UI_JOBGROUP                           = "JobGroup";
	String EXECUTION_OPTIONS_UI_HOSTS                              = "Hosts";
	String EXECUTION_OPTIONS_UI_CPU                                = "CPUs";
	String EXECUTION_OPTIONS_UI_RESOURCES                          = "Resources";
	String EXECUTION_OPTIONS_UI_BEGINTIME                          = "BeginTime";
	String EXECUTION_OPTIONS_UI_ENDTIME                            = "EndTime";
	String EXECUTION_OPTIONS_UI_RUNTIMELIMIT                       = "RunTimeLimit";
	String EXECUTION_OPTIONS_UI_ADDITIONALBSUBARGS                 = "AdditionalBsubArguments";
	String EXECUTION_OPTIONS_UI_EXCLUSIVEEXECUTION                 = "ExclusiveExecution";
	String EXECUTION_OPTIONS_UI_MAXRUNTIME                         = "MaxRunTime";
	String EXECUTION_OPTIONS_UI_JOBTITLE                           = "JobTitle";
	String EXECUTION_OPTIONS_UI_JOBDESCRIPTION                     = "JobDescription";
	String EXECUTION_OPTIONS_UI_LOGLEVEL     					   = "LogLevel";

    /**
     * Keys for a fixed model seed: a flag key and a seed value key.
     */
    String EXECUTION_OPTIONS_UI_ISMODELSEED                         = "modelUseFixedSeed";
    String EXECUTION_OPTIONS_UI_MODELSEEDVALUE                      = "modelSeedValue";
    // variables for the execution directory chooser
	String EXECUTION_OPTIONS_SCEXEC_DIRECTORIES				 = "SCExecutionDirectories";
    String EXECUTION_OPTIONS_SCEXEC_DIRECTORY				 = "ExecutionDirectory";
    String EXECUTION_OPTIONS_SCEXEC_DIRECTORY_STATION		 = "station";
    String EXECUTION_OPTIONS_SCEXEC_DIRECTORY_PATH			 = "path";
    String EXECUTION_OPTIONS_SCEXEC_DIRECTORY_USER			 = "user";
    String EXECUTION_OPTIONS_SCEXEC_DIRECTORY_LAST_MODIFIED	 = "lastModified";

    // Additional Module Framework enhancement
    String JOB_UI_Extended_WindowsDomain                   = "ExtendedWindowsDomain";
    String JOB_WindowsDomain                   = "windowsDomain";
    String JOB_UI_Extended_WindowsUsername                 = "ExtendedWindowsUsername";
    String JOB_UI_Extended_WindowsPassword                 = "ExtendedWindowsPassword";
    String JOB_WindowsUsername                 = "windowsUsername";
    String JOB_WindowsPassword                 = "windowsPassword";
    String JOB_UI_Extended_UnixUsername                    = "ExtendedUnixUsername";
    String JOB_UI_Extended_UnixPassword                    = "ExtendedUnixPassword";
    String JOB_UnixUsername                    = "unixUsername";
    String JOB_UnixPassword                    = "unixPassword";



	// XIF Tickets Constants

	String TICKET_ROOT_CHECKIN			= "CheckinTicket";
	String TICKET_ROOT_CHECKOUT			= "CheckoutTicket";
    String TICKET						= "Ticket";
	String TICKET_ACTIONURL             = "ActionURL";
	String TICKET_EXPORTSTRING          = "ExportString";
	String TICKET_IMAGEHOLDERID			= "ImageHolderId";
	String TICKET_ABORTVALUE			= "AbortValue";
	String TICKET_DOCLOCKED				= "DocumentIsLockedByAnotherUser";
	String TICKET_ERROR					= "SLMError";
	String TICKET_LOCATION				= "Location";
	String TICKET_FILENAME				= "Filename";
	String TICKET_USERID				= "ID";
	String TICKET_EXPORTMETHOD			= "coType";
	String TICKET_READONLY				= "readOnly";
	String TICKET_IMAGE					= "TicketImage";
	
	// NextGen Tickets Constants
	String FCS_TICKET_ATTR_NAME			= "name";
	String FCS_TICKET_ATTR_TYPE			= "type";
	String FCS_TICKET_ATTR_METHOD		= "method";
	String FCS_TICKET_ATTR_READONLY		= "readOnly";
	String FCS_TICKET_ATTR_FORMAT		= "format";

	String FCS_TICKET_ELEM_FNAME		="FileName";
	String FCS_TICKET_ELEM_TICKET		= "FCSTicket";
	String FCS_TICKET_ELEM_TICKETS		= "FCSTickets";
	String FCS_TICKET_ELEM_FCSURL		= "FcsUrl";
	String FCS_TICKET_ELEM_MCSUSER		= "MCSUser";
	String FCS_TICKET_ELEM_MCSURL		= "McsUrl";
	String FCS_TICKET_ELEM_JOBTICKET	= "Ticket";
	String FCS_TICKET_ELEM_LOCATION		= "StoreLocation";
	String FCS_TICKET_ELEM_COOKIE		= "Cookie";

	String FCS_TICKET_ATTR_STORE		= "store";
	String FCS_TICKET_ATTR_RECEIPT		= "receipt";
	String FCS_TICKET_ATTR_COMMENT		= "comment";
	String FCS_TICKET_ATTR_NEWNAME		= "newName";
	String FCS_TICKET_ATTR_ISIMAGE		= "isImage";

	// CA specific API

	String ACTION_IMPORT				= "import";
	String ACTION_EXPORT				= "export";
	String ACTION_DELETE				= "delete";
	String ACTION_EXPORTPREVIEW			= "exportPreview";
	String ACTION_DELETEPREVIEW			= "deletePreview";
	String ACTION_IMPORTPREVIEW			= "importPreview";

	/**
	 * Check-in document XML. XML_DOC_ATTR_FOLDER_STRUCT_PATH is Path while XML_DOC_ATTR_PATH is
	 * path, so both cases occur and must not be mixed up.
	 */
	String XML_DOC_ELEM_CHECKIN			= "CheckIn";
	String XML_DOC_ELEM_DOCUMENTS		= "Documents";
	String XML_DOC_ELEM_FOLDERS    		= "Folders";
	String XML_DOC_ELEM_FOLDER_STRUCT	= "FolderStructure";
	String XML_DOC_ATTR_FOLDER_STRUCT_PATH = "Path";

	String XML_DOC_ELEM_DOCUMENT	   	= "Document";
	String XML_DOC_ELEM_PATHS  			= "Paths";
	String XML_DOC_ELEM_PATH  			= "Path";
	String XML_DOC_ELEM_DOC_PATHS  		= "DocPaths";
	String XML_DOC_ELEM_DOC_PATH  		= "DocPath";
	/**
	 * Document attributes. The comment attribute is DocDescription, and FileContainerDocId here is
	 * capitalised unlike the fileContainerDocId keys used in file info and JSON.
	 */
	String XML_DOC_ATTR_DOCID			= "DocID";
	String XML_DOC_ATTR_DOCNAME			= "DocName";
	String XML_DOC_ATTR_DOCTYPE			= "DocType";
	String XML_DOC_ATTR_DOCTITLE		= "DocTitle";
	String XML_DOC_ATTR_DOCVPMTYPE		= "DocVpmType";
	String XML_DOC_ATTR_DOCVPMUSAGE		= "DocVpmUsage";
	String XML_DOC_ATTR_DOCVPMDISCIPLINE= "DocVpmDiscipline";
	String XML_DOC_ATTR_COMMENT			= "DocDescription";
	String XML_DOC_ATTR_CATEGORYNAME	= "CategoryName";
	String XML_DOC_ATTR_RULENAME		= "RuleName";
	String XML_DOC_ATTR_FILEFORMAT		= "FileFormat";
	String XML_DOC_ATTR_FILENAME		= "FileName";
	String XML_DOC_ATTR_FILEVERSION		= "FileVersion";
	String XML_DOC_ATTR_VPM_DOC_FILE_STREAM_NAME= "VPMDocFileStreamName";
	String XML_DOC_ATTR_FILESIZE		= "FileSize";
	String XML_DOC_ATTR_FILE_CNTNR_DOC_ID= "FileContainerDocId";
	String XML_DOC_ATTR_TOTAL_FILESIZE  = "TotalFileSize"; // file size of all the files
	String XML_DOC_ATTR_USECATNAME		= "UseCatName";
	String XML_DOC_ATTR_ISIMAGE			= "isImage";
	String XML_DOC_ATTR_LOCKIT			= "LockIt";
	String XML_DOC_ATTR_LOCKACCESS		= "LockAccess";
	String XML_DOC_ATTR_READONLY		= "ReadOnly";
	String XML_DOC_ATTR_APPEND	        = "Append";
	String XML_DOC_ATTR_STORE			= "Store";
	String XML_DOC_ATTR_LOCATIONOVERRIDE	= "LocationOverride";
	String XML_DOC_ATTR_PATH				= "path";
	String XML_DOC_ATTR_TYPE				= "type";
	String XML_DOC_ATTR_REVISION			= "revision";
	String XML_DOC_ATTR_RULE_BY_REF         = "ruleByReference";
	String XML_DOC_ATTR_DOC_PATH            = "docPath";
	// constants for import export result errors and warnings
	String XML_DOC_WARNING_LIST				= "warningList";
	String XML_DOC_ERROR_LIST				= "errorList";
	String XML_DOC_INFO_LIST				= "infoList";
	String XML_DOC_EXPORT_ROOT				= "ExportRoot";
	String XML_DOC_WARNING_MSG				= "warningMsg";
	String XML_DOC_WARNING					= "warning";
	String XML_DOC_ERROR_MSG				= "errorMsg";
    
	// attributes for uploading with syntax
	String XML_DOC_ATTR_APPLICATIONNAME		= "ApplicationName";
	String XML_DOC_ATTR_APPLICATIONVERSION	= "ApplicationVersion";
	String XML_DOC_ATTR_APPLICATIONARGUMENT	= "ApplicationArgument";

	/**
	 * Delete result roots and the process-content name.
	 */
	String XML_DOC_DELETE_ROOT					= "DeleteRoot";
	String XML_DOC_DELETE_CONTENT_ROOT			= "DeleteContent";

	String XML_DOC_PROCESS_CONTENT				= "ProcessContent";

	// Simulation VPM reference data

	String XML_VPM_ATTR_PLMID						= "PLMID";
	String XML_VPM_ATTR_PHYSICALID					= "physicalID";
	String XML_VPM_ATTR_PROVIDER					= "Provider";
	String XML_VPM_ATTR_ROLE						= "Role";
	String XML_VPM_ATTR_EXTERNALNAME				= "Name";
	String XML_VPM_ATTR_EXECUTABLEPATH		        = "ExecutablePath";
	String XML_VPM_ATTR_PLMBATCHNAME		        = "PLMBatchName";
	String XML_VPM_PLMBATCH_OPTION_LIST		        = "PLMBatchOptionList";
	String XML_VPM_PLMBATCH_OPTION		            = "PLMBatchOption";
	String XML_VPM_ATTR_PLMBATCH_OPTNAME		    = "PLMBatchOptionName";
	String XML_VPM_ATTR_PLMBATCH_OPTVALUE		    = "PLMBatchOptionValue";



	/**
	 * VPM kind labels and attribute keys. The document XML uses DocVpmType, DocVpmUsage and
	 * DocVpmDiscipline for the same ideas.
	 */
	String VPM_SIMULATION_TYPE				= "Simulation";
	String VPM_PRODUCT_TYPE					= "Product";
	String VPM_REPRESENTATION_TYPE			= "Representation";
	String VPM_REFERENCE_TYPE				= "Reference";

	String VPM_ATTR_TYPE					= "vpmType";
	String VPM_ATTR_USAGE					= "vpmUsage";
	String VPM_ATTR_DISCIPLINE				= "vpmDiscipline";

	// Rule keys

	String RULE_IMPORT_TITLESPECIFICATION	= "titleSpecification";
	String RULE_IMPORT_TITLEUSERDEFINED		= "titleUserDefined";
	String RULE_IMPORT_IMPORTCATEGORY		= "importCategory";
	String RULE_IMPORT_COMMENT				= "docDescription";
	String RULE_IMPORT_IMPORTDOCTYPE_C		= "importDocType_C";
	String RULE_IMPORT_IMPORTDOCPOLICY_C	= "importDocPolicy_C";
	String RULE_IMPORT_CONTENTREL_C			= "contentRel_C";
	String RULE_IMPORT_IMPACTREL_C			= "impactRel_C";
	String RULE_IMPORT_IMPORTMETHOD			= "importMethod";
    String RULE_IMPORT_ATTRIBUTE_GROUPS     = "attributeGroups";
	String RULE_EXPORT_WITHOUT_FILES		= "exportWithoutFiles";
	String RULE_DELETE_DELETESOURCE			= "deleteSource";
	String RULE_DELETE_DELETEDOCTYPE		= "deleteDocType";
	String RULE_DELETE_SOURCEDOCTITLE		= "sourceDocTitle";
	String RULE_DELETE_CONTENT_REL          = "contentRel";
	String RULE_DELETE_IMPACTREL            = "impactRel";

    /**
     * Rule group tags. EXPORT_TAG and IMPORT_TAG equal XML_TAG_RULES_EXPORT_RULES and
     * XML_TAG_RULES_IMPORT_RULES.
     */
    String MULTIPLE_RULES                  = "MultipleRules";
    String EXPORT_TAG                      = "ExportRules";
    String IMPORT_TAG                      = "ImportRules";
    String DELETE_TAG                      = "DeleteRules";

    
    /**
     * Template modes. Each Lite mode is its full mode plus Lite: Instantiate plus Lite gives
     * InstantiateLite, and InstantiateRun plus Lite gives InstantiateRunLite.
     */
    String TEMPLATE_MODE_INSTANTIATE			 = "Instantiate";
    String TEMPLATE_MODE_INSTANTIATE_RUN		 = "InstantiateRun";
    String TEMPLATE_MODE_INSTANTIATE_LITE		 = "InstantiateLite";
    String TEMPLATE_MODE_INSTANTIATE_RUN_LITE	 = "InstantiateRunLite";
    String TEMPLATE_MODE_INSTANTIATE_IN_ACTIVITY = "InstantiateInActivity";


	// XMLTags Run Options

	String XML_RUNOPTIONS_ROOT									= "RunOptions";
	String XML_RUNOPTIONS_ELEM_ACTIVITY							= "Activity";
	String XML_RUNOPTIONS_ACTIVITY_ATTR_OBJECTID				= "objectId";
	String XML_RUNOPTIONS_ACTIVITY_ATTR_ISINCLUDED				= "isIncluded";
	String XML_RUNOPTIONS_ACTIVITY_ATTR_USEDEFAULTOPTIONS		= "useDefaultOptions";

	/**
	 * Each element name here has an API counterpart further down that is the same name with its
	 * first letter lower-cased. For example, ExportOption becomes exportOption and CmdLineArgs
	 * becomes cmdLineArgs, and all eighteen pairs follow that rule.
	 */
	String XML_RUNOPTIONS_ACTIVITY_ELEM_HOST					= "Host";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_EXPORTOPTION			= "ExportOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_DELETEOPTION			= "DeleteOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_IMPORTOPTION			= "ImportOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_IMPORTUNCHANGED			= "ImportUnchanged";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_EXECDIR			    = "ExecutionDirectory";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_EXECUTEOPTION			= "ExecuteOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_CLEANUPOPTION			= "CleanupOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_DISPLAYLOCALLY			= "DisplayLocally";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_CMDLINEARGS             = "CmdLineArgs";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_CUSTOMCOMMANDOPTION     = "CustomCommandOption";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_MAXTIME					= "MaxTime";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_AFFINITIES				= "Affinities";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_STATION					= "Station";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_LOGSTDOUT				= "LogStdOut";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_LOGSTDERR				= "LogStdErr";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_RETURNCODES				= "ReturnCodes";
	String XML_RUNOPTIONS_ACTIVITY_ELEM_LOGLEVEL				= "LogLevel";

    // Constants for attributegroup
    String ATTRIBUTE_PROPERTY_MANDATORY = "mandatory";
    String ATTRIBUTE_PROPERTY_INPUTOUTPUT = "inputoutput";
    String ATTRIBUTE_PROPERTY_MINIMUM = "minimum";
    String ATTRIBUTE_PROPERTY_MAXIMUM = "maximum";
    String ATTRIBUTE_KEY_ATTRIBUTE_ID = "attributeId";
    String ATTRIBUTE_NAME = "attributeName";
    String ATTRIBUTE_TYPE = "type";
    String ATTRIBUTE_VALUETYPE = "valuetype";
    String ELEMENT_DEFAULT = "default";
    String ELEMENT_CHOICES = "choices";
	
    String ATTRIBUTE_GROUP_PROPERTY_TITLE = "Title";  
    
    
    /**
     * Attribute group XML: an AttributeGroup root holding an Attributes list of Attribute entries
     * with the capitalised attributes below.
     */
    String XML_ATTRIBUTEGROUP_ROOT = "AttributeGroup";
    String XML_ATTRIBUTEGROUP_ATTRIBUTES = "Attributes";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE = "Attribute";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_NAME = "Name";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_MANDATORY = "Mandatory";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_INPUTOUTPUT = "InputOutput";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_MINIMUM = "Minimum";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_MAXIMUM = "Maximum";
    String XML_ATTRIBUTEGROUP_ATTRIBUTE_ATTR_OBJECTID = "ObjectId";

	//API specific run option test id
	String XML_API_RUNOPTIONS_ELEM_ACTIVITY_OPTIONS				= "ActivityOptions";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_HOST					= "host";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_EXPORTOPTION			= "exportOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_DELETEOPTION			= "deleteOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_IMPORTOPTION			= "importOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_IMPORTUNCHANGED			= "importUnchanged";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_EXECDIR			    = "executionDirectory";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_EXECUTEOPTION			= "executeOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_CLEANUPOPTION			= "cleanupOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_DISPLAYLOCALLY			= "displayLocally";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_CMDLINEARGS             = "cmdLineArgs";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_CUSTOMCOMMANDOPTION     = "customCommandOption";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_MAXTIME					= "maxTime";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_AFFINITIES				= "affinities";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_STATION					= "station";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_LOGSTDOUT				= "logStdOut";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_LOGSTDERR				= "logStdErr";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_RETURNCODES				= "returnCodes";
	String XML_API_RUNOPTIONS_ACTIVITY_ATTR_LOGLEVEL				= "logLevel";


	//Added for Connector Options Range
	String CONNECTOR_OPTION_REQUIRED_TRUE = "smaSimulationCentral.Range.ConnectorOption.Required.True";
	String CONNECTOR_OPTION_REQUIRED_FALSE = "smaSimulationCentral.Range.ConnectorOption.Required.False";

	String CONNECTOR_OPTIONTYPE_STANDALONE = "smaSimulationCentral.Range.ConnectorOption.OptionType.Standalone";
	String CONNECTOR_OPTIONTYPE_STANDALONE_VALUE = "smaSimulationCentral.Range.ConnectorOption.OptionType.Standalone-Value";
	String CONNECTOR_OPTIONTYPE_OPTION_VALUE = "smaSimulationCentral.Range.ConnectorOption.OptionType.Option-Value";

	//Added for Template Connection mapping
	String XML_TEMPLATE_MAPPING_ROOT = "Mapping";
	String XML_TEMPLATE_CONNECTORELEMENT = "Connector";
	String XML_TEMPLATE_CONNECTORID = "id";
	String XML_TEMPLATE_DOCUMENTELEMENT = "Document";
	String XML_TEMPLATE_DOCUMENTID = "id";
	String XML_TEMPLATE_OWNEDDOCUMENTOPTION = "OwnedContentOption";
	String XML_TEMPLATE_REFDOCUMENTOPTION = "RefContentOption";

	// Exengine model XML related strings
	String EXML_ROOT                                = "fiper_Model";
	String EXML_ROOT_ATTR_COMPONENTID               = "rootComponentId";
	String EXML_ROOT_ATTR_VERSION                   = "version";
	String EXML_PROPERTIES                          = "Properties";
	String EXML_EXECUTION_CONFIG                    = "ExecutionConfig";
	String EXML_ACTIVITY_CONFIG                     = "ActivityConfig";
	String EXML_PROPERTY                            = "Property";
	String EXML_ROOT_PROPERTIES_ATTR_MODELID        = "modelId";
	String EXML_ROOT_PROPERTIES_ATTR_MODEL_NAME     = "modelName";
	String EXML_ROOT_PROPERTIES_ATTR_MODEL_VERSION  = "modelVersion";
    /**
     * Component and plugin entries with their common attributes. appid here is all lower-case,
     * while JSON_EXECOPTIONS_COMPONENT_APPID is appId.
     */
    String EXML_COMPONENT 							= "Component";
	String EXML_PLUGIN 								= "Plugin";
	String EXML_ATTR_ID                             = "id";
    String EXML_ATTR_APP_ID                         = "appid";
	String EXML_ATTR_NAME                           = "name";
	String EXML_ATTR_MODE                           = "mode";
	String EXML_ATTR_TYPE                           = "type";
	String EXML_ATTR_TAG                            = "tag";
	String EXML_ATTR_VALUETYPE                      = "valuetype";
    String EXML_ATTR_INTERACTIVETYPE                = "interactiveType";
	String EXML_ATTR_MANUAL                         = "manual";
	String EXML_ATTR_PAUSEBEFORE                    = "pauseBefore";
	String EXML_ATTR_PAUSEAFTER                     = "pauseAfter";
	/**
	 * Control flows link components through from and to attributes, and parentId ties an item to
	 * its parent.
	 */
	String EXML_CONTROLFLOW 						= "Controlflow";
	String EXML_CONTROLFLOW_ATTR_FROM				= "from";
	String EXML_CONTROLFLOW_ATTR_TO					= "to";
	String EXML_ATTR_PARENTID                       = "parentId";
	/**
	 * Variable attributes. Both sizable and sizeable are defined as separate texts, so each
	 * matches only its own spelling.
	 */
	String EXML_VARIABLE                            = "Variable";
	String EXML_VARIABLE_ATTR_MODE                  = "mode";
	String EXML_VARIABLE_ATTR_ID                    = "id";
	String EXML_VARIABLE_ATTR_ROLE                  = "role";
	String EXML_VARIABLE_ATTR_STRUCTURE				= "structure";
	String EXML_VARIABLE_ATTR_ARRAY_DIM				= "arraydim";
	String EXML_VARIABLE_ATTR_ARRAY_SIZABLE			= "sizable";
	String EXML_VARIABLE_ATTR_ARRAY_SIZEABLE		= "sizeable";
	String EXML_VARIABLE_ATTR_ARRAY_DIMS			= "dims";
	String EXML_VALUE								= "Value";
	String EXML_EXPRESSION							= "Expression";
	String EXML_RELATIONSHIP                        = "Relationship";
	String EXML_RELATIONSHIP_ATTR_CHILD             = "child";
	String EXML_RELATIONSHIP_ATTR_PARENT            = "parent";
	/**
	 * Flow item and flow names. DataFlow and Dataflow differ only in the case of one letter, and
	 * XML treats them as different elements.
	 */
	String EXML_FLOW_ITEM                           = "FlowItem";
	String EXML_SEQUENCE_FLOWS                      = "SequenceFlows";
	String EXML_DATA_FLOWS                          = "DataFlows";
	String EXML_SEQUENCE_FLOW                       = "SequenceFlow";
	String EXML_DATA_FLOW                           = "DataFlow";
	String EXML_DATA_FLOW_OUT                       = "Dataflow";
	String EXML_ATTR_EXECUTION_MODE                 = "executionMode";
	String EXML_ATTR_FROM_FLOW_ITEM_ID              = "fromFlowItemID";
	String EXML_ATTR_TO_FLOW_ITEM_ID                = "toFlowItemID";
	String EXML_PROCESS_FIRST_CHILD_ID              = "firstChildID";
    String EXML_ATTR_UPDATE_PLM                     = "updatePLM";
	String EXML_IMPLEMENTATIONS                     = "Implementations";
	String EXML_CHILDREN                            = "Children";
	String EXML_STEP_CONFIG                         = "StepConfig";
    String EXML_STEP_CHILD_CONFIG                   = "ChildConfigurations";
	String EXML_CHILD_CONFIG                   		= "Configuration";
	String EXML_STEP_EXTENSION_NAME                 = "extensionName";
    String EXML_PLUGIN_EXTENSION_NAME                 = "extensionName";
	String EXML_STEP_WORKFLOW                       = "Workflow";
	String EXML_STEP_CONTAIN_STEPS                  = "containsteps";
    String EXML_ATTR_STEP                           = "step";
    String EXML_SCALAR_VARIABLE                     = "ScalarVariable";
    String EXML_AGGREGATE_VARIABLE                  = "AggregateVariable";
	String EXML_ATTR_DATA_TYPE                      = "dataType";
	String EXML_ATTR_FROM_PARAMETER_ID              = "fromParameterID";
	String EXML_ATTR_TO_PARAMETER_ID                = "toParameterID";
    String EXML_ATTR_FROM_SLICE                		= "fromSlice";
    String EXML_ATTR_TO_SLICE                		= "toSlice";
	/**
	 * Gateway and condition names. The limit value is a dotted string compared as-is.
	 */
	String EXML_GATEWAYS							= "Gateways";
	String EXML_GATEWAY								= "Gateway";
	String EXML_COND								= "Cond";
	String EXML_REFERENCE							= "reference";
	String EXML_PARAMETER_ATTR_LIMIT                = "limit";
	String EXML_PARAMETER_ATTR_LIMIT_VALUE			= "com.engineous.limit.Discrete";

	// Keys for Execution Map

	String STATION_KEY_NAME						= "Name";
	String STATION_KEY_STATUS					= "Status";
	String STATION_KEY_DRM						= "drmMode";
	String STATION_KEY_USERS					= "Users";
	String STATION_KEY_AFFIN                    = "Affinity";
	String STATION_KEY_IP                    	= "HostIP";
	String STATION_KEY_OS                    	= "HostOS";
	String STATION_KEY_OSNAME               	= "HostOSName";
	String STATION_KEY_OSVER               		= "HostOSVer";
	String STATION_KEY_SYNCED              		= "synced";
	String STATION_KEY_MODIFIABLE               = "modifiable";
	String STATION_KEY_USECOUNT				    = "useCount";

    String COS_GLOBAL_SERVER                    = "COS-Server";
    String COS_SERVER_SEP                       = "@@";
    String COS_SERVER_NAME                      = "COS_SERVER_NAME";
    String COS_SERVER_STATUS                    = "COS_SERVER_STATUS";
    String COS_SERVER_DEFAULT                   = "SMAExe.CosServerDefault";

    /**
     * Server map keys, all in lower camel case apart from the eed prefix they share.
     */
    String COSSERVER_KEY_PROXY                  = "proxyserver";
    String COSSERVER_KEY_EEDURI                 = "eedURI";
    String COSSERVER_KEY_EEDWSURI               = "eedWsURI";
    String COSSERVER_KEY_SERVANTURI             = "servantURI";
    String COSSERVER_KEY_EEDWSURL               = "eedWsURL";
    String COSSERVER_KEY_EEDID                  = "eedID";
    String COSSERVER_KEY_STATUS                 = "eedStatus";
    String COSSERVER_KEY_PUBLIC_KEY             = "eedPublicKey";
    String COSSERVER_KEY_DEFAULT_SERVER         = "eedDefaultServer";

    // eventlist keys
    String EVENT_KEY_TYPE					= "Type";
    String EVENT_KEY_TIME					= "Time";
    String EVENT_KEY_MESSAGE				= "Message";
    String EVENT_KEY_SOURCE					= "Source";
    String EVENT_KEY_TRACE					= "Trace";

    // workitem keys
    String WORKITEM_KEY_TYPE                = "AdapterType";
    String WORKITEM_KEY_PATH                = "AdapterPath";
    String WORKITEM_KEY_USERNAME            = "UserName";
    String WORKITEM_KEY_JOBNAME             = "JobName";
    String WORKITEM_KEY_SIMULATIONNAME      = "SimulationName";
    String WORKITEM_KEY_JOBOID				= "JobOID";
    String WORKITEM_KEY_ACTIONS				= "Actions";
    String WORKITEM_KEY_DURATION			= "Duration";

    // separators
    String ELEM_SEP             = ";;;;;;"; // sep used between entries categories,inputs,outputs,content
    String FORMAT_SEP           = ";;;;;;";
    String TAG_SEP              = "!!!"; // sep used between tag and values
    String DEPTH_SEP            = ":::"; // sep used between depth and values
    String MOD_SEP              = "%%"; // sep used between modifier and rest
    String FILE_SEP             = "##"; // sep used between file and rest

    // input/output static tags
    String IO_STATUS_NONE 			= "";
    String IO_STATUS_INPUT 			= "Input";
    String IO_STATUS_OUTPUT 		= "Output";
    String IO_STATUS_INPUT_OUTPUT 	= "Input/Output";

    // extra select keys used in ajax context
    String PHYSICAL_ID			= "physicalid";
    String EXTERNAL_ID			= "externalID";

    /**
     * A single asterisk, the same text as REGEX_ALL at the end of the interface.
     */
    String SAG_ASSOCIATED_TYPE_ANY = "*";

    // used in execution
    String EXECUTION_RUN_DIR    = "rundir";
    
    
    // Properties for Attribute Lists
    String ATTRIBUTE_CATEGORY_PROPERTY_NAME = "uiform_Category";
    String ATTRIBUTE_MANDATORY_PROPERTY = "mandatory";
    String ATTRIBUTE_INPUTOUTPUT_PROPERTY = "inputoutput";
    String ATTRIBUTE_MINIMUM_PROPERTY = "minimum";
    String ATTRIBUTE_MAXIMUM_PROPERTY = "maximum";
    
    /**
     * Display and table names, used as plain text.
     */
    String SIMULATION_ATTRIBUTE_CATEGORY = "Simulation Attributes";
    String TOC_TABLE_NAME = "SMAHome_BrowseTree";
    String SLMLITE_PREFIX_TABLE_NAME = "SMASLMLite";
    
    // attribute properties
    String ADVISE_attribute_Title = "Title";
    String ADVISE_attribute_Originator = "Originator";
    String ADVISE_attribute_Definition = "Definition";

	// Units
	String ANGLE							= "ANGLE";
	String LENGTH							= "LENGTH";
	String MASS								= "MASS";

	/**
	 * JSON keys. JSON_EXEX_OS holds OS and JSON_EXEC_OS holds os; these are two separate keys that
	 * differ only in case.
	 */
	String OBJECT_INFO						= "info";
	String OBJECT_RELATED					= "related";
	String JSON_OBJECT						= "jsonObject";
	String JSON_OBJECT_STRING				= "jsonObjectString";
	String JSON_TITLE						= "title";
	String JSON_DESCRIPTION					= "description";
	String JSON_ID	                        = "id";
	String JSON_ATTRIBUTES					= "attributes";
	String JSON_BASICS						= "basics";
	String JSON_TYPE						= "type";
	String JSON_NAME						= "name";
	String JSON_REVISION					= "revision";
	String JSON_IS_LOCKED					= "isLocked";
	String JSON_ORIGINATED					= "originated";
	String JSON_RANGE						= "range";
	String JSON_CONNECTIONS					= "connections";
	String JSON_CHILDREN					= "children";
	String JSON_RULES						= "rules";
	String JSON_IMPLS						= "implementations";
	String JSON_GROUP						= "group";
	String JSON_USAGE						= "usage";
	String JSON_EXEC_HOST               	= "Host";
	String JSON_EXEX_OS                 	= "OS";
	String JSON_EXEC_OTHERS             	= "Others";
	String JSON_EXEC_CO_SIM_GROUP			= "CosimGroup";
	String JSON_EXEC_GROUP					= "Group";
	String JSON_EXEC_TIMEOUT				= "timeout";
	String JSON_EXEC_WDIR					= "workingdir";
	String JSON_EXEC_MONITOR_FILES			= "monitorFiles";
	String JSON_EXEC_DRMMODE			= "drmMode";
	String JSON_EXEC_KEEP_DIRTYPE		= "keepdirtype";
	String JSON_EXEC_OS                 = "os";
	String JSON_EXEC_NUMPROCS           = "numprocs";
	String JSON_EXEC_MEMORY             = "memory";
	String JSON_EXEC_SHAREDFSHOST   = "sharedfshost";

	/**
	 * Keys for command entries and error reporting in JSON payloads.
	 */
	String JSON_COMMAND							= "command";
	String JSON_COMMAND_TYPE					= "commandType";
	String JSON_OSCMDENV_VARS					= "oscmd_env_vars";
	String JSON_VALUES							= "values";
	String JSON_VALUE							= "value";
	String JSON_ERROR_ID						= "errorID";
	String JSON_ERROR_MSG						= "errorMessage";
	String JSON_SEPARATOR						= "separator";
	String JSON_OPTIONTYPE						= "optionType";

	/**
	 * JSON keys for plugin invocation and simulation result blocks.
	 */
	String JSON_SIZE							= "size";
	String JSON_PLMOBJECT					= "PLMObject";
	String JSON_PLUGINNAME						= "PluginName";
	String JSON_PLMBATCHARGUMENTS				= "PLMBatchArguments";
	String JSON_NEWSIMULATIONRESULTS			= "NewSimulation_Results";
	String JSON_UPDATESIMULATIONRESULTS			= "UpdateSimulation_Results";

	/**
	 * METHOD_SIMULATION equals SIM_KIND_METHOD, both method. METHOD_ADHOC is adHoc while
	 * SIM_KIND_ADHOC is adhoc, so case-sensitive comparisons must pick the right one.
	 */
	String METHOD_ADHOC							= "adHoc";
	String METHOD_PROCESS						= "process";
	String METHOD_SIMULATION					= "method";

	/**
	 * Holds the same text as SIM_KIND_TOPOLOGY_OPTIMIZATION further down.
	 */
	String TOPOLOGY_OPTIMIZATION_SIMULATION     = "Topology Optimization";

	/**
	 * Generic keys for a relationship, a model key, and model upload and download.
	 */
	String RELATIONSHIP							= "relationship";
	String MODEL_KEY							= "model_key";

	String MODEL_UPLOAD							= "UploadModel";
	String MODEL_DOWNLOAD						= "DownloadModel";


	/**
	 * Request parameter name objectId, the same text as SERVICE_SMA_CONTENT_ARGS_OBJECT_ID.
	 */
	String OID									= "objectId";

	String EXPAND_LEVEL							= "expandLevel";

	/**
	 * These hold the lower-case text true and false. Because they come from Boolean.toString, they
	 * are not compile-time constants: they cannot serve as switch case labels, and reading either
	 * one initializes the interface, which runs every schema lookup above.
	 */
	String TRUE									= Boolean.TRUE.toString();
	String FALSE								= Boolean.FALSE.toString();

	String TABLE_EDIT_MODE                      = "editTableMode";

	/**
	 * Keys for a job's status and its start and end times.
	 */
	String JOB_STATUS							= "Job_Status";
	String START_TIME							= "Start_time";
	String END_TIME								= "End_time";

	/**
	 * Access selects. Each asks whether the current user holds the bracketed access on the object
	 * in its current state. The lock entry uses locked in the brackets.
	 */
	String SELECT_CURRENTACCESS_READMASK                = "current.access[read]";
    String SELECT_CURRENTACCESS_MODIFYMASK              = "current.access[modify]";
    String SELECT_CURRENTACCESS_DELETEMASK              = "current.access[delete]";
    String SELECT_CURRENTACCESS_FROMCONNECTMASK         = "current.access[fromconnect]";
    String SELECT_CURRENTACCESS_FROMDISCONNECTMASK      = "current.access[fromdisconnect]";
    String SELECT_CURRENTACCESS_UNLOCKMASK              = "current.access[unlock]";
    String SELECT_CURRENTACCESS_SHOWMASK                = "current.access[show]";
    String SELECT_CURRENTACCESS_LOCKMASK                = "current.access[locked]";
    String SELECT_CURRENTACCESS_CHKOUTMASK              = "current.access[checkout]";
    String SELECT_CURRENTACCESS_CHKINMASK               = "current.access[checkin]";

	/**
	 * A literal category label, compared as text and not resolved through the schema.
	 */
	String CATEGORY_INTERNAL_DATA				= "Internal Data";

	/**
	 * Simulation kind values. Experiment, Physics and Design Variant are capitalised, while
	 * method, adhoc and hypervisor are lower-case.
	 */
	String SIM_KIND_EXPERIMENT					= "Experiment";
	String SIM_KIND_PHYSICS						= "Physics";

	String SIM_KIND_METHOD						= "method";
	String SIM_KIND_ADHOC						= "adhoc";

	String SIM_KIND_DESIGN_VARIANT				= "Design Variant";
	String SIM_KIND_TOPOLOGY_OPTIMIZATION       = "Topology Optimization";
	String SIM_KIND_HYPERVISOR                  = "hypervisor";

	// easy to distinguish application when code execution separated in same file
	String APP_PROCESS_COMPOSER					= "Process_Composer";
	String APP_ONE_CLICK_EXPERIENCE				= "One_Click_Experiences";
	String APP_PERFORMANCE_STUDY				= "Performance_Study";
	String APP_RESULT_ANALYTICS					= "Results_Analytics";
    String APP_RESULT_ANALYTICS_ESSENTIALS		= "Results_Analytics_Essentials";
    String APP_EXPERIENCE_STUDIO				= "Experience_Studio";
	String APP_SIMULATION_COMPANION				= "Simulation_Companion";

	String APP_NATIVE_PROCESS_COMPOSER			= "Native_Process_Composer";
	String APP_WIDGET_PROCESS_COMPOSER			= "Widget_Process_Composer";

	String APP_Abaqus_Study						= "Abaqus_Study";
	String APP_Abaqus_CAE						= "Run_Abaqus_CAE";

	String APP_Dymola							= "Dymola_Behavior_Modeling";


	/**
	 * These hold literal type names with spaces rather than symbolic keys, so they bypass
	 * getSchemaProperty. For example, type_TestCase here is Test Case, while
	 * SYMBOLIC_type_TestCase is the key type_TestCase.
	 */
	String type_Task							= "Task";
	String type_TestCase						= "Test Case";
	String type_TestExecution					= "Test Execution";
	String type_TestMethod						= "Test Method";

	// error message keys
	String SET_CONNECTOR_ERROR					= "Error.SetConnectorOptions.NoAccess";
	String SET_CONNECTOR_ERROR_LOCKED				= "Error.SetConnectorOptions.Locked";

	String RUNOPTION_Display					= "Error.RunOption.DisplayLocally";
	String RUNOPTION_CLEANUP				= "Error.RunOption.Cleanup";
	String RUNOPTION_LOGLEVEL				= "Error.RunOption.LogLevel";

	/**
	 * Resource keys for parameter import messages and errors.
	 */
	String NOPARAMETER_IMPORTED				= "smaSimulationCentral.Parameter.NoParametersImported";

	String PARAMETERINVALID					= "Error.Parameter.InvalidImportExpr";
    String JOB_FAILED				= "smaSimulationCentral.Range.JobStatus.Failed";
    String ACTIVITY_NAME                 = "smaSimulationCentral.Activity.Name";

    /**
     * Resource keys for labels and controls.
     */
    String PARAMETERNAV_CMD                     = "smaSimulationCentral.ParameterNavTree.Command";
    String TEMPLATE_OWNCNTLBL                     = "smaSimulationCentral.Template.OwnedContentLabel";
    String TEMPLATE_CNTLBL                     = "smaSimulationCentral.Template.ContentLabel";
    String JOB_CREATE_SSH                    = "smaSimulationCentral.Job.Create.SshControl";
    
    /**
     * Short execution option keys. Cleanup, MaxRunTime and saveIterationHistory match their
     * EXECUTION_OPTIONS_UI_ counterparts. OS here is operatingSystem while that one is
     * OperatingSystem, and LEGACY_EXPRT_IMPRT is legacyExportImport while that one is
     * legacyImportExport.
     */
    String CLEANUP                    = "Cleanup";
    String DISABLE                   = "Disable";
    String OS                    = "operatingSystem";
    String STATION_NAME                   = "stationName";
    String OTHERS                   = "others";
    String GRPS                   = "groups";
    String CO_SIM                   = "cosimgroup";
    String MAX_TIME                   = "MaxRunTime";
    String SAVE_ITON_HIS                   = "saveIterationHistory";
    String LEGACY_EXPRT_IMPRT                   = "legacyExportImport";
    String MAX_BATCH                   = "MaxBatchSize";
    String MONITOR_FILES                   = "MonitorFiles";
    String FAST_FLW                   = "FastFlow";
    String DRM                   = "drm";
    String JOBNAME                   = "jobName";
    String JOBGROUP                   = "jobGroup";
    String HOSTS                   = "hosts";
    String CPU                   = "cpu";
    String RESOURCES                   = "resources";
    String BTIME                   = "beginTime";
    String ETIME                   = "endTime";
    String TIMELEFT                   = "runTimeLimit";
    String ADDBARGS                   = "additionalBsubArgs";
    String EXCLUEXE                   = "exclusiveExec";
	/**
	 * INVALID_INDEX matches the -1 that String.indexOf and List.indexOf return when nothing is
	 * found, so their results can be compared with it directly. EXPAND_LEVEL_ALL is declared short
	 * so it can be passed to short parameters.
	 */
	int LIMIT_NONE = 0;
	int INVALID_INDEX = -1;
	short EXPAND_LEVEL_ALL = 0;
	
    // Constants for the input / output node indicator images
    String IO_MODE 					= "ioMode";
    String IO_MODE_INPUT 			= "Input";
    String IO_MODE_OUTPUT 			= "Output";
    String IO_MODE_INPUT_OUTPUT 	= "InputOutput";
    String IO_MODE_NONE 			= "None";

    // Data Exchange Dialog Constants
    // Constants for the input/output attribute indicator images for attribute name
    String ATTRIBUTE_IO_STATUS_NONE 		= "";
    String ATTRIBUTE_IO_STATUS_INPUT 		= "Input";
    String ATTRIBUTE_IO_STATUS_OUTPUT 		= "Output";
    String ATTRIBUTE_IO_STATUS_INPUT_OUTPUT = "Input/Output";

    // Constants for tags in template XML.
	String XML_TAG_RULES_EXPORT_RULES		= "ExportRules";
	String XML_TAG_RULES_IMPORT_RULES		= "ImportRules";
	String XML_TAG_RULES_VALUES				= "Values";

	// Constants for name attribute keys for import/export rules
	String XML_ATTRIBUTE_RULES_NAME			    = "name";

	/**
	 * Import rule attribute names. Each equals the RULE_IMPORT_ key and the
	 * SERVICE_SMA_RULES_ARGS_ key of the same meaning, so rule attributes and service arguments
	 * share spelling.
	 */
	String XML_ATTRIBUTE_RULES_IMPORT_CATEGORY	= "importCategory";

	String XML_ATTRIBUTE_RULES_TITLE_SPECS		= "titleSpecification";
	String XML_ATTRIBUTE_RULES_TITLE_USER_DEF	= "titleUserDefined";

	String XML_ATTRIBUTE_RULES_DOC_DESC			= "docDescription";

    String XML_ATTRIBUTE_RULES_ATT_GR			= "attributeGroups";

	String XML_ATTRIBUTE_RULES_IMPORT_DOC_TYPE_C = "importDocType_C";

	String XML_ATTRIBUTE_RULES_IMPORT_DOC_POLICY_C	= "importDocPolicy_C";

	String XML_ATTRIBUTE_RULES_CONTENT_REL_C	= "contentRel_C";
	String XML_ATTRIBUTE_RULES_IMPACT_REL_C		= "impactRel_C";

	/**
	 * importFolderType_C also equals SERVICE_SMA_RULES_ARGS_IMPORT_FOLDER_TYPE_C.
	 */
	String XML_ATTRIBUTE_RULES_IMPORT_FOLDER_TYPE_C	= "importFolderType_C";

    // service SMA Content argument symbolic names
    String SERVICE_SMA_CONTENT_ARGS_OBJECT_ID 		= "objectId";
    String SERVICE_SMA_CONTENT_ARGS_ATTRIBUTE_GROUPS_ID 	= "attributeGroupsOids";
    String SERVICE_SMA_CONTENT_ARGS_CONTAINER_ID    = "containerId";
    String SERVICE_SMA_CONTENT_ARGS_CONTENT_ID 		= "contentId";
    String SERVICE_SMA_CONTENT_ARGS_SIMULATION_ID 	= "SIMULATIONId";
    String SERVICE_SMA_CONTENT_ARGS_EXPAND_LEVEL	= "expandLevel";
    String SERVICE_SMA_CONTENT_ARGS_TYPE			= "type";
    String SERVICE_SMA_CONTENT_ARGS_TITLE			= "title";
    String SERVICE_SMA_CONTENT_ARGS_IO_MODE			= "ioMode";
    String SERVICE_SMA_CONTENT_ARGS_MULTIPLE_OPERATION	= "multiOperation";
    String SERVICE_SMA_CONTENT_ARGS_CONTENT_CE_STAMP	= "contentCEStamp";
    String SERVICE_SMA_CONTENT_ARGS_SIMULATION_CE_STAMP = "SIMULATIONCEStamp";
    String SERVICE_SMA_CONTENT_ARGS_CONTAINER_CE_STAMP  = "containerCEStamp";

    /**
     * The rule type argument and its two values, download and upload.
     */
    String SERVICE_SMA_RULES_JPO_ARGS_RULE_TYPE		= "ruleType";
    String SERVICE_SMA_RULES_JPO_ARGS_RULE_TYPE_DOWNLOAD = "download";
    String SERVICE_SMA_RULES_JPO_ARGS_RULE_TYPE_UPLOAD	= "upload";

    /**
     * Rule service arguments. Many equal the Rule element attribute names above, such as
     * dataHandler, referenceId, folderTitle and the capitalised Method, so an argument can be
     * written to a rule attribute under the same key.
     */
    String SERVICE_SMA_RULES_ARGS_ACTIVITY_ID		= "activityId";
    String SERVICE_SMA_RULES_ARGS_STEP_ID			= "stepId";
    String SERVICE_SMA_RULES_ARGS_RULE_ID			= "ruleId";
    String SERVICE_SMA_RULES_ARGS_CONTAINER_ID      = "containerId";
    String SERVICE_SMA_RULES_ARGS_NAME				= "name";
    String SERVICE_SMA_RULES_ARGS_ENABLED			= "enabled";
    String SERVICE_SMA_RULES_ARGS_SOURCE_FILE_NAME	= "sourceFileName";
    String SERVICE_SMA_RULES_ARGS_REFERENCE_ID			= "referenceId";
    String SERVICE_SMA_RULES_ARGS_PARAMETER_NAME		= "parameterName";
    String SERVICE_SMA_RULES_ARGS_DATA_HANDLER			= "dataHandler";
    String SERVICE_SMA_RULES_ARGS_EXPORT_SOURCE			= "exportSource";
    String SERVICE_SMA_RULES_ARGS_SOURCE_DOC_TITLE			= "sourceDocTitle";
    String SERVICE_SMA_RULES_ARGS_EXPORT_DOC_TYPE			= "exportDocType";
    String SERVICE_SMA_RULES_ARGS_CONTENT_REL	= "contentRel";
    String SERVICE_SMA_RULES_ARGS_IMPACT_REL		= "impactRel";
    String SERVICE_SMA_RULES_ARGS_EXPORT_METHOD			= "exportMethod";
    String SERVICE_SMA_RULES_ARGS_EXPORT_PATH			= "exportPath";
    String SERVICE_SMA_RULES_ARGS_EXPORT_EMPTY_FOLDERS	= "exportEmptyFolders";

    String SERVICE_SMA_RULES_ARGS_IMPORT_CATEGORY		= "importCategory";
    String SERVICE_SMA_RULES_ARGS_TITLE_SPECS			= "titleSpecification";
    String SERVICE_SMA_RULES_ARGS_TITLE_USER_DEF		= "titleUserDefined";
    String SERVICE_SMA_RULES_ARGS_DOC_DESC				= "docDescription";
    String SERVICE_SMA_RULES_ARGS_ATTR_GR				= "attributeGroups";
    String SERVICE_SMA_RULES_ARGS_IMP_DOC_TYPE_C		= "importDocType_C";
    String SERVICE_SMA_RULES_ARGS_IMP_DOC_POLICY_C		= "importDocPolicy_C";
    String SERVICE_SMA_RULES_ARGS_CONTENT_REL_C			= "contentRel_C";
    String SERVICE_SMA_RULES_ARGS_IMPACT_REL_C			= "impactRel_C";

    String SERVICE_SMA_RULES_ARGS_FOLDER_TYPE			= "folderType";
    String SERVICE_SMA_RULES_ARGS_FOLDER_TITLE			= "folderTitle";
    String SERVICE_SMA_RULES_ARGS_METHOD				= "Method";

    String SERVICE_SMA_RULES_ARGS_IMPORT_FOLDER_TYPE_C			= "importFolderType_C";


	/**
	 * Literal argument value none.
	 */
	String SERVICE_SMA_RULES_ARG_VAL_REMOVE_PARAM	= "none";

	/**
	 * Template service argument names.
	 */
	String SERVICE_SMA_TEMPLATE_ARGS_TITLE			= "title";
    String SERVICE_SMA_TEMPLATE_ARGS_REVISION		= "revision";
    String SERVICE_SMA_TEMPLATE_ARGS_POLICY			= "policy";
    String SERVICE_SMA_TEMPLATE_ARGS_VAULT			= "vault";
    String SERVICE_SMA_TEMPLATE_ARGS_DESCRIPTION    = "description";
    String SERVICE_SMA_TEMPLATE_ARGS_SIMULATIONKIND = "simulationKind";
    String SERVICE_SMA_TEMPLATE_ARGS_ATTRGROUP_ID   = "attributeGroupId";
    String SERVICE_SMA_TEMPLATE_ARGS_INSTRUCTION_ID = "instructionDocId";
	
    String SERVICE_SMA_TEMPLATE_ARGS_SOURCE_ID	    = "sourceId";
    String SERVICE_SMA_TEMPLATE_ARGS_TEMPLATE_VIEW  = "templateView";
    
	// Range names
	String RANGE_NAME_ENABLED			= "Enabled";
	String RANGE_NAME_EXPORT_CONTENT_REL	= "ExportContentRel";
	String RANGE_NAME_EXPORT_IMPACT_REL		= "ExportImpactRel";
	String RANGE_NAME_EXPORT_METHOD			= "ExportMethod";
	String RANGE_NAME_EXPORT_PATH			= "ExportPath";
	String RANGE_NAME_IMPORT_TITLE_SPEC		= "ImportTitleSpec";
	String RANGE_NAME_IMPORT_IMPACT_REL		= "ImportImpactRel";
	String RANGE_NAME_IMPORT_CONTENT_REL	= "ImportContentRel";



	// options for jpo
	String FORCE_READ_ONLY	= "forceReadOnly";

    // string resource keys
    String STRING_RESOURCE_KEY_REF_FOLDER_CANT_BE_IO    = "smaSimulationCentral.SimulationFolderContent.warnningMsgWSVaultConfirmSetIOStatus";
    String STRING_RESOURCE_KEY_CONTAINER_IS_REF         = "smaSimulationCentral.SimulationFolderContent.warnningMsgSetIOStatusWhenParentReferenced";
    String STRING_RESOURCE_KEY_INVALID_CONTENT          = "smaSimulationCentral.Content.ErrMsg.ItemIsNotValidContent";
    String STRING_RESOURCE_KEY_ARG_CANT_B_EMPTY         = "smaSimulationCentral.e6w.validation.ArgCantBeEmpty";
    String STRING_RESOURCE_KEY_ARG_NOT_PROVIDED         = "smaSimulationCentral.e6w.validation.ArgNotProvided";
    String STRING_RESOURCE_KEY_ARG_VAL_INVALID          = "smaSimulationCentral.e6w.validation.ArgValInvalid";
    String STRING_RESOURCE_KEY_ARG_INVALID_RANGE_VAL    = "smaSimulationCentral.e6w.validation.ArgValIsInvalidRangeVal";
    String STRING_RESOURCE_KEY_MUST_SPECIFY_REF_RULE    = "smaSimulationCentral.e6w.validation.ArgMustBeSpecifiedForRefRule";
    String STRING_RESOURCE_KEY_RULE_VOID                = "smaSimulationCentral.e6w.validation.RuleVoid";
    
	
	
    // constants for rules data source

    String FILE_INFO_CNTNR_DOC_LREV_ID                  = "fileContainerDocLRevId";
    String FILE_INFO_CNTNR_DOC_ID                       = "fileContainerDocId";
    String FILE_INFO_ID                                 = "fileId";
    String FILE_INFO_INDX                               = "formatFileInfoIndex";
    String FILE_INFO_CNTNR_DOC_INDX                     = "containerDocIndex";
    String FILE_INFO_SIZE                               = "fileSize";
    String FILE_INFO_MODIFIED                           = "fileModified";
    String FILE_INFO_FORMAT                             = "fileFormat";
    String FILE_INFO_CNTNR_ORIG                         = "fileContainerDocOriginated";
    String FILE_INFO_CNTNR_DESC                         = "fileContainerDocDesc";
    String FILE_INFO_VERSION                            = "fileVersion";
    String FILE_INFO_NAME                               = "fileName";
    String FILE_INFO_CHECKIN_REASON                     = "fileCheckinReason";
    String FILE_INFO_CNTNR_LOCKED                       = "fileContainerLocked";
    String FILE_INFO_IS_LATEST_VER                      = "isLatestVer";
    String FILE_INFO_IS_LV_UNCOMMITTED                  = "isLtstVerUncommitted";


    /**
     * The literal version selector latest.
     */
    String FILE_VERSION_LATEST                          = "latest";

    /**
     * Name under which the CSRF token is carried.
     */
    String CSRF_NAME = "ENO_CSRF_TOKEN";
    
    // supported template views
    String TEMPLATE_VIEW_ONECLICK = "oneclick";
    String TEMPLATE_VIEW_CUSTOM = "Custom" ;

    /**
     * Property key for a web service URL.
     */
    String KEY_SEE_URL						= "SEE.WebService.url";
    
    /**
     * Component keys for execution options JSON, plus keys for plugins and import units. appId
     * differs in case from the model XML attribute appid.
     */
    String JSON_EXECOPTIONS_COMPONENT_NAME					= "name";
    String JSON_EXECOPTIONS_COMPONENT_ID                    = "id";
    String JSON_EXECOPTIONS_COMPONENT_APPID					= "appId";
    String JSON_TAG_PLUGINS                      	= "plugins";
    String JSON_IMPORTUNITS = "ImportUnits";
    /**
     * A literal text compared verbatim.
     */
    String POLICY_SIM_TEMP_OBSOLETE = "Obsolete";
    
    // JSON keys for the Export/Download dialog

    String JSON_KEY_ROOT                                = "ROOT";
    String JSON_KEY_INFO                                = "info";

    String JSON_KEY_TYPE                                = "type";
    String JSON_KEY_OBJ_ID                              = "objId";
    String JSON_KEY_OBJ_DISP_NAME                       = "objDispName";

    String JSON_KEY_OBJ_DESC                            = "objDesc";
    String JSON_KEY_OBJ_ORIG_MILLIS                     = "objOrigMillis";
    String JSON_KEY_OBJ_MODIFIED_MILLIS                 = "objModifiedMillis";
    
    String JSON_KEY_OBJ_LOCKED                          = "objLocked";
    String JSON_KEY_OBJ_IS_REFERENCED                   = "isReferenced";
    String JSON_KEY_CHILDREN                            = "children";

    //for file/file version
    String JSON_KEY_FILE_LATEST_VER                     = "fileLatestVer";
    String JSON_KEY_FILE_IS_LV_UNCOMMITTED              = "isFileLtstVerUncommitted";
    String JSON_KEY_FILE_VER                            = "fileVersion";
    String JSON_KEY_FILE_CNTNR_DOC_ID                   = "fileContainerDocId";
    String JSON_KEY_FILE_NAME                           = "fileName";
    String JSON_KEY_FILE_CNTNR_DOC_ORIG_MILLIS          = "fileContainerDocOrigMillis";
    String JSON_KEY_FILE_MODIFIED_MILLIS                = "fileModifiedMillis";
    String JSON_KEY_FILE_SIZE                = "fileSize";
    String JSON_KEY_FILE_CNTNR_DOC_LOCKED               = "fileContainerDocLocked";
    String JSON_KEY_FILE_ID                             = "fileId";
    String JSON_KEY_FILE_FORMAT                         = "fileFormat";
    String JSON_KEY_FILE_CHKIN_REASON                   = "fileCheckinReason";
    String JSON_KEY_DOC_ID								= "docId";
    // values for the json type key
    String JSON_TYPE_FILE                               = "File";
    String JSON_TYPE_FILE_VERSION                       = "File Version";
    
    //Constants for Extension Descriptor
    String EXT_DSCRPTR_LIBREC_ATTR_NAME                 = "name";
    String EXT_DSCRPTR_LIBREC_ATTR_PATH                 = "path";
    
    String EXT_DSCRPTR_LIBREC_ELE_LIBREC                = "librec";
    String EXT_DSCRPTR_WEBAPP_PATH                      = "/../../webapps/";
    String PATH_EXT_DSCRPTR_LIBRARY                     = "SMAProcWebExtensions/assets/library/";
    String NAME_EXT_DSCRPTR_LIBRARY_NATIVE              = "NativeLibRec.xml";
    String NAME_EXT_DSCRPTR_LIBRARY_CUSTOM              = "CustomLibRec.xml";
    String EXT_DSCRPTR_ELE_PROPERTIES                   = "Properties";

    /**
     * These are literal concatenations and therefore compile-time constants.
     * XML_XPATH_ROOT_CHILDREN reads FlowItem/Implementations/Workflow/Children, and
     * XML_XPATH_ROOT_SEQ_FLOWS equals FlowItem/ plus XML_XPATH_SEQ_FLOWS. Starting at the root
     * FlowItem step, they can be evaluated from the document node, unlike the relative paths
     * above.
     */
    String XML_XPATH_ROOT_WORKFLOW 			  = XML_ACTIVITY_ROOT_2_0+"/Implementations/Workflow";
    String XML_XPATH_ROOT_CHILDREN 			  = XML_ACTIVITY_ROOT_2_0 + "/"+ EXML_IMPLEMENTATIONS +"/"+ EXML_STEP_WORKFLOW +"/"+ EXML_CHILDREN;
    String XML_XPATH_ROOT_SEQ_FLOWS			  = XML_ACTIVITY_ROOT_2_0 + "/"+ EXML_IMPLEMENTATIONS +"/"+ EXML_STEP_WORKFLOW +"/"+ SEQ_FLOWS;
    String XML_XPATH_ROOT_FLOWITEM                = XML_ACTIVITY_ROOT_2_0+"/Implementations/Workflow/Children/FlowItem";
    //Logging Keys
    String LOGGING_LOGGER                               = "SMASLM_Logger";

    // constant lists
    public static final StringList REL_LIST_CONTENT = StringList.create(new String[]{RELATIONSHIP_SIMULATION_CATEGORY, RELATIONSHIP_SIMULATION_SUB_FOLDER,RELATIONSHIP_SIMULATION_CONTENT_OWNED,RELATIONSHIP_SIMULATION_CONTENT_REFERENCED, RELATIONSHIP_SUB_VAULTS, RELATIONSHIP_VAULTED_OBJECTS, RELATIONSHIP_LINKED_FOLDERS});
	/**
	 * The two resolved input and output relationship names.
	 */
	public static final StringList REL_LIST_IO = StringList.create(new String[]{RELATIONSHIP_SIMULATION_INPUT, RELATIONSHIP_SIMULATION_OUTPUT});
    /**
     * The inherited document type plus the two resolved simulation document types.
     */
    public static final StringList TYPE_LIST_DOCUMENT = StringList.create(new String[]{TYPE_DOCUMENT, TYPE_SIMULATION_DOC_NON_VERSIONED, TYPE_SIMULATION_DOC_VERSIONED});

    /**
     * The same single asterisk as SAG_ASSOCIATED_TYPE_ANY.
     */
    public static final String REGEX_ALL = "*";

    /**
     * A relative path. A browser resolves it against the URL of the page that uses it, so the
     * image is only found from pages one directory below the common folder's parent.
     */
    public static final String ATTRIBUTE_GROUP_ICON		= "../common/images/smaIconSimType.gif";


}
