/*
 * Models the media data box of an ISO media file in two stages. parse only records where the
 * payload starts and how long it is, then skips over it. load later walks up to the root container
 * and takes its first Movie Box. It creates a MediaTrack for each Track Box and attaches a
 * SampleHolder for each sample of every chunk whose offset lies inside the recorded range. load
 * relies on dataOffset and dataSize from parse, and once it succeeds, payloadSize reports the
 * summed track sizes instead of the parsed length.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The media data ("mdat") box.
 */
public final class MediaDataBox extends AbstractBox
{

	/**
	 * Set only at the end of a complete load, so a load that throws leaves the box unloaded and a
	 * later call runs it again.
	 */
	private boolean loaded = false;

	/**
	 * Holds the bytes between the start of the payload and the first sample; it stays empty until
	 * load reads them.
	 */
	private byte[] data = new byte[0];
	/**
	 * Keys are Long track ids, so lookups must build a Long, as getTrack does.
	 */
	private Hashtable tracksById = new Hashtable();

	private long dataSize;
	private long dataOffset;
	private Vector samples;

	public MediaDataBox()
	{
		super(IsoFile.fourccToBytes("mdat"));
	}

	protected final long payloadSize()
	{
		if (loaded)
		{
			long size = 0;
			Enumeration e = tracksById.elements();
			while (e.hasMoreElements())
				size += ((MediaTrack) e.nextElement()).getTotalSize();
			return size;
		}
		return dataSize;
	}

	public final long getSize()
	{
		// The header is 8 bytes, plus 8 for a 64-bit size when the payload reaches 2^32 bytes,
		// plus 16 for a uuid type. A 1000-byte non-uuid payload gives 8 + 1000, plus the leading
		// data and trailing bytes.
		long total = 8 + ((payloadSize() < 4294967296L) ? 0 : 8) + (ScreenCommand.equalBytes(getType(), IsoFile.fourccToBytes("uuid")) ? 16 : 0);
		total += payloadSize();
		total += data.length;
		total += trailingData.length;
		return total;
	}

	public final MediaTrack getTrack(int trackID)
	{
		return (MediaTrack) tracksById.get(new Long(trackID));
	}

	public final String getDisplayName()
	{
		return "Media Data Box";
	}

	public final void parse(BoxReader reader, long length, BoxParser parser) throws IOException
	{
		dataOffset = reader.getPosition();
		dataSize = length;
		int tryCount = 0;
		long skip = length;
		while (skip > 0)
		{
			// skip may advance less than asked, so the remainder is retried; after 13 attempts the
			// parse gives up with an IOException.
			skip -= reader.skip(skip);
			tryCount++;
			if (tryCount == 13)
				throw new IOException("Cannot skip to limit");
		}
	}
	
	public final String toString()
	{
		return "MediaDataBox[]";
	}

	public final void load() throws IOException
	{
		if (loaded)
			return;
		DataSource dataSource = getFile().getDataSource();
		Container parent = getParent();
		while (parent.getParent() != null)
		{
			parent = parent.getParent();
		}
		MovieBox movieBox = ((MovieBox[])parent.getChildrenOfType("Movie Box"))[0];
		tracksById.clear();
		Hashtable tracks = new Hashtable();
		for (int i = 0; i < ((TrackBox[])movieBox.getChildrenOfType("Track Box")).length; i++)
		{
			TrackBox track = ((TrackBox[])movieBox.getChildrenOfType("Track Box"))[i];
			long id = track.getTrackHeaderBox().getTrackId();
			tracks.put(new Long(id), new MediaTrack(id, track, this));
		}
		long[] chunkOffsets = movieBox.getChunkOffsets();
		samples = new Vector();
		for (int ii = 0; ii < chunkOffsets.length; ii++)
		{
			long offset = chunkOffsets[ii];
			long trackId = movieBox.getChunkTrackId(offset);
			long[] sampleStarts = movieBox.getCumulativeSampleOffsets(offset);
			long[] sampleSizes = movieBox.getSampleSizes(offset);
			ItemGroup chunk = new ItemGroup((MediaTrack)tracks.get(new Long(trackId)), this);
			// The range check is inclusive. A chunk outside this box's payload is built but never
			// attached to its track or to the sample list.
			if (dataOffset <= offset && offset <= dataOffset + dataSize)
			{
				((MediaTrack) tracks.get(new Long(trackId))).addChunk(chunk);
				for (int i = 0; i < sampleStarts.length; i++)
				{
					SampleHolder holder = new SampleHolder(new AmrFrame(offset + sampleStarts[i], sampleSizes[i], chunk, dataSource));
					samples.addElement(holder);
					chunk.addItem(holder);
				}
			}
		}
		if (samples.size() > 0)
		{
			SampleHolder first = (SampleHolder) samples.elementAt(0);
			// Distance from the payload start to the first sample: with dataOffset 40 and a first
			// sample at 48, 8 bytes are read into data.
			long leading = ((AmrFrame) first.sample).getOffset() - dataOffset;
			if (leading < 0 || leading > dataSize || leading > Integer.MAX_VALUE)
				throw new IOException("Sample offset outside media data");
			data = new byte[(int) leading];
		}
		else
		{
			data = new byte[0];
		}
		dataSource.seek(dataOffset);
		dataSource.read(data);
		// tracksById, cleared at the start, is filled only after the read succeeds, so a failed
		// load leaves it empty rather than half built.
		for (Enumeration e = tracks.elements(); e.hasMoreElements();)
		{
			MediaTrack track = (MediaTrack)e.nextElement();
			tracksById.put(new Long(track.getTrackId()), track);
		}
		loaded = true;
	}

}
