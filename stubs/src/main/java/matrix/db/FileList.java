// Stand-in for the host platform: FileList, a list of checked-in files.
package matrix.db;

import java.util.ArrayList;

public class FileList extends ArrayList<File> {
}
