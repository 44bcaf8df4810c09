/*
 * Supplies SlideBase.AUTHORITY as the authority for the inherited APEZProvider.
 */
package dordalor.whoppingfiretrucks.SD;

public class ZipProvider extends APEZProvider {
	@Override public String getAuthority() {
		return SlideBase.AUTHORITY;
	}
}
