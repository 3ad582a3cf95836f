package unnamed;

/**
 * Shared single instance of {@link FormatException}.
 */
public final class SharedInstance extends FormatException {

  /**
   * Every caller gets this one instance, so it holds no per-call state.
   */
  private static final SharedInstance INSTANCE = new SharedInstance();

  private SharedInstance() {    
  }

  public static SharedInstance getInstance() {
    return INSTANCE;
  }

}
