package unnamed;

/**
 * Receives each new banner as an AdForm.
 */
public interface BannerListener {
	
    /**
     * Called to hand over a new banner.
     *
     * @param adForm the AdForm instance
     */
	void dispatchNewBanner(AdForm adForm);

}
