/*
 * Saves and loads the website list as an XML document: a websites root holding one website element
 * per site, with id and enabled as attributes, the other fields as child elements and one regex
 * element per expression, in list order. getAll and updateAll share the tag constants, so the two
 * must stay in step. getAll finds each field by tag name, so the order of the child elements does
 * not matter, but the regex elements are read back in the order they were written. Loaded sites
 * get an empty parsed version and a null state, as if never checked.
 */
package app2date;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a website list (.a2d file) as XML: one website element per site. The parsed
 * version and the state are not stored.
 */
public class WebsiteDAO {

	private static final String ROOT = "websites";
	private static final String WEBSITE = "website";
	private static final String REGEX = "regex";

	/**
	 * @throws Exception
	 *             where the file cannot be read or is not a website list
	 */
	public static ArrayList<Website> getAll(String path) throws Exception {
		// Throws on a missing file or malformed XML before any site is built.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		if (!ROOT.equals(doc.getDocumentElement().getTagName())) {
			throw new Exception(path + " is not a website list");
		}
		ArrayList<Website> websites = new ArrayList<Website>();
		// getElementsByTagName searches all descendants in document order, so sites come back in
		// the order updateAll wrote them.
		NodeList nodes = doc.getElementsByTagName(WEBSITE);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			NodeList regexNodes = e.getElementsByTagName(REGEX);
			String[] regex = new String[regexNodes.getLength()];
			for (int j = 0; j < regex.length; j++) {
				regex[j] = regexNodes.item(j).getTextContent();
			}
			// A missing or malformed id attribute makes UUID.fromString throw. enabled is true
			// only when the attribute reads "true", in any case, so a site without the attribute
			// loads as disabled.
			websites.add(new Website(UUID.fromString(e.getAttribute("id")), text(e, "name"), text(e, "versionURL"),
					text(e, "productURL"), regex, text(e, "category"), text(e, "lastVersion"), "",
					Boolean.parseBoolean(e.getAttribute("enabled"))));
		}
		return websites;
	}

	/**
	 * Replaces the file's whole content with the given sites.
	 */
	public static void updateAll(String path, ArrayList<Website> websites) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (Website w : websites) {
			Element e = doc.createElement(WEBSITE);
			e.setAttribute("id", w.getId().toString());
			e.setAttribute("enabled", Boolean.toString(w.isEnabled()));
			append(e, "name", w.getName());
			append(e, "category", w.getCategory());
			append(e, "productURL", w.getProductURL());
			append(e, "versionURL", w.getVersionURL());
			append(e, "lastVersion", w.getLastVersion());
			for (String regex : w.getRegex()) {
				append(e, REGEX, regex);
			}
			root.appendChild(e);
		}
		// INDENT adds whitespace only between elements, not inside the leaf elements whose text
		// getAll reads back.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// Writing to a StreamResult on the file replaces whatever the file held before.
		t.transform(new DOMSource(doc), new StreamResult(new File(path)));
	}

	/**
	 * Takes the first descendant with that tag. If a site element lacks it, item(0) is null and
	 * the call throws NullPointerException.
	 */
	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static void append(Element parent, String tag, String value) {
		Element e = parent.getOwnerDocument().createElement(tag);
		e.setTextContent(value);
		parent.appendChild(e);
	}
}
