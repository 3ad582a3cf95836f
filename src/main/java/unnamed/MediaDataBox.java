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

	private boolean parsed = false;

	private byte[] data = new byte[0];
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
		// Before load, this is the length recorded by parse. After load, it is the sum of the
		// track chunk sizes.
		if (parsed)
		{
			long size = 0;
			Enumeration ee = tracksById.elements();
			while (ee.hasMoreElements())
				size += ((MediaChunk) ee.nextElement()).getTotalSize();
			for (Enumeration e = samples.elements(); e.hasMoreElements();)
			{
				e.nextElement();
			}
			return size;
		}
		return dataSize;
	}

	public final long getSize()
	{
		// The header is 8 bytes. Add 8 for a 64-bit size when the payload reaches 2^32, and 16 for
		// a "uuid" extended type.
		long total = 8 + ((payloadSize() < 4294967296L) ? 0 : 8) + (Item2.equalBytes(getType(), IsoFile.fourccToBytes("uuid")) ? 16 : 0);
		total += payloadSize();
		total += data.length;
		total += trailingData.length;
		return total;
	}

	public final MediaChunk getTrack(int trackID)
	{
		// Keys are Long, so the int ID is boxed as a Long to match.
		return (MediaChunk) tracksById.get(new Long(trackID));
	}

	public final String getDisplayName()
	{
		return "Media Data Box";
	}

	public final void parse(BoxReader reader, long maxPos, BoxParser factory) throws IOException
	{
		dataOffset = reader.getPosition();
		dataSize = maxPos;
		int tryCount = 0;
		// skip may move less than asked, so it repeats, giving up after 13 calls.
		long skip = maxPos;
		while (skip > 0)
		{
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
		if (parsed)
			return;
		DataSource dataSource = getFile().getDataSource();
		Container parent = getParent();
		// The Movie Box is looked up from the root container.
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
			tracks.put(new Long(id), new MediaChunk(id, track, this));
		}
		long[] ax = movieBox.getChunkOffsets();
		samples = new Vector();
		for (int ii = 0; ii < ax.length; ii++)
		{
			long offset = ax[ii];
			long trackId = movieBox.getChunkTrackId(offset);
			long[] szx = movieBox.getCumulativeSampleOffsets(offset);
			long[] dura = movieBox.getSampleSizes(offset);
			ItemGroup chunk = new ItemGroup((MediaChunk)tracks.get(new Long(trackId)), this);
			// Only chunks whose offset lies within this box's payload get samples.
			if (dataOffset <= offset && offset <= dataOffset + dataSize)
			{
				((MediaChunk) tracks.get(new Long(trackId))).addSample(chunk);
				for (int i = 0; i < szx.length; i++)
				{
					SampleHolder sc = new SampleHolder(new AmrFrame(offset + szx[i], dura[i], chunk, dataSource));
					samples.addElement(sc);
					chunk.addItem(sc);
				}
			}
		}
		if (samples.size() > 0)
		{
			SampleHolder sc = ((SampleHolder) samples.elementAt(0));
			// Bytes between the payload start and the first sample are kept in data. Their count
			// must fit the payload and an int array.
			long leading = ((AmrFrame) sc.sample).getOffset() - dataOffset;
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
		for (Enumeration e = samples.elements(); e.hasMoreElements();)
		{
			e.nextElement();
		}
		for (Enumeration e = tracks.elements(); e.hasMoreElements();)
		{
			MediaChunk chunk = (MediaChunk)e.nextElement();
			tracksById.put(new Long(chunk.getTrackId()), chunk);
		}
		// From here on, payloadSize uses the track chunks instead of the parsed length.
		parsed = true;
	}

}
