package easy.mp3.main;

import a.b.b_2;
import a.b.d_2;
import a.b.f.i;

final class IdPrefixFilter implements d_2 {
	final UpdateCheckTask updateTask;
	
	IdPrefixFilter(final UpdateCheckTask instance) {
		updateTask = instance;
	}

	/**
	 * Accepts only nodes of type i whose id attribute is present and starts with "2".
	 */
	@Override
	public final boolean a(b_2 node) {
		if (node instanceof i) {
			String id = ((i) node).a("id");
			return id != null && id.startsWith("2");
		}
		else return false;
	}
}
