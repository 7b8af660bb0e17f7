package com.pelviza.manrun;

/**
 * What the platform hands to the game: the phone build shows and hides its ad banner here.
 */
public interface Functions {

	public void ShowAds(boolean show);

}
