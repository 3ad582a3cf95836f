package unnamed;

/**
 * Base class for step-wise data transformations.
 */
public abstract class ChunkCodec
{

  /**
   * One step of data transformation.
   * @param turn call turn
   * @param data source buffer
   */
	public abstract byte[] transform(int turn, byte[] data);

	/**
       * Data transformation finish.
       */
	public abstract byte[] finish();

	private final int blockSize;
	private final int count;

	/**
	 * Block size and chunk count are fixed here and are read only through the final getters.
	 */
	protected ChunkCodec(int aBlockSize, int chunkCount)
	{
		blockSize = aBlockSize;
		count = chunkCount;
	}

	public final int getBlockSize()
	{
		return blockSize;
	}

	public final int getCount()
	{
		return count;
	}

}
