/*
 * Fetches usage examples for the last translation on its own thread and fills WebTranslator.results with
 * four-field string arrays. It uses the source text, languages and result that WebTranslator.translate
 * stored, sending the source language as Accept-Language. Bold tags become « and », every '['
 * becomes a line break, records are split on ",1]" and fields on a quote-comma pair.
 */
package unnamed;

final class ExamplesFetcher extends Thread {
	public final void run() {
		WebTranslator.results.removeAllElements();
		String request = "http://translate.google.com/translate_a/ex?sl=" + WebTranslator.sourceLang + "&tl=" + WebTranslator.targetLang + "&q=" + WebTranslator.urlEncode(WebTranslator.sourceText) + "&utrans=" + WebTranslator.urlEncode(WebTranslator.translatedText);
		WebTranslator.add(request);
		WebTranslator.add(request = StringUtils.decode(WebTranslator.downloadBytes(request, WebTranslator.sourceLang), "UTF-8"));

		request = StringUtils.replace(request, "<b>", "«");
		request = StringUtils.replace(request, "</b>", "»");
		request = StringUtils.replace(request, "[", "\n[");
		String[] rows = StringUtils.split(StringUtils.replace(request, "[", ""), ",1]");
		for (int i = 0; i < rows.length; i++) {
			rows[i] = StringUtils.replace(rows[i], "]", "");

			String[] fields = StringUtils.split(rows[i], "\",");
			// Records that do not have exactly four fields are dropped; the kept fields lose their
			// quotes, line breaks and one leading comma.
			if (fields.length == 4) {
				for (int j = 0; j < fields.length; j++) {
					fields[j] = StringUtils.replace(fields[j], "\"", "");
					fields[j] = StringUtils.replace(fields[j], "\n", "");
					if (!fields[j].equals("") && fields[j].startsWith(",")) {
						fields[j] = fields[j].substring(1, fields[j].length());
					}
				}
				WebTranslator.results.addElement(fields);
			}
		}
	}
}
