/*
 * Picks one FileAccess implementation by probing, in order, for each known file connection class
 * on the device, and falls back when none loads; the result is kept in a static field so later
 * calls reuse it.
 */
package unnamed;

public final class FileAccessFactory {
	private static FileAccess instance = null;
	
	public static FileAccess getInstance(){
		if(instance != null){
			return instance;
		}
		
		String[] fileApiClasses = {
				"javax.microedition.io.file.FileConnection",
				"com.motorola.io.file.FileConnection",
				"com.siemens.mp.io.file.FileConnection",
				"com.motorola.io.FileConnection"				
		};		
		
		// Class.forName throws when a class is absent and the catches swallow it, so index i
		// selects the matching implementation and the first hit ends the loop.
		for(int i=0; i < fileApiClasses.length && instance == null; i++ ){
			try{				
				Class.forName(fileApiClasses[i]);
				switch(i){
					case 0:
						instance = new JsrFileAccess();
						break;
					case 1:
						instance = new MotorolaFileAccess();
						break;
					case 2:
						instance = new SiemensFileAccess();
						break;
					case 3:
						instance = new MotorolaLegacyFileAccess(); // legacy
						break;
					default:
						instance = new FallbackFileAccess();
						break;					
				}				
			}catch (Exception e) {				
			}catch (Throwable e){				
			}
		}
		if(instance == null){
			instance = new FallbackFileAccess();
		}
		
		// A reflective copy of the chosen class replaces it; if that fails the first object stays.
		try{
			instance = (FileAccess) instance.getClass().newInstance();
		}catch(Exception e){			
		}catch(Throwable e){			
		}		
		
		return instance;
	}
}
