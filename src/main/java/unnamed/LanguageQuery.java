/*
 * Builds a language and textType query string from two settable values, which default to Russian
 * and normal,handprinted.
 */
package unnamed;

public final class LanguageQuery {
	private String language="Russian";
	private String textType="normal,handprinted";
	
	public final String toQueryString() {
		return "language="+language+"&textType="+textType;
	}
	
	public final void setLanguage(String language) {
		this.language=language;
	}
	
	public final void setTextType(String textType) {
		this.textType=textType;
	}
}
