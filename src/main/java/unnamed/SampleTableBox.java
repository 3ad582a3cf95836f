package unnamed;

public final class SampleTableBox extends ContainerBox {
	
	public SampleTableBox() {
		super(IsoFile.fourccToBytes("stbl"));
	}
	
	public final String getDisplayName() {
		return "Sample Table Box";
	}
	
	/**
	 * Each getter returns the first child of the requested type, or null when there is none.
	 */
	public final SampleSizeBox getSampleSizeBox() {
		AbstractBox[] ab=children;
		int i=ab.length;
		for(int j=0;j<i; j++){
			AbstractBox box=ab[j];
			if(box instanceof SampleSizeBox)
				return (SampleSizeBox)box;
		}
		return null;
	}
	
	public final SampleToChunkBox getSampleToChunkBox() {
		AbstractBox[] ab=children;
		int i=ab.length;
		for(int j=0;j<i; j++){
			AbstractBox box=ab[j];
			if(box instanceof SampleToChunkBox)
				return (SampleToChunkBox)box;
		}
		return null;
	}
	
	public final ChunkOffsetBox getChunkOffsetBox() {
		AbstractBox[] ab=children;
		int i=ab.length;
		for(int j=0;j<i; j++){
			AbstractBox box=ab[j];
			// Any subclass of ChunkOffsetBox matches here.
			if(box instanceof ChunkOffsetBox)
				return (ChunkOffsetBox)box;
		}
		return null;
	}
	
	
	public final String toString() {
		StringBuffer s=new StringBuffer();
		s.append("SampleTableBox[");
		// The children's strings are joined with ";" inside the brackets.
		AbstractBox[] hts=getChildren();		
		for(int i=0;i<hts.length; i++)
		{
			if(i>0)
				s.append(";");
			s.append(hts[i].toString());
		}
		s.append("]");
		return s.toString();
	}
}
