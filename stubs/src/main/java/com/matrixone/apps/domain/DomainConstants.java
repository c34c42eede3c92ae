// Stand-in for the host platform: the application layer's shared names (real names come from the schema file).
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.PropertyUtil;

public interface DomainConstants {
	String QUERY_WILDCARD = "*";

	String TYPE_DOCUMENT = PropertyUtil.getSchemaProperty("type_Document");
	String TYPE_WORKSPACE = PropertyUtil.getSchemaProperty("type_Project");
	String TYPE_WORKSPACE_VAULT = PropertyUtil.getSchemaProperty("type_ProjectVault");
	String TYPE_PROJECT_VAULT = TYPE_WORKSPACE_VAULT;
	String TYPE_TASK = PropertyUtil.getSchemaProperty("type_Task");
	String TYPE_DECISION = PropertyUtil.getSchemaProperty("type_Decision");
	String TYPE_TEST_EXECUTION = PropertyUtil.getSchemaProperty("type_TestExecution");
	String TYPE_IMAGE_HOLDER = PropertyUtil.getSchemaProperty("type_ImageHolder");
	String TYPE_PERSON = PropertyUtil.getSchemaProperty("type_Person");
	String TYPE_ROUTE = PropertyUtil.getSchemaProperty("type_Route");

	String POLICY_WORKSPACE_VAULT = PropertyUtil.getSchemaProperty("policy_ProjectVault");

	String RELATIONSHIP_VAULTED_OBJECTS = PropertyUtil.getSchemaProperty("relationship_VaultedDocuments");
	String RELATIONSHIP_VAULTED_DOCUMENTS = RELATIONSHIP_VAULTED_OBJECTS;
	String RELATIONSHIP_SUB_VAULTS = PropertyUtil.getSchemaProperty("relationship_SubVaults");
	String RELATIONSHIP_SUBVAULTS = RELATIONSHIP_SUB_VAULTS;
	String RELATIONSHIP_PROJECT_VAULTS = PropertyUtil.getSchemaProperty("relationship_ProjectVaults");
	String RELATIONSHIP_WORKSPACE_VAULTS = RELATIONSHIP_PROJECT_VAULTS;
	String RELATIONSHIP_LINKED_FOLDERS = PropertyUtil.getSchemaProperty("relationship_LinkedFolders");
	String RELATIONSHIP_ROUTE_SCOPE = PropertyUtil.getSchemaProperty("relationship_RouteScope");
	String RELATIONSHIP_OBJECT_ROUTE = PropertyUtil.getSchemaProperty("relationship_ObjectRoute");
	String RELATIONSHIP_ROUTE_NODE = PropertyUtil.getSchemaProperty("relationship_RouteNode");
	String RELATIONSHIP_PROJECT_ROUTE = PropertyUtil.getSchemaProperty("relationship_ProjectRoute");
	String RELATIONSHIP_REFERENCE_DOCUMENT = PropertyUtil.getSchemaProperty("relationship_ReferenceDocument");
	String RELATIONSHIP_TEST_EXECUTION_TEST_CASE = PropertyUtil.getSchemaProperty("relationship_TestExecutionTestCase");
	String RELATIONSHIP_IMAGE_HOLDER = PropertyUtil.getSchemaProperty("relationship_ImageHolder");
	String RELATIONSHIP_DECISION = PropertyUtil.getSchemaProperty("relationship_Decision");

	String ATTRIBUTE_TITLE = PropertyUtil.getSchemaProperty("attribute_Title");
	String ATTRIBUTE_ORIGINATOR = PropertyUtil.getSchemaProperty("attribute_Originator");
	String ATTRIBUTE_MXSYSINTERFACE = PropertyUtil.getSchemaProperty("attribute_mxsysInterface");
	String ATTRIBUTE_FIRST_NAME = PropertyUtil.getSchemaProperty("attribute_FirstName");
	String ATTRIBUTE_LAST_NAME = PropertyUtil.getSchemaProperty("attribute_LastName");
	String ATTRIBUTE_CHECKIN_REASON = PropertyUtil.getSchemaProperty("attribute_CheckinReason");
	String ATTRIBUTE_PRIMARY_IMAGE = PropertyUtil.getSchemaProperty("attribute_PrimaryImage");
	String ATTRIBUTE_ROUTE_NODE_ID = PropertyUtil.getSchemaProperty("attribute_RouteNodeID");

	String FORMAT_GENERIC = PropertyUtil.getSchemaProperty("format_generic");
	String FORMAT_MX_IMAGE = PropertyUtil.getSchemaProperty("format_mxImage");
	String FORMAT_MX_THUMBNAIL_IMAGE = PropertyUtil.getSchemaProperty("format_mxThumbnailImage");

	String SELECT_ID = "id";
	String SELECT_PHYSICAL_ID = "physicalid";
	String SELECT_TYPE = "type";
	String SELECT_NAME = "name";
	String SELECT_REVISION = "revision";
	String SELECT_DESCRIPTION = "description";
	String SELECT_OWNER = "owner";
	String SELECT_POLICY = "policy";
	String SELECT_VAULT = "vault";
	String SELECT_CURRENT = "current";
	String SELECT_ORIGINATED = "originated";
	String SELECT_MODIFIED = "modified";
	String SELECT_LEVEL = "level";
	String SELECT_RELATIONSHIP_ID = "id[connection]";
	String SELECT_ORIGINATOR = "attribute[" + ATTRIBUTE_ORIGINATOR + "]";
	String SELECT_ATTRIBUTE_TITLE = "attribute[" + ATTRIBUTE_TITLE + "]";
	String SELECT_IMAGE_HOLDER_ID = "to[" + RELATIONSHIP_IMAGE_HOLDER + "].from.id";
	String SELECT_PRIMARY_IMAGE = "to[" + RELATIONSHIP_IMAGE_HOLDER + "].from.attribute[" + ATTRIBUTE_PRIMARY_IMAGE + "]";
}
