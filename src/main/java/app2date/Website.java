package app2date;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * One website of the list: where its version page is, the regular expressions that pull the
 * version out of that page, the last version known and what the latest check found.
 */
public class Website {

	public enum State {
		CURRENT, UNKNOWN, SKIPPED, STALE, UNCHECKED
	}

	private UUID id;
	private String name;
	private String versionURL;
	private String productURL;
	private String[] regex;
	private String category;
	private String lastVersion;
	private String parsedVersion;
	private boolean enabled;
	/**
	 * Null for a site that has not been checked.
	 */
	private State state;
	private int hash;

	public Website(UUID id, String name, String versionURL, String productURL, String[] regex, String category,
			String lastVersion, String parsedVersion, boolean enabled) {
		this.id = id;
		this.name = name;
		this.versionURL = versionURL;
		this.productURL = productURL;
		this.regex = regex;
		this.category = category;
		this.lastVersion = lastVersion;
		this.parsedVersion = parsedVersion;
		this.enabled = enabled;
	}

	/**
	 * Recomputes the hash of the site's definition: name, category, URLs, expressions and enabled.
	 */
	public void updateHash() {
		hash = Objects.hash(name, category, productURL, versionURL, Arrays.hashCode(regex), enabled);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersionURL() {
		return versionURL;
	}

	public void setVersionURL(String versionURL) {
		this.versionURL = versionURL;
	}

	public String getProductURL() {
		return productURL;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public String[] getRegex() {
		return regex;
	}

	public void setRegex(String[] regex) {
		this.regex = regex;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getParsedVersion() {
		return parsedVersion;
	}

	public void setParsedVersion(String parsedVersion) {
		this.parsedVersion = parsedVersion;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
