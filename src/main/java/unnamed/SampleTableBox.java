/*
 * Container box with the stbl type whose getters each return the first child of the requested box
 * type, or null if there is none; toString joins the children's text with semicolons.
 */
package unnamed;

public final class SampleTableBox extends ContainerBox {
	
	public SampleTableBox() {
		super(IsoFile.fourccToBytes("stbl"));
	}
	
	public final String getDisplayName() {
		return "Sample Table Box";
	}
	
	public final SampleSizeBox getSampleSizeBox() {
		for(int i=0;i<children.length; i++){
			AbstractBox box=children[i];
			if(box instanceof SampleSizeBox)
				return (SampleSizeBox)box;
		}
		return null;
	}
	
	public final SampleToChunkBox getSampleToChunkBox() {
		for(int i=0;i<children.length; i++){
			AbstractBox box=children[i];
			if(box instanceof SampleToChunkBox)
				return (SampleToChunkBox)box;
		}
		return null;
	}
	
	public final ChunkOffsetBox getChunkOffsetBox() {
		for(int i=0;i<children.length; i++){
			AbstractBox box=children[i];
			// instanceof also matches subclasses, which matters because ChunkOffsetBox is abstract
			// and only its subclasses can appear as children.
			if(box instanceof ChunkOffsetBox)
				return (ChunkOffsetBox)box;
		}
		return null;
	}
	
	
	public final String toString() {
		StringBuffer s=new StringBuffer();
		s.append("SampleTableBox[");
		AbstractBox[] children=getChildren();
		for(int i=0;i<children.length; i++)
		{
			if(i>0)
				s.append(";");
			s.append(children[i].toString());
		}
		s.append("]");
		return s.toString();
	}
}
