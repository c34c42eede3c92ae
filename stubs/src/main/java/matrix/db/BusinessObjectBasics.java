// Stand-in for the host platform: BusinessObjectBasics, the basic properties of an object.
package matrix.db;

public class BusinessObjectBasics {
	private final String description, created, modified, owner;

	BusinessObjectBasics(String description, String created, String modified, String owner) {
		this.description = description; this.created = created; this.modified = modified; this.owner = owner;
	}

	public String getDescription() { return description; }
	public String getCreated() { return created; }
	public String getModified() { return modified; }
	public String getOwner() { return owner; }
}
