// Stand-in for the host platform: the execution engine's configuration bundle.
import java.util.ListResourceBundle;

/** The EED URL is the setting slm.cos.url, else the execution server on this machine's port slm.port. */
public class SMAExeConfiguration extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] { { "smaexe.eed.url", com.matrixone.fcs.common.Resources.url("slm.cos.url", "/cos") } };
	}
}
