package easy.mp3.main;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Div;

final class IdPrefixFilter implements NodeFilter {
	final UpdateCheckTask updateTask;
	
	IdPrefixFilter(final UpdateCheckTask instance) {
		updateTask = instance;
	}

	/**
	 * Accepts only div nodes whose id attribute is present and starts with "2".
	 */
	@Override
	public final boolean accept(Node node) {
		if (node instanceof Div) {
			String id = ((Div) node).getAttribute("id");
			return id != null && id.startsWith("2");
		}
		else return false;
	}
}
