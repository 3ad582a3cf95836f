/*
 * Holds two OCR option strings, language and writing style, with defaults and public setters.
 */
package unnamed;

//
// OCR settings
//
public final class OcrSettings {

	// Default
	String language = "Russian";
	String writingStyle = "normal,handprinted";
	
	public final void setLanguage(String value) {
		language = value;
	}
	
	public final void setWritingStyle(String value) {
		writingStyle = value;
	}
}
