/*
 * Parses the matrix for version, error correction level and codewords, and splits the codewords
 * into blocks. Each block is corrected with Reed-Solomon, and the data codewords of all blocks are
 * joined in block order before the bit stream decoder turns them into text.
 */
package unnamed;

/**
 * Decodes a sampled QR code matrix: reads its format, version and codewords, corrects each error
 * correction block and decodes the data segments.
 */
final class QrDecoder {

  private final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GaloisField.QR_FIELD);

  DecodeResult decode(BitMatrix bits) throws FormatException2, ChecksumException {
    BitMatrixParser parser = new BitMatrixParser(bits);
    Version version = parser.readVersion();
    ErrorCorrectionLevel ecLevel = parser.readFormatInformation().getErrorCorrectionLevel();
    DataBlock[] dataBlocks = DataBlock.getDataBlocks(parser.readCodewords(), version, ecLevel);

    // The first pass only sizes the output as the sum of data codewords over all blocks.
    int totalBytes = 0;
    for (int i = 0; i < dataBlocks.length; i++) {
      totalBytes += dataBlocks[i].getNumDataCodewords();
    }
    byte[] resultBytes = new byte[totalBytes];
    int resultOffset = 0;
    for (int i = 0; i < dataBlocks.length; i++) {
      byte[] codewordBytes = dataBlocks[i].getCodewords();
      int numDataCodewords = dataBlocks[i].getNumDataCodewords();
      // Correction must come before copying because it rewrites the data part of codewordBytes in
      // place; a ChecksumException here ends the whole decode.
      correctErrors(codewordBytes, numDataCodewords);
      for (int k = 0; k < numDataCodewords; k++) {
        resultBytes[resultOffset++] = codewordBytes[k];
      }
    }
    return BitStreamDecoder.decode(resultBytes, version, ecLevel, null);
  }

  private void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
    int[] codewords = new int[codewordBytes.length];
    for (int i = 0; i < codewords.length; i++) {
      // Masks to 0-255 because Java bytes are signed; for example byte -1 becomes 255.
      codewords[i] = codewordBytes[i] & 0xFF;
    }
    // The number of error correction codewords is the block length minus its data codewords; 26
    // codewords with 16 data give 10.
    rsDecoder.decode(codewords, codewordBytes.length - numDataCodewords);
    for (int i = 0; i < numDataCodewords; i++) {
      codewordBytes[i] = (byte) codewords[i];
    }
  }
}
