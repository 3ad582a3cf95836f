/*
 * Decodes a GS1 AI 393n element. It builds the inherited GTIN text, then "(393" with the 2-bit
 * digit, then a zero-padded three-digit code, then the tagged field that starts at bit 60.
 */
package unnamed;

final class Gs1Ai393Decoder extends GtinDecoder {

  Gs1Ai393Decoder(BitArray reader) {
    super(reader);
  }

  public final String decode() throws NotFoundException {
    if (reader.size < 48) {
      throw NotFoundException.getInstance();
    }

    StringBuffer buf = new StringBuffer();
    appendGtin(buf, 8);
    int lastAi = bitReader.readField(48, 2);

    buf.append("(393");
    buf.append(lastAi);
    buf.append(')');

    int firstThreeDigits = bitReader.readField(50, 10);
    // Pads to three digits: 7 gives 007 and 42 gives 042.
    if (firstThreeDigits / 100 == 0) {
      buf.append('0');
    }
    if (firstThreeDigits / 10 == 0) {
      buf.append('0');
    }
    buf.append(firstThreeDigits);

    TaggedValue lastAiOutput = bitReader.readTaggedField(60, null);
    String fieldContents = lastAiOutput.getText();
    buf.append(fieldContents);

    return buf.toString();
  }

}
