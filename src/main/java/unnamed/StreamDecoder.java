package unnamed;

/**
 * A general abstract class for decoding. The decoding mechanism depends on the subclass
 */
public abstract class StreamDecoder {

  /**
   * The binary reader
   */
  protected final BitArray reader;
  /**
   * A wrapper over the BitArray reader
   */
  protected final BitFieldReader bitReader;

  /**
   * bitReader wraps the same BitArray, so both read one bit sequence.
   */
  StreamDecoder(BitArray reader) {
    this.reader = reader;
    this.bitReader = new BitFieldReader(reader);
  }

  /**
   * 
   * @return the decoded string
   * @throws NotFoundException if something went wrong
   */
  public abstract String decode() throws NotFoundException ;
  
  /**
   * 
   * @param reader the bit stream ti decode
   * @return the concrete decoder instance to use
   */
  public static StreamDecoder create(BitArray reader) {
    // A set bit 1 selects FlagDecoder. Otherwise bit 2 picks general decoding or a longer method
    // code.
    if (reader.getBit(1)) {
      return new FlagDecoder(reader);
    } else if (!reader.getBit(2)) {
      return new GeneralAiDecoder(reader);
    } else {
      // Codes are read from bit 1 at widths 4, 5 and 7. Each wider code is tried only if the
      // narrower one matched nothing.
      int fourBitEncodationMethod = BitFieldReader.readField(reader, 1, 4);
      switch (fourBitEncodationMethod) {
        case 4:
          return new Ai4Decoder(reader);
        case 5:
          return new Gs1Ai320xDecoder(reader);
      }

      int fiveBitEncodationMethod = BitFieldReader.readField(reader, 1, 5);
      switch (fiveBitEncodationMethod) {
        case 12:
          return new Ai12Decoder(reader);
        case 13:
          return new Gs1Ai393Decoder(reader);
      }

      int sevenBitEncodationMethod = BitFieldReader.readField(reader, 1, 7);
      switch (sevenBitEncodationMethod) {
        // Even codes give 310 and odd codes give 320. The second argument rises by 2 every two
        // codes, from 11 to 17.
        case 56:
          return new Gs1WeightDecoder(reader, "310", "11");
        case 57:
          return new Gs1WeightDecoder(reader, "320", "11");
        case 58:
          return new Gs1WeightDecoder(reader, "310", "13");
        case 59:
          return new Gs1WeightDecoder(reader, "320", "13");
        case 60:
          return new Gs1WeightDecoder(reader, "310", "15");
        case 61:
          return new Gs1WeightDecoder(reader, "320", "15");
        case 62:
          return new Gs1WeightDecoder(reader, "310", "17");
        case 63:
          return new Gs1WeightDecoder(reader, "320", "17");
      }

      // Any other code throws instead of returning null.
      throw new IllegalStateException("unknown decoder: " + reader);
    }
  }

}
